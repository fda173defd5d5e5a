// Stand-in for the doorbell's native P2P SDK (glnk): the process-wide client. init reads the
// device setting file again (see SimDevice), start/addGID report each added device's status
// (onChanged: 1 online, 0 offline or unknown) and, for an online device, its push server
// (onPushSvrInfo) to the one status listener, on the main looper, when status auto-update is on.
package glnk.client;

import android.content.Context;

import glnk.io.OnDeviceStatusChangedListener;
import glnk.rt.MyRuntime;

import java.util.LinkedHashSet;
import java.util.Set;

public class GlnkClient {
	private static final GlnkClient instance = new GlnkClient();

	private final Set<String> gids = new LinkedHashSet<String>();
	private volatile OnDeviceStatusChangedListener listener;
	private volatile boolean autoUpdate = false;
	private volatile boolean started = false;

	private GlnkClient() {
	}

	public static GlnkClient getInstance() {
		return instance;
	}

	/** The newer SDK's form of MyRuntime.supported(). */
	public static boolean supported() {
		return MyRuntime.supported();
	}

	/** Build date of this SDK. */
	public static String getGlnkBuildDate() {
		return "stand-in";
	}

	/** Settings of the newer SDK that the stand-in takes and has no use for. */
	public void setAppKey(String appKey) {
	}

	public void setCliLbsType(int type) {
	}

	public void setPrintFlag(int flag) {
	}

	public void setDoubleAudio(boolean doubleAudio) {
	}

	/** Address of the server the device is reached through: its own address here, "" when unknown. */
	public String getGoosvrIp(String gid) {
		SimDevice d = SimDevice.find(gid);
		return d == null ? "" : d.ip;
	}

	/** A new session: the device settings are read again and no GID is added yet. */
	public void init(Context context, String vendorId, String appId, String appSecret, int a, int b) {
		SimDevice.load();
		synchronized (gids) {
			gids.clear();
		}
	}

	public void setStatusAutoUpdate(boolean autoUpdate) {
		this.autoUpdate = autoUpdate;
	}

	public int start() {
		started = true;
		synchronized (gids) {
			for (String gid : gids) {
				report(gid);
			}
		}
		return 0;
	}

	public void release() {
		started = false;
		synchronized (gids) {
			gids.clear();
		}
	}

	public void addGID(String gid) {
		synchronized (gids) {
			gids.add(gid);
		}
		report(gid);
	}

	/** "host:port" of the device's push server, or "" when it is offline, unknown or has none. */
	public String getPushSvrInfo(String gid) {
		SimDevice d = SimDevice.find(gid);
		if (d == null || !d.online || d.pushHost.isEmpty() || d.pushPort < 1) {
			return "";
		}
		return d.pushHost + ":" + d.pushPort;
	}

	public void setOnDeviceStatusChangedListener(OnDeviceStatusChangedListener listener) {
		this.listener = listener;
	}

	private void report(final String gid) {
		if (!started || !autoUpdate) {
			return;
		}
		SimDevice.post(new Runnable() {
			@Override
			public void run() {
				OnDeviceStatusChangedListener l = listener;
				if (l == null || !started) {
					return;
				}
				SimDevice d = SimDevice.find(gid);
				boolean online = d != null && d.online;
				l.onChanged(gid, online ? 1 : 0);
				if (online && !d.pushHost.isEmpty() && d.pushPort > 0) {
					l.onPushSvrInfo(gid, d.pushHost, d.pushPort);
				}
			}
		}, 0);
	}
}
