// Stand-in for the doorbell's native P2P SDK (glnk): stream callbacks of a GlnkDataSource,
// delivered on the main looper. The newer SDK's callbacks are default methods, so listeners of
// either SDK version compile.
package glnk.media;

public interface GlnkDataSourceListener {

	void onConnecting();

	void onConnected(int mode, String ip, int port);

	/** 1 = authorized; 2 = bad user or password (followed by onDisconnected(-20)). */
	void onAuthorized(int result);

	/** Bits 0 and 1 = allowed; bit 14 = the requested channel does not exist. */
	void onPermision(int permit);

	void onDataRate(int bytesPerSecond);

	/** -2 = device offline or unknown; -20 = authorization failed; -1 = no gid set. */
	void onDisconnected(int errcode);

	void onModeChanged(int mode, String ip, int port);

	void onReConnecting();

	void onIOCtrl(int type, byte[] data);

	void onIOCtrlByManu(byte[] data);

	/** result 1 = file found (fileDuration in seconds), 0 = no such file. */
	void onRemoteFileResp(int version, int result, int fileDuration);

	void onRemoteFileEOF();

	/** 1 = talk opened. */
	void onTalkingResp(int result);

	void onEndOfFileCtrl(int ctrl);

	void onLocalFileEOF();

	void onLocalFileOpenResp(int a, int b);

	void onLocalFilePlayingStamp(int stamp);

	void onOpenVideoProcess(int process);

	/** Each encoded frame (codeType 0: JPEG here). */
	default void onVideoData(byte[] data, int length, int codeType, boolean isKeyFrame) {
	}

	default void onAudioData(byte[] data, int length) {
	}

	/** Frames per second the device sends. */
	default void onVideoFrameRate(int frameRate) {
	}

	/** Frames per second the app receives. */
	default void onAppVideoFrameRate(int frameRate) {
	}

	default void onRemoteFileCtrlResp2(int ctrl, int result) {
	}

	default void onGetFwdAddr(int result, String ip, int port) {
	}

	/** A JSON message from the device (UTF-8). */
	default void onJsonDataRsp(byte[] data) {
	}
}
