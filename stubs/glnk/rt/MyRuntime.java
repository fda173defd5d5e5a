// Stand-in for the doorbell's native P2P SDK (glnk): runtime check. The stand-in runs anywhere.
package glnk.rt;

public class MyRuntime {

	public static boolean supported() {
		return true;
	}
}
