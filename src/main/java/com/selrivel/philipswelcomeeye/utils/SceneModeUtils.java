/*
 * Static helpers that read the stored sound and vibration settings and produce alerts. The alerts
 * are a timed or patterned vibration, a looping default ringtone whose player goes back to the
 * caller, and a one-shot default notification sound whose player frees itself. The setting checks
 * and the playing methods are separate calls, and none of the playing methods consult the
 * settings, so the caller decides whether to gate an alert on them.
 */
package com.selrivel.philipswelcomeeye.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

/**
 * 模式（场景）工具类
 */
public class SceneModeUtils {

	/**
	 * 是否开启声音
	 */
	public static boolean isSetNotificationSound(Context mContext) {
		// The stored flag is negated: a stored false means sound is on, and a stored true means it
		// is off.
		return !SpUtil.getInstance(mContext).getNotificationSound() ;
	}
	
	/**
	 * 是否开启震动
	 */
	public static boolean isSetVibration(Context mContext) {
		AudioManager mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
		boolean isSilent = false;
		// Only silent ringer mode blocks vibration; in vibrate or normal mode the stored vibration
		// setting decides alone.
		if(mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT){
			isSilent = true;
		}
		return SpUtil.getInstance(mContext).getVibration() && !isSilent;
	}
	
	// 震动指定时长的方法
	public static void Vibrate(Context mContext, long milliseconds) {
		Vibrator vib = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
		vib.vibrate(milliseconds);
	}
	
	// 震动指定规则的方法
	public static void showVibrator(Context mContext, boolean isRepeat) {
		Vibrator mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
		long pattern[] = { 100, 1000, 100, 1000 }; // OFF/ON/OFF/ON...
		// The pattern waits 100 ms, vibrates 1 s, pauses 100 ms and vibrates 1 s. Repeat index 1
		// loops from the first vibration until the vibration is cancelled, while -1 plays the
		// pattern once.
		mVibrator.vibrate(pattern, isRepeat ? 1 : -1);
	}
	
	// 播放电话铃声
	public static MediaPlayer playMusicRing(Context mContext) {
		MediaPlayer mMediaPlayer = new MediaPlayer();
		try {
			Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
			mMediaPlayer.setDataSource(mContext, alert);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
			// Rings until the caller stops and releases the returned player; any exception is only
			// printed and the player released, so a failed load plays nothing and returns null.
			mMediaPlayer.setLooping(true);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			return mMediaPlayer;
		} catch (Exception e) {
			e.printStackTrace();
			mMediaPlayer.release();
			return null;
		}
	}
	
	// 播放通知消息
	public static void playMusicNotification(Context mContext) {
		MediaPlayer mMediaPlayer = new MediaPlayer();
		try {
			Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			mMediaPlayer.setDataSource(mContext, alert);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
			// A notification sound plays once; the player is released when it ends.
			mMediaPlayer.setLooping(false);
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (Exception e) {
			// On failure the stack trace is printed and the player is released at once, so no
			// sound plays and nothing is left to free.
			e.printStackTrace();
			mMediaPlayer.release();
		}
	}

	
}
