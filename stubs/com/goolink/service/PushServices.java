/*
 * Stand-in for the push SDK (com.goolink.*), which no registry serves. Written from the app's
 * callers only.
 *
 * Here: the push service's keep-alive ping. actionPing records when it was last sent.
 */
package com.goolink.service;

import android.content.Context;
import android.util.Log;

import com.goolink.LTPushSevices;

public class PushServices {

	private static final String TAG = "PushServices";

	private static volatile long lastPingTime;

	public static void actionPing(Context context) {
		lastPingTime = System.currentTimeMillis();
		Log.d(TAG, "ping, connections = " + LTPushSevices.getSingleton().getConnections());
	}

	/** For checks: the time (ms) of the last actionPing, 0 if none was sent. */
	public static long getLastPingTime() {
		return lastPingTime;
	}
}
