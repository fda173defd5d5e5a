package com.selrivel.philipswelcomeeye.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings, in one preferences file. Per-device values are keyed by the gid.
 */
public class SpUtil {

	private static SpUtil instance;

	private SharedPreferences sp;

	/**
	 * Every call takes the preferences of the given context's application.
	 */
	public static synchronized SpUtil getInstance(Context context) {
		if (instance == null) {
			instance = new SpUtil();
		}
		instance.sp = context.getApplicationContext().getSharedPreferences("bell_config", Context.MODE_PRIVATE);
		return instance;
	}

	public boolean getNotificationSound() {
		return sp.getBoolean("notification_sound", false);
	}

	public void setNotificationSound(boolean value) {
		sp.edit().putBoolean("notification_sound", value).commit();
	}

	public boolean getVibration() {
		return sp.getBoolean("vibration", false);
	}

	public void setVibration(boolean value) {
		sp.edit().putBoolean("vibration", value).commit();
	}

	/** Gid of the device whose call is ringing. */
	public String getCallInUid() {
		return sp.getString("call_in_uid", "");
	}

	public void setCallInUid(String gid) {
		sp.edit().putString("call_in_uid", gid).commit();
	}

	/** Channel last previewed, 0 when none. */
	public int getChannelState() {
		return sp.getInt("channel_state", 0);
	}

	public void setChannelState(int channel) {
		sp.edit().putInt("channel_state", channel).commit();
	}

	public boolean getPreviewMode(String gid) {
		return sp.getBoolean("preview_mode:" + gid, false);
	}

	/** -1 when no lock count was chosen for the device. */
	public int getLockNumber(String gid) {
		return sp.getInt("lock_number:" + gid, -1);
	}

	public void setLockNumber(String gid, int number) {
		sp.edit().putInt("lock_number:" + gid, number).commit();
	}

	public boolean getPushButtonIsChecked(String gid) {
		return sp.getBoolean("push_checked:" + gid, false);
	}

	public void setPushButtonIsChecked(String gid, boolean checked) {
		sp.edit().putBoolean("push_checked:" + gid, checked).commit();
	}

	public boolean getMoveDetectionButtonIsChecked(String gid) {
		return sp.getBoolean("move_checked:" + gid, false);
	}

	public void setMoveDetectionButtonIsChecked(String gid, boolean checked) {
		sp.edit().putBoolean("move_checked:" + gid, checked).commit();
	}

	public void setAddDevChnNumber(String key, int number) {
		sp.edit().putInt(key, number).commit();
	}

	/** -1 when nothing was stored under the key. */
	public int getEditChnNum(String key) {
		return sp.getInt(key, -1);
	}

	public void setEditChnNum(String key, int number) {
		sp.edit().putInt(key, number).commit();
	}

	public void saveHomeWifiInfo(String ssid) {
		sp.edit().putString("home_wifi", ssid).commit();
	}
}
