/*
 * Stand-in for the push SDK (com.goolink.*), which no registry serves. Written from the app's
 * callers only; the spelling "Sevices" is the one the callers use.
 *
 * Here: a process-wide singleton that keeps the push user set by PushInit, the open push server
 * connections (kept as "ip:port": each AddNewConnection opens one more connection, even to a
 * server already connected; each DeleteConnection closes one of them) and each device's
 * subscription with its alarm types (open.../close...PushSever, kept by devno). Subscription
 * requests are answered through INetResponse.onResult on the main thread: 1 when every bean has
 * a non-empty devno and a non-empty alarmtype, -1 otherwise (then nothing is changed). The
 * alarms themselves reach the app as the broadcast that AlarmMessage reads.
 */
package com.goolink;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.goolink.net.BeanCollections;
import com.goolink.net.INetResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LTPushSevices {

	private static final String TAG = "LTPushSevices";

	private static final int RESULT_OK = 1;
	private static final int RESULT_BAD_INPUT = -1;

	private static final LTPushSevices instance = new LTPushSevices();

	private final List<String> connections = new ArrayList<String>();
	private final Map<String, String> subscriptions = new HashMap<String, String>();

	private boolean userDefinedMode;
	private boolean debugMode;
	private boolean logSave;
	private String userId;

	private LTPushSevices() {
	}

	public static LTPushSevices getSingleton() {
		return instance;
	}

	public synchronized void setUserDefinedMode(boolean userDefinedMode) {
		this.userDefinedMode = userDefinedMode;
	}

	public synchronized void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	/** Log lines go to logcat while log saving or debug mode is on. */
	public synchronized void startLogSave(Context context) {
		logSave = true;
	}

	public void PushInit(Context context) {
		PushInit(context, null, null);
	}

	public void PushInit(Context context, String userId) {
		PushInit(context, userId, null);
	}

	/** userId is the push user the app names (taken only in user-defined mode). */
	public synchronized void PushInit(Context context, String userId, String language) {
		this.userId = userDefinedMode ? userId : null;
		log("PushInit user=" + this.userId + " lang=" + language);
	}

	public synchronized void ActionStart(Context context) {
		log("ActionStart, connections=" + connections);
	}

	public synchronized void ActionStop(Context context) {
		log("ActionStop");
	}

	public synchronized void AddNewConnection(String ip, int port) {
		connections.add(ip + ":" + port);
		log("connection added " + ip + ":" + port + ", open: " + connections);
	}

	public synchronized void DeleteConnection(String ip, int port) {
		if (connections.remove(ip + ":" + port)) {
			log("connection deleted " + ip + ":" + port);
		}
	}

	public void openDevicePushSever(BeanCollections.DeviceBean device, INetResponse response) {
		openPushSever(Collections.singletonList(device), response);
	}

	public void closeDevicePushSever(BeanCollections.DeviceBean device, INetResponse response) {
		closePushSever(Collections.singletonList(device), response);
	}

	/** Subscribes every device with its alarm types, replacing an earlier subscription. */
	public void openPushSever(List<BeanCollections.DeviceBean> devices, INetResponse response) {
		int result;
		synchronized (this) {
			result = checkBeans(devices);
			if (result == RESULT_OK) {
				for (BeanCollections.DeviceBean device : devices) {
					subscriptions.put(device.devno, device.alarmtype);
					log("push opened " + device.devno + " types=" + device.alarmtype);
				}
			}
		}
		answer(response, result);
	}

	/** Ends every device's subscription. */
	public void closePushSever(List<BeanCollections.DeviceBean> devices, INetResponse response) {
		int result;
		synchronized (this) {
			result = checkBeans(devices);
			if (result == RESULT_OK) {
				for (BeanCollections.DeviceBean device : devices) {
					subscriptions.remove(device.devno);
					log("push closed " + device.devno);
				}
			}
		}
		answer(response, result);
	}

	/** For checks: the open push server connections as "ip:port", one entry per connection. */
	public synchronized List<String> getConnections() {
		return new ArrayList<String>(connections);
	}

	/** For checks: the alarm types the device is subscribed with, or null if it is not. */
	public synchronized String getSubscription(String devno) {
		return subscriptions.get(devno);
	}

	private int checkBeans(List<BeanCollections.DeviceBean> devices) {
		if (devices == null || devices.isEmpty()) {
			return RESULT_BAD_INPUT;
		}
		for (BeanCollections.DeviceBean device : devices) {
			if (device == null || device.devno == null || device.devno.isEmpty()
					|| device.alarmtype == null || device.alarmtype.isEmpty()) {
				return RESULT_BAD_INPUT;
			}
		}
		return RESULT_OK;
	}

	private void answer(final INetResponse response, final int result) {
		if (response == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				response.onResult(result);
			}
		});
	}

	private void log(String msg) {
		if (debugMode || logSave) {
			Log.d(TAG, msg);
		}
	}
}
