// Stand-in for the doorbell's native P2P SDK (glnk): a command/search connection to one device.
// start() "connects" to the device of the setting file named by setMetaData's gid (see SimDevice):
// onConnecting, onConnected, then onAuthorized(1) and onPermision when user and password match,
// onDisconnected(-20) when they do not, onDisconnected(-2) when the device is offline or unknown.
// sendData/sendManuData hand the bytes to the simulated device, which decodes them and answers
// through onIOCtrl(type + 1, reply) / onIOCtrlByManu(reply); a device set to replies=false takes
// sendData commands without answering. All callbacks run on the main looper.
package glnk.client;

import java.util.Calendar;
import java.util.List;

public class GlnkChannel {
	private static final long STEP_MS = 100;

	private final DataSourceListener2 listener;
	private String gid, user, pwd;
	private int chn;
	private int authMode = 1;
	/** Bumped by start and stop; callbacks of an older connection are dropped. */
	private volatile int generation = 0;
	/** The device once connected (and authorized unless the auth mode is 0). */
	private volatile SimDevice device = null;

	public GlnkChannel(DataSourceListener2 listener) {
		this.listener = listener;
	}

	public void setMetaData(String gid, String user, String pwd, int chn, int streamType, int decType) {
		this.gid = gid;
		this.user = user;
		this.pwd = pwd;
		this.chn = chn;
	}

	public void setMetaData(byte[] gid, byte[] user, byte[] pwd, int chn, int streamType, int decType) {
		setMetaData(SimDevice.text(gid, 0, gid.length), SimDevice.text(user, 0, user.length), SimDevice.text(pwd, 0, pwd.length), chn,
				streamType, decType);
	}

	/** 0 = connect without the user/password check. */
	public void setAuthMode(int mode) {
		authMode = mode;
	}

	public void setModeChangeable(boolean changeable) {
	}

	/** Returns 0 when the connection was started, -1 when no gid was set. */
	public int start() {
		if (gid == null || gid.isEmpty()) {
			return -1;
		}
		final int gen = ++generation;
		device = null;
		post(gen, 0, new Runnable() {
			@Override
			public void run() {
				listener.onConnecting();
			}
		});
		post(gen, STEP_MS, new Runnable() {
			@Override
			public void run() {
				final SimDevice d = SimDevice.find(gid);
				if (d == null || !d.online) {
					listener.onDisconnected(SimDevice.ERR_OFFLINE);
					return;
				}
				if (authMode == 0) {
					device = d;
				}
				listener.onConnected(d.lan ? 1 : 2, d.ip, 0);
				if (authMode == 0) {
					return;
				}
				post(gen, STEP_MS, new Runnable() {
					@Override
					public void run() {
						if (!d.checkLogin(user, pwd)) {
							listener.onDisconnected(SimDevice.ERR_AUTH);
							return;
						}
						device = d;
						listener.onAuthorized(1);
						listener.onPermision(d.permit(chn));
						if (d.secure) {
							listener.onJsonDataRsp(d.devTypeMessage());
						}
					}
				});
			}
		});
		return 0;
	}

	public void stop() {
		generation++;
		device = null;
	}

	public void release() {
		stop();
	}

	/**
	 * Returns 0 when the device took the command, -1 when not connected or the bytes are not a known
	 * command. A taken command is answered through onIOCtrl unless the device gives no answer to it
	 * (an unlock for a lock it lacks, or any command of a device set to replies=false).
	 */
	public int sendData(final int type, byte[] data) {
		SimDevice d = device;
		if (d == null) {
			return -1;
		}
		final byte[] reply = d.answer(type, data);
		if (reply == null) {
			return -1;
		}
		if (!d.replies || reply == SimDevice.NO_REPLY) {
			return 0;
		}
		// A secure device answers an unlock with a JSON message.
		final boolean json = d.secure && type == 0x1A9;
		post(generation, STEP_MS, new Runnable() {
			@Override
			public void run() {
				if (json) {
					listener.onJsonDataRsp(reply);
				} else {
					listener.onIOCtrl(type + 1, reply);
				}
			}
		});
		return 0;
	}

	/** Returns 0 when the device took the frame, -1 when not connected or the frame cannot be decoded. */
	public int sendManuData(byte[] data) {
		SimDevice d = device;
		if (d == null) {
			return -1;
		}
		final byte[] reply = d.answerManu(data);
		if (reply == null) {
			return -1;
		}
		post(generation, STEP_MS, new Runnable() {
			@Override
			public void run() {
				listener.onIOCtrlByManu(reply);
			}
		});
		return 0;
	}

	/**
	 * Reports the device's recordings whose start lies between the start of hour h1 of y1-m1-d1
	 * and the end of hour h2 of y2-m2-d2 (months 1-based): onRemoteFileSearchResp(1, count), then
	 * one onRemoteFileSearchItem each. Returns 0, or -1 when not connected.
	 */
	public int searchRemoteFile(long id, int typeMask, int y1, int m1, int d1, int h1, int y2, int m2, int d2, int h2) {
		SimDevice d = device;
		if (d == null) {
			return -1;
		}
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(y1, m1 - 1, d1, h1, 0, 0);
		long from = c.getTimeInMillis();
		c.clear();
		c.set(y2, m2 - 1, d2, h2, 0, 0);
		c.add(Calendar.HOUR_OF_DAY, 1);
		final List<long[]> found = d.recordingsBetween(from, c.getTimeInMillis());
		post(generation, STEP_MS, new Runnable() {
			@Override
			public void run() {
				listener.onRemoteFileSearchResp(1, found.size());
				for (long[] r : found) {
					int[] s = SimDevice.fields(r[0]);
					int[] e = SimDevice.fields(r[0] + r[1] * 1000L);
					listener.onRemoteFileSearchItem(SimDevice.fileName(r), 1, s[0], s[1], s[2], s[3], s[4], s[5], s[6], e[0], e[1], e[2], e[3],
							e[4], e[5], e[6]);
				}
			}
		});
		return 0;
	}

	private void post(final int gen, long delayMs, final Runnable r) {
		SimDevice.post(new Runnable() {
			@Override
			public void run() {
				if (gen == generation) {
					r.run();
				}
			}
		}, delayMs);
	}
}
