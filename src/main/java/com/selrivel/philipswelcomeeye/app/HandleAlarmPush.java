/*
 * Turns a motion-detection alarm push into a status bar notification that, when tapped, broadcasts
 * the device gid, name and channel to NotificationReceiver.
 */
package com.selrivel.philipswelcomeeye.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.selrivel.philipswelcomeeye.R;
import com.selrivel.philipswelcomeeye.broadcast.NotificationReceiver;
import com.selrivel.philipswelcomeeye.utils.SceneModeUtils;
import com.goolink.service.AlarmMessage;

public class HandleAlarmPush {
	/**
	 * Alarm type codes that PushReceiver compares against AlarmMessage.getTypeCode.
	 */
	public static final String MOVE_DETECTION = "2"; // 动检
	public static final String CALL_IN = "14"; // 来电
	public static final String ALERTS_ALREADY_ACCEPTED = "26"; // 报警已被确认，不再响铃

	public static void handleMoveDeectionPush(Context context, AlarmMessage message) {
		createNotification(context, message);
	}

	/**
	 * 创建推送信息的Notification
	 * 
	 * @param context
	 * @param message
	 */
	public static void createNotification(Context context, AlarmMessage message) {
		String gid = message.getGid();
		String devName = message.getDeviceName();
		String channelId = message.getChannelId();
		Intent intent = new Intent(context, NotificationReceiver.class);
		intent.putExtra("gid", gid);
		intent.putExtra("device_name", devName);
		intent.putExtra("device_channels", channelId);

		// 构建Notification
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

		String ch = null;
		// 通道ID转换为从1开始的显示编号
		if (channelId.equals("0")) {
			ch = "1";
		} else if (channelId.equals("1")) {
			ch = "2";
		} else {
			ch = String.valueOf(Integer.parseInt(channelId) + 1);
		}
		builder.setContentTitle(devName + " " + ch).setContentText(context.getResources()//
				.getString(R.string.DM_Device_Motion_Push)).setContentIntent(pi)
				.setSmallIcon(R.drawable.logo).setAutoCancel(true).setWhen(System.currentTimeMillis());

		// 判断是否设置手机振动，开启则为振动
		if (SceneModeUtils.isSetVibration(context)) {
			builder.setDefaults(Notification.DEFAULT_VIBRATE);
		}

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// With the fixed id 2, each alarm notification replaces the previous one instead of
		// stacking.
		manager.notify(2, builder.build());
	}

}
