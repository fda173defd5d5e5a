/*
 * Plays the video whose Uri arrives in the "uri" extra in a MyVideoView with a standard
 * MediaController, and shows the "num" extra as the title. changeLayoutForScreen reads the screen
 * size, sets the fullscreen window flags and sets isVirticalScreen. onConfigurationChangedScreen
 * then sizes the video from that flag, both in onCreate and on each configuration change. The
 * playback position is kept across pause, resume and saved state, and a playback error hands the
 * video to an external player.
 */
package com.selrivel.philipswelcomeeye.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selrivel.philipswelcomeeye.R;
import com.selrivel.philipswelcomeeye.utils.ScreenUtils;
import com.selrivel.philipswelcomeeye.widget.MyVideoView;

/**
 * 播放视频图片
 */
public class PlayVideoActvity extends Activity {
	/* 播放路径 */
	private Uri uri;
	/* 视频播放器 */
	private MyVideoView mVideoView;
	/* 当前播放位置 */
	private int currentPosition;
	/* 当前窗口 标志 true 是竖屏，false 是 横屏 */
	private boolean isVirticalScreen = true;
	/* 屏幕高视图 (像素) */
	private int mScreenHeight;
	/* 屏幕宽视图 (像素) */
	private int mScreenWidth;
	private TextView mTvVideoPlay;
	private RelativeLayout mRlTop;
	private ImageView mIvBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs first so that the screen size and isVirticalScreen are set when
		// onConfigurationChangedScreen sizes the video below.
		changeLayoutForScreen(getResources().getConfiguration());
		setContentView(R.layout.activity_video_play);
		mIvBack = (ImageView) findViewById(R.id.iv_back_video_play);
		mIvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTvVideoPlay = (TextView) findViewById(R.id.tv_video_play);
		Intent intent = getIntent();
		uri = intent.getParcelableExtra("uri");
		String num = intent.getStringExtra("num");
		mTvVideoPlay.setText(num);

		mRlTop = (RelativeLayout) findViewById(R.id.rl_top);

		mVideoView = (MyVideoView) findViewById(R.id.videoView);
		mVideoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch unconsumed, so the view's own touch handling
				// still runs.
				return false;
			}
		});
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// The player closes first, then the same Uri is offered to any app that views
				// video/mp4.
				finish();
				// 内置播放器无法播放时交给外部播放器
				final Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri, "video/mp4");
				// resolveActivity returns null when no installed app can handle the intent, so a
				// toast is shown instead of a launch that would fail.
				if (intent.resolveActivity(getPackageManager()) != null) {
					startActivity(intent);
				} else {
					Toast.makeText(
							PlayVideoActvity.this,
							getString(R.string.FM_not_support_this_video),
							Toast.LENGTH_LONG).show();
				}
				return false;
			}
		});
		onConfigurationChangedScreen();
		mVideoView.setMediaController(new MediaController(this));
		mVideoView.setVideoURI(uri);
		mVideoView.start();
		mVideoView.requestFocus();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The position is recorded only if the video was playing; after a user pause the earlier
		// value stays.
		if (mVideoView.isPlaying()) {
			mVideoView.pause();
			currentPosition = mVideoView.getCurrentPosition();
		}
	}

	@Override
	protected void onResume() {
		// Playback restarts 1.5 s before the saved point: paused at 10000 ms, it resumes from 8500
		// ms. On the first resume currentPosition is still 0, so the argument is -1500. start is
		// called even if the video was paused before.
		mVideoView.seekTo(currentPosition - 1500);
		mVideoView.start();
		super.onResume();
	}

	/**
	 * 竖屏，横屏改变视图
	 */
	private void onConfigurationChangedScreen() {
		if (!isVirticalScreen) {

			// Landscape pins the video to all four parent edges and hides the top bar, so the
			// video fills the screen.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			mVideoView.setLayoutParams(layoutParams);
			mRlTop.setVisibility(View.GONE);

		} else {
			final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					mScreenWidth, mScreenHeight / 2);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			mVideoView.setLayoutParams(lp);
			mRlTop.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * 改变当前窗口视图
	 * 
	 * @param configuration
	 */
	private void changeLayoutForScreen(Configuration configuration) {
		mScreenWidth = ScreenUtils.getScreenWidth(PlayVideoActvity.this);
		mScreenHeight = ScreenUtils.getScreenHeight(PlayVideoActvity.this);

		// Any orientation other than landscape or portrait leaves the flags and isVirticalScreen
		// as they were.
		if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

			isVirticalScreen = false;
		} else if (configuration.orientation ==

		Configuration.ORIENTATION_PORTRAIT) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

			isVirticalScreen = true;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		changeLayoutForScreen(newConfig);
		onConfigurationChangedScreen();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The position is stored in milliseconds as a long and narrowed to int. onResume runs
		// after this and seeks again from currentPosition, 1.5 s before it.
		currentPosition = (int) savedInstanceState.getLong("time");
		mVideoView.seekTo(currentPosition);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The current position in milliseconds, read back under "time" in onRestoreInstanceState.
		outState.putLong("time", mVideoView.getCurrentPosition());
		super.onSaveInstanceState(outState);
	}
}
