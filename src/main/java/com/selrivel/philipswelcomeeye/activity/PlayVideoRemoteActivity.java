/*
 * Plays one remote recording from a device, for at most 15 seconds from a record point inside the
 * file. onCreate reads the record and file details from the intent, starts a polling thread, sizes
 * the video window and posts VIDEO_PLAY. play() then builds the data source and player. The data
 * source's onAuthorized posts VOD_PLAY, which requests the file. onRemoteFileResp posts
 * VIDEO_ALL_TIME, which seeks and sets the seek bar range. The polling thread posts VIDEO_NOW_TIME
 * each second to move the progress and to finish at the limit. All view work runs through the
 * handler, and player is shared with the polling thread, so onDestroy stops that thread before the
 * player is released.
 */
package com.selrivel.philipswelcomeeye.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selrivel.philipswelcomeeye.R;
import com.selrivel.philipswelcomeeye.entity.PlayBackRecordInfo;
import com.selrivel.philipswelcomeeye.entity.SingleRemoteRecordFileInfo;
import com.selrivel.philipswelcomeeye.utils.GlnkClientUtils;
import com.selrivel.philipswelcomeeye.utils.LogUtils;

import glnk.media.AView;
import glnk.media.AViewRenderer;
import glnk.media.GlnkDataSource;
import glnk.media.GlnkDataSourceListener;
import glnk.media.GlnkPlayer;
import glnk.media.VideoRenderer;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class PlayVideoRemoteActivity extends Activity implements
        VideoRenderer.OnVideoSizeChangedListener, GlnkDataSourceListener,
        OnClickListener {
    private static final String TAG = "PlayVideoRemoteActivity";
    /**
     * Message codes for the handler; the ones it acts on are LAYOUT_INIT, VOD_PLAY, VIDEO_PLAY,
     * VIDEO_ALL_TIME, VIDEO_NOW_TIME and CHANGE_PLAY_STATE.
     */
    private static final int LAYOUT_INIT = 1;
    private static final int CONNECT = 2;
    private static final int CLOSE = 3;
    private static final int VOD_PLAY = 4;
    private static final int VIDEO_PLAY = 5;
    private static final int SEARCH = 6;

    private static final int VIDEO_ALL_TIME = 7;
    private static final int VODFILE = 8;
    private static final int VIDEO_NOW_TIME = 9;

    private static final int CHANGE_PLAY_STATE = 11;
    private static final int VIDEO_UPDATE_TIME = 12;
    private PlayBackRecordInfo backRecordInfo;
    private SingleRemoteRecordFileInfo fileInfo;
    private TextView mRemoteCurrentTime;
    private TextView mRemoteVideoTime;
    private TextView mRemotePlayState;
    private TextView mTvVideoPlay;
    private SeekBar mRemoteVideoSeekBar;
    private RelativeLayout mRemotePlayControlTool;
    private ProgressBar mRemoteProgressBar;
    private ImageView mIvBack;
    
    private RelativeLayout videowindow = null;
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;

    private int screenWidth;
    private int screenHeight;
    private AView mVideoView = null;
    private Rect rect = new Rect();
    
    private boolean mIsFromUser = false;
    private int mProgress = 0;
    /**
     * Longest span played, in ms; it is both the seek bar maximum for long files and the progress
     * at which the screen closes.
     */
    private static final int MAX_PLAY_LENGTH = 15000;
    /** Formats a length in ms as minutes and seconds; in UTC, so the phone's zone adds nothing. */
    private static final SimpleDateFormat MM_SS = new SimpleDateFormat("mm:ss");
    static {
        MM_SS.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    private VideoRenderer mVideoRenderer;
    private ImageView mPauseBtn;
    private ImageView mResumeBtn;
    private RelativeLayout playLayout;
    /**
     * Set by changeLayout and read by initVideoWindowLayout to pick the window's height ratio.
     */
    private boolean isVirticalScreen = true;
   
    /**
     * Created while the activity is constructed, so it runs messages on the main thread; the
     * listener callbacks and the polling thread reach the views only through it.
     */
    private Handler handler = new Handler() {

        
        @Override
	    public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case LAYOUT_INIT:
                initVideoWindowLayout();
                break;
            // Posted by onAuthorized; asks the device for this file through the data source that
            // play() attached to the player.
            case VOD_PLAY:
                // 录像回放
            	if(player != null){
            		GlnkDataSource dataSource = (GlnkDataSource) player.getDataSource();
            		 LogUtils.i("remoteFileRequest");
                     dataSource.remoteFileRequest(fileInfo.getFileName()+"");
            	}
                break;
            case VIDEO_PLAY:
                play();
                break;
            case VIDEO_ALL_TIME:
            	// After onDestroy the player is gone and there is nothing left to show.
            	if(player == null){
            		break;
            	}
            	// arg2 carries the fileDuration from onRemoteFileResp.
            	fileInfo.setDuration(msg.arg2);
         
				 Log.i(TAG, "seekto"+player.getDuration()+"fileInfo.getIntervalTimeRecord():"+fileInfo.getIntervalTimeRecord()+
				 			"fileInfo.getIntervalTimeFile():"+fileInfo.getIntervalTimeFile());
				// Offset of the record point as a whole percentage of the file interval,
				// truncated; e.g. record 20 and file 60 give 2000/60 = 33, and that percentage is
				// what seekTo receives.
				int percent = fileInfo.getIntervalTimeRecord()*100/fileInfo.getIntervalTimeFile();
				player.seekTo(percent);
                Log.i(TAG, "seekto"+player.getCurrentPosition()+"percent:"+percent);
                
                // Seconds of the file left after the record point; 15 or more shows the full 15 s
                // window, fewer shows only what remains, e.g. 8 gives "00:08" and a maximum of
                // 8000.
                int remainVideoSeconds = fileInfo.getIntervalTimeFile()-fileInfo.getIntervalTimeRecord();
                if(remainVideoSeconds >= 15){
                	// The int is autoboxed to a Number, and SimpleDateFormat treats it as epoch
                	// milliseconds, read in UTC. Only the minutes and seconds are shown.
                	String allTimeStr = MM_SS.format(MAX_PLAY_LENGTH);
                	mRemoteVideoTime.setText(allTimeStr);
                	mRemoteVideoSeekBar.setMax(MAX_PLAY_LENGTH);
                }else{
                	String allTimeStr = MM_SS.format(remainVideoSeconds*1000);
                	mRemoteVideoTime.setText(allTimeStr);
                	// The seek bar maximum changes only when the reported duration is above 3;
                	// otherwise it keeps its previous maximum.
                	if(msg.arg2 > 3){
                		mRemoteVideoSeekBar.setMax(remainVideoSeconds*1000);
                		Log.i(TAG, "mRemoteVideoSeekBarSetMax = "+remainVideoSeconds);
                	}
                	
                }
                 
                break;
            case VIDEO_NOW_TIME:
          
            	// arg1 is the player position, read here as milliseconds: the last three digits
            	// are dropped to get whole seconds. For example, 42317 gives 42; with a record
            	// point of 30 the progress is 12000. Positions of three digits or fewer, and text
            	// that fails to parse, leave the progress at 0.
            	String  nowTime = String.valueOf(msg.arg1);
            	int msecTemp = 0;
            	if (nowTime.length() > 3) {
            		try {
            			String timeSec = nowTime.substring(0, nowTime.length()-3);
                        msecTemp = (Integer.parseInt(timeSec)-fileInfo.getIntervalTimeRecord()) *1000;
                        // Positions before the record point count as zero elapsed time.
                        if(msecTemp < 0){
                            msecTemp = 0;
                        }

                        mRemoteVideoSeekBar.setProgress(msecTemp);
                        Log.i(TAG, "SeekBar setProgress automatically : "+msecTemp+"MAX:"+mRemoteVideoSeekBar.getMax());
                    } catch (NumberFormatException e) {
                        
                    }
                }
            	String allTimeStr = MM_SS.format(msecTemp);	
                mRemoteCurrentTime.setText(allTimeStr);
                // Progress moves in whole-second steps of 1000, and a late poll can skip a step,
                // so playback ends once 15 s or more past the record point have played.
                if(msecTemp >= MAX_PLAY_LENGTH){
                	finish();
                }
                break;
            case CHANGE_PLAY_STATE:
            	
            	// msg.obj must be non-null; its text becomes the state label.
            	mRemotePlayState.setText(msg.obj.toString());
            	break;
            }
        }
    };
    
    private volatile GlnkPlayer player;
    
    
    /**
     * Volatile, because it is written on the main thread and read by the polling loop.
     */
    private volatile boolean isPlayingFlag = true;
    
    /**
     * Reports the player position to the handler once a second while playing. The loop ends only
     * when onDestroy clears isPlayingFlag; onDestroy waits for it before releasing the player.
     */
    Thread seekbarUpdateThread = new Thread(new Runnable() {

		@Override
		public void run() {
			while (isPlayingFlag) {
				if (player != null && player.isPlaying()) {
					Message message = handler.obtainMessage();
					message.what = VIDEO_NOW_TIME;
					// The position travels in arg1 so the handler can turn it into seek bar
					// progress.
					message.arg1 = player.getCurrentPosition();
					Log.i(TAG,"-----"+message.arg1);
					handler.sendMessage(message);
					try {
						// An interrupt from onDestroy ends this sleep, and the loop then sees the
						// cleared flag.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	});

 
    @Override
	protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         Log.i(TAG, "onCreate()");
         // Has to come before setContentView, because window features cannot be requested after
         // the content is set.
         requestWindowFeature(Window.FEATURE_NO_TITLE);
         getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
         setContentView(R.layout.activity_remote_video_play);
         
         
         // At this point the control bar is still null, so the null checks in changeLayout skip
         // the visibility change; only the fullscreen flags, the orientation field and a
         // LAYOUT_INIT post take effect.
         changeLayout(this.getResources().getConfiguration());
         //从上级页面取值
         Intent intent = getIntent();
         backRecordInfo = (PlayBackRecordInfo) intent.getSerializableExtra("recordInfo");
         fileInfo = (SingleRemoteRecordFileInfo) intent.getSerializableExtra("fileInfo");
         mTvVideoPlay = (TextView)findViewById(R.id.tv_video_play);
         // backRecordInfo must be in the intent; its device name becomes the title and its gid and
         // credentials are used by play().
         mTvVideoPlay.setText(backRecordInfo.getDevName());
         
         
         // Started before the player exists; it posts nothing until player is set and playing.
         seekbarUpdateThread.start();
         mRemoteVideoSeekBar = (SeekBar) findViewById(R.id.remote_seekBar);
         mRemoteProgressBar=(ProgressBar) findViewById(R.id.remote_progressBar);
         
         mRemoteCurrentTime = (TextView) findViewById(R.id.remote_play_current_time);
         mRemoteVideoTime = (TextView) findViewById(R.id.remote_play_total_time);
         mRemotePlayState = (TextView) findViewById(R.id.remote_play_state);
         mRemotePlayControlTool = (RelativeLayout) findViewById(R.id.remote_play_control_tool);
         mIvBack = (ImageView) findViewById(R.id.iv_back_video_play);
         mIvBack.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				finish();
			}
         });
         mPauseBtn = (ImageView) findViewById(R.id.remote_imagebtn_pause);
         mResumeBtn = (ImageView) findViewById(R.id.remote_imagebtn_resume);
         mResumeBtn.setVisibility(View.GONE);
         mResumeBtn.setOnClickListener(this);
         mPauseBtn.setOnClickListener(this);
         videowindow = (RelativeLayout) findViewById(R.id.remote_video_window);
         playLayout = (RelativeLayout) findViewById(R.id.remote_realPlay_layout);
         mVideoView = new AView(this);
         mVideoView.setBackgroundColor(Color.BLACK);
         // A tap on the video toggles the control bar between shown and hidden.
         videowindow.setOnTouchListener(new OnTouchListener() {

             @Override
             public boolean onTouch(View v, MotionEvent event) {
                 if (event.getAction() == MotionEvent.ACTION_DOWN) {
                     if (mRemotePlayControlTool.getVisibility() == View.VISIBLE) {
                     	mRemotePlayControlTool.setVisibility(View.GONE);
                     } else if (View.GONE == mRemotePlayControlTool.getVisibility()) {
                     	mRemotePlayControlTool.setVisibility(View.VISIBLE); 
                     }
 
                 }
                 // Returning true consumes the whole gesture, so only ACTION_DOWN toggles and the
                 // rest of the touch is swallowed.
                 return true;
             }
         });
         
         // The bar consumes its own touches, so taps on it go no further.
         mRemotePlayControlTool.setOnTouchListener(new OnTouchListener() {
             
             @Override
             public boolean onTouch(View v, MotionEvent event) {
            
                 return true;
             }
         });
        
         RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(
                 LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
         viewParams.leftMargin = 0;
         viewParams.topMargin = 0;
         // The AView fills the window; videoviewLocateTo later resizes it to the computed
         // rectangle.
         videowindow.addView(mVideoView, viewParams);

         LogUtils.i("开始进行远程回放");
         // Both layout posts are queued ahead of VIDEO_PLAY, so the window has its size before
         // playback starts.
         handler.sendEmptyMessage(LAYOUT_INIT);
         handler.sendEmptyMessageDelayed(VIDEO_PLAY, 0);
	}
		 
	 @Override
	protected void onDestroy() {
	     super.onDestroy();
	     // Ends the polling loop, and waits for it, before the player is released and nulled.
	     isPlayingFlag = false;
	     seekbarUpdateThread.interrupt();
	     try {
	         seekbarUpdateThread.join();
	     } catch (InterruptedException e) {
	     }
	     // Runs only after the join above, so the polling thread can no longer call the player
	     // that is about to be released.
	     remoteStop();
	}
	    
	    @Override
	    public void onConfigurationChanged(Configuration newConfig) {
	        super.onConfigurationChanged(newConfig);
	        changeLayout(newConfig);
	    }
	    
	    /**
	     * Landscape goes fullscreen and hides the control bar; portrait leaves fullscreen and
	     * shows it. Either way a LAYOUT_INIT is posted so the window is sized again for the new
	     * screen.
	     */
	    private void changeLayout(Configuration newConfig) {
	    	if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
		        LogUtils.i("-----ORIENTATION_LANDSCAPE");
		        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		        if(mRemotePlayControlTool != null && mRemotePlayControlTool.getVisibility() == View.VISIBLE){
		        	mRemotePlayControlTool.setVisibility(View.GONE);
		        } 
		        isVirticalScreen = false;
		    } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
		        LogUtils.i("-----ORIENTATION_PORTRAIT");
		        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		        if(mRemotePlayControlTool != null && View.GONE == mRemotePlayControlTool.getVisibility()){
		        	mRemotePlayControlTool.setVisibility(View.VISIBLE);
		        }
		        isVirticalScreen = true;
		    }
	    	handler.sendEmptyMessage(LAYOUT_INIT);
		}

	/**
	 * The window always spans the screen width. Its height is the width times the short-to-long
	 * side ratio. For example, in portrait 1080x1920 the height is 1080*1080/1920 = 607; in
	 * landscape 1920x1080 it is 1920*1080/1920 = 1080, the full screen.
	 */
	private void initVideoWindowLayout() {
		DisplayMetrics dm = new DisplayMetrics();
		 getWindowManager().getDefaultDisplay().getMetrics(dm);
		 screenWidth = dm.widthPixels;
		 screenHeight = dm.heightPixels;
		
		 rect.left = 0;
		 rect.top = 0;
		 rect.right = screenWidth;
		 float scale = 1.0f;
		 if(isVirticalScreen){
			 scale = screenWidth*1.0f/screenHeight;
		 }else{
			 scale = screenHeight*1.0f/screenWidth;
		 }
		 
		 rect.bottom = (int) (screenWidth * scale);
		
		 setVideowindowLayoutParams(rect);
	}

    /**
     * r is used as a position plus size: left and top become margins, right is the width and
     * bottom is the height; playLayout is given the same height.
     */
    private void setVideowindowLayoutParams(Rect r) {

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videowindow
                .getLayoutParams();
        params.leftMargin = r.left;
        params.topMargin = r.top;
        params.width = r.right;
        params.height = r.bottom;
        videowindow.setLayoutParams(params);
        
        RelativeLayout.LayoutParams paramsPlayLayout = (RelativeLayout.LayoutParams) playLayout
                .getLayoutParams();
        paramsPlayLayout.height = params.height;
        playLayout.setLayoutParams(paramsPlayLayout);
        
        videoviewLocateTo(r.right, r.bottom);
        
    }

    private void videoviewLocateTo(int videowindowW, int videowindowH) {
        LayoutParams params = (LayoutParams) mVideoView.getLayoutParams();
        params.leftMargin = 0;
        params.topMargin = 0;
        params.width = videowindowW;
        params.height = videowindowH;
        mVideoView.setLayoutParams(params);
        
        // Before the first frame size is known there is no renderer, so the matrix is set up later
        // in onVideoSizeChanged.
        if(mVideoRenderer != null){
        	initMatrix(((AViewRenderer) mVideoRenderer).getMatrix(),mVideoWidth, mVideoHeight);
        }

    }
    
    // init the Matrix
    private void initMatrix(Matrix mtx, int videoWidth, int videoHeight) {
        // Reset first so the post-transforms below do not pile up on an earlier layout's scale.
        // The window size comes from rect, so initVideoWindowLayout must have run.
        mtx.reset();
        // 获得视频显示窗口的宽和高
        int videowindowW = rect.right;
        int videowindowH = rect.bottom;

        // When the video fits inside the window and the horizontal slack is larger, it is
        // stretched on each axis separately to fill the window, and the aspect ratio is not kept.
        // Otherwise it is scaled uniformly to the window height and centred horizontally.
        if (videoWidth <= videowindowW && videoHeight <= videowindowH) {
            // For example, a 1280x720 video in a 1920x1080 window has slack 640 against 360, so it
            // is scaled by 1.5 on each axis.
            if(videowindowW-videoWidth > videowindowH-videoHeight){
                float scaleW, scaleH;
                scaleW = videowindowW / (videoWidth * 1.0f);
                scaleH = videowindowH / (videoHeight * 1.0f);
                // 按比例扩大图片的size
                mtx.postScale(scaleW, scaleH);
            }else{
                float scale;
                scale = videowindowH / (videoHeight * 1.0f);
                mtx.postScale(scale, scale);
                float dx = (videowindowW-videoWidth * scale) / 2;
                mtx.postTranslate(dx, 0);
            }
            
        } else if (videoWidth - videowindowW > videoHeight - videowindowH) {
            // 处理宽或高超出显示窗口的情况，视频当前展示高度或宽度与显示窗口差值这个差值大的情况下
            float scale;
            scale = videowindowW / (videoWidth * 1.0f);
            mtx.postScale(scale, scale);
            float dy = (videowindowH - videoHeight * scale) / 2;
            mtx.postTranslate(0, dy);

        } else {
            // 处理宽或高超出显示窗口的情况，视频当前展示高度或宽度与显示窗口差值这个差值小的情况下
            float scale;
            // Scaling to the window height can make the video wider than the window; dx is then
            // negative and the sides are cut off evenly.
            scale = videowindowH / (videoHeight * 1.0f);
            // 按比例扩大图片的size，居中显示
            mtx.postScale(scale, scale);
            float dx = (videowindowW - videoWidth * scale) / 2;
            mtx.postTranslate(dx, 0);
        }
    }

    private boolean play() {
    	  Log.i(TAG, "into play method");
          mRemotePlayControlTool.setVisibility(View.VISIBLE);
          mRemoteProgressBar.setVisibility(View.GONE);
          // Cleared first so the polling thread sees no player while the new one is being built.
          player = null;
          // Registers the device gid with the shared client before the data source is created from
          // that client.
          GlnkClientUtils.getInstance().addGID(backRecordInfo.getDevGid());
          VideoRenderer renderer = new AViewRenderer(this, mVideoView);
          renderer.setOnVideoSizeChangedListener(this);
          int ptz = 0;
          int streamID = 2;
          int decType = 2;
          GlnkDataSource dataSource = new GlnkDataSource(
                  GlnkClientUtils.getInstance().getGlnkClient());
          Log.i(TAG, "get DialInfoSlideAllActivityFragment \n" + ">gid == > " + backRecordInfo.getDevGid()
                  + " \n>userName == > " + backRecordInfo.getUserName());
          // Connection metadata is set only when both a user name and a password are present.
          if (backRecordInfo.getUserName() != null && backRecordInfo.getPwd() != null) {
              dataSource.setMetaData(backRecordInfo.getDevGid(), backRecordInfo.getUserName(),
                      backRecordInfo.getPwd(), ptz, streamID, decType);
          }
          // Connection progress comes back through the listener methods below, and onAuthorized is
          // the one that moves playback on.
          dataSource.setGlnkDataSourceListener(this);
          player = new GlnkPlayer();
          player.prepare();
          player.setDataSource(dataSource);
          player.setDisplay(renderer);
          player.setPlayerType(1);
          player.start();
          Log.i(TAG, "playerstart()");
          return true;

    }

    @Override
    public void onVideoSizeChanged(VideoRenderer renderer, int width, int height) {
        // Kept so that a later re-layout in videoviewLocateTo can rebuild the matrix for this
        // frame size.
        mVideoWidth = width;
        mVideoHeight = height;
        mVideoRenderer = renderer;
        
        initMatrix(((AViewRenderer) renderer).getMatrix(), width, height);
    }

    // can not change this method name
	@Override
    public void onAuthorized(int recode) {
        // Posts the file request whatever the result code is; the code is only logged.
        handler.sendMessage(handler.obtainMessage(VOD_PLAY));
        Log.i(TAG, "onAuthorized = " + recode + " == 1 Successful == -10 fail");
    }
    
    @Override
    public void onDataRate(int bitrate) {
       
        
    }

    @Override
    public void onConnected(int natType, String ip, int port) {
       
        Log.i(TAG, "onConnected");
    }

    @Override
    public void onConnecting() {
       
        Log.i(TAG, "onConnecting");
    }

    @Override
    public void onDisconnected(int errCode) {

        Log.i(TAG, "onDisconnected errcode = " + errCode);
    }

    @Override
    public void onModeChanged(int natType, String ip, int port) {
       
    }

    @Override
    public void onReConnecting() {
       
        Log.i(TAG, "onReConecting");
    }

    @Override
    public void onEndOfFileCtrl(int ctrlMsgType) {
        
    }

    @Override
    public void onIOCtrl(int cmd, byte[] ioCtrlBuf) {
       
    }

    @Override
    public void onIOCtrlByManu(byte[] ioCtrlBuf) {
       
    }

    @Override
    public void onLocalFileEOF() {
       
    	Log.i(TAG, "onLocalFileEOF()");
    }

    @Override
    public void onLocalFileOpenResp(int godid, int res) {
       
        
    }

    @Override
    public void onPermision(int onPermision) {
       
    	Log.i(TAG, "onPermision() "+onPermision);
    }

    @Override
    public void onRemoteFileEOF() {
       
        Log.i(TAG, "onRemoteFileEOF = remote file play over");
        // Closing the screen leads to onDestroy, which stops the polling thread and releases the
        // player.
        finish();
    }

    @Override
    public void onRemoteFileResp(int version, int result, int fileDuration) {

    	Log.i(TAG, "onRemoteFileResp fileDuration ==> "+fileDuration);
    	// Carries the result in arg1 and the file duration in arg2 to VIDEO_ALL_TIME.
    	handler.sendMessage(handler.obtainMessage(VIDEO_ALL_TIME, result, fileDuration, null));
    }

    @Override
    public void onTalkingResp(int resetVal) {
       
        
    }
    
    @Override
	public void onOpenVideoProcess(int errCode) {
        
        
    }

	@Override
    public void onLocalFilePlayingStamp(int mTimestamp) {
       
        
    }

    @Override
    public void onClick(View v) {
        // The pause and resume buttons swap visibility, so only the action that applies is ever
        // offered.
        switch (v.getId()) {
            case R.id.remote_imagebtn_resume:
                remoteResume();
                break;
            case R.id.remote_imagebtn_pause:
                remotePause();
                break;
        }
    }
    
    private void remoteStop() {
        if (player != null) {
            Log.i(TAG, "remote stop");
            player.stop();
            player.release();
            // Nulled so the handler's player checks and the polling thread skip it from now on.
            player = null;

        }
    }
    
    private void remotePause() {
        if (player != null) {
            Log.i(TAG, "remote pause");
            player.pause();
            mPauseBtn.setVisibility(View.GONE);
            mResumeBtn.setVisibility(View.VISIBLE);
        }
    }
    
    private void remoteResume() {
        if (player != null) {
            Log.i(TAG, "remote resume");
            player.resume();
            mResumeBtn.setVisibility(View.GONE);
            mPauseBtn.setVisibility(View.VISIBLE);
         
        }
    }

}
