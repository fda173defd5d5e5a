/*
 * Shows a live stream from one stored device and lets the user control it: play and stop,
 * audio/video sync, recording, screenshots, switching between two channels, push-to-talk, picking
 * a stream mode, and a numeric keypad that sends a door-unlock command. processExtraData loads the
 * device row into `dev` from DBService using the "_id" extra, and that map feeds play(), the
 * unlock requests and the thumbnail timer. onResume calls playVideo, which posts VIDEO_PLAY so
 * that play() builds a new GlnkDataSource and GlnkPlayer. onPause and onDestroy lead to
 * VIDEO_STOP, where stop() releases the player. Stream events come back through the
 * GlnkDataSourceListener methods. Orientation changes go through changeLayout and LAYOUT_INIT,
 * which resize the window and refit the video with initMatrix.
 */
package com.selrivel.philipswelcomeeye.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selrivel.philipswelcomeeye.R;
import com.selrivel.philipswelcomeeye.app.BellApplication;
import com.selrivel.philipswelcomeeye.common.Constants;
import com.selrivel.philipswelcomeeye.database.DBService;
import com.selrivel.philipswelcomeeye.device.DeviceInterfaceImp;
import com.selrivel.philipswelcomeeye.entity.DeviceModel;
import com.selrivel.philipswelcomeeye.entity.PreviewStateModel;
import com.selrivel.philipswelcomeeye.protocol.IResultCallBack;
import com.selrivel.philipswelcomeeye.protocol.Request;
import com.selrivel.philipswelcomeeye.protocol.ResponseBean;
import com.selrivel.philipswelcomeeye.utils.AnimationUtils;
import com.selrivel.philipswelcomeeye.utils.DensityUtil;
import com.selrivel.philipswelcomeeye.utils.FileUtils;
import com.selrivel.philipswelcomeeye.utils.GlnkClientUtils;
import com.selrivel.philipswelcomeeye.utils.LogUtils;
import com.selrivel.philipswelcomeeye.utils.ScreenUtils;
import com.selrivel.philipswelcomeeye.utils.SpUtil;
import com.selrivel.philipswelcomeeye.utils.Utils;
import com.selrivel.philipswelcomeeye.widget.CustomLayout;
import com.selrivel.philipswelcomeeye.widget.SelectPopupWindow;
import com.selrivel.philipswelcomeeye.widget.SelectPopupWindow.CustomViewlistener;

import glnk.media.AView;
import glnk.media.AViewRenderer;
import glnk.media.GlnkDataSource;
import glnk.media.GlnkDataSourceListener;
import glnk.media.GlnkPlayer;
import glnk.media.VideoRenderer;
import glnk.media.VideoRenderer.OnVideoSizeChangedListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import thread.CountThread;

/**
 * 软件界面预览
 *
 */
public class PreviewActivity extends Activity implements OnVideoSizeChangedListener, 
	GlnkDataSourceListener, OnClickListener, OnTouchListener ,CustomViewlistener{
	private static final String TAG = "PreviewActivity";

	/**
	 * These constants are the `what` codes of mHandler messages. The switch matches by number, so
	 * codes with equal values, such as LAYOUT_INIT and PREOUTTIME, or INDOOR_PERVIEW and
	 * GET_VIDEO_MODE_FAILED, always reach the same branch.
	 */
	private static final int LAYOUT_INIT = 1;
	private static final int PREOUTTIME = 1;
	private static final int VIDEO_PLAY = 2;//预览开始
	private static final int VOD_GETPOSITIONG = 4;
	/**
	 * Evaluates to 5. Both stopVideo and the preview countdown post it; an arg1 of 1 means the
	 * countdown ran out.
	 */
	private static final int VIDEO_STOP = VOD_GETPOSITIONG + 1;//预览停止
	private static final int USER_NAMEPWD = 1; // 无权限
	private static final int INDOOR_MACHINE_PREVIEWING = 3; //室内机正在预览
	private static final int CHANNEL_OCCUPIED = 14; //通道号被占
	protected static final int HIDEFULLSCREENBACKTOOLSBAR = 8;
	protected static final int UNLOCK_NO_CLICK = 9;
	protected static final int UNLOCK_CLICK = 11;
	protected static final int UPDATE_DEVNAME_TOOLSBAR = 12;
	protected static final int HIDE_CHANNEL_ICON_1OR2 = 13;
	/**停止录像并隐藏录像时间 */
	protected static final int STOP_RECORD_HIDE_RECORD_TIME = 0;
	/**对讲已打开 */
	private static final int TALK_OPENED = 10;
	/**打开音视频同步 */
	protected static final int OPEN_TRACK_STATE = 20; 
	
	/**
	 * Posted 8000 ms after startTalking returns 0. TALK_OPENED removes it, so it only fires when
	 * the device never confirms the talk channel.
	 */
	private static final int TALK_OPEN_TIMEOUT = 14;
	
	/**
	 * Not a handler code. onAuthorized compares it with the result value the data source reports.
	 */
	private static final int SWITCH_CHANNEL_FAIL = 0x1234; //切换通道失败
	
	/**
	 * Disconnect codes that onDisconnected matches, each turned into a status message through
	 * devDisconnected.
	 */
	private static final int DISCON_DEV_CALLIN = 0x2001; //室内机停止预览
	private static final int DISCON_DEV_PRE_TIME_OVER = 0x2002; //预览超时
	
	/**
	 * onAuthorized treats result 1 as authorized. That enables the unlock buttons and starts
	 * audio/video tracking.
	 */
	private static final int PERMIT_SUCCESS = 1; //验证通过
	private static final int GET_VIDEO_MODE_FAILED = 15;
	private static final int INDOOR_PERVIEW = 15; //室内机预览中
	private static final int SWITCH_VIDEO_MODE_SUCCESSED = 16;
	private static final int SWITCH_VIDEO_MODE_FAILED = 17;
	private static final int GET_VIDEO_MODE_SUCCESSED = 18;
	/**
	 * An onDisconnected errcode of 0 is reported as the device stopping the connection.
	 */
	private static final int DEVICE_STOP_CONNECTION = 0;
	private static final int ISNOT_PERVIEW_PERMIT = 1;
	
	//nextbutton的从左到右
	public static byte[] lock=new byte[0];
	/**
	 * Lock indexes passed to SendUnlockCommand. bt_go_1, bt_go_3 and bt_go_1_full send 0; bt_go_2
	 * sends FIRST_BIT and bt_go_2_full sends mIntLockSecond, both 1.
	 */
	private static final int mIntLockFirst = 0;
	private static final int mIntLockSecond = 1;
	
	/**
	 * Used in onResume to read the device's current video mode and in selectItem to switch it.
	 * Both calls turn `dev` into a DeviceModel first.
	 */
	private DeviceInterfaceImp deviceInterfaceImp;
	private AnimationUtils animationUtils;
	/** 设备信息 */
	private String mId,mGid,mDevName,mAccept,mChannelId;
	/**
	 * The tb_device row as a map with keys such as "_id", "_gid", "_username", "_passwd",
	 * "_channels" and "_name". It stays null until a non-blank "_id" extra is queried, and
	 * upDateDevNameToolsBar reloads it on every resume.
	 */
	private HashMap<String, Object> dev = null;
	/**录制视频时间、链接时间*/
 	private LinearLayout llRecordTimeShow,llTalkingTimeShow;
	/** 视频通道 */
	private GlnkPlayer player = null;
	/**屏幕宽高及播放设备的宽高*/
	private int screenWidth, screenHeight;
	/**
	 * Target size of the video window: right holds the width and bottom the height, both starting
	 * at 0. initMatrix reads it to fit the decoded frame.
	 */
	private Rect rect = new Rect();
	/**
	 * Set from onVideoSizeChanged, so a later layout change can refit the same stream without
	 * waiting for a new size callback.
	 */
	private int mVideoWidth = 0, mVideoHeight = 0;//原始视频宽高
	/**
	 * Attempt counter for the thumbnail TimerTask. It runs on the Timer thread and is reset to 0
	 * each time savePicForDevThumbnail starts a new timer.
	 */
	private int thumbnailTries = 0; //截图尝试次数
	private RelativeLayout videowindow = null;//播放视频窗口
	private AView mVideoView = null;
	/**
	 * Stays null until the first onVideoSizeChanged. While it is null, videoviewLocateTo resizes
	 * the view but leaves the matrix alone, because no video size is known yet.
	 */
	private VideoRenderer mVideoRenderer;
	/** 业务处理  */
	private GlnkDataSource mGlnkDataSource;
	/**状态信息,停止、视频音频声音调节、屏幕截屏、录屏、解锁、关闭、横竖屏、对讲、时间、时间滚动条*/
	private TextView mTvSpeed, mTvStatue, tvPressTalk, mTvShowPwd, mTvShowPwdFull;
	private ImageView mIVBack, mIVDeviceSetting, mImageBtnPlay, mImageBtnStop, mImageBtnSound, mImageBtnMute, mImageBtnChannel1, mImageBtnChannel2, ibt_switch_preview_mode,
			mImageBtnScreenshot, mImageBtnRecording, mImageBtnTalk, mImageBtnFullscreen, mImageUnlock,
			mIvScrollToRight, mIvShowPwd, mIvDelOneNum, mBtGo1, mBtGo2, mBtGo3, mKeyOne, mKeyTwo, mKeyThree, mKeyFour, mKeyFiv, mKeySix, mKeySeven, mKeyEight, mKeyNine, mKeyZero,
			mClearPwdFull,mIvShowPwdFull,mBtGoFullScreen1,mBtGoFullScreen2,
			mKeyOneFullScreen,mKeyTwoFullScreen,mKeyThreeFullScreen,mKeyFourFullScreen,mKeyFivFullScreen,mKeySixFullScreen,mKeySevenFullScreen,mKeyEightFullScreen,mKeyNineFullScreen,mKeyZeroFullScreen;
	private EditText et_unlock1, et_unlock2, et_unlock3;
	private CustomLayout mCustomLayout;
	private LinearLayout mKeyboardPreview,mkeyboardFullScreen;
	private View mImageLine;
	private Chronometer talkTime, recordTime;
	private static final int FIRST_BIT = 1;
	
	private ImageButton mBtnHorizontalBack;
	private Button mBtnHorizontalStop, mBtnHorizontalPlay, mBtnHorizontalSound, mBtnHorizontalMute, mBtnHorizontalScreenshot, mBtnHorizontalChannel1,
	mBtnHorizontalChannel2, horizontal_btn_switch_preview_mode, mBtnHorizontalRecord, mBtnHorizontalUnlock;
	private ImageView mIvHorizontalTalk,mIVHorizontalVideoBg;
	private RelativeLayout mTitleLayout;
	private RelativeLayout playLayout;
	private RelativeLayout mHorizontalOpertateLayout;
	private TextView mTitle;
	/**
	 * Digits typed on the portrait keypad. The full-screen keypad keeps its own buffer, so the two
	 * inputs never mix.
	 */
	private StringBuilder mPwdInput = new StringBuilder();
	private StringBuilder mPwdInputFullScreen = new StringBuilder();
	private LinearLayout mHorizontalToolbar;
	/***预览切换模式*/
    private SelectPopupWindow popupWindow;
    private LinearLayout ll_ibt_switch_preview_mode,ll_fullscreen_btn,ll_imagebtn_screenshot,ll_imagebtn_channel,ll_imagebtn_Play,ll_imagebtn_mute,ll_imagebtn_video_recording;
    private  PreviewStateModel mPreviewStateModel;
    /**
     * Number of locks stored per gid in SpUtil, defaulting to 1 when negative. With 1, onResume
     * shows one go button per keypad; with 2, it shows two.
     */
    private int mLockNum = 1;
    /**密码是否显示*/
	private boolean mShowPwd = false,mShowPwdFull =false,mIsShownKeyboard,mUserPwdError,mMaxUserError;
	/**
	 * Current channel, 1 or 2. play() passes it to setMetaData and stores it in SpUtil, and
	 * playVideo/stopVideo report it to Constants.refreshInfo.
	 */
	private int nowChannel=1;
	/**
	 * Becomes true once tracking starts after authorization or from startTrack. stopVideo and
	 * stopTrack clear it; stopTalk reads it to decide whether tracking should resume after a talk.
	 */
	private boolean mIsTracking = false;
	/**
	 * While either flag is true, the HIDEFULLSCREENBACKTOOLSBAR message does nothing, so the
	 * landscape toolbar stays up during a talk or while the landscape keypad is open.
	 */
	private boolean mShowTalkTime, mShowHideKeyboard;
	/**
	 * Channel count from dev "_channels". A value of 1 hides every channel button, and 2 lets the
	 * "device_channels" extra switch channels directly.
	 */
	private int DBChannel;
	/**
	 * True while the landscape back button and toolbar are hidden. A tap on the video window reads
	 * it to decide between showing and hiding them.
	 */
	private boolean fullScreenBtnhideVisiable = false;
	/**
	 * Passed to setSysnEnable in play() for every new data source.
	 */
	private boolean isOpenAudioVideoSync = true;//打开或关闭音视频同步
	int streamtype = 7;
	/**1代表横屏，2代表竖屏**/
    private int landscapeOrPortrait = 1;
    /** SimpleDateFormat，时间格式化 */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.CHINESE);
	/**
	 * Preview countdown, restarted on each onConnected with the limit VIDEO_PREVIEW_TIMEOUT_TIME.
	 * When it ends it posts VIDEO_STOP with arg1 1.
	 */
	private CountThread countThread;
	private static final int VIDEO_PREVIEW_TIMEOUT_TIME= 90;
	/**
	 * Holds the most recent thumbnail timer so onDestroy can cancel it.
	 */
	private Timer mPicThumbnailTimer;
	
    /**主UI线程*/
    private Handler mHandler = new Handler()
    {

        // Runs every UI change that is posted here, one message at a time in posting order.
        // Callers depend on that order; for example, a VIDEO_STOP posted before a VIDEO_PLAY
        // releases the old player before the new one is built.
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case LAYOUT_INIT:
                    initVideoWindowLayout();
                    break;
                // playVideo removes any pending VIDEO_PLAY before posting, so repeated taps leave
                // at most one play() waiting in the queue.
                case VIDEO_PLAY:
                	Log.i(TAG, "send play command ");
                    play();
                    mTvSpeed.setVisibility(View.VISIBLE);
                    break;
               /**获取音视频时间*/
                case VOD_GETPOSITIONG:  
                	// Polls the position once a second while a player exists. The loop ends by
                	// itself after stop() sets player to null. onRemoteFileResp starts it.
                	if (null != player) {
                		System.out.println("VOD_GETPOSITIONG: "+player.getCurrentPosition());
                		mHandler.sendEmptyMessageDelayed(VOD_GETPOSITIONG, 1000);
                	}
                	break;
                /**预览停止*/
                case VIDEO_STOP: 
                    // When arg1 is 1, devDisconnected calls stopVideo, which posts a second
                    // VIDEO_STOP with arg1 0. This message then releases the player, so the second
                    // one finds player null and only resets the icons.
                    setVideoImageStop();
                    if(msg.arg1 == 1) {
                    	 Log.i(TAG, "current preview over msg arg1 == "+msg.arg1);
                    	 devDisconnected(getString(R.string.DM_Preview_Timeout));
                    }
                    stop();
                    mTvSpeed.setVisibility(View.GONE);
                    break;
                // Posted with a 5000 ms delay by many actions. Each caller removes the pending
                // copy first, so the 5 seconds always count from the latest interaction.
                case HIDEFULLSCREENBACKTOOLSBAR:
                	/**点击视频窗口时隐藏*/
                	if (!mShowHideKeyboard && !mShowTalkTime) {
                		hideFullScreenBackToolBar();
                		hideKeyBoardFullScreen();
                		dismissSelectPopuwindow();
					}
                	break;
                // Makes every go button unclickable. It is sent at creation, on every stopVideo
                // and on onConnecting, so unlocking stays off until UNLOCK_CLICK arrives after a
                // successful authorization.
                case UNLOCK_NO_CLICK:
                	mBtGo1.setClickable(false);
                	mBtGo2.setClickable(false);
                	mBtGo3.setClickable(false);
                	mBtGoFullScreen1.setClickable(false);
                	mBtGoFullScreen2.setClickable(false);
                	break;
                case UNLOCK_CLICK:
                	mBtGo1.setClickable(true);
                	mBtGo2.setClickable(true);
                	mBtGo3.setClickable(true);
                	mBtGoFullScreen1.setClickable(true);
                	mBtGoFullScreen2.setClickable(true);
                	break;
                case UPDATE_DEVNAME_TOOLSBAR:
                		upDateDevNameToolsBar();
                	break;
                // Leaves visible only the icon of the current channel. For example, with
                // nowChannel 1 the channel-1 icon is shown, and tapping it in onClick switches to
                // channel 2.
                case HIDE_CHANNEL_ICON_1OR2:
                	 if (nowChannel == 1 ) {//如果预览的本来是第一通道，点击后则隐藏
                		hideChannel2Play();
                	 }
                	 else {
                		 hideChannel1Play();
                	}
                	break;
                // Gets here only when no TALK_OPENED arrived within 8 seconds. It stops talking on
                // the player's current data source and tells the user the intercom failed.
                case TALK_OPEN_TIMEOUT:  //对讲超时 停止对讲
                	if(null!=player){
    					mGlnkDataSource = (GlnkDataSource) player.getDataSource();
    					mGlnkDataSource.stopTalking();
    				}
                	Toast.makeText(getBaseContext(), getString(R.string.DM_Open_the_intercom_failure), Toast.LENGTH_SHORT).show();
                	break;              
                case STOP_RECORD_HIDE_RECORD_TIME:
                	stopRecordHideRecordTime();
                	break;
                // Sent when getVideoPlayMode fails in onResume.
                case INDOOR_PERVIEW:
                	Toast.makeText(PreviewActivity.this, getResources().getString(R.string.DM_Preview_Get_Failed), Toast.LENGTH_SHORT).show();
		                break;
                // Sent when onTalkingResp reports 1. It turns the microphone back on and cancels
                // the pending 8-second timeout.
                case TALK_OPENED:
                    mImageBtnTalk.setClickable(true);
                    player.setMicrophoneMute(false);	
                    // 取消TALK_OPEN_TIMEOUT超时的message
                    removeMessages(TALK_OPEN_TIMEOUT);
                    break;
                case GET_VIDEO_MODE_SUCCESSED:
                	// The device's mode value maps to the local index in this way: 0 becomes 0
                	// (normal), 2 becomes 1 (low) and 1 becomes 2 (picture). Any other value
                	// leaves the icons and Constants.curVideoPlayingMode unchanged.
                	if ((Integer)msg.obj == 0 ) {
                		LogUtils.i("全码流状态"+(Integer)msg.obj);
                		ibt_switch_preview_mode.setImageResource(R.drawable.btn_preview_mode_normal_selecter);
                		horizontal_btn_switch_preview_mode.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_preview_mode_normal_big_selecter));
                		 Constants.curVideoPlayingMode = 0;
					}else if((Integer)msg.obj == 2 ){
                		ibt_switch_preview_mode.setImageResource(R.drawable.btn_preview_mode_low_selecter);
                		horizontal_btn_switch_preview_mode.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_preview_mode_lowl_big_selecter));
                		 LogUtils.i("半码流状态1");
						 Constants.curVideoPlayingMode = 1;
					}else if ((Integer)msg.obj == 1) {
                		ibt_switch_preview_mode.setImageResource(R.drawable.btn_preview_mode_pic_selecter);
                		horizontal_btn_switch_preview_mode.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_preview_mode_pic_big_selecter));
                		LogUtils.i("pic状态2");
                		Constants.curVideoPlayingMode = 2;
					}
					
                	break;
                // Only a toast. The icon and Constants.curVideoPlayingMode that selectItem's
                // earlier success message set are left as they are.
                case SWITCH_VIDEO_MODE_FAILED:
       	     		Toast.makeText(PreviewActivity.this,getResources().getString(R.string.DM_EditPwd_Fail),Toast.LENGTH_SHORT).show();
                	break;
                case SWITCH_VIDEO_MODE_SUCCESSED:
                		// The popup position is stored directly. Positions 0, 1 and 2 match the
                		// drawable order given to SelectPopupWindow in showSelectPopuWindow:
                		// normal, low and picture.
                		Constants.curVideoPlayingMode = (Integer) msg.obj;
            		if((Integer)msg.obj == 0 ){
                		ibt_switch_preview_mode.setImageResource(R.drawable.btn_preview_mode_normal_selecter);
                		horizontal_btn_switch_preview_mode.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_preview_mode_normal_big_selecter));
					}else if ((Integer)msg.obj == 1) {
                		ibt_switch_preview_mode.setImageResource(R.drawable.btn_preview_mode_low_selecter	);
                		horizontal_btn_switch_preview_mode.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_preview_mode_lowl_big_selecter));
					}else if ((Integer)msg.obj == 2) {
                		ibt_switch_preview_mode.setImageResource(R.drawable.btn_preview_mode_pic_selecter);
                		horizontal_btn_switch_preview_mode.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_preview_mode_pic_big_selecter));
					}
                	break;
                // Posted after authorization has started tracking. It shows the sound icon in both
                // orientations.
                case OPEN_TRACK_STATE:
                	mImageBtnSound.setVisibility(View.VISIBLE);
                	mImageBtnMute.setVisibility(View.GONE);
                	mImageBtnSound.setBackgroundResource(R.drawable.vertical_preview_sound_selector);
                	mBtnHorizontalMute.setVisibility(View.GONE);
                	mBtnHorizontalSound.setVisibility(View.VISIBLE);
                	mBtnHorizontalSound.setBackgroundResource(R.drawable.play_full_sound_selector);
                	break;
                // Code 100 comes only from onIOCtrl, carrying the IO type in arg1 and the raw
                // response bytes in obj.
                case 100:
                	changeUnlockState(msg.arg1, msg.obj);
                	break;
            	case 123:
            		System.out.println("11111111111111111111");
            		break;
                } //switch
            }
        };  
    
    /**
     * Finds and wires every portrait and landscape control, adds the AView that renders frames,
     * reads the intent, and posts LAYOUT_INIT and UNLOCK_NO_CLICK. Playback itself starts later in
     * onResume.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		BellApplication.getInstance().addActivity(this);
		// Android accepts requestWindowFeature only before setContentView; calling it after the
		// content is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Lets the preview appear over the lock screen, wake the display and keep it on. onPause
        // clears these flags and onNewIntent sets them again.
        addFlagForWindow();
		setContentView(R.layout.activity_preview);
		animationUtils = new AnimationUtils(this);
		mPreviewStateModel= new PreviewStateModel();
		mPreviewStateModel.setTalking(false);/*初始化停止对讲状态*/
		deviceInterfaceImp = new DeviceInterfaceImp();
		/**获取屏幕宽高*/
		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();
		// Display height at creation time. The landscape keypad is set to a third of it and the
		// password text to 22%: a height of 1080 gives 360 and 237 pixels.
		int screenHeight2 = display.getHeight();
	
		/** start 横屏后的层 **/
		llRecordTimeShow = (LinearLayout) findViewById(R.id.recording_time_show);
		llTalkingTimeShow  =(LinearLayout) findViewById(R.id.talking_time_show);
		tvPressTalk = (TextView) findViewById(R.id.tv_press_talk);
		talkTime = (Chronometer) findViewById(R.id.talk_chronometer);
		recordTime = (Chronometer) findViewById(R.id.record_chronometer);
		
		ll_imagebtn_Play = (LinearLayout) findViewById(R.id.ll_imagebtn_Play);
		ll_imagebtn_mute = (LinearLayout) findViewById(R.id.ll_imagebtn_mute);
		ll_imagebtn_video_recording = (LinearLayout) findViewById(R.id.ll_imagebtn_video_recording);
		ll_imagebtn_screenshot = (LinearLayout) findViewById(R.id.ll_imagebtn_screenshot);
		ll_imagebtn_channel = (LinearLayout) findViewById(R.id.ll_imagebtn_channel);
		ll_ibt_switch_preview_mode = (LinearLayout) findViewById(R.id.ll_ibt_switch_preview_mode);
		ll_fullscreen_btn = (LinearLayout) findViewById(R.id.ll_fullscreen_btn);
		
		mkeyboardFullScreen = (LinearLayout) findViewById(R.id.keyboard_preview_full_screen);
		mKeyOneFullScreen = (ImageView) findViewById(R.id.key1_full);
		mKeyTwoFullScreen = (ImageView) findViewById(R.id.key2_full);
		mKeyThreeFullScreen = (ImageView) findViewById(R.id.key3_full);
		mKeyFourFullScreen = (ImageView) findViewById(R.id.key4_full);
		mKeyFivFullScreen = (ImageView) findViewById(R.id.key5_full);
		mKeySixFullScreen = (ImageView) findViewById(R.id.key6_full);
		mKeySevenFullScreen = (ImageView) findViewById(R.id.key7_full);
		mKeyEightFullScreen = (ImageView) findViewById(R.id.key8_full);
		mKeyNineFullScreen = (ImageView) findViewById(R.id.key9_full);
		mKeyZeroFullScreen = (ImageView) findViewById(R.id.key0_full);
		mBtGoFullScreen1 = (ImageView) findViewById(R.id.bt_go_1_full);
		mBtGoFullScreen2 = (ImageView) findViewById(R.id.bt_go_2_full);
		mClearPwdFull = (ImageView) findViewById(R.id.iv_clear_full);
		// Returning false lets the normal click fire too when the finger lifts. That click then
		// runs the iv_clear_full branch on an empty buffer and changes nothing.
		mClearPwdFull.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				mPwdInputFullScreen.delete(0, mPwdInputFullScreen.length());
				mTvShowPwdFull.setText(mPwdInputFullScreen);
				return false;
			}
		});
		
		
		mKeyOneFullScreen.setOnClickListener(this);
		mKeyTwoFullScreen.setOnClickListener(this);
		mKeyThreeFullScreen.setOnClickListener(this);
		mKeyFourFullScreen.setOnClickListener(this);
		mKeyFivFullScreen.setOnClickListener(this);
		mKeySixFullScreen.setOnClickListener(this);
		mKeySevenFullScreen.setOnClickListener(this);
		mKeyEightFullScreen.setOnClickListener(this);
		mKeyNineFullScreen.setOnClickListener(this);
		mKeyZeroFullScreen.setOnClickListener(this);
		mBtGoFullScreen1.setOnClickListener(this);/*从左到右*/
		mBtGoFullScreen2.setOnClickListener(this);
		mClearPwdFull.setOnClickListener(this);
		ViewGroup.LayoutParams lp = mkeyboardFullScreen.getLayoutParams();
		lp.width = screenHeight2/3;
		mkeyboardFullScreen.setLayoutParams(lp);
		
		mTvShowPwdFull = (TextView) findViewById(R.id.tv_show_pwd_full);
		ViewGroup.LayoutParams lpTvShowPwd = mTvShowPwdFull.getLayoutParams();
		lpTvShowPwd.width = screenHeight2*22/100;
		mTvShowPwdFull.setLayoutParams(lpTvShowPwd);
		
		/**横屏操作层*/
		mHorizontalOpertateLayout = (RelativeLayout) findViewById(R.id.horizontal_operate_layout);
		mBtnHorizontalBack = (ImageButton) findViewById(R.id.btn_horizontal_back);
		mHorizontalToolbar = (LinearLayout) findViewById(R.id.horizontal_toolbar);
		mBtnHorizontalStop = (Button) findViewById(R.id.horizontal_stop_btn);
		mBtnHorizontalPlay = (Button) findViewById(R.id.horizontal_play_btn);
		mBtnHorizontalSound = (Button) findViewById(R.id.horizontal_sound_btn);
		mBtnHorizontalMute = (Button) findViewById(R.id.horizontal_mute_btn);
		mBtnHorizontalScreenshot = (Button) findViewById(R.id.horizontal_screenshot_btn);
		mBtnHorizontalChannel1 = (Button) findViewById(R.id.horizontal_channel1_btn);
		mBtnHorizontalChannel2 = (Button) findViewById(R.id.horizontal_channel2_btn);
		horizontal_btn_switch_preview_mode = (Button) findViewById(R.id.horizontal_btn_switch_preview_mode);
		mIvHorizontalTalk = (ImageView) findViewById(R.id.horizontal_talk_btn);
		mBtnHorizontalRecord = (Button) findViewById(R.id.horizontal_record_btn);
		mBtnHorizontalUnlock = (Button) findViewById(R.id.horizontal_unlock_btn);
		mIVHorizontalVideoBg = (ImageView) findViewById(R.id.horizontal_iv_video_bg_when_stop);
		mIVHorizontalVideoBg.setOnClickListener(this);
		mBtnHorizontalBack.setOnClickListener(this);
		mBtnHorizontalStop.setOnClickListener(this);
		mBtnHorizontalPlay.setOnClickListener(this);
		mBtnHorizontalSound.setOnClickListener(this);
		mBtnHorizontalMute.setOnClickListener(this);
		mBtnHorizontalScreenshot.setOnClickListener(this);
		mBtnHorizontalChannel1.setOnClickListener(this);
		mBtnHorizontalChannel2.setOnClickListener(this);
		horizontal_btn_switch_preview_mode.setOnClickListener(this);
		mIvHorizontalTalk.setOnTouchListener(this);
		mBtnHorizontalRecord.setOnClickListener(this);
		mBtnHorizontalUnlock.setOnClickListener(this);
		// Any touch on the landscape layer hides the keypad. Returning false lets the same touch
		// still reach the controls underneath.
		mHorizontalOpertateLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mkeyboardFullScreen.setVisibility(View.INVISIBLE);
				return false;
			}
		});
		// The keypad consumes its own touches, so a tap between keys never reaches the layer
		// below, which would hide it.
		mkeyboardFullScreen.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		/** end 横屏后的层**/
		
		mCustomLayout = (CustomLayout) findViewById(R.id.custom_layout);
		mTitleLayout = (RelativeLayout) findViewById(R.id.rl_layout);
		mTitle = (TextView) findViewById(R.id.tv_app_title_text);
		/**竖屏控件*/
		mIVBack = (ImageView) findViewById(R.id.iv_back);
		mIVDeviceSetting = (ImageView) findViewById(R.id.iv_device_setting);
		mImageBtnPlay = (ImageView) findViewById(R.id.imagebtn_Play);
		// Playback starts from onResume, so only the stop button is shown at first.
		mImageBtnPlay.setVisibility(View.GONE);
		mImageBtnStop = (ImageView) findViewById(R.id.imagebtn_Stop);
		mImageBtnSound = (ImageView) findViewById(R.id.imagebtn_sound);
		mImageBtnMute = (ImageView) findViewById(R.id.imagebtn_mute);
		mImageBtnChannel1 = (ImageView) findViewById(R.id.imagebtn_channel1);
		mImageBtnChannel2 = (ImageView) findViewById(R.id.imagebtn_channel2);
		ibt_switch_preview_mode = (ImageView) findViewById(R.id.ibt_switch_preview_mode);
		mImageLine = findViewById(R.id.line_between_channel_and_fullscreen);
		mImageBtnScreenshot = (ImageView) findViewById(R.id.imagebtn_screenshot);
		mImageBtnRecording = (ImageView) findViewById(R.id.imagebtn_video_recording);
		mImageBtnTalk = (ImageView) findViewById(R.id.realplay_talk_btn);
		mImageBtnFullscreen = (ImageView) findViewById(R.id.fullscreen_btn);
		mImageUnlock = (ImageView) findViewById(R.id.iv_unlock);
		mKeyboardPreview = (LinearLayout) findViewById(R.id.keyboard_preview);
		// onTouch only colours the wrapping LinearLayout while pressed and returns false for these
		// buttons, so their onClick still runs. The talk button at the end is the exception:
		// onTouch consumes every event it gets.
		mImageBtnChannel1.setOnTouchListener(this);
		mImageBtnChannel2.setOnTouchListener(this);
		mImageBtnMute.setOnTouchListener(this);
		mImageBtnSound.setOnTouchListener(this);
		mImageBtnPlay.setOnTouchListener(this);
		mImageBtnStop.setOnTouchListener(this);
		mImageBtnScreenshot.setOnTouchListener(this);
		mImageBtnFullscreen.setOnTouchListener(this);
		ibt_switch_preview_mode.setOnTouchListener(this);
		mKeyboardPreview.setOnTouchListener(new OnTouchListener() { //只用于拦截
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;/*拦截消息*/
			}
		});
		playLayout = (RelativeLayout) findViewById(R.id.realPlay_layout);
		/**左边布局*/
		mIvDelOneNum = (ImageView) findViewById(R.id.iv_clear_pwd);
		mIvDelOneNum.setOnClickListener(this);
		// A long press clears the whole portrait buffer. A short tap removes only the last digit
		// through onClick.
		mIvDelOneNum.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				mPwdInput.delete(0, mPwdInput.length());
				mTvShowPwd.setText(mPwdInput);
				return false;
			}
		});
		/**中间布局*/
		et_unlock1 = (EditText) findViewById(R.id.et_unlock1);
		et_unlock2 = (EditText) findViewById(R.id.et_unlock2);
		et_unlock3 = (EditText) findViewById(R.id.et_unlock3);
		
		// Long-pressing makes the field focusable in touch mode. onPause takes focusability away
		// again from all three fields.
		et_unlock1.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				et_unlock1.setFocusableInTouchMode(true);
				return false;
			}
		});
		
		et_unlock2.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				et_unlock2.setFocusableInTouchMode(true);
				return false;
			}
		});
		
		et_unlock3.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				et_unlock3.setFocusableInTouchMode(true);
				return false;
			}
		});
		mIvShowPwd = (ImageView) findViewById(R.id.iv_show_pwd);
		mIvShowPwd.setOnClickListener(this);
		mIvShowPwdFull = (ImageView) findViewById(R.id.iv_show_pwd_full);
		mIvShowPwdFull.setOnClickListener(this);
		mTvShowPwd = (TextView) findViewById(R.id.tv_show_pwd);
		/**右边布局*/
		mKeyOne = (ImageView) findViewById(R.id.iv_key1);
		mKeyTwo = (ImageView) findViewById(R.id.iv_key2);
		mKeyThree = (ImageView) findViewById(R.id.iv_key3);
		mKeyFour = (ImageView) findViewById(R.id.iv_key4);
		mKeyFiv = (ImageView) findViewById(R.id.iv_key5);
		mKeySix = (ImageView) findViewById(R.id.iv_key6);
		mKeySeven = (ImageView) findViewById(R.id.iv_key7);
		mKeyEight = (ImageView) findViewById(R.id.iv_key8);
		mKeyNine = (ImageView) findViewById(R.id.iv_key9);
		mKeyZero = (ImageView) findViewById(R.id.iv_key0);
		mIvScrollToRight = (ImageView) findViewById(R.id.iv_scroll_to_right);
		mIvScrollToRight.setOnClickListener(this);
		mBtGo3 = (ImageView) findViewById(R.id.bt_go_3);
		mBtGo1 = (ImageView) findViewById(R.id.bt_go_1);
		mBtGo2 = (ImageView) findViewById(R.id.bt_go_2);
		mIVBack.setOnClickListener(this);
		mIVDeviceSetting.setOnClickListener(this);
		mImageBtnPlay.setOnClickListener(this);
		mImageBtnStop.setOnClickListener(this);
		mImageBtnSound.setOnClickListener(this);
		mImageBtnMute.setOnClickListener(this);
		mImageBtnScreenshot.setOnClickListener(this);
		mImageBtnRecording.setOnClickListener(this);
		mImageBtnChannel1.setOnClickListener(this);
		mImageBtnChannel2.setOnClickListener(this);
		ibt_switch_preview_mode.setOnClickListener(this);
		mImageBtnFullscreen.setOnClickListener(this);
		mImageUnlock.setOnClickListener(this);
		mKeyOne.setOnClickListener(this);
		mKeyTwo.setOnClickListener(this);
		mKeyThree.setOnClickListener(this);
		mKeyFour.setOnClickListener(this);
		mKeyFiv.setOnClickListener(this);
		mKeySix.setOnClickListener(this);
		mKeySeven.setOnClickListener(this);
		mKeyEight.setOnClickListener(this);
		mKeyNine.setOnClickListener(this);
		mKeyZero.setOnClickListener(this);
		mBtGo3.setOnClickListener(this);
		mBtGo1.setOnClickListener(this);
		mBtGo2.setOnClickListener(this);
		mImageBtnTalk.setOnTouchListener(this);
		
		/**根据配置隐藏控件*/
		changeLayout(getResources().getConfiguration());
		
		// changeLayout above only posted LAYOUT_INIT, so initVideoWindowLayout runs after onCreate
		// returns, by which time videowindow and mVideoView below already exist.
		videowindow = (RelativeLayout) findViewById(R.id.video_window0);
		videowindow.setOnClickListener(this);
		mTvSpeed = (TextView) findViewById(R.id.tvSpeed);
		mTvStatue = (TextView) findViewById(R.id.tv_statue);
		// Created in code with a black background and added to fill the window. videoviewLocateTo
		// later gives it the exact size, and play() binds an AViewRenderer to it.
		mVideoView = new AView(this);
		mVideoView.setBackgroundColor(0xFF000000);
		
		RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		
		viewParams.leftMargin = 0;
		viewParams.topMargin = 0;
		videowindow.addView(mVideoView, viewParams);
		/**进度条*/
		Utils.showProgressBar(videowindow, getApplicationContext());
        // Must run before LAYOUT_INIT and before onResume, because play(), the unlock calls and
        // upDateDevNameToolsBar all read the `dev` and mId it sets.
        processExtraData();
        // Posts the first window sizing. The progress bar just added stays until
        // onVideoSizeChanged or stopVideo removes it.
        mHandler.sendEmptyMessage(LAYOUT_INIT);
        /**初始化**/
		mHandler.sendEmptyMessage(UNLOCK_NO_CLICK);
	}

    /**
     * 获取intent信息，设置预览通道和设备信息
     */
    private void processExtraData() {
        // Reads the device and channel extras, loads the device row, and picks nowChannel from the
        // "device_channels" extra or, when that is absent, from the channel SpUtil last saved.
        Intent intent = getIntent();
        mId = intent.getStringExtra("_id");
        mGid = intent.getStringExtra("gid");
        mChannelId = intent.getStringExtra("device_channels");
        mAccept = intent.getStringExtra("accept");
        Log.i(TAG, "onResume() mAccept ==> " + mAccept);
        Log.i(TAG, "onResume() mChannelId ==> " + mChannelId);
        
        // "0" selects channel 1 and "1" selects channel 2; any other value keeps nowChannel as it
        // was.
        if (null != mChannelId) {
        	// On the first call from onCreate, DBChannel is still 0 because it is only set further
        	// down, so the else branch sets nowChannel without the icon update. On onNewIntent it
        	// holds the previous row's channel count.
        	if (2 == DBChannel) {
        		 if (mChannelId.equals("0")) {
                		Log.i(TAG, "change channel1 openvideo");
                		switchChannel1();
        		 }
                 else if (mChannelId.equals("1")) {
                		Log.i(TAG, "change channel2 openvideo");
                		switchChannel2();
                 }
				}
        	else {
        		 if (mChannelId.equals("0")) {
                		Log.i(TAG, "change channel1 openvideo");
                		nowChannel = 1;
        		 }
                 else if (mChannelId.equals("1")) {
                		Log.i(TAG, "change channel2 openvideo");
                		nowChannel = 2;
                 }
            }
        }

        mDevName = intent.getStringExtra("device_name");

        // The row is queried only for a non-blank "_id". Otherwise `dev` keeps its previous value,
        // and the channel read below depends on it.
        if (null != mId && !"".equals(mId.trim())) {
            Log.i(TAG, "mChannelId == null");
            DBService db = new DBService(PreviewActivity.this);
            dev = db.queryDevice("select * from tb_device where _id=?", new String[] {mId});
           mTitle.setText(""+ dev.get("_name"));
            db.close();
        }
        
        // The "_channels" value is cast to Integer and unboxed into the int field.
        DBChannel = (Integer) dev.get("_channels");
        // Without a channel extra, a two-channel device resumes on the channel that play() last
        // saved through setChannelState.
        if (null == mChannelId) {
			if (2 == DBChannel) {
				if (SpUtil.getInstance(this).getChannelState() == 1){
					switchChannel1();
				}else if (SpUtil.getInstance(this).getChannelState() == 2) {
					switchChannel2();
				}
			}
		}

    }
	
	/**
	 * Handles touches for the talk buttons and the portrait toolbar buttons. Returning true
	 * consumes the event, so no click follows; returning false lets onClick run afterwards.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
    	// Both talk buttons pass every event to startTalk and consume it: pressing starts the talk
    	// and lifting or cancelling ends it.
    	switch (v.getId()) {
		case R.id.horizontal_talk_btn:
		case R.id.realplay_talk_btn:
				startTalk(event);
				return true;
		case R.id.fullscreen_btn:
			// The wrapping layout shows the pressed colour on every event except ACTION_UP and
			// ACTION_CANCEL, which restore the normal title colour.
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				ll_fullscreen_btn.setBackgroundColor(getResources().getColor(R.color.app_title_bg));
			} else {
				ll_fullscreen_btn.setBackgroundColor(getResources().getColor(R.color.app_title_bg_pre));
			}
			return false;
		case R.id.ibt_switch_preview_mode:
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				ll_ibt_switch_preview_mode.setBackgroundColor(getResources().getColor(R.color.app_title_bg));
			} else {
				ll_ibt_switch_preview_mode.setBackgroundColor(getResources().getColor(R.color.app_title_bg_pre));
			}
			return false;
		case R.id.imagebtn_channel1:
		case R.id.imagebtn_channel2:
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				ll_imagebtn_channel.setBackgroundColor(getResources().getColor(R.color.app_title_bg));
			} else {
				ll_imagebtn_channel.setBackgroundColor(getResources().getColor(R.color.app_title_bg_pre));
			}
			return false;
		case R.id.imagebtn_screenshot:
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				ll_imagebtn_screenshot.setBackgroundColor(getResources().getColor(R.color.app_title_bg));
			} else {
				ll_imagebtn_screenshot.setBackgroundColor(getResources().getColor(R.color.app_title_bg_pre));
			}
			return false;
		case R.id.imagebtn_mute:
		case R.id.imagebtn_sound:
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				ll_imagebtn_mute.setBackgroundColor(getResources().getColor(R.color.app_title_bg));
			} else {
				ll_imagebtn_mute.setBackgroundColor(getResources().getColor(R.color.app_title_bg_pre));
			}
			return false;
		case R.id.imagebtn_Play:
		case R.id.imagebtn_Stop:
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				ll_imagebtn_Play.setBackgroundColor(getResources().getColor(R.color.app_title_bg));
			} else {
				ll_imagebtn_Play.setBackgroundColor(getResources().getColor(R.color.app_title_bg_pre));
			}
			return false;
		// Views not listed fall through to return true, so they get no click.
		default:
			break;
		}
		return true;
	}

	//长按结束时
	private void stopTalk() {
		/** 完成对讲时，取消显示 */
		llTalkingTimeShow.setVisibility(View.GONE);
		// Resets the talk chronometer to the current elapsed time so the next talk counts from
		// 00:00.
		tvPressTalk.setVisibility(View.VISIBLE);
		talkTime.stop();
		talkTime.setBase(SystemClock.elapsedRealtime());
		mImageBtnTalk.setImageResource(R.drawable.btn_talk_normal);
		mIvHorizontalTalk.setImageResource(R.drawable.btn_full_screen_talk);
		
		// Brings the speaker back and mutes the microphone, undoing the state startTalk set on
		// ACTION_DOWN.
		if (null != player) {
			player.setSpeakerMute(false);//恢复音量
			player.setMicrophoneMute(true);//关闭麦克风
		}
		Log.i(TAG, "stopTalk() before, isTalking() == "
				+ mGlnkDataSource .isTalking());
		if (null != mGlnkDataSource) {
			mGlnkDataSource.stopTalking();
		}
		
		// startTalk stopped tracking but left mIsTracking set, so tracking starts again here only
		// if it was on before the talk.
		if (null != mGlnkDataSource && mIsTracking) {
			mGlnkDataSource.startTracking();	
			mIsTracking = true;
		}
		
		Log.i(TAG, "stopTalk() isTalking() == " + mGlnkDataSource.isTalking());
	}

	/**
	 * Push-to-talk. On ACTION_DOWN it pauses tracking, asks the data source to start talking, and
	 * shows the talk timer when startTalking returns 0. ACTION_UP and ACTION_CANCEL end the talk
	 * through stopTalk.
	 */
	private void startTalk(MotionEvent event) {
		/** 在对讲之前，如果开启了音视频同步，则停止音视频同步 */
		if (null != player) {
			// Uses the current player's data source, because play() replaces both on every
			// restart.
			mGlnkDataSource = (GlnkDataSource) player.getDataSource();
		}
		
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			
			// Tracking is paused during the talk. stopTalk starts it again when mIsTracking is
			// set.
			if (null != mGlnkDataSource && mGlnkDataSource.isTracking()) {
				mGlnkDataSource.stopTracking();
			}
			
			/** 开始对讲 */
			if (null != player) {
				int rs = mGlnkDataSource.startTalking();
				// The timer, pressed icons and 8-second timeout are set up only when startTalking
				// returns 0. The mute settings below are applied either way.
				if (rs == 0) {
					player.setSpeakerMute(false);//恢复音量
					player.setMicrophoneMute(true);//关闭麦克风
					/** 显示对讲时间 */
					llTalkingTimeShow.setVisibility(View.VISIBLE);
					tvPressTalk.setVisibility(View.GONE);
					talkTime.setBase(SystemClock.elapsedRealtime());
					talkTime.start();
					mImageBtnTalk.setImageResource(R.drawable.btn_talk_press);
					mIvHorizontalTalk.setImageResource(R.drawable.btn_full_screen_talk_press);
					/** 8秒内对讲未打开则超时 */
					mHandler.sendEmptyMessageDelayed(TALK_OPEN_TIMEOUT, 8000);
				}
			}
			// Overrides the speaker and microphone settings made just above. While talking, the
			// speaker is muted and the microphone is on; TALK_OPENED later turns the microphone on
			// again.
			if (null != player) {
				player.setSpeakerMute(true);//静音
				player.setMicrophoneMute(false);
			}
			// Blocks the 5-second auto-hide of the landscape toolbar until the talk ends.
			mShowTalkTime = true; //对讲时不隐藏工具栏
			Log.i(TAG,"startTalk() isTalking() == " + mGlnkDataSource.isTalking());
			
		} else if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			// Ending the talk restarts the 5-second countdown to hide the landscape toolbar.
			stopTalk();
			mShowTalkTime = false;
			/**处理隐藏方法 横屏状态*/
			mHandler.removeMessages(HIDEFULLSCREENBACKTOOLSBAR);
			mHandler.sendEmptyMessageDelayed(HIDEFULLSCREENBACKTOOLSBAR, 5000);
		}
	}

	/**
	 * Hides the landscape back button and toolbar and records this, so the next tap on the video
	 * shows them again.
	 */
	private void hideFullScreenBackToolBar() {
		/**横屏状态所有的隐藏*/
		mBtnHorizontalBack.setVisibility(View.GONE);
		mHorizontalToolbar.setVisibility(View.GONE);
		fullScreenBtnhideVisiable = true;
	}
	
	/**
	 * Applies the show/hide password mode to the full-screen text and redraws it from its buffer.
	 * keyBardPwdState does the same for the portrait keypad.
	 */
	private void keyBoardFullPwdState () {
		if (mShowPwdFull) {
			mTvShowPwdFull.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		} else {
			mTvShowPwdFull.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
		mTvShowPwdFull.setText(mPwdInputFullScreen);
	}
	
	private void keyBardPwdState() {
		/**键盘事件处理*/
		if (mShowPwd) {
			mTvShowPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		} else {
			mTvShowPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
		mTvShowPwd.setText(mPwdInput);
	}

	/**
	 * 选择切换模式的初始化和显示
	 * @param view
	 * @param curPosition
	 */
	private void showSelectPopuWindow(View view,int curPosition) {
		// Opens the stream-mode popup only when the player has a frame. A new popup is built on
		// every tap, with the current Constants.curVideoPlayingMode preselected.
		if (player != null && (player.getFrame() != null)) {
			popupWindow = new SelectPopupWindow(getApplicationContext(), "", new int[] {R.drawable.btn_preview_mode_normal_selecter,R.drawable.btn_preview_mode_low_selecter,R.drawable.btn_preview_mode_pic_selecter},
					Constants.curVideoPlayingMode);
			popupWindow.setCustomViewlistener(this);
			popupWindow.showViewUp(view);
		}
	}
	
	/**
     * 取消显示
     */
    private void dismissSelectPopuwindow ()
    {
        // Dismisses only a popup that is showing; it is null until the first mode tap.
        if (popupWindow != null && popupWindow.isShowing())
        {
        	popupWindow.dismiss();
        }
    }

	/**
	 * One click handler for both orientations. Portrait and landscape buttons of the same kind
	 * call the same helpers, so they behave the same way.
	 */
	@Override
	public void onClick(View v) {
		// View ids decide the action. Ids without a case do nothing.
		switch (v.getId()) {
		case R.id.iv_back:
			/**退回主界面
			 * */
			if (isTaskRoot()) { /*判断当前Activity是不是task最底层activity,如果是，则返回最近的MainTabActivity*/
				// When this is the only activity in its task, the main tab screen is opened first
				// so that finishing here does not leave the app.
				startActivity(new Intent(this,MainTabActivity.class));
			}
			finish();
			break;
		case R.id.iv_show_pwd: {
			/**密码是否被隐藏*/
			if (!mShowPwd) {
				mTvShowPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				mIvShowPwd.setImageResource(R.drawable.btn_show_password_pre);
				mShowPwd = true;
			} else {
				mTvShowPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				mIvShowPwd.setImageResource(R.drawable.btn_show_password);
				mShowPwd = false;
			}
		}
			break;
		case R.id.iv_device_setting:
			/**打开设备设置*/
			Intent intent = new Intent(this, ConfigActivity.class);
			// Passes the whole row map to ConfigActivity. On return, onResume reloads the row, so
			// edits to name, password or channel count take effect.
			intent.putExtra("dev_info", dev);
			startActivity(intent);
			break;
		case R.id.video_window0:
			// While the landscape bars are hidden, a tap shows them, reopens the keypad if it was
			// open and restarts the 5-second auto-hide; otherwise the tap hides them at once.
			if (fullScreenBtnhideVisiable) {
				visibleBtnHorizontalBackHorizontalToolbar();
				if (mIsShownKeyboard) {
					mkeyboardFullScreen.setVisibility(View.VISIBLE);
					mBtnHorizontalUnlock.setBackgroundResource(R.drawable.btn_full_screen_unlock_select);
				}
				mHandler.removeMessages(HIDEFULLSCREENBACKTOOLSBAR);
				mHandler.sendEmptyMessageDelayed(HIDEFULLSCREENBACKTOOLSBAR, 5000);
				fullScreenBtnhideVisiable = false;
			} else {
				hideFullScreenBackToolBar();
			}
			break;
		case R.id.horizontal_iv_video_bg_when_stop:
			playVideo();
			break;
		case R.id.imagebtn_Play:
				playVideo();
			break;
		case R.id.imagebtn_Stop:
				stopVideo();
			break;
		case R.id.imagebtn_mute:
				startTrack();
			break;
		case R.id.imagebtn_sound:
			stopTrack();
			break;
		case R.id.imagebtn_video_recording:
				startOrStopRecord();
			break;
		case R.id.imagebtn_screenshot:
				startScreenShot();
			break;
		case R.id.imagebtn_channel1:
			// Tapping the channel-1 icon moves to channel 2. stopVideo's VIDEO_STOP is queued
			// before playVideo's VIDEO_PLAY, so the old player is released before play() builds
			// one for the new channel.
			stopVideo();
			stopTrack();
			switchChannel2();
			playVideo();
			break;
		case R.id.imagebtn_channel2:
			stopVideo();
			stopTrack();
			switchChannel1();
			playVideo();
			break;
		case R.id.ibt_switch_preview_mode: {
			showSelectPopuWindow(ibt_switch_preview_mode, 1);
		}
			break;
		case R.id.fullscreen_btn:
			/**横屏状态显示菜单*/
			if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				// Only a portrait request switches to landscape. The toolbar is shown with its
				// 5-second auto-hide, and any talk is ended.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				visibleBtnHorizontalBackHorizontalToolbar();
				mHandler.removeMessages(HIDEFULLSCREENBACKTOOLSBAR);
				mHandler.sendEmptyMessageDelayed(HIDEFULLSCREENBACKTOOLSBAR, 5000);
			}
			stopTalk();
			break;
		case R.id.iv_unlock:
			// Slides the custom layout to show the keypad; the scroll-right arrow slides it back
			// and clears the typed digits.
			mCustomLayout.srollToShowRight();
			break;
		case R.id.iv_scroll_to_right:
			mCustomLayout.srollToShowLeft();
			mPwdInput.delete(0, mPwdInput.length());
			mTvShowPwd.setText("");
			/***显示密码全部清空*/
			mIvShowPwd.setClickable(true);
			break;
		case R.id.iv_clear_pwd: 
			// An empty buffer is left alone. The view's 16-character LengthFilter caps only what
			// is shown, so mPwdInput can grow longer; a longer buffer is cut to its first 15
			// digits, for example 18 digits become 15.
			if (mPwdInput.length() > 0) {
				if (mPwdInput.length() > 16) {
					String lSubString = mPwdInput.substring(0, 15);
					mPwdInput = new StringBuilder(lSubString);
					mTvShowPwd.setText(lSubString);
					break;
				}
				mPwdInput.delete(mPwdInput.length() - 1, mPwdInput.length());
				mTvShowPwd.setText(mPwdInput);
			}
			break;
		case R.id.iv_key1: 
			// Each digit key sets the filter back to 16 characters, because a go button raised it
			// to 100 so that status messages show in full.
			mTvShowPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
			mIvShowPwd.setClickable(true);
			mPwdInput.append(1);
			keyBardPwdState();
			break;
		case R.id.iv_key2:
			mTvShowPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
			mIvShowPwd.setClickable(true);
			mPwdInput.append(2);
			keyBardPwdState();
			break;
		case R.id.iv_key3:
			mTvShowPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
			mIvShowPwd.setClickable(true);
			mPwdInput.append(3);
			keyBardPwdState();
			break;
		case R.id.iv_key4:
			mTvShowPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
			mIvShowPwd.setClickable(true);
			mPwdInput.append(4);
			keyBardPwdState();
			break;
		case R.id.iv_key5:
			mTvShowPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
			mIvShowPwd.setClickable(true);
			mPwdInput.append(5);
			keyBardPwdState();
			break;
		case R.id.iv_key6:
			mTvShowPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
			mIvShowPwd.setClickable(true);
			mPwdInput.append(6);
			keyBardPwdState();
			break;
		case R.id.iv_key7:
			mTvShowPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
			mIvShowPwd.setClickable(true);
			mPwdInput.append(7);
			keyBardPwdState();
			break;
		case R.id.iv_key8:
			mTvShowPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
			mIvShowPwd.setClickable(true);
			mPwdInput.append(8);
			keyBardPwdState();
			break;
		case R.id.iv_key9:
			mTvShowPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
			mIvShowPwd.setClickable(true);
			mPwdInput.append(9);
			keyBardPwdState();
			break;
		case R.id.iv_key0:
			mTvShowPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
			mIvShowPwd.setClickable(true);
			mPwdInput.append(0);
			keyBardPwdState();
			break;
		case R.id.bt_go_2:/**解锁*/
			// The 100-character filter lets the status text that replaces the password show
			// without being cut.
			mTvShowPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
			mIvShowPwd.setClickable(false);
			String pwd2 = mPwdInput.toString();
			// The typed digits are checked against the stored "_passwd" before anything is sent. A
			// mismatch shows the error text and empties the buffer.
			if (!dev.get("_passwd").equals(pwd2)) {
				/**输入的密码不一致*/
				mTvShowPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				mTvShowPwd.setText(getString(R.string.LV_LockPwd_Error));
				mPwdInput.delete(0, mPwdInput.length());
			} else {
				mTvShowPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				mTvShowPwd.setText(getString(R.string.DM_Unlocking));
				// bt_go_2 addresses lock index 1 (FIRST_BIT), while bt_go_1 and bt_go_3 use index
				// 0.
				unlock(pwd2, FIRST_BIT);
			}
			break;
		case R.id.bt_go_3:
		case R.id.bt_go_1:
			mTvShowPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
			mIvShowPwd.setClickable(false);
			String pwd = mPwdInput.toString();
			if (!dev.get("_passwd").equals(pwd)) {
				mTvShowPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				mTvShowPwd.setText(getString(R.string.LV_LockPwd_Error));
				mPwdInput.delete(0, mPwdInput.length());
			} else {
				mTvShowPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				mTvShowPwd.setText(getString(R.string.DM_Unlocking));
					unlock(pwd, mIntLockFirst);
			}
			break;
			
			/** 全屏的键盘界面*/
			
		case R.id.iv_clear_full:
			// Same trimming as the portrait clear key: longer than 16 is cut to 15 characters,
			// otherwise the last digit is removed.
			if (mPwdInputFullScreen.length() > 0) {
				if (mPwdInputFullScreen.length() > 16) {
					String lSubString = mPwdInputFullScreen.substring(0, 15);
					mPwdInputFullScreen = new StringBuilder(lSubString);
					mTvShowPwdFull.setText(lSubString);
					break;
				}
				mPwdInputFullScreen.delete(mPwdInputFullScreen.length() - 1, mPwdInputFullScreen.length());
				mTvShowPwdFull.setText(mPwdInputFullScreen);
			}
			break;
		case R.id.iv_show_pwd_full: {
			/**密码是否被隐藏*/
			if (!mShowPwdFull) {
				mTvShowPwdFull.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				mIvShowPwdFull.setImageResource(R.drawable.btn_show_password_pre);
				mShowPwdFull = true;
			} else {
				mTvShowPwdFull.setTransformationMethod(PasswordTransformationMethod.getInstance());
				mIvShowPwdFull.setImageResource(R.drawable.btn_show_password);
				mShowPwdFull = false;
			}
		}
			break;
		case R.id.key7_full:
			mIvShowPwdFull.setClickable(true);
			mTvShowPwdFull.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
			mPwdInputFullScreen.append(7);
			keyBoardFullPwdState();
			break;
		case R.id.key8_full:
			mIvShowPwdFull.setClickable(true);
			mTvShowPwdFull.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
			mPwdInputFullScreen.append(8);
			keyBoardFullPwdState();
			break;
		case R.id.key9_full:
			mIvShowPwdFull.setClickable(true);
			mTvShowPwdFull.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
			mPwdInputFullScreen.append(9);
			keyBoardFullPwdState();
			break;
		case R.id.key4_full:
			mIvShowPwdFull.setClickable(true);
			mTvShowPwdFull.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
			mPwdInputFullScreen.append(4);
			keyBoardFullPwdState();
			break;
		case R.id.key5_full:
			mIvShowPwdFull.setClickable(true);
			mTvShowPwdFull.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
			mPwdInputFullScreen.append(5);
			keyBoardFullPwdState();
			break;
		case R.id.key6_full:
			mIvShowPwdFull.setClickable(true);
			mTvShowPwdFull.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
			mPwdInputFullScreen.append(6);
			keyBoardFullPwdState();
			break;
		case R.id.key1_full:
			mIvShowPwdFull.setClickable(true);
			mTvShowPwdFull.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
			mPwdInputFullScreen.append(1);
			keyBoardFullPwdState();
			break;
		case R.id.key2_full:
			mIvShowPwdFull.setClickable(true);
			mTvShowPwdFull.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
			mPwdInputFullScreen.append(2);
			keyBoardFullPwdState();
			break;
		case R.id.key3_full:
			mIvShowPwdFull.setClickable(true);
			mTvShowPwdFull.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
			mPwdInputFullScreen.append(3);
			keyBoardFullPwdState();
			break;
		case R.id.key0_full:
			mIvShowPwdFull.setClickable(true);
			mTvShowPwdFull.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
			mPwdInputFullScreen.append(0);
			keyBoardFullPwdState();
			break;
		// The full-screen go buttons compare the text held by mTvShowPwdFull, not the buffer. A
		// transformation changes only how text is drawn, so getText returns the digits as the
		// 16-character filter stored them.
		case R.id.bt_go_1_full:
			mIvShowPwdFull.setClickable(false);
			mTvShowPwdFull.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
			mTvShowPwdFull.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			String pwdFullScreen = mTvShowPwdFull.getText().toString();
			if (!dev.get("_passwd").equals(pwdFullScreen)) {
				mTvShowPwdFull.setText(getString(R.string.LV_LockPwd_Error));
				mPwdInputFullScreen.delete(0, mPwdInputFullScreen.length());
			} else {
				mTvShowPwdFull.setText(getString(R.string.DM_Unlocking));
				unlockFullScreen(pwdFullScreen, mIntLockFirst);
			}
			break;
		case R.id.bt_go_2_full:
			mIvShowPwdFull.setClickable(false);
			mTvShowPwdFull.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
			mTvShowPwdFull.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			String pwdFullScreen1 = mTvShowPwdFull.getText().toString();
			if (!dev.get("_passwd").equals(pwdFullScreen1)) {
				mTvShowPwdFull.setText(getString(R.string.LV_LockPwd_Error));
				mPwdInputFullScreen.delete(0, mPwdInputFullScreen.length());
			} else {
				mTvShowPwdFull.setText(getString(R.string.DM_Unlocking));
				unlockFullScreen(pwdFullScreen1, mIntLockSecond);
			}
			break;
			
		/** 点击三角形按钮，退出浮层，然后触发按钮事件 */
		case R.id.btn_horizontal_back:
			// onBackPressed in landscape requests portrait rather than leaving, and any talk is
			// ended.
			visibleBtnHorizontalBackHorizontalToolbar();
			onBackPressed();
			stopTalk();
			break;
		case R.id.horizontal_stop_btn:
			stopVideo();
			break;
		case R.id.horizontal_play_btn:
			playVideo();
			break;
		case R.id.horizontal_mute_btn:
			startTrack();
			break;
		case R.id.horizontal_sound_btn:
			stopTrack();
			break;
		case R.id.horizontal_record_btn:
			startOrStopRecord();
			break;
		case R.id.horizontal_screenshot_btn:
			startScreenShot();
			break;
		case R.id.horizontal_channel1_btn:
			stopVideo();
			stopTrack();
			switchChannel2();
			playVideo();
			break;
		case R.id.horizontal_channel2_btn:
			stopVideo();
			stopTrack();
			switchChannel1();
			playVideo();
			break;
		case R.id.horizontal_btn_switch_preview_mode:
			showSelectPopuWindow(horizontal_btn_switch_preview_mode, 1);
			break;
		case R.id.horizontal_unlock_btn:
				// An open keypad sets mShowHideKeyboard, so the toolbar stays visible. Closing it
				// clears that flag and restarts the 5-second auto-hide.
				if (!mIsShownKeyboard) {
					mkeyboardFullScreen.setVisibility(View.VISIBLE);
					mBtnHorizontalUnlock.setBackgroundResource(R.drawable.btn_full_screen_unlock_select);
					mIsShownKeyboard = true;
					mShowHideKeyboard = true;
				} else {
					hideKeyBoardFullScreen();
					mIsShownKeyboard = false;
					mShowHideKeyboard = false;
					mHandler.removeMessages(HIDEFULLSCREENBACKTOOLSBAR);
					mHandler.sendEmptyMessageDelayed(HIDEFULLSCREENBACKTOOLSBAR, 5000);
				}
			break;
		}
	}

 @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		 LogUtils.i("-------------onKeyDown");
		 // In portrait with no activity below in the task, Back opens the main tab screen before
		 // finishing. In landscape, the key goes on to onBackPressed, which rotates instead.
		 if ((keyCode == KeyEvent.KEYCODE_BACK) && (2 == landscapeOrPortrait) && (isTaskRoot())) {
			 startActivity(new Intent(this, MainTabActivity.class));
			 finish();
			 return true;
		 }
        return super.onKeyDown(keyCode, event);
    }

	/**
	 * Only records the channel and refreshes the channel icons. The stream changes when playVideo
	 * runs afterwards.
	 */
	private void switchChannel1() {
		nowChannel = 1;
		mHandler.sendEmptyMessage(HIDE_CHANNEL_ICON_1OR2);
		Log.i(TAG, "switchChannel1");
	}

	private void switchChannel2() {
		nowChannel = 2;// 切换到2通道
		mHandler.sendEmptyMessage(HIDE_CHANNEL_ICON_1OR2);
		Log.i(TAG, "switchChannel2");
	}
	
	/**
	 * Shows the channel-2 controls in both orientations while nowChannel is 2.
	 */
	private void hideChannel1Play() {
		Log.i(TAG, "hideChannel1Play()");
		mImageBtnChannel1.setVisibility(View.GONE);
		mImageBtnChannel2.setVisibility(View.VISIBLE);
		mBtnHorizontalChannel1.setVisibility(View.GONE);
		mBtnHorizontalChannel2.setVisibility(View.VISIBLE);
	}

	private void hideChannel2Play() {
		mImageBtnChannel1.setVisibility(View.VISIBLE);
		mImageBtnChannel2.setVisibility(View.GONE);
		mBtnHorizontalChannel1.setVisibility(View.VISIBLE);
		mBtnHorizontalChannel2.setVisibility(View.GONE);
	}

	/**
	 * 隐藏横屏键盘并恢复解锁按钮
	 */
	private void hideKeyBoardFullScreen() {
		// Uses INVISIBLE rather than GONE, so the keypad keeps its space in the layout.
		mkeyboardFullScreen.setVisibility(View.INVISIBLE);
		mBtnHorizontalUnlock.setBackgroundResource(R.drawable.btn_full_screen_unlock);
	}

	/**
	 * 显示选项工具栏和按钮
	 */
	private void visibleBtnHorizontalBackHorizontalToolbar() {
		mBtnHorizontalBack.setVisibility(View.VISIBLE);
		mHorizontalToolbar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 同步实现
	 */
	private void playVideo() {
		// Shared with stopVideo, recording, screenshots and tracking through the static `lock`, so
		// these UI and player changes do not interleave across threads or across instances.
		synchronized (lock) {
			Utils.showProgressBar(videowindow, getApplicationContext());
			/**
			 * 横屏
			 *
			 * */
			mIVHorizontalVideoBg.setVisibility(View.GONE);
			mHorizontalToolbar.setVisibility(View.VISIBLE);
			mBtnHorizontalStop.setVisibility(View.VISIBLE);
			mBtnHorizontalPlay.setVisibility(View.GONE);

			mHandler.removeMessages(HIDEFULLSCREENBACKTOOLSBAR);
			mHandler.sendEmptyMessageDelayed(HIDEFULLSCREENBACKTOOLSBAR, 5000);
			
			Log.i(TAG, "into playVideo()");
			mHandler.removeMessages(VIDEO_PLAY);
			// The actual play() runs later on the handler, after any VIDEO_STOP already queued.
			mHandler.sendEmptyMessageDelayed(VIDEO_PLAY, 0);
			mImageBtnPlay.setVisibility(View.GONE);
			mImageBtnStop.setVisibility(View.VISIBLE);
			hideKeyBoardFullScreen();
			mIsShownKeyboard = false;
			// Reports the gid and channel as playing; stopVideo reports the same pair as false.
			Constants.refreshInfo(mGid, nowChannel, true);
		}
	}

	
	/**
	 * Shows the muted icons in both orientations, used when the stream stops.
	 */
	private void setVideoImageStop () {
		mImageBtnSound.setVisibility(View.GONE);
		mImageBtnMute.setVisibility(View.VISIBLE);
		mBtnHorizontalSound.setVisibility(View.GONE);
		mBtnHorizontalMute.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Resets the UI to the stopped state and queues VIDEO_STOP, which releases the player later on
	 * the handler rather than inside this call.
	 */
	private void stopVideo() {
		synchronized (lock) {
			Log.i(TAG, "changeChannel into stopVideo");
			// Cleared so that stopTalk and onResume do not start tracking again for a stream that
			// has stopped.
			mIsTracking = false;
			mTvStatue.setVisibility(View.GONE);
			mBtnHorizontalStop.setVisibility(View.GONE);
			mBtnHorizontalPlay.setVisibility(View.VISIBLE);
			mIVHorizontalVideoBg.setVisibility(View.VISIBLE);
			/**
			 * 工具栏隐藏
			 *
			 * */
			mHorizontalToolbar.setVisibility(View.GONE);
			/** 视频结束录像时取消显示录像时间 */
			stopRecordHideRecordTime();
			mImageBtnStop.setVisibility(View.GONE);
			// Unlocking needs a live authorized stream, so it is disabled at once and enabled
			// again only after a new authorization.
			mHandler.sendEmptyMessage(UNLOCK_NO_CLICK);//禁用解锁按钮
			mImageBtnPlay.setVisibility(View.VISIBLE);
			// The player still exists when this returns; mute, screenshot and record checks that
			// run before the message is handled still see it.
			mHandler.sendEmptyMessageDelayed(VIDEO_STOP, 0);
			hideKeyBoardFullScreen();
			Utils.removeProgressBar(videowindow);
			Constants.refreshInfo(mGid, nowChannel, false);
		}
	}
	
	/**
	 * Hides the record timer and resets its base so the next recording counts from zero.
	 */
	private void hideRecordTime() {
		llRecordTimeShow.setVisibility(View.GONE);
		recordTime.stop();
		recordTime.setBase(SystemClock.elapsedRealtime());
	}
	
	 private void stopRecordHideRecordTime() {
		 // Only acts while a recording is running, so stop, reconnect and connecting events can
		 // call it at any time.
		 if (null != mGlnkDataSource && mGlnkDataSource.isRecordingVideo()) {
			 stopRecord(mGlnkDataSource);
			 hideRecordTime();
		}
	 }
	 
	private void startOrStopRecord() {
		// Works only with a player that already has a frame. A second tap stops the recording, but
		// not while the chronometer shows 00:00 or 00:01, that is within the first two seconds.
		if (player != null && (player.getFrame() != null)) {
			synchronized (lock) {
				mGlnkDataSource = (GlnkDataSource) player.getDataSource();
				if (mGlnkDataSource.isRecordingVideo()) {
					if ("00:00".equals(recordTime.getText().toString()) || "00:01".equals(recordTime.getText().toString())) {
						return;					
					}
					stopRecord(mGlnkDataSource);
					hideRecordTime();
				} else {
					/**判断如果是图片模式的视频下就提示*/
					if (SpUtil.getInstance(this).getPreviewMode(mGid)) {
						// Recording is refused while SpUtil marks this gid's preview as picture
						// mode.
						Toast.makeText(this, getString(R.string.DM_CAN_NOT_VIDEO_PICTURE), Toast.LENGTH_SHORT).show();
					}else{
					// The file name is the current time in yyyyMMddHHmmssSSS form with ".mp4",
					// inside the application's video directory, so names differ down to the
					// millisecond.
					String mp4FileName = ((BellApplication) getApplication()).getVideoDir() + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(System.currentTimeMillis())) + ".mp4";
					mGlnkDataSource.startRecordVideo(2, mp4FileName);
					ll_imagebtn_video_recording.setBackgroundColor(getResources().getColor(R.color.app_title_bg_pre));
					mImageBtnRecording.setBackgroundResource(R.drawable.play_video_btn_sel);
					mBtnHorizontalRecord.setBackgroundResource(R.drawable.btn_full_screen_record_select);
					llRecordTimeShow.setVisibility(View.VISIBLE);
					recordTime.setBase(SystemClock.elapsedRealtime());
					recordTime.start();
					}
				}
			}
		}
	}

	/**
	 * Stops the recording on the given source, shows the end-of-record toast and resets the record
	 * icons in both orientations. The caller hides the timer.
	 */
	private void stopRecord(GlnkDataSource source) {
		source.stopRecordVideo();
		Toast.makeText(this, R.string.DM_End_Record, Toast.LENGTH_SHORT).show();
		ll_imagebtn_video_recording.setBackgroundColor(getResources().getColor(R.color.app_title_bg));
		mImageBtnRecording.setBackgroundResource(R.drawable.play_video_btn_dis);
		mBtnHorizontalRecord.setBackgroundResource(R.drawable.btn_full_screen_record);
	}

	/**
	 * Saves the current frame as a JPEG at quality 100 in the image directory, named by the same
	 * millisecond timestamp pattern as recordings.
	 */
	private void startScreenShot() {
		synchronized (lock) {
			if (player != null && (player.getFrame() != null)) {
				boolean result = false;
				Bitmap bitmap = player.getFrame();
				if (null != bitmap) {
					String picFileName = ((BellApplication) getApplication()).getImageDir() + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(System.currentTimeMillis())) + ".jpeg";
					File file = new File(picFileName);
					FileOutputStream fout = null;
					try {
						fout = new FileOutputStream(file);
						// `result` stays false if opening the file throws or compress fails, and
						// the failure toast is shown instead. Errors when closing the stream are
						// ignored.
						result = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (fout != null) {
							try {
								fout.close();
							} catch (IOException e) {
							}
						}
					}
				}
				if (result) {
					Toast.makeText(this, R.string.DM_Pic_Saved, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, getString(R.string.DM_Operation_Fail), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	 /**
     * 开始视频音频同步
     */
    	public void startTrack()
	{
		// Turns on audio/video tracking when the player has a frame and the data source is neither
		// talking nor already tracking.
		if (player != null && (player.getFrame() != null)) {
			synchronized (lock) {
				mGlnkDataSource = (GlnkDataSource) player.getDataSource();
				if ((null == mGlnkDataSource || !mGlnkDataSource.isTalking()) && !mGlnkDataSource.isTracking()) {
					mGlnkDataSource.startTracking();
					// mIsTracking follows what the data source reports after the start call; the
					// sound icons are switched regardless.
					if (mGlnkDataSource.isTracking()) {
						mIsTracking = true;
					}
					mImageBtnSound.setVisibility(View.VISIBLE);
					mImageBtnMute.setVisibility(View.GONE);
					mImageBtnSound.setBackgroundResource(R.drawable.vertical_preview_sound_selector);
					//横屏为显示状态
					mBtnHorizontalMute.setVisibility(View.GONE);
					mBtnHorizontalSound.setVisibility(View.VISIBLE);
					mBtnHorizontalSound.setBackgroundResource(R.drawable.play_full_sound_selector);
				}
			}
		}
	}

	/**
     * 停止视频音频同步
     */
    public void stopTrack()
    {
		// Stops tracking unless a talk is running, and switches both orientations to the muted
		// icons.
		if (player != null && (player.getFrame() != null)) {
			synchronized (lock) {
				if (null != player) {
					mGlnkDataSource = (GlnkDataSource) player.getDataSource();
				}
				if (null == mGlnkDataSource || !mGlnkDataSource.isTalking()) {
					mGlnkDataSource.isTracking();
					mIsTracking = false;
					mGlnkDataSource.stopTracking();
					//切换到静音状态
					mImageBtnSound.setVisibility(View.GONE);
					mImageBtnMute.setVisibility(View.VISIBLE);
					//横屏为显示状态
					mBtnHorizontalSound.setVisibility(View.GONE);
					mBtnHorizontalMute.setVisibility(View.VISIBLE);
					mBtnHorizontalMute.setBackgroundResource(R.drawable.play_full_mute_selector);
				}
			}
		}
	}
    
 
	/**
	 * 发送开锁命令
	 * @param pwd
	 * @param lockNumber
	 */
	private void unlock(String pwd, int lockNumber) {
		// Builds a DeviceModel from the row and sends the unlock request over the current data
		// source. String concatenation turns a missing map value into the text "null".
		DeviceModel device = new DeviceModel();
		device.setDid("" + dev.get("_id"));
		device.setDevno("" + dev.get("_gid"));
		device.setDevuser("" + dev.get("_username"));
		device.setDevpwd("" + dev.get("_passwd"));
		device.setChanums("" + dev.get("_channels"));
		// errCode 4 in the failure callback is shown as a connection timeout, and any other code
		// as unlock failure. A lock response that arrives through onIOCtrl type 426 also updates
		// the text, through changeUnlockState.
		Request.getInstanse(PreviewActivity.this).SendUnlockCommand(mGlnkDataSource, device, pwd, new IResultCallBack() {
			
			@Override
			public void onSuccessed(final Object object) {
				mTvShowPwd.setText(getString(R.string.LV_Lock_Success));
			}
			
			@Override
			public void onFailed(final int errCode) {
				runOnUiThread(new Runnable() {//为了处理异步
					
					@Override
					public void run() {
						if (errCode == 4) {
							mTvShowPwd.setText(getString(R.string.DM_Connection_Timeout));;
						} else {
							mTvShowPwd.setText(getString(R.string.LV_Lock_Fail));
						}
					}
				});
			}
		}, lockNumber);
		// The buffer is emptied right after the request is sent, without waiting for the callback.
		mPwdInput.delete(0, mPwdInput.length());/**清空输入*/
	}
	
	/**
	 * Same request as unlock, but reports into the full-screen text and clears the full-screen
	 * buffer.
	 */
	private void unlockFullScreen(String pwd, int lockNum) {
		DeviceModel device = new DeviceModel();
		device.setDid("" + dev.get("_id"));
		device.setDevno("" + dev.get("_gid"));
		device.setDevuser("" + dev.get("_username"));
		device.setDevpwd("" + dev.get("_passwd"));
		device.setChanums("" + dev.get("_channels"));
		Request.getInstanse(PreviewActivity.this).SendUnlockCommand(mGlnkDataSource, device, pwd, new IResultCallBack() {
			
			@Override
			public void onSuccessed(final Object object) {
				mTvShowPwdFull.setText(getString(R.string.LV_Lock_Success));
			}
			
			@Override
			public void onFailed(final int errCode) {
				runOnUiThread(new Runnable() {//为了处理异步
					
					@Override
					public void run() {
						if (errCode == 4) {
							mTvShowPwdFull.setText(getString(R.string.DM_Connection_Timeout));;
						} else {
							mTvShowPwdFull.setText(getString(R.string.LV_Lock_Fail));
						}
					}
				});
			}
		}, lockNum);
		mPwdInputFullScreen.delete(0, mPwdInputFullScreen.length());/**清空输入*/
	}
	
	/*
	 * 播放视频流
	 */
	private boolean play() {
		// Returns false and creates nothing when no device row is loaded.
		boolean ret = false;
		if (dev != null) {
			// A new renderer bound to mVideoView. Its size callback fits the frame and removes the
			// progress bar.
			VideoRenderer renderer = new AViewRenderer(this, mVideoView);
			renderer.setOnVideoSizeChangedListener(this);
			// Every play builds a new data source on the shared client from GlnkClientUtils, with
			// the device gid, user name, password and a value derived from nowChannel.
			mGlnkDataSource = new GlnkDataSource(GlnkClientUtils.getInstance().getGlnkClient());
			Log.i(TAG, "play() ==> " + nowChannel + "channel");
			mGlnkDataSource.setMetaData(""+dev.get("_gid"), ""+dev.get("_username"), ""+dev.get("_passwd"), nowChannel+15, 1, 2);
			// Two-channel devices get their channel icons refreshed for the channel that is about
			// to play.
			if(DBChannel != 1){
				mHandler.sendEmptyMessage(HIDE_CHANNEL_ICON_1OR2);
			}
			// Saves nowChannel so processExtraData can restore it the next time no channel extra
			// is given.
			SpUtil.getInstance(this).setChannelState(nowChannel);//存储当前正在预览的通道状态
			mGlnkDataSource.setGlnkDataSourceListener(this);
			mGlnkDataSource.setSysnEnable(isOpenAudioVideoSync);
			Log.i(TAG, "1. Audio-video synchronization is enabled" + " to: " + isOpenAudioVideoSync + "\n"
					+ "2. Audio-video synchronization opened? " + "The fact is:" + mGlnkDataSource.isSysnEnable());
			
			// The player is prepared, given the data source and the renderer, and then started, in
			// this order.
			player = new GlnkPlayer();
			player.prepare();
			player.setDataSource(mGlnkDataSource);
			player.setDisplay(renderer);
			player.start();
			ret = true;
		}
		return ret;
	}

	/**
	 * Stops the preview countdown and releases the player.
	 */
	private void stop() {
		stopCountThread();
		
		if (player != null) {
			player.stop();
			Log.i(TAG, "changeChannel into stop() release");
			// Setting player to null matters: the thumbnail task, the position poll and the
			// record, screenshot and tracking paths all check for a null player.
			player.release();
			player = null;
		}
	}

	@Override
    protected void onPause()
    {
        super.onPause();
        // Leaving the screen clears the lock-screen and keep-on flags and stops the stream.
        // onResume plays again.
        clearFlagForWindow();
        
        stopVideo();
        // Makes the unlock fields unfocusable; a long press makes each one focusable in touch mode
        // again.
        et_unlock1.setFocusable(false);/**暂停时取消输入框获焦*/
        et_unlock2.setFocusable(false);
        et_unlock3.setFocusable(false);
        
    }
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes processExtraData read the new extras. Android calls onResume afterwards,
		// and that restarts playback.
		setIntent(intent);
		processExtraData();
			//防止息屏
    	addFlagForWindow();
	}
	

	private void addFlagForWindow() {
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	private void clearFlagForWindow() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
    /**
     * Refreshes the device row, applies lock-screen and orientation rules to the title bar, shows
     * the go buttons for the lock count, starts playback and the thumbnail timer, and asks the
     * device for its video mode.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        tvPressTalk.setVisibility(View.VISIBLE);
        // Posted before playVideo posts VIDEO_PLAY. The row and DBChannel are reloaded before
        // play() checks the channel count and refreshes the icons for nowChannel.
        mHandler.sendEmptyMessage(UPDATE_DEVNAME_TOOLSBAR);
        
                        
		// While the keyguard restricts input, the title bar is hidden so the preview shows without
		// navigation.
		KeyguardManager mKeyguardManager = (KeyguardManager) getApplicationContext().getSystemService(KEYGUARD_SERVICE);
                boolean isLocked = mKeyguardManager.inKeyguardRestrictedInputMode();
                if (isLocked) {
                	mTitleLayout.setVisibility(View.GONE);
				} else {
					if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
						mTitleLayout.setVisibility(View.GONE);						
						visibleBtnHorizontalBackHorizontalToolbar();
						mHandler.removeMessages(HIDEFULLSCREENBACKTOOLSBAR);
						mHandler.sendEmptyMessageDelayed(HIDEFULLSCREENBACKTOOLSBAR, 5000);
					} else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
						mTitleLayout.setVisibility(View.VISIBLE);
					}
				}               
      
           mLockNum = SpUtil.getInstance(this).getLockNumber(mGid);
         // A negative stored count means one lock. Any value other than 1 or 2 leaves the go
         // buttons as the layout defines them.
         if (mLockNum < 0) {
			mLockNum = 1;
		}
         if (mLockNum == 1) {
			/**门锁一普通锁/电磁锁*/
     		mBtGo1.setVisibility(View.INVISIBLE);
    		mBtGo2.setVisibility(View.INVISIBLE);
    		mBtGo3.setVisibility(View.VISIBLE);
    		mBtGoFullScreen1.setVisibility(View.VISIBLE);
    		mBtGoFullScreen2.setVisibility(View.INVISIBLE);
		}else if (mLockNum == 2) {
			/**门锁二电磁锁/普通锁*/
			mBtGo1.setVisibility(View.VISIBLE);
			mBtGo2.setVisibility(View.VISIBLE);
			mBtGo3.setVisibility(View.INVISIBLE);
			mBtGoFullScreen1.setVisibility(View.VISIBLE);
			mBtGoFullScreen2.setVisibility(View.VISIBLE);
		}
		// Starts the stream. The thumbnail timer below keeps trying for a few seconds, until the
		// player is playing and gives a frame.
		playVideo();
		savePicForDevThumbnail();
		 // Starts from mode 0 until the device answers. The answer goes through
		 // GET_VIDEO_MODE_SUCCESSED, and a failure goes through INDOOR_PERVIEW.
		 Constants.curVideoPlayingMode = 0;
		 deviceInterfaceImp.getVideoPlayMode(PreviewActivity.this , deviceInterfaceImp.hashMapToDeviceModel(dev) , new IResultCallBack() {
			
			@Override
			public void onSuccessed(Object object) {
				LogUtils.i("onsuccess: " + Arrays.toString((byte[]) object));
				byte[] data =  (byte[])object ;
				LogUtils.i("curBitStream:" + Arrays.toString(data));
				// Byte 3 of the reply holds the device's mode value. It is sign-extended to an int
				// and passed to the handler.
				int curBitStream = data[3];
				mHandler.sendMessage(mHandler.obtainMessage(GET_VIDEO_MODE_SUCCESSED, Integer.valueOf(curBitStream)));
			}
			
			@Override
			public void onFailed(int errCode) {
				LogUtils.i("onFailed: " + errCode );
				mHandler.sendEmptyMessage(INDOOR_PERVIEW);
			}
		});
		// When tracking was on, it is started again 5 seconds later, once the new stream has had
		// time to produce frames.
		if (mIsTracking) {
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					startTrack();
				}
			}, 5000);
		}
	}
	

    @Override
    protected void onDestroy()
    {
    	// Queues the stop; the handler releases the player after onDestroy returns.
    	mHandler.sendEmptyMessage(VIDEO_STOP);
        super.onDestroy();
        Log.i(TAG, "onDestroy()");
        // Cancels the thumbnail timer so it stops trying to read frames after the screen is gone.
        if (mPicThumbnailTimer != null) {
        	mPicThumbnailTimer.cancel();
        }
    }

    /** 根据屏幕宽高初始化播放窗口布局 */
     private void initVideoWindowLayout()
     {
         //DisplayMetrics用于纪录屏幕的长，宽，密度，字体精密度
        DisplayMetrics dm = new DisplayMetrics();
         // Real display metrics in the current orientation. The ratio below uses them to pick the
         // window height.
         getWindowManager().getDefaultDisplay().getMetrics(dm);
         screenWidth = dm.widthPixels;
         screenHeight = dm.heightPixels;
         rect.left = 0;
         rect.top = 0;
         rect.right = screenWidth;
         float hWper = 0;
         // In portrait (landscapeOrPortrait == 2) the ratio is width/height, in landscape height/width, and bottom =
         // width * ratio. Landscape 1920x1080 gives 0.5625 and a bottom of 1080, the full height.
         // The portrait value is replaced just below.
         if(2 == landscapeOrPortrait){
        	 hWper = screenWidth*1.0f/screenHeight;
         }else if(1 == landscapeOrPortrait) {
        	hWper = screenHeight*1.0f/screenWidth;
         }
         rect.bottom = (int) (screenWidth*hWper);
         /**
          * 播放时竖屏模态下固定高度
          * 
          * */
         if (landscapeOrPortrait == 2) {
        	 // Portrait uses a fixed height: (screen height minus 50 dp) times 23/50. At 1920
        	 // pixels and density 3, that is (1920 − 150) × 23 / 50 = 814.
        	 rect.bottom = (ScreenUtils.getScreenHeight(this)-DensityUtil.dip2px(this, 50))*23/50;
		}
         
         setVideowindowLayoutParams(rect);
     }
     
     /**
      * 为播放窗口设定布局
      * @param r
      */
      private void setVideowindowLayoutParams(Rect r)
      {
    	  // Gives the window the size in the rectangle, makes playLayout the same height, and
    	  // resizes the video view to match.
    	  RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videowindow.getLayoutParams();
          params.leftMargin = r.left;
          params.topMargin = r.top;
          params.width = r.right;
          params.height = r.bottom;
          videowindow.setLayoutParams(params);
          
          RelativeLayout.LayoutParams paramsPlayLayout = (RelativeLayout.LayoutParams) playLayout.getLayoutParams();
          paramsPlayLayout.height = params.height;
          playLayout.setLayoutParams(paramsPlayLayout);
          
          videoviewLocateTo(r.right,r.bottom);
      }
      
      /**
       * 重新改变原始视频图像的
       * 宽高
       * @param width
       * @param height
       */
      private void videoviewLocateTo(int width, int height) 
      {
          // Resizes the AView to the window and refits the frame once the video size is known.
          RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mVideoView.getLayoutParams();
          params.leftMargin = 0;     
          params.topMargin = 0;
   
          params.width = width ;
          params.height = height;
          mVideoView.setLayoutParams(params);
          if (mVideoRenderer != null)
        	  initMatrix(((AViewRenderer)mVideoRenderer).getMatrix(),mVideoWidth, mVideoHeight);
      }
      
      /**
       * Sets the renderer matrix that maps a videoWidth × videoHeight frame into the window held
       * in rect.
       */
      private void initMatrix(Matrix matrix, final int videoWidth, final int videoHeight) {
    	  // Starts from the identity, so scales and translations from earlier calls do not pile
    	  // up.
    	  matrix.reset();
    	  int winWidth = rect.right;
    	  int winHeight = rect.bottom;
    	  if (videoWidth <= winWidth && videoHeight <= winHeight) {
    		  // When the frame is smaller on both sides and the spare width is larger than the
    		  // spare height, each axis is scaled on its own to fill the window. A 640×480 frame
    		  // in 1080×814 scales by 1.6875 and about 1.696.
    		  if ((winWidth - videoWidth) > (winHeight - videoHeight))  {
    			  float widthRatio = winWidth/(videoWidth*1.0f);
    	    	  float heightRatio = winHeight/(videoHeight*1.0f);
        		LogUtils.i("----widthRatio" + widthRatio + "-----heightRatio" + heightRatio);
    			matrix.postScale(widthRatio, heightRatio);
    		}else {
    			  // Otherwise it is scaled evenly by the height ratio and centred horizontally.
    			  float heightRatio = winHeight/(videoHeight*1.0f);
    			  matrix.postScale(heightRatio, heightRatio);
    			  float xWidth = (winWidth - videoWidth * heightRatio) /2f;
    			  matrix.postTranslate(xWidth, 0);
    		}
		}
    	else if (videoWidth - winWidth > videoHeight - winHeight) {
    		/**视频宽度与窗口宽度差大于高度差，按宽度缩放*/
    		float widthRatio = winWidth/(videoWidth*1.0f);
    		// A frame that is wider than the window by more than it is taller is scaled by width
    		// and centred vertically. 1920×1080 into 1080×814 scales by 0.5625 to a height of
    		// 607.5 and moves down by 103.25.
    		matrix.postScale(widthRatio, widthRatio);
    		float yHeight = (winHeight - videoHeight * widthRatio) /2f;
    		matrix.postTranslate(0, yHeight);//居中
    	} else {
    		/**按高度缩放*/
    		float heightRatio = winHeight/(videoHeight*1.0f);
    		// In the remaining case the frame is scaled by height and centred horizontally, so the
    		// aspect ratio is kept.
    		matrix.postScale(heightRatio, heightRatio);
    		float xWidth = (winWidth - videoWidth * heightRatio) /2f;
    		matrix.postTranslate(xWidth, 0);//居中
    	}
      }
      
      /**
       * Reads the current configuration, not the requested orientation.
       */
      private static boolean isScreenOrientationLandscape(Context context) {
          return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
      }
      /**
       * Reapplies the orientation layout to the new configuration on the existing views.
       */
      @Override
      public void onConfigurationChanged(Configuration newConfig) {
          super.onConfigurationChanged(newConfig);
          changeLayout(newConfig);
      }
	  
      private void changeLayout(Configuration newConfig) {
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// landscapeOrPortrait is 1 in landscape and 2 in portrait; any other orientation keeps the previous
			// value. LAYOUT_INIT is posted so the window is resized with the new display metrics.
			landscapeOrPortrait = 1;
            // Landscape hides the status bar and the title bar and shows the overlay layer;
            // portrait reverses all three.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//隐藏状态栏
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            mTitleLayout.setVisibility(View.GONE);
            mHorizontalOpertateLayout.setVisibility(View.VISIBLE);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			landscapeOrPortrait =2;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);//显示状态栏
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mTitleLayout.setVisibility(View.VISIBLE);
            mHorizontalOpertateLayout.setVisibility(View.GONE);
		}
		mHandler.sendEmptyMessage(LAYOUT_INIT);
	}

	/**
	 * In landscape, Back requests portrait instead of leaving. Only a Back in portrait goes to the
	 * default handling.
	 */
	@Override
	public void onBackPressed() {
		if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else {
			super.onBackPressed();
		}
	}
	/**
	 * 改变解锁状态
	 * @param type
	 * @param obj
	 */
	private void changeUnlockState(int type, Object obj) {
		// Only IO type 426 is handled: the bytes are parsed as a lock response, and a result of 1
		// shows success on both keypads, anything else failure.
		if (type == 426) {
			byte[] data = (byte[]) obj;
			ResponseBean._TLV_V_Lock_Rsp result = new ResponseBean._TLV_V_Lock_Rsp(data);
			Log.i("", "result = " + (int) result.result);
			if (result.result == 1) {
				mTvShowPwd.setText(getString(R.string.LV_Lock_Success));
				mTvShowPwdFull.setText(getString(R.string.LV_Lock_Success));
			} else {
				mTvShowPwd.setText(getString(R.string.LV_Lock_Fail));
				mTvShowPwdFull.setText(getString(R.string.LV_Lock_Fail));
			}
		}
	}
	
	/**
	 * Reloads the row so name, password and channel count reflect any edits. A single channel
	 * hides every channel control; otherwise the channel-1 icons are shown until play() refreshes
	 * them for nowChannel.
	 */
	private void upDateDevNameToolsBar() {
		DBService db = new DBService(PreviewActivity.this);
		dev = db.queryDevice("select * from tb_device where _id=?", new String[] {mId});
		Log.i(TAG, "update_devName_toolsBar = " + dev.get("_name"));
		Log.i(TAG, "update_devName_toolsBar = " + dev.get("_channels"));
		DBChannel = (Integer) dev.get("_channels");
		if (DBChannel == 1) {
			/**单通道时隐藏通道切换按钮*/
			Log.i(TAG, "DBChannel = 1");
			ll_imagebtn_channel.setVisibility(View.GONE);
			mBtnHorizontalChannel1.setVisibility(View.GONE);
			mBtnHorizontalChannel2.setVisibility(View.GONE);
			mImageBtnChannel1.setVisibility(View.GONE);
			mImageBtnChannel2.setVisibility(View.GONE);
			mImageLine.setVisibility(View.GONE);
		} else {
			ll_imagebtn_channel.setVisibility(View.VISIBLE);
			mBtnHorizontalChannel1.setVisibility(View.VISIBLE);
			mBtnHorizontalChannel2.setVisibility(View.GONE);
			mImageBtnChannel1.setVisibility(View.VISIBLE);
			mImageBtnChannel2.setVisibility(View.GONE);
			mImageLine.setVisibility(View.VISIBLE);
		}
		mTitle.setText("" + dev.get("_name"));
	}

	

	@Override
	public void onVideoSizeChanged(VideoRenderer renderer, int width, int height) {
		mVideoWidth = width;
		mVideoHeight = height;
		mVideoRenderer = renderer;
        // Stores the size and renderer for later layout changes, fits the frame into the current
        // window and removes the progress bar.
        initMatrix(((AViewRenderer)renderer).getMatrix(),width, height);
        Utils.removeProgressBar(videowindow);          
		mTvStatue.setVisibility(View.GONE);
		Log.d(TAG, "onVideoSizeChanged(), width = "+width +",height ="+ height);   
	}

	
	/**
	 * Tries once a second, starting at once, to save the current frame as the device thumbnail,
	 * overwriting <dir>/<gid>/<gid>.jpeg. It stops after the first successful save or on the sixth
	 * tick, which still makes its attempt after cancel. It runs on the Timer thread, and each task
	 * cancels its own timer, not a newer one that a later resume put in mPicThumbnailTimer.
	 */
	private void savePicForDevThumbnail() {
			// Reset before the new timer starts. The counter is an instance field, so only the
			// most recent timer should be using it.
			thumbnailTries = 0;
			final Timer timer = mPicThumbnailTimer = new Timer();
			timer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					thumbnailTries++;
					if (thumbnailTries >= 6) {
						Log.d(TAG, "thumbnailTries =" + thumbnailTries + "; MAX_TRY_NUM =" + 6);
						timer.cancel();
					}
					// Read once: stop() on the main thread may clear the field meanwhile.
					GlnkPlayer player = PreviewActivity.this.player;
					if (null != player && player.isPlaying()) {
						Bitmap bitmap = player.getFrame();
						if (null != bitmap) {
							// The file lives in a folder named after the gid and is named after
							// the gid as well, so each device keeps a single thumbnail that every
							// successful save replaces.
							String picFileDir = ((BellApplication) getApplication()).getDevThumbnailDir() + dev.get("_gid").toString() + "/";
							FileUtils.mkdir(picFileDir);
							String picFileName = picFileDir + dev.get("_gid").toString() + ".jpeg";
							File file = new File(picFileName);
							FileOutputStream fout = null;
							Boolean saved = false;
							try {
								fout = new FileOutputStream(file);
								saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								if (fout != null) {
									try {
										fout.close();
									} catch (IOException e) {
									}
								}
							}
							if (saved) {
								Log.d(TAG, "saved = " + saved);
								timer.cancel();
							}
						}
					}
				}
			}, 0, 1000);
	}
	
	/**
	 * Each new connection attempt disables unlocking, shows "connecting" and ends a running
	 * recording through the handler.
	 */
	@Override
	public void onConnecting() 
	{
		mHandler.sendEmptyMessage(UNLOCK_NO_CLICK);
		Log.d(TAG, "GlnkDataSourceListener -->  onConnecting");
		mTvStatue.setVisibility(View.VISIBLE);
		mTvStatue.setText(getString(R.string.DM_Connecting));
		mHandler.sendEmptyMessage(STOP_RECORD_HIDE_RECORD_TIME);

	}
	
	/**
	 * Stops any earlier countdown and starts a new one from 0 to VIDEO_PREVIEW_TIMEOUT_TIME.
	 */
	private void startCountThread() {
		/**连接成功前停止线程*/
		stopCountThread();
		countThread = new CountThread(0, VIDEO_PREVIEW_TIMEOUT_TIME, new CountThread.ThreadListener() {
			@Override
			public void stopConnect() {
				// When the countdown ends it stops itself and, if a player still exists, posts
				// VIDEO_STOP with arg1 1 so the user sees the preview-timeout text.
				countThread.setFlag(false);
				if (player != null) {
					mHandler.sendMessage(mHandler.obtainMessage(VIDEO_STOP, 1, 0));
				}
			}
		});
		countThread.start();
	}
	
	/**
	 * Only sets the stop flag on a thread that is still running; nothing waits for the thread to
	 * exit.
	 */
	private void stopCountThread() {
		if (null != countThread) {
			if (countThread.isAlive()) {
				countThread.setFlag(false);
			}
		}
	}
	@Override
	public void onConnected(int mode, String ip, int port)
	{
		LogUtils.e("----stop0");
		LogUtils.i("------onConnected--begin" + System.currentTimeMillis());
		Log.d(TAG, "GlnkDataSourceListener -->  onConnected, mode = " + mode + " , ip = " + ip + " , port = " + port);
		// Every successful connection restarts the countdown, so each connection gets the full
		// preview limit.
		startCountThread();
	}

	/**
	 * 鉴权处理
	 */
	@Override
	public void onAuthorized(int result)
	{
		Log.d(TAG, "GlnkDataSourceListener -->  onAuthorized,result = " + result);
		// Result 1 enables unlocking and starts tracking. Results 2 and 5 only set flags, which
		// onDisconnected reads when errcode -20 follows. SWITCH_CHANNEL_FAIL shows its status
		// text.
		switch(result) {
		case PERMIT_SUCCESS: //验证通过
			mTvStatue.setVisibility(View.GONE);
			mHandler.sendEmptyMessage(UNLOCK_CLICK);
			/** 在鉴权通过时，开启音视频同步 */
			mGlnkDataSource.startTracking();
			mIsTracking = true;
			mHandler.sendEmptyMessage(OPEN_TRACK_STATE);
			break;
		case 2: //User/Password Err
			mUserPwdError = true;
			break;
		case 5: //Max User
			mMaxUserError = true;
			break;
		case SWITCH_CHANNEL_FAIL: //Channel Occupied
			Log.i(TAG, "Channel Occupied");
			mTvStatue.setVisibility(View.VISIBLE);
			mTvStatue.setText(getString(R.string.DM_Switch_Channel_fail));
			break;
		}
	}

	/**
	 * Acts only when bits 0 and 1 of permit are both set; then bit 14 ends the preview as a
	 * channel-switch failure and bit 15 as the device already previewing. For example, 0x8003
	 * stops with "previewing", and 0x0001 does nothing.
	 */
	@Override
	public void onPermision(int permit) {
		Log.i(TAG, "onPermision() permit == " + permit);
 		/** first bit and second bit is valid */
		if (((permit & 0x1) == 0x1) && (((permit >> 1) & 0x01) == 0x1)) {
			/**（permit >> n）& 0x01即右移n位后与1做&运算，取第n位*/
			if (((permit >>14) & 0x01) == 0x01) {
				devDisconnected(getString(R.string.DM_Switch_Channel_fail));
			}
			if (((permit >>15) & 0x01) == 0x01) {
				devDisconnected(getString(R.string.DM_Device_Previewing));
			}
		}
	}
	
	
	@Override
	public void onDataRate(int bytesPresecond)
	{
		// Integer division by 1024, so 1536 bytes per second shows as "1KB/s".
		mTvSpeed.setText(bytesPresecond / 1024 + "KB/s");
	}
	
	@Override
	public void onDisconnected(int errcode) 
	{
		// Stops the stream first, then maps errcode to a status message. Codes without a case
		// leave the previous status text but make it visible.
		stopVideo();
		LogUtils.i("-----------onDisconnected--end" + System.currentTimeMillis());
		mTvStatue.setVisibility(View.VISIBLE);
		Log.d(TAG, "GlnkDataSourceListener -->  onDisconnected,errcode = " + errcode);
		mTvSpeed.setText("0KB/s");
		switch(errcode) 
		{
		case -10:
			mTvStatue.setText(getString(R.string.DM_Access_Failure));
			break;
		case -20: //Authorized failed
			// The user/password flag takes priority over the max-user flag. Each flag is cleared
			// once it has been shown, so the next failure starts clean.
			if(mUserPwdError) 
			{
				mTvStatue.setText(getString(R.string.DM_Username_Or_Password_Is_Incorrect));
				mUserPwdError = false;
			} 
			else if(mMaxUserError) 
			{
				mTvStatue.setText(getString(R.string.DM_Playback_UpperLimit));
				mTvSpeed.setVisibility(View.GONE);
				mMaxUserError = false;
			}
			break;
		case -5000:
			mTvStatue.setText(getString(R.string.DM_No_Proxy_Server));
			break;
		case -5299:
		case -3:
		case -1:
			mTvStatue.setText(getString(R.string.DM_Validation_Failed_On_GID));
			break;
		case -5304:
		case -5303:
		case -5300:
			mTvStatue.setText(getString(R.string.DM_Server_Or_Domain_Error));
			break;
		case -4000:
		case 5001:
		case 5002:
		case 5530:
		case 5550:
			mTvStatue.setText(getString(R.string.DM_Login_ConnectServer_Error));
			break;
		case 5540:
		case -4110:
		case 5110:
		case 6110:
		case 7110:
			mTvStatue.setText(getString(R.string.DM_Connection_Timeout));
			break;
		case -4111:
			mTvStatue.setText(getString(R.string.DM_IP_Or_Port_Error));
			break;
		case -5400:
		case -4113:
		case -4101:
			/**网络问题*/
			mTvStatue.setText(getString(R.string.OT_Net_error));
			mHandler.sendEmptyMessage(STOP_RECORD_HIDE_RECORD_TIME);
			break;
		case -2:
			mTvStatue.setText(getString(R.string.DM_Preview_Devices_Off_Line));
			break;
		// These codes go through devDisconnected, which calls stopVideo a second time after the
		// call at the top.
		case DEVICE_STOP_CONNECTION:
			devDisconnected(getString(R.string.DM_Device_Stop_Connection));
			break;
		case DISCON_DEV_CALLIN: //室内机停止预览
			devDisconnected(getString(R.string.DM_Device_Stop_Connection));
			break;
		case DISCON_DEV_PRE_TIME_OVER:
			devDisconnected(getString(R.string.DM_Preview_Timeout));
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onModeChanged(int mode, String ip, int port) 
	{
		Log.d(TAG, "GlnkDataSourceListener -->  onModeChanged, mode = " + mode + " , ip = " + ip + " , port = " + port);
	}

	@Override
	public void onReConnecting() 
	{
		Log.d(TAG, "GlnkDataSourceListener -->  onReConnecting");
		// A reconnect ends any running recording through the handler and shows the reconnecting
		// status.
		mHandler.sendEmptyMessage(STOP_RECORD_HIDE_RECORD_TIME);
		mTvStatue.setVisibility(View.VISIBLE);
		mTvStatue.setText(getString(R.string.DM_Reconnecting));
	}

	@Override
	public void onIOCtrl(int type, byte[] data) {
		Log.d(TAG, "GlnkDataSourceListener -->  onIOCtrl,type = " + type);

		if (type == 426) { //开锁
			// Marks the unlock reply as received in the Request singleton, then passes the bytes
			// to changeUnlockState through handler message 100.
			Request.getInstanse(PreviewActivity.this).setUnlock_response(true);
			Message msg = new Message();
			msg.what = 100;
			msg.arg1 = type;
			msg.obj=data;
			mHandler .sendMessage(msg);
		}
		Log.d(TAG, "GlnkDataSourceListener -->  onIOCtrl");
	}

	@Override
	public void onIOCtrlByManu(byte[] data) {
		Log.d(TAG, "GlnkDataSourceListener -->  onIOCtrlByManu");
	}

	/**回放用*/
	@Override
	public void onRemoteFileResp(int version, int result, int fileDuration) {
		System.out.println("fileDuration: " + fileDuration);
		// Starts the one-second position poll, which continues while a player exists.
		mHandler .sendEmptyMessageDelayed(VOD_GETPOSITIONG, 1000);
	}

	/**回放用*/
	@Override
	public void onRemoteFileEOF() {
		
	}

	@Override
	public void onTalkingResp(int result) {
		LogUtils.e("-------------onTalkingResp------result: " + result);
		Log.i(TAG, "onTalkingResp() result == " + result);
		
		// Only result 1 posts TALK_OPENED. For any other result the 8-second timeout fires and
		// ends the talk.
		if (1 == result) {
			mHandler.sendEmptyMessage(TALK_OPENED);
		}
	}

	@Override
	public void onEndOfFileCtrl(int arg0) {
		
	}

	@Override
	public void onLocalFileEOF() {
		Log.i(TAG, "onLocalFileEOF()");
	}

	/**
	 * Stops the stream and shows the reason in the status text.
	 */
	private void devDisconnected(String reason) {
		stopVideo();
		mTvStatue.setVisibility(View.VISIBLE);
		mTvStatue.setText(reason);
	}
	
	@Override
	public void onLocalFileOpenResp(int arg0, int arg1) {
		
	}

	@Override
	public void onLocalFilePlayingStamp(int arg0) {
		
	}

	@Override
	public void onOpenVideoProcess(int arg0) {
		
	}
	
	/**
	 * 回调方法，获取选中的条目
	 * @param position
	 */
	@Override
	public void selectItem(int position) {
		LogUtils.i("切换码流：position: " + position);
		// Updates the icons and Constants.curVideoPlayingMode before the device answers. A failure
		// only adds a toast through SWITCH_VIDEO_MODE_FAILED.
		mHandler.sendMessage(mHandler.obtainMessage(SWITCH_VIDEO_MODE_SUCCESSED, Integer.valueOf(position)));
		deviceInterfaceImp.SwitchVideoPlayMode(PreviewActivity.this, position, deviceInterfaceImp.hashMapToDeviceModel(dev), new IResultCallBack() {
			
			@Override
			public void onSuccessed(Object object) {
				LogUtils.i("切换成功" + object);
			}
			
			@Override
			public void onFailed(int errCode) {
				LogUtils.i("切换失败" + errCode);
				mHandler.sendEmptyMessage(SWITCH_VIDEO_MODE_FAILED);
			}
		});
		
	}

}
