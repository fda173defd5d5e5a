// Stand-in for the doorbell's native P2P SDK (glnk): a live or recorded stream from one device.
// It connects through a GlnkChannel bound to the device of setMetaData (so connect, auth, offline
// and the unlock command behave as on a channel; getGlnkChannel() returns that channel and its
// replies reach this source's listener as onIOCtrl). Once authorized (live) or once the requested
// recording is found (remote, player type 1) it produces a generated frame every 500 ms on the
// main looper: getFrame() returns it, the renderer draws it, onDataRate reports its encoded size
// per second, a running recording appends its JPEG bytes, and remote playback advances its
// position until onRemoteFileEOF.
package glnk.media;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;
import glnk.client.GlnkClient;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;

public class GlnkDataSource {
	private static final String TAG = "glnk-stub";
	static final int FRAME_WIDTH = 320;
	static final int FRAME_HEIGHT = 240;
	private static final int BAR_WIDTH = 20;
	private static final long TICK_MS = 500;
	private static final long TALK_MS = 300;

	private final Handler main = new Handler(Looper.getMainLooper());
	private final GlnkChannel channel = new GlnkChannel(new ChannelListener());
	private String gid, user, pwd;
	private int chn, streamType, decType;
	private GlnkDataSourceListener listener;
	private boolean sysnEnable = false;

	/** Bumped by open and close; posts of an older session are dropped. */
	private int session = 0;
	private VideoRenderer renderer;
	private boolean remote = false;
	private boolean sizeReported = false;
	private int ticks = 0;
	private volatile boolean authorized = false;
	private volatile boolean streaming = false;
	private volatile boolean paused = false;
	private volatile boolean talking = false;
	private volatile boolean tracking = false;
	private volatile Bitmap frame = null;
	private volatile int durationMs = 0;
	private volatile int positionMs = 0;
	private FileOutputStream record = null;

	private String remoteName;
	private int searchCount, searchSeen, foundSeconds;

	public GlnkDataSource(GlnkClient client) {
	}

	public void setMetaData(String gid, String user, String pwd, int channel, int streamType, int decType) {
		this.gid = gid;
		this.user = user;
		this.pwd = pwd;
		this.chn = channel;
		this.streamType = streamType;
		this.decType = decType;
	}

	public void setGlnkDataSourceListener(GlnkDataSourceListener listener) {
		this.listener = listener;
	}

	public void setSysnEnable(boolean enable) {
		sysnEnable = enable;
	}

	public boolean isSysnEnable() {
		return sysnEnable;
	}

	public GlnkChannel getGlnkChannel() {
		return channel;
	}

	/** 0 = request sent (onTalkingResp(1) follows); -1 = not authorized. */
	public int startTalking() {
		if (!authorized) {
			return -1;
		}
		final int s = session;
		main.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (s == session && authorized) {
					talking = true;
					listener.onTalkingResp(1);
				}
			}
		}, TALK_MS);
		return 0;
	}

	public void stopTalking() {
		talking = false;
	}

	public boolean isTalking() {
		return talking;
	}

	public void startTracking() {
		tracking = authorized;
	}

	public void stopTracking() {
		tracking = false;
	}

	public boolean isTracking() {
		return tracking;
	}

	public synchronized boolean isRecordingVideo() {
		return record != null;
	}

	public void startRecordVideo(int type, String path) {
		startRecordVideo(path);
	}

	public synchronized void startRecordVideo(String path) {
		stopRecordVideo();
		try {
			record = new FileOutputStream(path);
		} catch (IOException e) {
			Log.w(TAG, "cannot record to " + path + ": " + e);
		}
	}

	public synchronized void stopRecordVideo() {
		if (record != null) {
			try {
				record.close();
			} catch (IOException e) {
				Log.w(TAG, "closing recording: " + e);
			}
			record = null;
		}
	}

	/** Looks the file up on the device; onRemoteFileResp(version, 1, seconds) then playback, or (…, 0, 0) and EOF. */
	public void remoteFileRequest(String fileName) {
		remoteName = fileName;
		searchCount = -1;
		searchSeen = 0;
		foundSeconds = -1;
		channel.searchRemoteFile(1L, 255, 1970, 1, 1, 0, 2099, 12, 31, 23);
	}

	// ---- used by GlnkPlayer ----

	void open(VideoRenderer renderer, boolean remote) {
		final int s = ++session;
		this.renderer = renderer;
		this.remote = remote;
		sizeReported = false;
		ticks = 0;
		paused = false;
		positionMs = 0;
		durationMs = 0;
		frame = null;
		channel.setMetaData(gid, user, pwd, chn, streamType, decType);
		if (channel.start() != 0) {
			main.post(new Runnable() {
				@Override
				public void run() {
					if (s == session) {
						listener.onDisconnected(-1);
					}
				}
			});
		}
	}

	void close() {
		session++;
		channel.stop();
		authorized = false;
		streaming = false;
		talking = false;
		tracking = false;
		frame = null;
		stopRecordVideo();
	}

	Bitmap frame() {
		return frame;
	}

	boolean playing() {
		return streaming && !paused;
	}

	int position() {
		return positionMs;
	}

	int duration() {
		return durationMs;
	}

	void seek(int percent) {
		positionMs = (int) ((long) durationMs * percent / 100);
	}

	void setPaused(boolean paused) {
		this.paused = paused;
	}

	private void startFrames() {
		streaming = true;
		final int s = session;
		main.post(new Runnable() {
			@Override
			public void run() {
				tick(s);
			}
		});
	}

	private void tick(final int s) {
		if (s != session || !streaming) {
			return;
		}
		if (!paused) {
			ticks++;
			Bitmap b = makeFrame(remote ? (int) (positionMs / TICK_MS) : ticks);
			frame = b;
			if (renderer != null) {
				if (!sizeReported) {
					sizeReported = true;
					renderer.sizeChanged(FRAME_WIDTH, FRAME_HEIGHT);
				}
				renderer.render(b);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			b.compress(Bitmap.CompressFormat.JPEG, 80, out);
			byte[] bytes = out.toByteArray();
			synchronized (this) {
				if (record != null) {
					try {
						record.write(bytes);
					} catch (IOException e) {
						Log.w(TAG, "recording: " + e);
					}
				}
			}
			listener.onDataRate((int) (bytes.length * 1000L / TICK_MS));
			listener.onVideoData(bytes, bytes.length, 0, true);
			listener.onVideoFrameRate((int) (1000 / TICK_MS));
			listener.onAppVideoFrameRate((int) (1000 / TICK_MS));
			if (remote) {
				positionMs = (int) Math.min(positionMs + TICK_MS, durationMs);
				if (positionMs >= durationMs) {
					streaming = false;
					listener.onRemoteFileEOF();
					return;
				}
			}
		}
		main.postDelayed(new Runnable() {
			@Override
			public void run() {
				tick(s);
			}
		}, TICK_MS);
	}

	/** A frame in the device's own colour with a white bar that moves one step per frame. */
	private Bitmap makeFrame(int step) {
		Bitmap b = Bitmap.createBitmap(FRAME_WIDTH, FRAME_HEIGHT, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFF000000 | (gid.hashCode() & 0x7F7F7F));
		int[] bar = new int[BAR_WIDTH * FRAME_HEIGHT];
		Arrays.fill(bar, 0xFFFFFFFF);
		int x = (step * BAR_WIDTH) % (FRAME_WIDTH - BAR_WIDTH);
		b.setPixels(bar, 0, BAR_WIDTH, x, 0, BAR_WIDTH, FRAME_HEIGHT);
		return b;
	}

	private void searchDone() {
		if (foundSeconds >= 0) {
			durationMs = foundSeconds * 1000;
			positionMs = 0;
			listener.onRemoteFileResp(1, 1, foundSeconds);
			startFrames();
		} else {
			listener.onRemoteFileResp(1, 0, 0);
			listener.onRemoteFileEOF();
		}
	}

	private static long millis(int y, int mo, int d, int h, int mi, int s, int ms) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(y, mo - 1, d, h, mi, s);
		return c.getTimeInMillis() + ms;
	}

	/** Turns the bound channel's callbacks into stream callbacks. */
	private class ChannelListener extends DataSourceListener2 {

		@Override
		public void onConnecting() {
			listener.onConnecting();
		}

		@Override
		public void onConnected(int mode, String ip, int port) {
			listener.onConnected(mode, ip, port);
		}

		@Override
		public void onAuthorized(int result) {
			authorized = result == 1;
			listener.onAuthorized(result);
		}

		@Override
		public void onPermision(int permit) {
			listener.onPermision(permit);
			// Bit 14: the channel asked for does not exist, so no picture.
			if ((permit & 0x4000) == 0 && !remote) {
				startFrames();
			}
		}

		@Override
		public void onDisconnected(int errcode) {
			authorized = false;
			streaming = false;
			talking = false;
			// -20: the channel refused user/password; a stream reports that as result 2 first.
			if (errcode == -20) {
				listener.onAuthorized(2);
			}
			listener.onDisconnected(errcode);
		}

		@Override
		public void onIOCtrl(int type, byte[] data) {
			listener.onIOCtrl(type, data);
		}

		@Override
		public void onIOCtrlByManu(byte[] data) {
			listener.onIOCtrlByManu(data);
		}

		@Override
		public void onJsonDataRsp(byte[] data) {
			listener.onJsonDataRsp(data);
		}

		@Override
		public void onRemoteFileSearchResp(int result, int count) {
			searchCount = count;
			if (count == 0) {
				searchDone();
			}
		}

		@Override
		public void onRemoteFileSearchItem(String framename, int recordType, int startYear, int startMonth, int startDay, int startHour,
				int startMinute, int startSecond, int startMs, int endYear, int endMonth, int endDay, int endHour, int endMinute,
				int endSecond, int endMs) {
			searchSeen++;
			if (framename.equals(remoteName)) {
				long start = millis(startYear, startMonth, startDay, startHour, startMinute, startSecond, startMs);
				long end = millis(endYear, endMonth, endDay, endHour, endMinute, endSecond, endMs);
				foundSeconds = (int) ((end - start) / 1000);
			}
			if (searchSeen == searchCount) {
				searchDone();
			}
		}
	}
}
