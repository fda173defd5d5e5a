/*
 * Stand-in for the push SDK (com.goolink.*), which no registry serves. Written from the app's
 * callers only.
 *
 * Here: the alarm the push service delivers as a broadcast with action
 * "com.goolink.service.GPushServices". getAlarmMessage reads these String extras:
 *   "gid"        device GID
 *   "devName"    device name
 *   "channelId"  zero-based channel, "0" or "1"
 *   "typeCode"   "2" motion, "14" call-in, "26" alarm already accepted
 *   "alarmTime"  alarm time as yyyyMMddHHmmss (the form the app stores in tb_call_log._date)
 * A run or test that plays the push service sends that broadcast with these extras itself.
 * The newer SDK also fills a message through its setters (an alarm that came another way).
 */
package com.goolink.service;

import android.content.Intent;

public class AlarmMessage {

	public static final String ACTION = "com.goolink.service.GPushServices";

	public static final String EXTRA_GID = "gid";
	public static final String EXTRA_DEVICE_NAME = "devName";
	public static final String EXTRA_CHANNEL_ID = "channelId";
	public static final String EXTRA_TYPE_CODE = "typeCode";
	public static final String EXTRA_ALARM_TIME = "alarmTime";

	private String gid;
	private String deviceName;
	private String channelId;
	private String typeCode;
	private String alarmTime;

	/**
	 * Returns null when the intent is null or not the push service's broadcast.
	 */
	public static AlarmMessage getAlarmMessage(Intent intent) {
		if (intent == null || !ACTION.equals(intent.getAction())) {
			return null;
		}
		AlarmMessage message = new AlarmMessage();
		message.gid = intent.getStringExtra(EXTRA_GID);
		message.deviceName = intent.getStringExtra(EXTRA_DEVICE_NAME);
		message.channelId = intent.getStringExtra(EXTRA_CHANNEL_ID);
		message.typeCode = intent.getStringExtra(EXTRA_TYPE_CODE);
		message.alarmTime = intent.getStringExtra(EXTRA_ALARM_TIME);
		return message;
	}

	public String getGid() {
		return gid;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getChannelId() {
		return channelId;
	}

	public String getTypeCode() {
		return typeCode;
	}

	public String getAlarmTime() {
		return alarmTime;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

	public void setAlarmTime(String alarmTime) {
		this.alarmTime = alarmTime;
	}
}
