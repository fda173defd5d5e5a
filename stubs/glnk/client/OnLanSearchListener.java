// Stand-in for the doorbell's native P2P SDK (glnk): LAN search callbacks (main looper).
package glnk.client;

public interface OnLanSearchListener {

	void onSearchFinish();

	void onSearched(String gid, String ip);

	void onSearched2(String ticket, String gid);
}
