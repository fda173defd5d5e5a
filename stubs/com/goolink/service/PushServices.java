/*
 * Stand-in for the push SDK (com.goolink.*), which no registry serves. Written from the app's
 * callers only.
 *
 * Here: the push service's keep-alive ping to the open push-server connections.
 */
package com.goolink.service;

import android.content.Context;
import android.util.Log;

import com.goolink.LTPushSevices;

public class PushServices {

	private static final String TAG = "PushServices";

	public static void actionPing(Context context) {
		Log.d(TAG, "ping, connections = " + LTPushSevices.getSingleton().getConnections());
	}
}
