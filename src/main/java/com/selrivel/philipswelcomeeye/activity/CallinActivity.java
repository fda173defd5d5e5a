/*
 * Runs the incoming-call ringing screen: it reads the caller's device name, gid and zero-based
 * channel from the launching intent, shows a one-based label, looks up the matching device row,
 * and rings and vibrates according to the saved settings. A call ends in one of four ways: accept
 * (opens PreviewActivity), refuse button or back key, the 30-second timeout, or a
 * RING_ALERT_ACCEPTED broadcast. Each ending stops the bell, removes the pending timeout and
 * writes the outcome into the newest call-log row before finishing. onCreate must run init before
 * setListener and autoCancel, because they use views, intent fields and the receiver it sets up.
 */
package com.selrivel.philipswelcomeeye.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrivel.philipswelcomeeye.R;
import com.selrivel.philipswelcomeeye.app.BellApplication;
import com.selrivel.philipswelcomeeye.database.DBService;
import com.selrivel.philipswelcomeeye.utils.SpUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class CallinActivity extends Activity {

	private String mDate;
	private TextView mTvDevName;
	private String mName, mFileName;
	private ImageView mIvRefuse, mIvAccept;
	/**
	 * Label shown on screen, built from the device name and the one-based channel, e.g. name
	 * "Door" with channelId "0" gives "Door(1)".
	 */
	private String mDoubleChannelsDevName;
	/**
	 * One-based channel number for display; the zero-based mChannelId string is what is passed on
	 * to the preview screen.
	 */
	private int channelNumber;
	private String mChannelId;
	private Vibrator mVibrator;
	private MediaPlayer mMediaPlayer;
	private static final int ACCEPT = 0;
	private static final int REFUSE = 1;
	private String mGid;
	private IntentFilter filter;
	private AlertAcceptedBroadCast alertAcceptedReceiver;
	private static final String TAG = "CallinActivity";
	/**
	 * Taken from the "flag" extra; when true, refuse and timeout move the whole task to the back
	 * before finishing, so the user is not left inside the app.
	 */
	private boolean isAppInBg;
	/**
	 * Rows of tb_device whose _gid matches the caller; accept reads the _id of the first row.
	 */
	private ArrayList<HashMap<String, Object>> mDeviceList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Action of the broadcast that ends this screen as refused.
	 */
	public static final String RING_ALERT_ACCEPTED = "Ring Alert Accepted";
	/**
	 * Main-thread handler that runs the timeout; cancelRunnable is kept so every exit path can
	 * remove it.
	 */
	private Handler mHandler = new Handler();
	private Runnable cancelRunnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		BellApplication.getInstance().addActivity(this);
		// Lets the ringing screen wake the display, show above the lock screen and keep the screen
		// on while it rings.
		this.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		setContentView(R.layout.activity_inboundcall);

		init();

		setListener();

		autoCancel();
		
		saveCurrentUid();

	}

	/**
	 * After 30 000 ms with no answer the call is stopped, logged as refused and the screen closed.
	 * Accept, refuse and the ring-accepted broadcast remove this callback so it cannot fire after
	 * the call has ended.
	 */
	private void autoCancel() {
		cancelRunnable = new Runnable() {
			// 在这个方法里面执行30秒无反应动作
			public void run() {
				stopShakingBell();
				updateDBAfterAcceptOrRefuse(REFUSE);
				if (isAppInBg) {
					moveTaskToBack(true);
				}
				finish();
			}
		};

		mHandler.postDelayed(cancelRunnable, 1000 * 30);
	}

	private void init() {
		mTvDevName = (TextView) findViewById(R.id.tv_dev_incall);
		mIvRefuse = (ImageView) findViewById(R.id.iv_btn_refuse);
		mIvAccept = (ImageView) findViewById(R.id.iv_btn_accept);

		Intent intent = getIntent();
		isAppInBg = intent.getBooleanExtra("flag", false);
		mName = intent.getStringExtra("name");
		mGid = intent.getStringExtra("gid");
		mDate = intent.getStringExtra("date");
		mChannelId = intent.getStringExtra("channelId");
		Log.i(TAG, "CallinActivity ==> " + mChannelId);
		// Integer.parseInt needs a numeric channelId; "0" becomes 1 here.
		channelNumber = Integer.parseInt(mChannelId) + 1;
		mDoubleChannelsDevName = mName + "(" + channelNumber + ")";
		mTvDevName.setText(mDoubleChannelsDevName);

		DBService db = new DBService(this);
		db.queryDevice(mDeviceList,
				"select * from tb_device where _gid=?", new String[] { mGid });

		// The ringtone starts only when getNotificationSound() returns false, and the ringer mode
		// is not checked for sound.
		if (!SpUtil.getInstance(this).getNotificationSound())
			playMusic();
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		boolean isSilent = mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT;
		// Vibration needs both the setting on and the ringer not in silent mode.
		if (SpUtil.getInstance(this).getVibration() && !isSilent)
			showVibrator();

		alertAcceptedReceiver = new AlertAcceptedBroadCast();
		filter = new IntentFilter(RING_ALERT_ACCEPTED);
		// Registered for the life of the activity; onDestroy unregisters this same receiver.
		registerReceiver(alertAcceptedReceiver, filter);
	}

	private void setListener() {
		mIvRefuse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refuse();
			}
		});
		mIvAccept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopShakingBell();
				// The bell is stopped and the timeout removed before anything else, so the timeout
				// cannot later log a refusal and finish the screen after an accept.
				mHandler.removeCallbacks(cancelRunnable);

				updateDBAfterAcceptOrRefuse(ACCEPT);
				Intent intent = new Intent(CallinActivity.this,
						PreviewActivity.class);
				// The device _id is sent as a string, together with the gid, name and the
				// zero-based channel id rather than the one-based display number.
				String id = String.valueOf(mDeviceList.get(0).get("_id"));
				intent.putExtra("_id", id);
				intent.putExtra("gid", mGid);
				intent.putExtra("device_name", mName);
				intent.putExtra("device_channels", mChannelId);
				Log.i(TAG, "mChannels ==> CallinActivity " + mChannelId);
				startActivity(intent);
				finish();

			}
		});
	}

	/**
	 * Shared by the refuse button and the back key.
	 */
	private void refuse() {
		stopShakingBell();
		mHandler.removeCallbacks(cancelRunnable);

		updateDBAfterAcceptOrRefuse(REFUSE);
		if (isAppInBg)
			moveTaskToBack(true);
		finish();
	}

	/**
	 * Treats the last row returned from tb_call_log as the current call; ACCEPT sets its
	 * _is_refuse to 0, while both outcomes stamp _accept_or_refuse_time with the current
	 * milliseconds as text, so a refusal leaves _is_refuse as it was.
	 */
	public void updateDBAfterAcceptOrRefuse(int callInProcessResult) {
		DBService db = new DBService(this);

		ArrayList<HashMap<String, Object>> callInHistory = new ArrayList<HashMap<String, Object>>();
		db.queryCallLog(callInHistory, "select * from tb_call_log", null);

		String callInId = callInHistory.get(callInHistory.size() - 1)
				.get("_id").toString();
		if (ACCEPT == callInProcessResult) {
			db.executeSQL("update tb_call_log set _is_refuse=? where _id=?",
					new Object[] { 0, callInId });
			Log.i(TAG, "ACCEPT time ==> " + System.currentTimeMillis());
		}
		db.executeSQL(
				"update tb_call_log set _accept_or_refuse_time=? where _id=?",
				new Object[] { System.currentTimeMillis() + "", callInId });
		Log.i(TAG, "REFUSE time ==> " + System.currentTimeMillis());
	}

	private void showVibrator() {
		mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		long[] pattern = { 100, 1000, 100, 1000 }; // OFF/ON/OFF/ON...
		// Repeat index 2 makes the first 100 ms off and 1000 ms on play once, then loop the off/on
		// pair from index 2 until cancel().
		mVibrator.vibrate(pattern, 2);
	}

	private void playMusic() {
		try {
			Uri alert = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
			// The default ringtone loops on the ring stream; prepare() runs synchronously and must
			// finish before start().
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDataSource(this, alert);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
			mMediaPlayer.setLooping(true);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure the player is released and set to null so stopShakingBell skips it.
			if (mMediaPlayer != null) {
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back (and home, if delivered) are handled as a refusal and consumed instead of passed to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_HOME) {
			refuse();
			result = true;
		} else
			result = super.onKeyDown(keyCode, event);
		return result;
	}

	/**
	 * The null checks let this run from several exit paths, or when sound or vibration never
	 * started; the player is nulled after release so a second call does nothing.
	 */
	private void stopShakingBell() {
		if (mVibrator != null)
			mVibrator.cancel();
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
	
	private void saveCurrentUid(){
		Log.i(TAG, "saveCurrentUid() mGid == " + mGid);
		// Records the caller's gid as the current call-in uid in preferences.
		SpUtil.getInstance(this).setCallInUid(mGid);
	}

	public class AlertAcceptedBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (RING_ALERT_ACCEPTED.equals(intent.getAction())) {
				Toast.makeText(
						context,
						CallinActivity.this
								.getString(R.string.DM_Ring_Alert_Accepted),
						Toast.LENGTH_SHORT).show();
				stopShakingBell();
				mHandler.removeCallbacks(cancelRunnable);
				// A call answered elsewhere is logged here as a refusal, and unlike refuse() the
				// task is not moved to the back.
				updateDBAfterAcceptOrRefuse(REFUSE);
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(alertAcceptedReceiver);
		super.onDestroy();
	}
}
