// Stand-in for the doorbell's native P2P SDK (glnk): the callback adapter of a GlnkChannel.
// Every method is a no-op; subclasses override what they need (and may call super).
// The stand-in calls these on the main looper.
package glnk.client;

public class DataSourceListener2 {

	public void onConnecting() {
	}

	public void onConnected(int mode, String ip, int port) {
	}

	/** 1 = user and password accepted. */
	public void onAuthorized(int result) {
	}

	/** -2 = device offline or unknown; -20 = user or password refused. */
	public void onDisconnected(int errcode) {
	}

	public void onIOCtrl(int type, byte[] data) {
	}

	public void onIOCtrlByManu(byte[] data) {
	}

	public void onPermision(int permit) {
	}

	public void onRemoteFileSearchItem(String framename, int recordType, int startYear, int startMonth, int startDay, int startHour,
			int startMinute, int startSecond, int startMs, int endYear, int endMonth, int endDay, int endHour, int endMinute, int endSecond,
			int endMs) {
	}

	public void onRemoteFileSearchResp(int result, int count) {
	}

	/** A JSON message from the device (the newer SDK's callback). */
	public void onJsonDataRsp(byte[] data) {
	}
}
