// Stand-in for the doorbell's native P2P SDK (glnk): device status callbacks from GlnkClient
// (main looper). status > 0 = online. The newer SDK's further callbacks are default methods; the
// stand-in has nothing to report through them.
package glnk.io;

public interface OnDeviceStatusChangedListener {

	void onChanged(String gid, int status);

	void onPushSvrInfo(String gid, String pushIp, int pushPort);

	default void onDevFunInfo(String gid, String funInfo) {
	}

	default void onDevNewLbs(String gid, int lbs) {
	}

	default void onDevStVersion(String gid, int version) {
	}

	default void onStAuthResult(String result) {
	}

	default void onStDevList(String gid, String list) {
	}

	default void onDevVersion(String gid, String version) {
	}

	default void onDevLbsSvrTimeStamp(String gid, int timestamp) {
	}

	default void onDevDoorDellWebDomain(String gid, String domain, int port) {
	}
}
