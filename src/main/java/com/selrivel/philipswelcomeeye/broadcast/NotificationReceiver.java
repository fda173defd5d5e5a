/*
 * Handles a tap on an alarm notification. It looks up the broadcast gid in the local device table
 * and opens the live preview for that device and channel, or opens the main tab screen when the
 * gid is missing or no longer stored.
 */
package com.selrivel.philipswelcomeeye.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selrivel.philipswelcomeeye.activity.MainTabActivity;
import com.selrivel.philipswelcomeeye.activity.PreviewActivity;
import com.selrivel.philipswelcomeeye.database.DBService;
import com.selrivel.philipswelcomeeye.utils.LogUtils;

import java.util.HashMap;

/**
 * 通知栏广播获取数据
 */
public class NotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtils.e("-----receive gid:" + intent.getStringExtra("gid") + "device_name：" + intent.getStringExtra("device_name") + "device_channels: "
				+ intent.getStringExtra("device_channels"));

		Intent startIntent = null;
		// 根据gid判断前台应该开启的activity
		String gid = intent.getStringExtra("gid");
		String device_name = intent.getStringExtra("device_name");
		String device_channels = intent.getStringExtra("device_channels");
		HashMap<String, Object> devMap = null;
		// 如果gid不为null，查询设备列表

		if (gid != null) {
			DBService db = new DBService(context);
			devMap = db.queryDevice("select * from tb_device where _gid=?", new String[] { gid });
			db.close();
		}

		if (devMap != null) {
			// 开启预览页面
			startIntent = new Intent(context, PreviewActivity.class);
			// 传递数据
			startIntent.putExtra("gid", gid);
			startIntent.putExtra("device_name", device_name);
			startIntent.putExtra("device_channels", device_channels);
			// The stored row's _id is passed as a string.
			startIntent.putExtra("_id", String.valueOf(devMap.get("_id")));
			// NEW_TASK is needed because a receiver context is not an activity.
			startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		else{
			// 开启设备列表页面
			startIntent = new Intent(context, MainTabActivity.class);
			startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(startIntent);
	}
	
}
