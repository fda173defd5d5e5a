/*
 * Lazily created singleton that checks for Wi-Fi scan results on a pooled thread and reports to a
 * LoadListener through a LoadHandler: 0 when the check starts, then 1 if the list from
 * DevConfigActivity is non-empty, or -1 if it is null or empty.
 */
package com.selrivel.philipswelcomeeye.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Handler;

import com.selrivel.philipswelcomeeye.activity.DevConfigActivity;
import com.selrivel.philipswelcomeeye.listener.LoadListener;

import handler.LoadHandler;

import java.util.List;

public class DeviceHelper {

	private static DeviceHelper instance;
	
	public static DeviceHelper getInstance() {
		if (instance == null) {
			synchronized (DeviceHelper.class) {
				if (instance == null) {
					instance = new DeviceHelper();
				}
			}
		}
		return instance;
	}

	public void getNewDeviceList(final LoadListener listener,Context context) {
		final Handler handler = new LoadHandler(listener);
		ThreadPool.getInstance().getExecutorService().execute(new Runnable() {
			
			@Override
			public void run() {
				HandlerUtils.sendMsg(handler, 0);
				List<ScanResult> devList = DevConfigActivity.getScanResultList();
				if (devList != null && devList.size() > 0) {
					HandlerUtils.sendMsg(handler, 1);
				}else{
					HandlerUtils.sendMsg(handler, -1);
				}
			
			}
		});

	}
}
