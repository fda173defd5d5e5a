/*
 * Each of the three methods checks BuildConfig.DEBUG on every call and only then passes the
 * message to android.util.Log under the single tag.
 */
package com.selrivel.philipswelcomeeye.utils;

import android.util.Log;

import com.selrivel.philipswelcomeeye.BuildConfig;

/**
 * App-wide log with one tag; silent in release builds.
 */
public class LogUtils {

	private static final String TAG = "WelcomeEye";

	public static void d(String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(TAG, msg);
		}
	}

	public static void i(String msg) {
		if (BuildConfig.DEBUG) {
			Log.i(TAG, msg);
		}
	}

	public static void e(String msg) {
		if (BuildConfig.DEBUG) {
			Log.e(TAG, msg);
		}
	}
}
