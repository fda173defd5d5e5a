// Stand-in for the doorbell's native P2P SDK (glnk): device status callbacks from GlnkClient
// (main looper). status > 0 = online.
package glnk.io;

public interface OnDeviceStatusChangedListener {

	void onChanged(String gid, int status);

	void onPushSvrInfo(String gid, String pushIp, int pushPort);
}
