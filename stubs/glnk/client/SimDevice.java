// Stand-in for the doorbell's native P2P SDK (glnk). Package-private helper: reads the device
// setting file (java.util.Properties; default stubs/glnk-devices.properties, or the path in the
// system property glnk.devices) and plays each listed doorbell. It keeps per-device state in
// memory (door password, stream mode, synced time, Wi-Fi settings) and answers the app's commands
// by decoding the byte layouts the app writes; that includes the other version's queries (config
// code, ability, online status, command 469 version).
package glnk.client;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

final class SimDevice {
	private static final String TAG = "glnk-stub";
	static final String DEFAULT_FILE = "stubs/glnk-devices.properties";
	static final String FILE_PROPERTY = "glnk.devices";

	/** Disconnect code for an offline or unknown device. */
	static final int ERR_OFFLINE = -2;
	/** Disconnect code for a failed user/password check. */
	static final int ERR_AUTH = -20;
	/** Result code put in a command reply when a password in the request does not match. */
	static final short RESULT_BAD_PASSWORD = -20;
	/** What answer returns for a command the device takes but never answers. */
	static final byte[] NO_REPLY = new byte[0];

	private static final Map<String, SimDevice> devices = new LinkedHashMap<String, SimDevice>();
	private static boolean loaded = false;

	final String gid;
	final String user;
	final String ip;
	final boolean online;
	final boolean lan;
	final int channels;
	/** Door locks it drives; an unlock for a lock it lacks is taken but never answered. */
	final int locks;
	final String pushHost;
	final int pushPort;
	/** false: takes IO control commands (sendData) but never answers them. */
	final boolean replies;
	/** Client-isolation code it reports after a login. */
	final String configCode;
	/** Has an online CCTV camera (ability bit 0; counts 10 in the online status). */
	final boolean cctv;
	/**
	 * Newer firmware: reports itself as such ({"type":3,"devType":1}) after a login, takes the
	 * passwords as their MD5 (32 hex digits) and answers an unlock with {"type":4,"result":1 or 0}.
	 */
	final boolean secure;
	/** Firmware build it runs, and the newest version its update server offers. */
	final String build, version;
	/** Each entry: start time (epoch ms), length (seconds). */
	final List<long[]> recordings = new ArrayList<long[]>();

	private String password;
	private String doorPassword;
	/** Stream mode as the transparent-channel frames carry it: 0 normal, 2 low, 1 picture. */
	private int streamMode = 0;
	private long syncedTime;
	private int timezone, dst;
	private boolean twelveHour;
	private String wifiSsid, wifiPassword;

	private SimDevice(String gid, Properties p) {
		this.gid = gid;
		user = p.getProperty(gid + ".user", "");
		password = p.getProperty(gid + ".password", "");
		doorPassword = p.getProperty(gid + ".doorPassword", password);
		ip = p.getProperty(gid + ".ip", "");
		online = Boolean.parseBoolean(p.getProperty(gid + ".online", "false").trim());
		lan = Boolean.parseBoolean(p.getProperty(gid + ".lan", "false").trim());
		channels = Integer.parseInt(p.getProperty(gid + ".channels", "1").trim());
		locks = Integer.parseInt(p.getProperty(gid + ".locks", "2").trim());
		pushHost = p.getProperty(gid + ".pushHost", "");
		pushPort = Integer.parseInt(p.getProperty(gid + ".pushPort", "0").trim());
		replies = Boolean.parseBoolean(p.getProperty(gid + ".replies", "true").trim());
		configCode = p.getProperty(gid + ".configCode", "G0058").trim();
		secure = Boolean.parseBoolean(p.getProperty(gid + ".secure", "false").trim());
		cctv = Boolean.parseBoolean(p.getProperty(gid + ".cctv", "false").trim());
		build = p.getProperty(gid + ".build", "100").trim();
		version = p.getProperty(gid + ".version", build).trim();
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		for (String item : p.getProperty(gid + ".recordings", "").split(",")) {
			item = item.trim();
			if (item.isEmpty()) {
				continue;
			}
			String[] parts = item.split(":");
			try {
				recordings.add(new long[] { f.parse(parts[0]).getTime(), Long.parseLong(parts[1]) });
			} catch (ParseException e) {
				Log.w(TAG, "bad recording " + item + " of " + gid);
			}
		}
	}

	/** (Re)reads the setting file; all device state starts again from it. */
	static synchronized void load() {
		String path = System.getProperty(FILE_PROPERTY, DEFAULT_FILE);
		Properties p = new Properties();
		try (Reader in = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
			p.load(in);
		} catch (IOException e) {
			Log.w(TAG, "no device settings at " + path + ": " + e);
		}
		devices.clear();
		for (String gid : p.getProperty("devices", "").split(",")) {
			gid = gid.trim();
			if (!gid.isEmpty()) {
				devices.put(gid, new SimDevice(gid, p));
			}
		}
		loaded = true;
	}

	static synchronized SimDevice find(String gid) {
		if (!loaded) {
			load();
		}
		return gid == null ? null : devices.get(gid);
	}

	static synchronized List<SimDevice> all() {
		if (!loaded) {
			load();
		}
		return new ArrayList<SimDevice>(devices.values());
	}

	/** Runs r on the main looper after delayMs. */
	static void post(Runnable r, long delayMs) {
		new Handler(Looper.getMainLooper()).postDelayed(r, delayMs);
	}

	/** Text of a fixed-size field: bytes up to the first zero, in the default charset. */
	static String text(byte[] b, int off, int len) {
		int end = off;
		while (end < off + len && end < b.length && b[end] != 0) {
			end++;
		}
		return new String(b, off, end - off);
	}

	/** A secure device also takes the password's MD5. */
	synchronized boolean checkLogin(String u, String p) {
		return user.equals(u) && (password.equals(p) || secure && md5(password).equals(p));
	}

	/**
	 * Permission bits for a session on channel chn: bits 0 and 1 = allowed; bit 14 = the live
	 * channel asked for (chn 16 = channel 1, 17 = channel 2) does not exist on this device.
	 */
	int permit(int chn) {
		int live = chn >= 16 ? chn - 15 : 1;
		return live > channels ? 0x4003 : 0x3;
	}

	/** Recordings whose start lies in [from, to). */
	List<long[]> recordingsBetween(long from, long to) {
		List<long[]> out = new ArrayList<long[]>();
		for (long[] r : recordings) {
			if (r[0] >= from && r[0] < to) {
				out.add(r);
			}
		}
		return out;
	}

	static String fileName(long[] rec) {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(rec[0]) + ".mp4";
	}

	/**
	 * Answers an IO control command; returns the reply bytes (its type is type + 1), NO_REPLY when
	 * the device takes it without answering, or null when the command is unknown or its bytes are
	 * too short.
	 */
	synchronized byte[] answer(int type, byte[] data) {
		ByteBuffer in = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
		switch (type) {
		case 0x1A9: { // unlock: deviceId 4, lockPwd 32, delayTime 4, channel 1, action 1, reserve 2
			if (data.length < 44) {
				return null;
			}
			if (data[40] >= locks) {
				return NO_REPLY;
			}
			String pwd = text(data, 4, 32);
			if (secure) {
				boolean right = md5(doorPassword).equals(pwd);
				return ("{\"type\":4,\"result\":" + (right ? 1 : 0) + "}").getBytes(StandardCharsets.UTF_8);
			}
			return reply(doorPassword.equals(pwd) ? 1 : RESULT_BAD_PASSWORD, 4);
		}
		case 0x1DD: { // door password: old 32, new 32, reserve 2
			if (data.length < 66) {
				return null;
			}
			String oldPwd = text(data, 0, 32);
			String newPwd = text(data, 32, 32);
			if (!doorPassword.equals(oldPwd)) {
				return reply(RESULT_BAD_PASSWORD, 4);
			}
			// The app logs in with the door password and stores the new one as the login
			// password, so both change together.
			doorPassword = newPwd;
			password = newPwd;
			return reply(1, 4);
		}
		case 0x3EF: { // time sync: istwelve 1, reserve 3, timezone 4, dst 4, sec 4, usec 4
			if (data.length < 20) {
				return null;
			}
			twelveHour = in.get(0) == 1;
			timezone = in.getInt(4);
			dst = in.getInt(8);
			syncedTime = (in.getInt(12) & 0xFFFFFFFFL) * 1000L + in.getInt(16);
			Log.i(TAG, gid + " time set to " + syncedTime + " tz " + timezone + " dst " + dst + " 12h " + twelveHour);
			return reply(1, 4);
		}
		case 435: { // Wi-Fi config: name, ssid, password, three fields of equal fixed size
			if (data.length == 0 || data.length % 3 != 0) {
				return null;
			}
			int n = data.length / 3;
			wifiSsid = text(data, n, n);
			wifiPassword = text(data, 2 * n, n);
			Log.i(TAG, gid + " Wi-Fi set to " + wifiSsid + " for " + text(data, 0, n));
			return reply(1, 4);
		}
		case 469: { // version: four zero bytes; reply build 16, version 16 (text)
			if (data.length < 4) {
				return null;
			}
			byte[] reply = new byte[32];
			byte[] b = build.getBytes(StandardCharsets.US_ASCII);
			byte[] v = version.getBytes(StandardCharsets.US_ASCII);
			System.arraycopy(b, 0, reply, 0, Math.min(16, b.length));
			System.arraycopy(v, 0, reply, 16, Math.min(16, v.length));
			return reply;
		}
		default:
			return null;
		}
	}

	/**
	 * Answers a transparent-channel frame (first byte 1, length byte = frame size, command, data);
	 * returns the reply frame, or null when the frame cannot be decoded.
	 */
	synchronized byte[] answerManu(byte[] frame) {
		if (frame.length < 3 || frame[0] != 0x01 || (frame[1] & 0xFF) != frame.length) {
			return null;
		}
		switch (frame[2]) {
		case 0x01: // ability: bit field, 4 bytes little-endian
			return new byte[] { 0x01, 0x07, 0x01, (byte) (cctv ? 1 : 0), 0, 0, 0 };
		case 0x02: // online status: cameras online + 10 for an online CCTV camera
			return new byte[] { 0x01, 0x04, 0x02, (byte) (channels + (cctv ? 10 : 0)) };
		case 0x06: // channels: cameras, CCTV cameras
			return new byte[] { 0x01, 0x05, 0x06, (byte) channels, (byte) (cctv ? 1 : 0) };
		case 0x05: { // config code: its text
			byte[] code = configCode.getBytes(StandardCharsets.US_ASCII);
			ByteBuffer out = ByteBuffer.allocate(3 + code.length);
			out.put((byte) 0x01).put((byte) (3 + code.length)).put((byte) 0x05).put(code);
			return out.array();
		}
		case 0x03: // get stream mode
			return new byte[] { 0x01, 0x04, 0x03, (byte) streamMode };
		case 0x04: { // set stream mode
			if (frame.length < 4) {
				return null;
			}
			int mode = frame[3];
			boolean ok = mode >= 0 && mode <= 2;
			if (ok) {
				streamMode = mode;
			}
			return new byte[] { 0x01, 0x05, 0x04, (byte) streamMode, (byte) (ok ? 1 : 0) };
		}
		default:
			return null;
		}
	}

	/** What a secure device sends after a login. */
	byte[] devTypeMessage() {
		return "{\"type\":3,\"devType\":1}".getBytes(StandardCharsets.UTF_8);
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xFF));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] reply(int result, int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN).putShort((short) result).array();
	}

	/** Calendar fields of a time, for the search item callback. */
	static int[] fields(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		return new int[] { c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
				c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND), c.get(Calendar.MILLISECOND) };
	}
}
