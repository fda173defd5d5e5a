/*
 * Shows a splash layout for two seconds, then opens MainTabActivity and finishes. An extra
 * instance brought to the front of an existing task finishes at once without showing anything.
 */
package com.selrivel.philipswelcomeeye.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.selrivel.philipswelcomeeye.R;
import com.selrivel.philipswelcomeeye.app.BellApplication;

public class LoadingActivity extends Activity {

	private static final String TAG = "LoadingActivity";
	private static final int LOAD_DONE = 2;
	private static boolean firstUseFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate()");
		// The bitwise AND tests whether FLAG_ACTIVITY_BROUGHT_TO_FRONT is among the launch flags.
		if (isTaskRoot() == false && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			// not the task root and brought to front: close this extra instance
			finish();
		} else {
			BellApplication.getInstance().addActivity(this);
			setContentView(R.layout.activity_loading);
			// The message is handled after 2000 ms unless onDestroy removes it first.
			handler.sendEmptyMessageDelayed(LOAD_DONE, 2000);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Left within the 2 s, the splash must not open the main screen afterwards.
		handler.removeMessages(LOAD_DONE);

		Log.i(TAG, "onDestroy()");
	}

	/**
	 * Runs on the thread that created the activity. LOAD_DONE starts the main screen and finishes
	 * the splash, so it is left off the back stack.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case LOAD_DONE:
				Intent intent = new Intent(LoadingActivity.this,MainTabActivity.class);
				startActivity(intent);
				finish();
				break;

			default:
				break;
			}
		}
	};

}
