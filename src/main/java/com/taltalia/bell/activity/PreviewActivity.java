/*
 * Shows a live video preview of one device, chosen by gid, and lets the user listen, record, take
 * snapshots, switch channel and stream mode, hold to talk, and open one of two locks with a typed
 * or stored password. A start goes from playPreview to startPlayback, which posts message 2 after
 * an optional delay; startPlayer then builds a GlnkDataSource and GlnkPlayer, whose listener
 * callbacks come back to this activity. onConnected arms a connect timer, onAuthorized with result
 * 1 enables the unlock buttons and polls for the first frame, and onVideoSizeChanged scales the
 * picture and queries the device over a CommandSession. stopPreview undoes this and posts message
 * 5, after which stopPlayer releases the player on an io thread. UI changes from callbacks, timers
 * and command replies go through the single handler by message code, and the player, data source,
 * channel and talk flags are shared by the click, talk and SDK handlers.
 */
package com.taltalia.bell.activity;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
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
import com.selrivel.philipswelcomeeye.activity.DoorPasswordActivity;
import com.selrivel.philipswelcomeeye.activity.MainTabActivity;
import com.selrivel.philipswelcomeeye.app.BellApplication;
import com.selrivel.philipswelcomeeye.database.DBService;
import com.selrivel.philipswelcomeeye.protocol.ResponseBean;
import com.selrivel.philipswelcomeeye.transchannelprotocol.TCRequestBean;
import com.selrivel.philipswelcomeeye.utils.DensityUtil;
import com.selrivel.philipswelcomeeye.utils.ScreenUtils;
import com.selrivel.philipswelcomeeye.utils.Utils;
import com.selrivel.philipswelcomeeye.widget.CustomLayout;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.command.ByteResponseListener;
import com.taltalia.bell.command.CommandManager;
import com.taltalia.bell.command.CommandResultListener;
import com.taltalia.bell.command.CommandSession;
import com.taltalia.bell.command.ResponseParser;
import com.taltalia.bell.command.QueryRequests.AbilityRequest;
import com.taltalia.bell.command.QueryRequests.OnlineStatusRequest;
import com.taltalia.bell.command.QueryRequests.QueryChannelCommand;
import com.taltalia.bell.common.AppConfig;
import com.taltalia.bell.common.DeviceConstants;
import com.taltalia.bell.db.DeviceDbHelper;
import com.taltalia.bell.device.DeviceManager;
import com.taltalia.bell.device.SdkManager;
import com.taltalia.bell.entity.AlarmMessageInfo;
import com.taltalia.bell.entity.DeviceBean;
import com.taltalia.bell.entity.LocalSettings;
import com.taltalia.bell.sharing.JsonMessageParser;
import com.taltalia.bell.presenter.impl.LoadingDialogPresenter;
import com.taltalia.bell.utils.AccountUtils;
import com.taltalia.bell.utils.MessageUtil;
import com.taltalia.bell.utils.StatusHelper;
import com.taltalia.bell.view.ConfirmDialog;
import com.taltalia.bell.view.DeviceDialogManager;
import com.taltalia.bell.widget.IconPopupMenu;
import com.taltalia.lib.util.BusyDialog;
import com.taltalia.lib.util.ClickThrottle;
import com.taltalia.core.util.DirUtil;
import com.taltalia.core.util.FileNameUtil;
import com.taltalia.core.util.HashUtils;
import com.taltalia.core.util.Logger;
import com.taltalia.core.util.PermissionBits;
import com.taltalia.core.util.PermissionHelper;
import com.taltalia.core.util.ToastUtil;

import glnk.media.AView;

import thread.CountThread;
import glnk.media.AViewRenderer;
import glnk.media.GlnkDataSource;
import glnk.media.GlnkDataSourceListener;
import glnk.media.GlnkPlayer;
import glnk.media.VideoRenderer;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class PreviewActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
        IconPopupMenu.OnItemSelectedListener, GlnkDataSourceListener, VideoRenderer.OnVideoSizeChangedListener {
    /**
     * Static monitor shared by every instance of the activity. playPreview, playPreviewDelayed,
     * stopPreview, takeScreenshot, muteAudio and unmuteAudio all synchronize on it, so their
     * guarded bodies never run at the same time. The zero-length array is used only for its
     * monitor.
     */
    public static final byte[] PLAY_LOCK = new byte[0];
    private VideoRenderer videoRenderer;
    private ImageView playButton;
    private ImageView stopButton;
    private ImageView fullscreenButton;
    private ImageView unlockButton;
    private ImageView backButton;
    private ImageView settingButton;

    private LinearLayout keyboardPreviewLayout;
    private RelativeLayout realPlayLayout;
    private RelativeLayout contentLayout;
    private RelativeLayout horizontalLayout;

    private LinearLayout horizontalToolbar;

    private ImageView soundButton;
    private ImageView muteButton;
    private ImageView channel1Button;
    private ImageView channel2Button;
    private ImageView previewModeButton;
    private ImageView screenshotButton;
    ImageView recordButton;
    ImageView realplayTalkButton;

    private LinearLayout playLayout;
    private LinearLayout muteLayout;
    private LinearLayout channelLayout;
    private LinearLayout previewModeLayout;
    private LinearLayout screenshotLayout;
    LinearLayout recordLayout;
    private LinearLayout fullscreenLayout;
    LinearLayout recordingTimeLayout;

    Chronometer recordChronometer;

    private ImageView go3Button;
    private ImageView go1Button;

    private ImageView go2Button;
    private EditText unlockEdit1;
    private EditText unlockEdit2;
    private EditText unlockEdit3;

    private ImageView key1Image;

    private ImageView key2Image;

    private ImageView key3Image;

    private ImageView key4Image;

    private ImageView key5Image;

    private ImageView key6Image;

    private ImageView key7Image;

    private ImageView key8Image;

    private ImageView key9Image;

    private ImageView key0Image;

    private ImageView clearPwdButton;

    private TextView passwordText;

    private TextView speedText;

    private TextView statusTextView;

    private ImageView showPwdButton;

    /**
     * Gid of the previewed device, taken either from the "gid" extra or from an alarm message in
     * handleIntent. It is the key for every device lookup here, for the AppConfig previewing marks
     * and for the channel rows written to the database.
     */
    private String deviceGid;

    /**
     * Build and newest version from the reply to command 469. The device stores them as one
     * string, "build,version".
     */
    private String firmwareBuild;

    private String firmwareVersion;

    /**
     * Last permit word received by onPermision. onDisconnected compares it with 4096 to decide
     * whether a rejected login should be shown as a locked device.
     */
    private int permission;

    /**
     * Passed to setSysnEnable on each new data source that startPlayer creates.
     */
    private boolean syncEnabled = true;

    /**
     * Target area for the video. left and top stay 0, and layoutVideoWindow reads right and bottom
     * as width and height. measureScreen rebuilds it, and applyVideoMatrix overwrites bottom with
     * the height it computes.
     */
    private Rect videoRect = new Rect();

    /**
     * Source video size from the last onVideoSizeChanged. Both values stay 0 until a renderer has
     * reported, and updateVideoMatrix uses them only after videoRenderer is set.
     */
    private int videoWidth = 0;

    private int videoHeight = 0;

    private int screenWidth;

    private int screenHeight;

    private int reservedInt = 0;

    private RelativeLayout videoWindow0 = null;

    /**
     * Current player. It is null between stopPlayer and the next startPlayer. Most actions also
     * check getFrame, because a player with no frame has not shown any video yet.
     */
    GlnkPlayer player = null;

    private AView aView = null;

    private boolean pwdVisible = false;

    /**
     * Digits typed on the portrait keypad. unlockDevice clears it as soon as a request is sent,
     * and iv_scroll_to_right clears it when the panel slides away.
     */
    private StringBuilder passwordBuilder = new StringBuilder();

    /**
     * Digits typed on the fullscreen keypad. They are kept apart from the portrait ones, so each
     * view shows only its own entry.
     */
    private StringBuilder fullPasswordBuilder = new StringBuilder();

    private TextView titleText;

    private int unusedMode = 1;

    /**
     * Set when onAuthorized reports 2. The next onDisconnected with -20, -9 or 2 consumes it to
     * retry once with the other password form.
     */
    private boolean retried;

    /**
     * Whether the fullscreen keypad should be visible. A video tap restores the keypad after the
     * controls were hidden, and startPlayback resets this flag.
     */
    private boolean unlockPanelShown;

    /**
     * Channel being previewed: 1 or 2, or 3, which message 13 draws with the camera icon.
     * startPlayer passes channel + 15 to the data source and saves the value as the device's
     * current channel.
     */
    private int channel = 1;

    /**
     * Whether listening was on before talk began. stopTalk restarts tracking only when it is set.
     * muteAudio and stopPreview clear it.
     */
    private boolean audioTracking = false;
    private boolean controlsHidden = false;
    private boolean fullPwdVisible;
    /**
     * Set together with unlockPanelShown by the fullscreen unlock button. While it is true,
     * message 8 does not auto-hide the controls. Unlike unlockPanelShown, startPlayback leaves it
     * unchanged.
     */
    private boolean unlockPanelOpen;
    /**
     * Marks that the one extra replay after a -10, or after a type-1 credential failure, has been
     * used. The next such failure shows an error text instead of replaying.
     */
    private boolean passwordRequired = false;

    CustomLayout customLayout;

    private ImageView clearFullButton;

    private TextView fullPasswordText;

    private ImageView fullShowPwdButton;

    private ImageView fullKey1Image;

    private ImageView fullKey2Image;

    private ImageView fullKey3Image;

    private ImageView fullKey4Image;

    private ImageView fullKey5Image;

    private ImageView fullKey6Image;

    private ImageView fullKey7Image;

    private ImageView fullKey8Image;

    private ImageView fullKey9Image;

    private ImageView fullKey0Image;

    private ImageView fullGo1Button;

    private ImageView fullGo2Button;

    private LinearLayout fullscreenKeypad;

    private ImageView scrollRightButton;

    /**
     * True from a successful startTalking until stopTalk. Message 8 does not hide the controls
     * while it is set.
     */
    private boolean talkRequested;

    /**
     * True from the start of startTalk until stopTalk. It blocks a second startTalk and makes
     * onTalkingResp ignore replies that arrive after talk was closed.
     */
    private boolean talkOpened;

    /**
     * Stream mode highlighted in the mode popup: 0 normal, 1 low, 2 picture, going by the icons
     * that message 16 sets. onResume sets it to -1 until message 18 or 15 sets the device's mode.
     */
    private int previewMode;

    private View channelDivider;

    private LinearLayout keyboardLayout;

    private LinearLayout noKeyboardLayout;

    private LinearLayout fullKeyboardLayout;

    private LinearLayout fullNoKeyboardLayout;

    private ImageView lockButton1;

    private ImageView lockButton2;

    private ImageView fullNoPwdLock1;

    private ImageView fullNoPwdLock2;

    private TextView inputPwdText;

    private BusyDialog busyDialog;

    private Button horizontalSoundButton;
    private Button horizontalMuteButton;
    private Button horizontalScreenshotButton;
    private Button horizontalChannel1Button;
    private Button horizontalChannel2Button;
    private Button horizontalPreviewModeButton;
    ImageView horizontalTalkButton;
    Button horizontalRecordButton;
    private Button horizontalUnlockButton;
    private Button horizontalStopButton;
    private Button horizontalPlayButton;
    private ImageButton horizontalBackButton;
    private LinearLayout talkingTimeLayout;
    private TextView pressTalkText;
    private Chronometer talkChronometer;
    private ImageView stoppedBackground;
    /**
     * Set from key 3 of a JSON reply, where value 1 means true. It is passed to the unlock
     * request, and onDisconnected uses it to pick which password type to retry with.
     */
    private boolean secureMode;
    private StatusHelper statusHelper;

    /**
     * Session for the device-info queries. queryDeviceInfo stops and replaces it on each call, and
     * onPause stops it.
     */
    CommandSession queryCommander;
    /**
     * Session that fetches the device's config code when the device has none. startPlayback
     * replaces it, and stopPreview and onPause stop it.
     */
    CommandSession loginCommander;

    /**
     * Data source of the current player. startPlayer creates it, and muteAudio and unmuteAudio
     * refresh it from the player. startTalk, stopTalk and unlockDevice use the field directly.
     */
    GlnkDataSource dataSource;

    private DeviceBean device;

    ConfirmDialog warningDialog;

    private LocalSettings localSettings;

    /**
     * Channel layout code, read from the device's channel index. queryDeviceInfo stores the cam
     * count plus ten times the CCTV count, so 2 cams and 1 CCTV give 12. A value of 1 hides the
     * channel controls, and 2, 11 and 12 choose the channel popup's items.
     */
    private int deviceChannelMode;

    long lastTalkStopTime;

    private IconPopupMenu modePopup;
    private IconPopupMenu channelPopup;

    /**
     * Timer restarted on each onConnected. When it runs out, it stops the preview and shows the
     * timeout text.
     */
    private CountThread connectTimer;

    /**
     * Set by onAuthorized result 5. The next credential-type disconnect that is not a retry shows
     * the limit text and clears it.
     */
    private boolean playbackLimitReached;
    /**
     * True while the permission prompt opened in onResume is pending. While it is set, onPause
     * returns early so the prompt's own pause does not stop the preview, and talk touches are
     * ignored.
     */
    private boolean permissionPending = false;
    /**
     * Both throttles use 500 ms. onResume and onPause each return at once when their throttle
     * reports blocked.
     */
    private ClickThrottle resumeThrottle = new ClickThrottle(500L);
    private ClickThrottle pauseThrottle = new ClickThrottle(500L);

    /**
     * Holds the once-a-second first-frame poll that onAuthorized starts. cancelPreviewWait clears
     * it.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * The password views accept at most 32 characters while digits are typed. Before a status text
     * such as the unlocking text is shown, the limit is raised to 100. A TextView applies its
     * length filter to setText as well, so a longer message would otherwise be cut.
     */
    private InputFilter[] filters32 = {new InputFilter.LengthFilter(32)};
    private InputFilter[] filters100 = {new InputFilter.LengthFilter(100)};

    // 1 = landscape, 2 = portrait
    private int orientationMode = 1;

    /**
     * Main-thread handler through which SDK callbacks, command replies and timers change the UI.
     * Each message code is one action. removeMessages on a code cancels a pending delayed action,
     * as with 2 (start player), 8 (auto-hide), 14 (talk timeout) and 19 (start talk).
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent on connecting, on reconnecting and on network errors, so any recording is
                // closed when the stream breaks.
                case 0:
                    stopRecordingIfNeeded();
                    break;
                // Sent from onCreate and on every orientation change, and handled after the views
                // exist.
                case 1:
                    measureScreen();
                    break;
                // Posted by startPlayback with a delay. removeMessages(2) in startPlayback and
                // stopPreview cancels a start that is still pending.
                case 2:
                    Logger.info("send play command ");
                    startPlayer();
                    speedText.setVisibility(View.VISIBLE);
                    break;
                // Logs the playback position once a second while a player exists. onRemoteFileResp
                // starts the loop, and it ends once the player is null.
                case 4:
                    if (player != null) {
                        System.out.println("VOD_GETPOSITIONG: " + player.getCurrentPosition());
                        sendEmptyMessageDelayed(4, 1000L);
                    }
                    break;
                // arg1 is 1 only when the connect timer posts this message. In that case
                // showStatusText calls stopPreview, which posts a plain 5. When that second
                // message runs, stopPlayer finds player already null and only cancels the timer.
                case 5:
                    resetAudioButtons();
                    if (msg.arg1 == 1) {
                        Logger.info("current preview over msg arg1 == " + msg.arg1);
                        showStatusText(getString(R.string.DM_Preview_Timeout));
                    }

                    stopPlayer();
                    speedText.setVisibility(View.GONE);
                    break;
                // Auto-hide of the fullscreen controls, posted 5 s after each interaction. It does
                // nothing while the unlock panel is open or talk is active.
                case 8:
                    if (!unlockPanelOpen && !talkRequested) {
                        hideControls();
                        hideUnlockPanel();
                        dismissPopups();
                    }
                    break;
                // Disables every unlock button, portrait and fullscreen. It is sent from onCreate,
                // onConnecting and stopPreview, so unlocking stays off until message 11.
                case 9:
                    go1Button.setClickable(false);
                    go2Button.setClickable(false);
                    go3Button.setClickable(false);
                    fullGo1Button.setClickable(false);
                    fullGo2Button.setClickable(false);
                    lockButton1.setClickable(false);
                    lockButton2.setClickable(false);
                    fullNoPwdLock1.setClickable(false);
                    fullNoPwdLock2.setClickable(false);
                    break;
                // Sent when onAuthorized reports 1, re-enabling the unlock buttons once the stream
                // is authorized.
                case 11:
                    go1Button.setClickable(true);
                    go2Button.setClickable(true);
                    go3Button.setClickable(true);
                    fullGo1Button.setClickable(true);
                    fullGo2Button.setClickable(true);
                    lockButton1.setClickable(true);
                    lockButton2.setClickable(true);
                    fullNoPwdLock1.setClickable(true);
                    fullNoPwdLock2.setClickable(true);
                    break;
                case 12:
                    refreshDeviceInfo();
                    break;
                // Redraws the channel button for the current channel. Any value other than 1, 2 or
                // 3 falls back to the channel-1 icon.
                case 13:
                    Logger.info("current channel : " + channel);
                    switch (channel) {
                        case 1:
                            channel1Button.setImageDrawable(getResources().getDrawable(R.drawable.btn_channel1));
                            horizontalChannel1Button.setBackgroundResource(R.drawable.play_full_change_channel1_selector);
                            break;
                        case 2:
                            channel1Button.setImageDrawable(getResources().getDrawable(R.drawable.btn_channel2));
                            horizontalChannel1Button.setBackgroundResource(R.drawable.play_full_change_channel2_selector);
                            break;
                        case 3:
                            channel1Button.setImageDrawable(getResources().getDrawable(R.drawable.btn_cam));
                            horizontalChannel1Button.setBackgroundResource(R.drawable.play_full_change_channel_cctv_selector);
                            break;
                        default:
                            channel1Button.setImageDrawable(getResources().getDrawable(R.drawable.btn_channel1));
                            horizontalChannel1Button.setBackgroundResource(R.drawable.play_full_change_channel1_selector);
                            break;
                    }
                    break;
                case 14:
                    dismissProgressDialog();
                    // stopTalk and onTalkingResp both remove message 14. So this runs only if no
                    // talk response arrived within 8 s of startTalk.
                    stopTalk();
                    showToast(R.string.DM_Open_the_intercom_failure);
                    break;
                // Posted when the device's current stream mode could not be read, so the mode
                // falls back to 0.
                case 15:
                    previewMode = 0;
                    Toast.makeText(PreviewActivity.this,
                            getResources().getString(R.string.DM_Preview_Get_Failed), Toast.LENGTH_SHORT)
                            .show();
                    break;
                // obj is the popup position and is used directly as previewMode, so position 1
                // shows the low-mode icons.
                case 16:
                    previewMode = (Integer) msg.obj;
                    if ((Integer) msg.obj == 0) {
                        previewModeButton.setImageResource(R.drawable.btn_preview_mode_normal_selecter);
                        horizontalPreviewModeButton.setBackgroundDrawable(
                                getResources().getDrawable(R.drawable.btn_preview_mode_normal_big_selecter));
                    } else if ((Integer) msg.obj == 1) {
                        previewModeButton.setImageResource(R.drawable.btn_preview_mode_low_selecter);
                        horizontalPreviewModeButton.setBackgroundDrawable(
                                getResources().getDrawable(R.drawable.btn_preview_mode_lowl_big_selecter));
                    } else if ((Integer) msg.obj == 2) {
                        previewModeButton.setImageResource(R.drawable.btn_preview_mode_pic_selecter);
                        horizontalPreviewModeButton.setBackgroundDrawable(
                                getResources().getDrawable(R.drawable.btn_preview_mode_pic_big_selecter));
                    }
                    break;
                case 17:
                    Toast.makeText(PreviewActivity.this,
                            getResources().getString(R.string.DM_EditPwd_Fail), Toast.LENGTH_SHORT)
                            .show();
                    break;
                // obj is byte 3 of the stream-mode reply. Any non-zero value asks the device for
                // mode 0. On success, message 16 with 0 resets the icons, and toggleRecording
                // stops a recording in progress. Example: the device reports 2, so the icons first
                // show low mode (previewMode 1), then change to normal once the switch succeeds.
                case 18:
                    if ((Integer) msg.obj != 0) {
                        Logger.info("switch fps to normal");

                        CommandManager.getInstance(PreviewActivity.this).switchStream(0, device.toPushDevice(),
                                new ByteResponseListener() {
                                    @Override
                                    public void onSuccess(Object result) {
                                        Logger.info("切换成功");
                                        handler.sendMessage(
                                                handler.obtainMessage(16, Integer.valueOf(0)));
                                        if (player != null && player.getDataSource().isRecordingVideo()) {
                                            toggleRecording();
                                        }
                                    }

                                    @Override
                                    public void onFailure(int code) {
                                        Logger.info("切换失败: " + code);
                                    }
                                });
                    }
                    // the device reports 1 for picture mode and 2 for low mode
                    if ((Integer) msg.obj == 0) {
                        previewModeButton.setImageResource(R.drawable.btn_preview_mode_normal_selecter);
                        horizontalPreviewModeButton.setBackgroundDrawable(
                                getResources().getDrawable(R.drawable.btn_preview_mode_normal_big_selecter));
                        previewMode = 0;
                    } else if ((Integer) msg.obj == 2) {
                        previewModeButton.setImageResource(R.drawable.btn_preview_mode_low_selecter);
                        horizontalPreviewModeButton.setBackgroundDrawable(
                                getResources().getDrawable(R.drawable.btn_preview_mode_lowl_big_selecter));
                        previewMode = 1;
                    } else if ((Integer) msg.obj == 1) {
                        previewModeButton.setImageResource(R.drawable.btn_preview_mode_pic_selecter);
                        horizontalPreviewModeButton.setBackgroundDrawable(
                                getResources().getDrawable(R.drawable.btn_preview_mode_pic_big_selecter));
                        previewMode = 2;
                    }
                    break;
                case 19:
                    startTalk();
                    break;
                // Bytes from onJsonDataRsp. Key 3 sets secureMode. Key 4 marks the unlock as
                // answered in CommandManager and shows its outcome through checkUnlockState.
                case 30:
                    JsonMessageParser.parseJsonData(msg.getData().getByteArray("data"), new JsonMessageParser.ParseCallback() {
                        @Override
                        public void onParsed(int key, int value) {
                            switch (key) {
                                case 3:
                                    secureMode = (value == 1);
                                    break;
                                case 4:
                                    CommandManager.getInstance(PreviewActivity.this).setUnlockResponse(true);
                                    checkUnlockState(value);
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                    break;
                // Posted by onIOCtrl for type 426, with arg1 set to 426 and the raw reply as obj.
                case 100:
                    handleUnlockResult(msg.arg1, msg.obj);
                    break;
                default:
                    break;
            }
        }
    };
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.CHINESE);

    /**
     * Window features are set before setContentView, as requestWindowFeature requires. initView
     * runs before initData, which attaches listeners to the views it found. The video view is
     * added before handleIntent, which finishes the activity when no gid is given. Message 9 keeps
     * unlocking off until authorization.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setImmersionEnabled(true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        keepScreenOn();

        setContentView(R.layout.activity_preview);

        initView();
        initData();

        statusHelper = new StatusHelper(this);
        localSettings = new LocalSettings();
        localSettings.setEnabled(false);

        Display display = this.getWindowManager().getDefaultDisplay();
        int displayHeight = display.getHeight();
        display.getWidth();

        // The fullscreen keypad is a third of the display height at creation wide, and the
        // password text 22% of it. With a height of 1080 px that gives 360 px and 237 px.
        ViewGroup.LayoutParams keypadParams = fullscreenKeypad.getLayoutParams();
        keypadParams.width = displayHeight / 3;
        fullscreenKeypad.setLayoutParams(keypadParams);

        ViewGroup.LayoutParams passwordParams = fullPasswordText.getLayoutParams();
        passwordParams.width = displayHeight * 22 / 100;
        fullPasswordText.setLayoutParams(passwordParams);

        // applyOrientation posts message 1. The measurement therefore runs after onCreate returns,
        // when the AView added below is attached and measureScreen can size it.
        applyOrientation(getResources().getConfiguration());

        aView = new AView(this);
        aView.setBackgroundColor(Color.BLACK);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        params.leftMargin = 0;
        params.topMargin = 0;
        videoWindow0.addView(aView, params);
        // The progress indicator stays until onVideoSizeChanged or stopPreview removes it.
        Utils.showProgressBar(videoWindow0, this.getApplicationContext());

        handleIntent(getIntent());

        handler.sendEmptyMessage(1);
        handler.sendEmptyMessage(9);

    }

    @Override
    protected void initView() {
        recordingTimeLayout = (LinearLayout) findViewById(R.id.recording_time_show);
        talkingTimeLayout = (LinearLayout) findViewById(R.id.talking_time_show);
        pressTalkText = (TextView) findViewById(R.id.tv_press_talk);
        talkChronometer = (Chronometer) findViewById(R.id.talk_chronometer);
        recordChronometer = (Chronometer) findViewById(R.id.record_chronometer);

        playLayout = (LinearLayout) findViewById(R.id.ll_imagebtn_Play);
        muteLayout = (LinearLayout) findViewById(R.id.ll_imagebtn_mute);
        recordLayout = (LinearLayout) findViewById(R.id.ll_imagebtn_video_recording);
        screenshotLayout = (LinearLayout) findViewById(R.id.ll_imagebtn_screenshot);
        channelLayout = (LinearLayout) findViewById(R.id.ll_imagebtn_channel);
        previewModeLayout = (LinearLayout) findViewById(R.id.ll_ibt_switch_preview_mode);
        fullscreenLayout = (LinearLayout) findViewById(R.id.ll_fullscreen_btn);

        fullscreenKeypad = (LinearLayout) findViewById(R.id.keyboard_preview_full_screen);

        fullKey1Image = (ImageView) findViewById(R.id.key1_full);
        fullKey2Image = (ImageView) findViewById(R.id.key2_full);
        fullKey3Image = (ImageView) findViewById(R.id.key3_full);
        fullKey4Image = (ImageView) findViewById(R.id.key4_full);
        fullKey5Image = (ImageView) findViewById(R.id.key5_full);
        fullKey6Image = (ImageView) findViewById(R.id.key6_full);
        fullKey7Image = (ImageView) findViewById(R.id.key7_full);
        fullKey8Image = (ImageView) findViewById(R.id.key8_full);
        fullKey9Image = (ImageView) findViewById(R.id.key9_full);
        fullKey0Image = (ImageView) findViewById(R.id.key0_full);

        fullGo1Button = (ImageView) findViewById(R.id.bt_go_1_full);
        fullGo2Button = (ImageView) findViewById(R.id.bt_go_2_full);

        clearFullButton = (ImageView) findViewById(R.id.iv_clear_full);
        fullPasswordText = (TextView) findViewById(R.id.tv_show_pwd_full);

        horizontalLayout = (RelativeLayout) findViewById(R.id.horizontal_operate_layout);

        horizontalBackButton = (ImageButton) findViewById(R.id.btn_horizontal_back);
        horizontalToolbar = (LinearLayout) findViewById(R.id.horizontal_toolbar);
        horizontalStopButton = (Button) findViewById(R.id.horizontal_stop_btn);
        horizontalPlayButton = (Button) findViewById(R.id.horizontal_play_btn);
        horizontalSoundButton = (Button) findViewById(R.id.horizontal_sound_btn);
        horizontalMuteButton = (Button) findViewById(R.id.horizontal_mute_btn);
        horizontalScreenshotButton = (Button) findViewById(R.id.horizontal_screenshot_btn);
        horizontalChannel1Button = (Button) findViewById(R.id.horizontal_channel1_btn);
        horizontalChannel2Button = (Button) findViewById(R.id.horizontal_channel2_btn);
        horizontalPreviewModeButton = (Button) findViewById(R.id.horizontal_btn_switch_preview_mode);
        horizontalTalkButton = (ImageView) findViewById(R.id.horizontal_talk_btn);
        horizontalRecordButton = (Button) findViewById(R.id.horizontal_record_btn);

        horizontalUnlockButton = (Button) findViewById(R.id.horizontal_unlock_btn);

        stoppedBackground = (ImageView) findViewById(R.id.horizontal_iv_video_bg_when_stop);
        customLayout = (CustomLayout) findViewById(R.id.custom_layout);
        contentLayout = (RelativeLayout) findViewById(R.id.rl_layout);
        titleText = (TextView) findViewById(R.id.tv_app_title_text);
        backButton = (ImageView) findViewById(R.id.iv_back);
        settingButton = (ImageView) findViewById(R.id.iv_device_setting);

        playButton = (ImageView) findViewById(R.id.imagebtn_Play);
        playButton.setVisibility(View.GONE);
        stopButton = (ImageView) findViewById(R.id.imagebtn_Stop);
        soundButton = (ImageView) findViewById(R.id.imagebtn_sound);
        muteButton = (ImageView) findViewById(R.id.imagebtn_mute);
        channel1Button = (ImageView) findViewById(R.id.imagebtn_channel1);
        channel2Button = (ImageView) findViewById(R.id.imagebtn_channel2);
        previewModeButton = (ImageView) findViewById(R.id.ibt_switch_preview_mode);
        channelDivider = findViewById(R.id.line_between_channel_and_fullscreen);
        screenshotButton = (ImageView) findViewById(R.id.imagebtn_screenshot);
        recordButton = (ImageView) findViewById(R.id.imagebtn_video_recording);

        realplayTalkButton = (ImageView) findViewById(R.id.realplay_talk_btn);

        fullscreenButton = (ImageView) findViewById(R.id.fullscreen_btn);
        unlockButton = (ImageView) findViewById(R.id.iv_unlock);

        keyboardPreviewLayout = (LinearLayout) findViewById(R.id.keyboard_preview);
        realPlayLayout = (RelativeLayout) findViewById(R.id.realPlay_layout);

        clearPwdButton = (ImageView) findViewById(R.id.iv_clear_pwd);

        unlockEdit1 = (EditText) findViewById(R.id.et_unlock1);
        unlockEdit2 = (EditText) findViewById(R.id.et_unlock2);
        unlockEdit3 = (EditText) findViewById(R.id.et_unlock3);
        showPwdButton = (ImageView) findViewById(R.id.iv_show_pwd);

        fullShowPwdButton = (ImageView) findViewById(R.id.iv_show_pwd_full);
        passwordText = (TextView) findViewById(R.id.tv_show_pwd);

        key1Image = (ImageView) findViewById(R.id.iv_key1);
        key2Image = (ImageView) findViewById(R.id.iv_key2);
        key3Image = (ImageView) findViewById(R.id.iv_key3);
        key4Image = (ImageView) findViewById(R.id.iv_key4);
        key5Image = (ImageView) findViewById(R.id.iv_key5);
        key6Image = (ImageView) findViewById(R.id.iv_key6);
        key7Image = (ImageView) findViewById(R.id.iv_key7);
        key8Image = (ImageView) findViewById(R.id.iv_key8);
        key9Image = (ImageView) findViewById(R.id.iv_key9);
        key0Image = (ImageView) findViewById(R.id.iv_key0);

        scrollRightButton = (ImageView) findViewById(R.id.iv_scroll_to_right);
        scrollRightButton.setOnClickListener(this);

        go3Button = (ImageView) findViewById(R.id.bt_go_3);
        go1Button = (ImageView) findViewById(R.id.bt_go_1);
        go2Button = (ImageView) findViewById(R.id.bt_go_2);
        videoWindow0 = (RelativeLayout) findViewById(R.id.video_window0);
        speedText = (TextView) findViewById(R.id.tvSpeed);
        statusTextView = (TextView) findViewById(R.id.tv_statue);

        keyboardLayout = (LinearLayout) findViewById(R.id.ll_keyboard);

        noKeyboardLayout = (LinearLayout) findViewById(R.id.ll_no_keyboard);

        lockButton1 = (ImageView) findViewById(R.id.iv_lock1);
        lockButton2 = (ImageView) findViewById(R.id.iv_lock2);

        inputPwdText = (TextView) findViewById(R.id.tv_input_pwd);

        fullKeyboardLayout = (LinearLayout) findViewById(R.id.ll_fullscreen_keyboard);
        fullNoKeyboardLayout = (LinearLayout) findViewById(R.id.ll_fullscreen_no_keyboard);
        fullNoPwdLock1 = (ImageView) findViewById(R.id.iv_full_no_pwd_lock1);
        fullNoPwdLock2 = (ImageView) findViewById(R.id.iv_full_no_pwd_lock2);

    }

    @Override
    protected void initData() {
        fullKey1Image.setOnClickListener(this);
        fullKey2Image.setOnClickListener(this);
        fullKey3Image.setOnClickListener(this);
        fullKey4Image.setOnClickListener(this);
        fullKey5Image.setOnClickListener(this);
        fullKey6Image.setOnClickListener(this);
        fullKey7Image.setOnClickListener(this);
        fullKey8Image.setOnClickListener(this);
        fullKey9Image.setOnClickListener(this);
        fullKey0Image.setOnClickListener(this);
        fullGo1Button.setOnClickListener(this);
        fullGo2Button.setOnClickListener(this);
        clearFullButton.setOnClickListener(this);
        stoppedBackground.setOnClickListener(this);

        horizontalBackButton.setOnClickListener(this);
        horizontalStopButton.setOnClickListener(this);
        horizontalPlayButton.setOnClickListener(this);
        horizontalSoundButton.setOnClickListener(this);
        horizontalMuteButton.setOnClickListener(this);
        horizontalScreenshotButton.setOnClickListener(this);
        horizontalChannel1Button.setOnClickListener(this);
        horizontalChannel2Button.setOnClickListener(this);
        horizontalPreviewModeButton.setOnClickListener(this);
        horizontalTalkButton.setOnTouchListener(this);
        horizontalRecordButton.setOnClickListener(this);

        horizontalUnlockButton.setOnClickListener(this);

        clearPwdButton.setOnClickListener(this);

        showPwdButton.setOnClickListener(this);
        fullShowPwdButton.setOnClickListener(this);

        backButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);

        playButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        soundButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        screenshotButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        channel1Button.setOnClickListener(this);
        channel2Button.setOnClickListener(this);
        previewModeButton.setOnClickListener(this);

        fullscreenButton.setOnClickListener(this);
        unlockButton.setOnClickListener(this);
        key1Image.setOnClickListener(this);
        key2Image.setOnClickListener(this);
        key3Image.setOnClickListener(this);
        key4Image.setOnClickListener(this);
        key5Image.setOnClickListener(this);
        key6Image.setOnClickListener(this);
        key7Image.setOnClickListener(this);
        key8Image.setOnClickListener(this);
        key9Image.setOnClickListener(this);
        key0Image.setOnClickListener(this);
        go3Button.setOnClickListener(this);
        go1Button.setOnClickListener(this);
        go2Button.setOnClickListener(this);
        videoWindow0.setOnClickListener(this);

        lockButton1.setOnClickListener(this);
        lockButton2.setOnClickListener(this);
        inputPwdText.setOnClickListener(this);

        fullNoPwdLock1.setOnClickListener(this);
        fullNoPwdLock2.setOnClickListener(this);

        // A long press on the fullscreen clear button wipes the whole entry. A short click in
        // onClick removes only the last digit.
        clearFullButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                fullPasswordBuilder.delete(0, fullPasswordBuilder.length());
                fullPasswordText.setText(fullPasswordBuilder);
                return false;
            }
        });

        // Touching the fullscreen layout hides the keypad but returns false, so the touch still
        // reaches the views underneath.
        horizontalLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                fullscreenKeypad.setVisibility(View.INVISIBLE);
                return false;
            }
        });
        // The keypad consumes every touch, so taps between its keys do not fall through to the
        // layout listener above, which would hide it.
        fullscreenKeypad.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        channel1Button.setOnTouchListener(this);
        channel2Button.setOnTouchListener(this);
        muteButton.setOnTouchListener(this);
        soundButton.setOnTouchListener(this);
        playButton.setOnTouchListener(this);
        stopButton.setOnTouchListener(this);
        screenshotButton.setOnTouchListener(this);
        fullscreenButton.setOnTouchListener(this);
        previewModeButton.setOnTouchListener(this);

        // Consumes touches on the portrait keypad area in the same way.
        keyboardPreviewLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        // A long press clears the whole portrait entry; a short click removes one digit.
        clearPwdButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                passwordBuilder.delete(0, passwordBuilder.length());
                passwordText.setText(passwordBuilder);
                return false;
            }
        });

        // The unlock edit fields become focusable in touch mode only after a long press. onPause
        // makes all three unfocusable again.
        unlockEdit1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                unlockEdit1.setFocusableInTouchMode(true);
                return false;
            }
        });
        unlockEdit2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                unlockEdit2.setFocusableInTouchMode(true);
                return false;
            }
        });
        unlockEdit3.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                unlockEdit3.setFocusableInTouchMode(true);
                return false;
            }
        });

        realplayTalkButton.setOnTouchListener(this);
    }

    @Override
    protected void initListener() {

    }

    /**
     * With no "gid" extra, the gid and channel come from an AlarmMessageInfo extra; with neither,
     * the activity finishes. An alarm channel that differs from the stored one becomes the
     * device's current channel in memory and in the database. The channel field was read before
     * that update, so the alarm channel is used once the device's current channel is read again,
     * as onResume does.
     */
    private void handleIntent(Intent intent) {
        deviceGid = intent.getStringExtra("gid");
        // -1 means there is no alarm channel. Only values of 0 or more override the stored
        // channel.
        int alarmChannel = -1;
        if (TextUtils.isEmpty(deviceGid)) {
            AlarmMessageInfo info = intent.getParcelableExtra("intent_alarm_message_info");
            if (info != null) {
                deviceGid = info.getGid();
                alarmChannel = info.getChannel();
            }
        }

        if (TextUtils.isEmpty(deviceGid)) {
            finish();
            return;
        }

        device = DeviceManager.getInstance().findDevice(this, deviceGid, DeviceDbHelper.BY_GID);
        titleText.setText(device.getName());

        channel = device.getCurrentChannel();

        try {
            if (alarmChannel >= 0 && channel != alarmChannel) {
                device.setCurrentChannel(alarmChannel);

                DeviceDbHelper dbHelper = new DeviceDbHelper(this);
                dbHelper.updateChannel(deviceGid, alarmChannel);
                dbHelper.close();
            }
        } catch (Exception e) {
            Logger.log(e);
        }

        Logger.info("change to channel " + device.getCurrentChannel());

        // The keypad is shown only when flag0 is clear and flag1 is set. unlockDevice and
        // checkUnlockState use the same test to write results into the password text instead of a
        // toast.
        setKeyboardVisible(!device.isSwitchFlag0() && device.isSwitchFlag1());
    }

    /**
     * The keyboard and no-keyboard layouts are always opposite, in portrait and fullscreen alike.
     * inputPwdText shows only when both flags are set, and clicking it calls this method with true
     * to reveal the keypad.
     */
    private void setKeyboardVisible(boolean keyboardVisible) {
        customLayout.requestLayout();
        noKeyboardLayout.setVisibility(keyboardVisible ? View.GONE : View.VISIBLE);
        inputPwdText.setVisibility(device.isSwitchFlag1() && device.isSwitchFlag0() ? View.VISIBLE : View.GONE);
        keyboardLayout.setVisibility(keyboardVisible ? View.VISIBLE : View.GONE);
        fullKeyboardLayout.setVisibility(keyboardVisible ? View.VISIBLE : View.GONE);
        fullNoKeyboardLayout.setVisibility(keyboardVisible ? View.GONE : View.VISIBLE);
    }

    /**
     * For toolbar buttons, the touch darkens the button's container while pressed and restores it
     * on up or cancel. It then returns false so the click still reaches onClick. Talk buttons are
     * handled here entirely and consume the event, as does any other view given this listener.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        if (id == R.id.fullscreen_btn) {
            if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                fullscreenLayout.setBackgroundColor(getResources().getColor(R.color.app_title_bg));
            } else {
                fullscreenLayout.setBackgroundColor(getResources().getColor(R.color.app_title_bg_pre));
            }
        } else if (id == R.id.realplay_talk_btn || id == R.id.horizontal_talk_btn) {
            handleTalkTouch(event);
            return true;
        } else if (id == R.id.ibt_switch_preview_mode) {
            if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                previewModeLayout.setBackgroundColor(getResources().getColor(R.color.app_title_bg));
            } else {
                previewModeLayout.setBackgroundColor(getResources().getColor(R.color.app_title_bg_pre));
            }
        } else if (id == R.id.imagebtn_Play || id == R.id.imagebtn_Stop) {
            if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                playLayout.setBackgroundColor(getResources().getColor(R.color.app_title_bg));
            } else {
                playLayout.setBackgroundColor(getResources().getColor(R.color.app_title_bg_pre));
            }
        } else if (id == R.id.imagebtn_channel1 || id == R.id.imagebtn_channel2) {
            if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                channelLayout.setBackgroundColor(getResources().getColor(R.color.app_title_bg));
            } else {
                channelLayout.setBackgroundColor(getResources().getColor(R.color.app_title_bg_pre));
            }
        } else if (id == R.id.imagebtn_mute || id == R.id.imagebtn_sound) {
            if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                muteLayout.setBackgroundColor(getResources().getColor(R.color.app_title_bg));
            } else {
                muteLayout.setBackgroundColor(getResources().getColor(R.color.app_title_bg_pre));
            }
        } else if (id == R.id.imagebtn_screenshot) {
            if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                screenshotLayout.setBackgroundColor(getResources().getColor(R.color.app_title_bg));
            } else {
                screenshotLayout.setBackgroundColor(getResources().getColor(R.color.app_title_bg_pre));
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * Requires a player with a data source and a first frame. A zero return from startTalking
     * stops listening and arms the 8 s timeout (message 14). Any other return shows the code and
     * runs stopTalk, which resets talkOpened. The talk timer and pressed icons appear only when
     * onTalkingResp reports 1.
     */
    private void startTalk() {
        if (player == null || player.getDataSource() == null) {
            Logger.warn("info is null");
            return;
        }
        GlnkDataSource source = player.getDataSource();
        if (!isPlayerReady()) {
            return;
        }

        // talkOpened is set before the SDK call so a second press is ignored; stopTalk clears it.
        if (talkOpened) {
            Logger.info("talking opened");
            return;
        } else {
            talkOpened = true;
        }

        int ret = dataSource.startTalking();
        Logger.info("open ret: " + ret);
        if (ret == 0) {
            // Listening is stopped while talking. stopTalk restarts it when audioTracking is set.
            if (source.isTracking()) {
                source.stopTracking();
            }
            handler.sendEmptyMessageDelayed(14, 8000L);
            talkRequested = true;
        } else {
            showToast(getString(R.string.DM_Open_the_intercom_failure) + " : " + ret);
            stopTalk();
        }
    }

    /**
     * Runs on button release, on failures, from stopPreview, from the fullscreen button and from
     * the horizontal back button. Removing 19 cancels a talk start posted by a short press, and
     * removing 14 cancels the timeout. When talk was never opened it only dismisses the progress
     * dialog, so repeated calls do nothing more. Otherwise it restores the icons, arms auto-hide,
     * resets the talk timer, stops talking, mutes speaker and microphone, and restarts listening
     * if it was on.
     */
    final void stopTalk() {
        Logger.info("stopTalk");
        lastTalkStopTime = System.currentTimeMillis();
        handler.removeMessages(19);
        handler.removeMessages(14);

        dismissProgressDialog();

        if (!talkOpened) {
            Logger.info("talk closed");
            return;
        } else {
            talkOpened = false;
        }

        realplayTalkButton.setImageResource(R.drawable.btn_talk_normal);
        horizontalTalkButton.setImageResource(R.drawable.btn_full_screen_talk);
        talkRequested = false;

        handler.removeMessages(8);
        handler.sendEmptyMessageDelayed(8, 5000L);

        talkingTimeLayout.setVisibility(View.GONE);
        pressTalkText.setVisibility(View.VISIBLE);
        talkChronometer.stop();
        talkChronometer.setBase(SystemClock.elapsedRealtime());

        if (dataSource != null) {
            dataSource.stopTalking();
        }

        if (player != null) {
            player.setSpeakerMute(true);
            player.setMicrophoneMute(true);
        }

        Logger.info("stopTalk() before, isTalking() == "
                + (dataSource == null ? "null" : dataSource.isTalking()));
        if (dataSource != null && audioTracking) {
            dataSource.startTracking();
            audioTracking = true;
        }
        Logger.info("stopTalk() isTalking() == "
                + (dataSource == null ? "null" : dataSource.isTalking()));
    }

    /**
     * Ignored while the permission prompt raised in onResume is pending. ACTION_DOWN posts message
     * 19 instead of calling startTalk, so stopTalk on release can still cancel it.
     */
    private void handleTalkTouch(final MotionEvent event) {
        if (permissionPending) {
            return;
        }
        PermissionHelper.runIfAllowed(this, new PermissionHelper.PermissionResultAdapter(this) {
            @Override
            public void onGranted() {
                switch (event.getAction()) {
                    // The progress dialog shown here is dismissed by stopTalk, by onTalkingResp or
                    // by the 8 s timeout.
                    case MotionEvent.ACTION_DOWN:
                        showProgress();
                        handler.sendEmptyMessage(19);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        stopTalk();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Sets controlsHidden, which the next video tap reads to show the controls again.
     */
    private void hideControls() {
        horizontalBackButton.setVisibility(View.GONE);
        horizontalToolbar.setVisibility(View.GONE);
        controlsHidden = true;
    }

    /**
     * Re-applies the masking choice before setText, because an unlock status text switches the
     * view to plain text.
     */
    private void refreshFullscreenPassword() {
        if (fullPwdVisible) {
            fullPasswordText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            fullPasswordText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        fullPasswordText.setText(fullPasswordBuilder);
    }

    private void refreshPassword() {
        if (pwdVisible) {
            passwordText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            passwordText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        passwordText.setText(passwordBuilder);
    }

    /**
     * Opens only once the player shows a frame. The highlighted item is previewMode. A selection
     * goes to onItemSelected on this activity, which asks the device for that stream mode.
     */
    private void showModePopup(View v, int mode) {
        if (player == null || player.getFrame() == null) {
            return;
        }

        modePopup = new IconPopupMenu(this.getApplicationContext(), "", new int[]{
                R.drawable.btn_preview_mode_normal_selecter, R.drawable.btn_preview_mode_low_selecter,
                R.drawable.btn_preview_mode_pic_selecter
        }, previewMode);

        modePopup.setOnItemSelectedListener(this);
        modePopup.show(v);
    }

    /**
     * Called by auto-hide so popups do not stay over hidden controls.
     */
    private void dismissPopups() {
        if (modePopup != null && modePopup.isShowing()) {
            modePopup.dismiss();
        }
        if (channelPopup != null && channelPopup.isShowing()) {
            channelPopup.dismiss();
        }
    }

    /**
     * Each layout code maps channels to popup positions and back. Code 11 lists CCTV, then channel
     * 1. Channel 1 highlights position 1, channel 3 highlights position 0, and any other channel
     * highlights none (-1). Choosing position 1 selects channel 1; any other position selects
     * channel 3.
     */
    private void showChannelPopup(View v) {

        switch (deviceChannelMode) {
            case 11: {
                int[] res = {
                        R.drawable.vertical_preview_change_channel_cctv_selector,
                        R.drawable.vertical_preview_change_channel1_selector
                };
                int selectIdx = -1;
                switch (channel) {
                    case 1:
                        selectIdx = 1;
                        break;
                    case 3:
                        selectIdx = 0;
                        break;
                }
                channelPopup = new IconPopupMenu(this, "", res, selectIdx);
                channelPopup.setOnItemSelectedListener(new IconPopupMenu.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int position) {
                        switchChannel(position == 1 ? 1 : 3);
                    }
                });
                break;
            }

            case 12: {
                int[] res = {
                        R.drawable.vertical_preview_change_channel_cctv_selector,
                        R.drawable.vertical_preview_change_channel2_selector,
                        R.drawable.vertical_preview_change_channel1_selector
                };

                // For code 12, position = 12 − channel − 9 = 3 − channel. So channel 1 → 2,
                // channel 2 → 1 and channel 3 → 0, matching the item order CCTV, channel 2,
                // channel 1. The listener inverts it as channel = 3 − position.
                int selected = deviceChannelMode - channel - 9;
                channelPopup = new IconPopupMenu(this, "", res, selected);
                channelPopup.setOnItemSelectedListener(new IconPopupMenu.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int position) {
                        switchChannel(deviceChannelMode - position - 9);
                    }
                });
                break;
            }

            case 2: {
                int[] res = {
                        R.drawable.vertical_preview_change_channel2_selector,
                        R.drawable.vertical_preview_change_channel1_selector
                };
                // For code 2, position = 2 − channel, so channel 1 → 1 and channel 2 → 0, matching
                // the order channel 2, channel 1. The listener inverts it the same way.
                int selected = deviceChannelMode - channel;
                channelPopup = new IconPopupMenu(this, "", res, selected);
                channelPopup.setOnItemSelectedListener(new IconPopupMenu.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(int position) {
                        switchChannel(deviceChannelMode - position);
                    }
                });
                break;
            }

            // Any other layout code offers only channel 1.
            default: {
                int[] res = {
                        R.drawable.vertical_preview_change_channel1_selector
                };
                channelPopup = new IconPopupMenu(this, "", res, 0);
                channelPopup.setOnItemSelectedListener(new IconPopupMenu.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(int position) {
                        switchChannel(1);
                    }

                });
                break;
            }

        }

        // Every branch above assigns channelPopup, which show() depends on.
        channelPopup.show(v);
    }

    /**
     * Stops the current stream and listening, records the new channel and redraws its icon. It
     * then restarts with the 2.5 s delay of playPreviewDelayed. startPlayer later saves the
     * channel to the device and the database.
     */
    private void switchChannel(int newChannel) {
        Logger.info("switch channel = " + newChannel);
        stopPreview();
        muteAudio();
        this.channel = newChannel;
        handler.sendEmptyMessage(13);
        playPreviewDelayed();
    }

    /**
     * Single dispatcher for all the click listeners set in initData, keyed on view id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // bt_go_1 and bt_go_3 both unlock lock 0 with the typed digits. The digits are read before
        // the view switches to the unlocking text, and masking is lifted so that text is readable.
        if (id == R.id.bt_go_1 || id == R.id.bt_go_3) {
            passwordText.setFilters(filters100);
            showPwdButton.setClickable(false);
            String password = passwordBuilder.toString();
            passwordText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            passwordText.setText(getString(R.string.DM_Unlocking));
            unlockDevice(false, password, 0);
        } else if (id == R.id.bt_go_1_full) {
            fullShowPwdButton.setClickable(false);
            fullPasswordText.setFilters(filters100);
            fullPasswordText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            // The typed digits, not the view, which may show a status text.
            String password = fullPasswordBuilder.toString();
            fullPasswordText.setText(getString(R.string.DM_Unlocking));
            unlockDevice(true, password, 0);
        } else if (id == R.id.bt_go_2) {
            passwordText.setFilters(filters100);
            showPwdButton.setClickable(false);
            String password = passwordBuilder.toString();
            passwordText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            passwordText.setText(getString(R.string.DM_Unlocking));
            unlockDevice(false, password, 1);
        } else if (id == R.id.bt_go_2_full) {
            fullShowPwdButton.setClickable(false);
            fullPasswordText.setFilters(filters100);
            fullPasswordText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            String password = fullPasswordBuilder.toString();
            fullPasswordText.setText(getString(R.string.DM_Unlocking));
            unlockDevice(true, password, 1);
        } else if (id == R.id.iv_key1) {
            passwordText.setFilters(filters32);
            showPwdButton.setClickable(true);
            passwordBuilder.append(1);
            refreshPassword();
        } else if (id == R.id.iv_key2) {
            passwordText.setFilters(filters32);
            showPwdButton.setClickable(true);
            passwordBuilder.append(2);
            refreshPassword();
        } else if (id == R.id.iv_key3) {
            passwordText.setFilters(filters32);
            showPwdButton.setClickable(true);
            passwordBuilder.append(3);
            refreshPassword();
        } else if (id == R.id.iv_key4) {
            passwordText.setFilters(filters32);
            showPwdButton.setClickable(true);
            passwordBuilder.append(4);
            refreshPassword();
        } else if (id == R.id.iv_key5) {
            passwordText.setFilters(filters32);
            showPwdButton.setClickable(true);
            passwordBuilder.append(5);
            refreshPassword();
        } else if (id == R.id.iv_key6) {
            passwordText.setFilters(filters32);
            showPwdButton.setClickable(true);
            passwordBuilder.append(6);
            refreshPassword();
        } else if (id == R.id.iv_key7) {
            passwordText.setFilters(filters32);
            showPwdButton.setClickable(true);
            passwordBuilder.append(7);
            refreshPassword();
        } else if (id == R.id.iv_key8) {
            passwordText.setFilters(filters32);
            showPwdButton.setClickable(true);
            passwordBuilder.append(8);
            refreshPassword();
        } else if (id == R.id.iv_key9) {
            passwordText.setFilters(filters32);
            showPwdButton.setClickable(true);
            passwordBuilder.append(9);
            refreshPassword();
        } else if (id == R.id.iv_key0) {
            passwordText.setFilters(filters32);
            showPwdButton.setClickable(true);
            passwordBuilder.append(0);
            refreshPassword();
        } else if (id == R.id.key1_full) {
            fullShowPwdButton.setClickable(true);
            fullPasswordText.setFilters(filters32);
            fullPasswordBuilder.append(1);
            refreshFullscreenPassword();
        } else if (id == R.id.key2_full) {
            fullShowPwdButton.setClickable(true);
            fullPasswordText.setFilters(filters32);
            fullPasswordBuilder.append(2);
            refreshFullscreenPassword();
        } else if (id == R.id.key3_full) {
            fullShowPwdButton.setClickable(true);
            fullPasswordText.setFilters(filters32);
            fullPasswordBuilder.append(3);
            refreshFullscreenPassword();
        } else if (id == R.id.key4_full) {
            fullShowPwdButton.setClickable(true);
            fullPasswordText.setFilters(filters32);
            fullPasswordBuilder.append(4);
            refreshFullscreenPassword();
        } else if (id == R.id.key5_full) {
            fullShowPwdButton.setClickable(true);
            fullPasswordText.setFilters(filters32);
            fullPasswordBuilder.append(5);
            refreshFullscreenPassword();
        } else if (id == R.id.key6_full) {
            fullShowPwdButton.setClickable(true);
            fullPasswordText.setFilters(filters32);
            fullPasswordBuilder.append(6);
            refreshFullscreenPassword();
        } else if (id == R.id.key7_full) {
            fullShowPwdButton.setClickable(true);
            fullPasswordText.setFilters(filters32);
            fullPasswordBuilder.append(7);
            refreshFullscreenPassword();
        } else if (id == R.id.key8_full) {
            fullShowPwdButton.setClickable(true);
            fullPasswordText.setFilters(filters32);
            fullPasswordBuilder.append(8);
            refreshFullscreenPassword();
        } else if (id == R.id.key9_full) {
            fullShowPwdButton.setClickable(true);
            fullPasswordText.setFilters(filters32);
            fullPasswordBuilder.append(9);
            refreshFullscreenPassword();
        } else if (id == R.id.key0_full) {
            fullShowPwdButton.setClickable(true);
            fullPasswordText.setFilters(filters32);
            fullPasswordBuilder.append(0);
            refreshFullscreenPassword();
        } else if (id == R.id.iv_clear_pwd) {
            if (passwordBuilder.length() > 0) {
                passwordBuilder.delete(passwordBuilder.length() - 1, passwordBuilder.length());
                passwordText.setText(passwordBuilder);
            }
        } else if (id == R.id.iv_clear_full) {
            if (fullPasswordBuilder.length() > 0) {
                fullPasswordBuilder.delete(fullPasswordBuilder.length() - 1,
                        fullPasswordBuilder.length());
                fullPasswordText.setText(fullPasswordBuilder);
            }
        } else if (id == R.id.btn_horizontal_back) {
            showControls();
            onBackPressed();
            stopTalk();
        } else if (id == R.id.horizontal_unlock_btn) {
            if (!unlockPanelShown) {
                fullscreenKeypad.setVisibility(View.VISIBLE);
                horizontalUnlockButton.setBackgroundResource(R.drawable.btn_full_screen_unlock_select);
                unlockPanelShown = true;
                unlockPanelOpen = true;
            } else {
                hideUnlockPanel();
                unlockPanelShown = false;
                unlockPanelOpen = false;
                handler.removeMessages(8);
                handler.sendEmptyMessageDelayed(8, 5000L);
            }
        } else if (id == R.id.horizontal_stop_btn) {
            stopPreview();
        } else if (id == R.id.horizontal_play_btn) {
            playPreview();
        } else if (id == R.id.horizontal_iv_video_bg_when_stop) {
            playPreview();
        } else if (id == R.id.horizontal_sound_btn) {
            muteAudio();
        } else if (id == R.id.horizontal_mute_btn) {
            unmuteAudio();
        } else if (id == R.id.horizontal_channel1_btn) {
            showChannelPopup(horizontalChannel1Button);
        } else if (id == R.id.horizontal_channel2_btn) {

        } else if (id == R.id.horizontal_screenshot_btn) {
            takeScreenshot();
        } else if (id == R.id.horizontal_record_btn) {
            toggleRecording();
        } else if (id == R.id.horizontal_btn_switch_preview_mode) {
            showModePopup(horizontalPreviewModeButton, 1);
        } else if (id == R.id.ibt_switch_preview_mode) {
            showModePopup(previewModeButton, 1);
        } else if (id == R.id.imagebtn_Play) {
            playPreview();
        } else if (id == R.id.imagebtn_Stop) {
            stopPreview();
        } else if (id == R.id.imagebtn_channel1) {
            showChannelPopup(channel1Button);
        } else if (id == R.id.imagebtn_channel2) {

        } else if (id == R.id.imagebtn_mute) {
            unmuteAudio();
        } else if (id == R.id.imagebtn_screenshot) {
            takeScreenshot();
        } else if (id == R.id.imagebtn_sound) {
            muteAudio();
        } else if (id == R.id.imagebtn_video_recording) {
            toggleRecording();
        } else if (id == R.id.iv_back) {
            if (isTaskRoot()) {
                Intent intent = new Intent(this, MainTabActivity.class);
                startActivity(intent);
            }
            finish();
        } else if (id == R.id.iv_device_setting) {
            // The settings screen receives the device by its gid.
            Intent intent = new Intent(PreviewActivity.this, ConfigActivity.class);
            intent.putExtra("dev_info_gid", device.getGid());
            startActivity(intent);
        } else if (id == R.id.iv_scroll_to_right) {
            customLayout.srollToShowLeft();
            passwordBuilder.delete(0, passwordBuilder.length());
            passwordText.setText("");
            showPwdButton.setClickable(true);
        } else if (id == R.id.iv_unlock) {
            setKeyboardVisible(!device.isSwitchFlag0() && device.isSwitchFlag1());
            customLayout.srollToShowRight();
        } else if (id == R.id.iv_lock1) {
            requestUnlock(false, 0);
        } else if (id == R.id.iv_lock2) {
            requestUnlock(false, 1);
        } else if (id == R.id.tv_input_pwd) {
            setKeyboardVisible(true);
        } else if (id == R.id.iv_full_no_pwd_lock1) {
            requestUnlock(true, 0);
        } else if (id == R.id.iv_full_no_pwd_lock2) {
            requestUnlock(true, 1);
        } else if (id == R.id.iv_show_pwd) {
            if (!pwdVisible) {
                passwordText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                showPwdButton.setImageResource(R.drawable.btn_show_password_pre);
                pwdVisible = true;
            } else {
                passwordText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                showPwdButton.setImageResource(R.drawable.btn_show_password);
                pwdVisible = false;
            }
        } else if (id == R.id.iv_show_pwd_full) {
            if (!fullPwdVisible) {
                fullPasswordText
                        .setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                fullShowPwdButton.setImageResource(R.drawable.btn_show_password_pre);
                fullPwdVisible = true;
            } else {
                fullPasswordText
                        .setTransformationMethod(PasswordTransformationMethod.getInstance());
                fullShowPwdButton.setImageResource(R.drawable.btn_show_password);
                fullPwdVisible = false;
            }
        } else if (id == R.id.fullscreen_btn) {
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                showControls();
                handler.removeMessages(8);
                handler.sendEmptyMessageDelayed(8, 5000L);
            }
            stopTalk();
        } else if (id == R.id.video_window0) {
            if (controlsHidden) {
                // 显示工具栏
                showControls();
                if (unlockPanelShown) {
                    fullscreenKeypad.setVisibility(View.VISIBLE);
                    horizontalUnlockButton.setBackgroundResource(R.drawable.btn_full_screen_unlock_select);
                }
                handler.removeMessages(8);
                handler.sendEmptyMessageDelayed(8, 5000L);
                controlsHidden = false;
            } else {
                // 隐藏工具栏
                hideControls();
            }
        }
    }

    /**
     * When flag1 is clear, the stored device password is sent at once. Otherwise the account check
     * runs only when flag0 is set; it uses the shared busyDialog, and its result goes to
     * onUnlockPermissionResult.
     */
    private void requestUnlock(boolean inFullscreen, int lockIndex) {
        if (!device.isSwitchFlag1()) {
            unlockDevice(inFullscreen, device.getPassword(), lockIndex);
            return;
        }
        if (busyDialog == null) {
            busyDialog = new BusyDialog(this);
        }
        if (device.isSwitchFlag0()) {
            AccountUtils.checkAccount(busyDialog, (valid, msgResId) ->
                    onUnlockPermissionResult(inFullscreen, lockIndex, valid, msgResId));
        }
    }

    /**
     * A valid account unlocks with the stored password. In portrait, a too-frequent reply opens
     * the keypad so the password can be typed. Every other failure, and any failure in fullscreen,
     * shows the message as a toast.
     */
    private void onUnlockPermissionResult(boolean inFullscreen, int lockIndex,
                                          boolean valid, int msgResId) {
        if (valid) {
            unlockDevice(inFullscreen, device.getPassword(), lockIndex);
        } else if (!inFullscreen && msgResId == R.string.key_request_too_frequent) {
            setKeyboardVisible(true);
        } else {
            ToastUtil.showToast(msgResId);
        }
    }

    /**
     * Back in portrait while this is the task root opens the main tab screen and finishes, instead
     * of the default back handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.info("-------------onKeyDown");
        if (keyCode == KeyEvent.KEYCODE_BACK && 2 == orientationMode && isTaskRoot()) {
            Intent intent = new Intent(this, MainTabActivity.class);
            startActivity(intent);
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void hideUnlockPanel() {
        fullscreenKeypad.setVisibility(View.INVISIBLE);
        horizontalUnlockButton.setBackgroundResource(R.drawable.btn_full_screen_unlock);
    }

    private void showControls() {
        horizontalBackButton.setVisibility(View.VISIBLE);
        horizontalToolbar.setVisibility(View.VISIBLE);
    }

    private void playPreview() {
        // Both entry points hold PLAY_LOCK for the whole setup, so it never overlaps stopPreview's
        // guarded teardown.
        synchronized (PLAY_LOCK) {
            startPlayback(false);
        }
    }

    private void playPreviewDelayed() {
        synchronized (PLAY_LOCK) {
            startPlayback(true);
        }
    }

    /**
     * delayed waits 2.5 s, which is used after a channel switch. Otherwise the start is immediate,
     * or 2 s when AppConfig reports a recent preview of this device.
     */
    private void startPlayback(boolean delayed) {
        Utils.showProgressBar(videoWindow0, this.getApplicationContext());
        stoppedBackground.setVisibility(View.GONE);
        horizontalToolbar.setVisibility(View.VISIBLE);
        handler.removeMessages(8);
        handler.sendEmptyMessageDelayed(8, 5000L);
        Logger.info("into playVideo()");
        playButton.setVisibility(View.GONE);
        stopButton.setVisibility(View.VISIBLE);
        stopButton.setImageResource(R.drawable.vertical_preview_stop_selector);
        hideUnlockPanel();
        unlockPanelShown = false;

        // The device and channel are marked as previewed before any check below, so a start that
        // returns early is still recorded. stopPreview clears the mark.
        AppConfig.setPreviewing(deviceGid, channel, true);

        statusTextView.setText(R.string.DM_Connecting);

        // While AppConfig.enabled is false, the screen shows connecting but no stream is started.
        if (!AppConfig.enabled) {
            return;
        }

        String descrip = device.getDescrip();
        // A device without a descrip first runs a login session. When that session delivers the
        // config code, the code is stored and playPreview runs again, this time passing this
        // check. Failure code -10004 shows the password error; any other code shows the server
        // error.
        if (TextUtils.isEmpty(descrip)) {
            Logger.info("未有客户端隔离号, 等待");
            if (loginCommander != null) {
                loginCommander.stop();
            }

            loginCommander = new CommandSession();
            loginCommander.connect(device.toPushDevice(), 0, false, new CommandResultListener() {
                @Override
                public void onSuccess(int code, Object result) {
                }

                @Override
                public void onFailure(int code) {
                    if (code == -10004) {
                        showStatusText(getString(R.string.DM_Pass_Error));
                    } else {
                        showStatusText(getString(R.string.DM_Login_ConnectServer_Error));
                    }
                }
            });
            loginCommander.setConfigCodeListener(new CommandSession.ConfigCodeListener() {
                @Override
                public void onConfigCode(String code) {
                    device.setDescrip(code);
                    Logger.info("获取到定制号: " + code);
                    playPreview();
                }
            });
            loginCommander.start();
            return;
        }

        // Only the code "G0058" is accepted. Any other code stops the preview with the server
        // error text.
        if (!descrip.equals("G0058")) {
            Logger.info("客户隔离 设备: " + descrip + " App: G0058Device: " + descrip);
            showStatusText(getString(R.string.DM_Login_ConnectServer_Error));
            return;
        }

        // Drops any pending start, so repeated calls leave only one queued.
        handler.removeMessages(2);

        if (delayed) {
            handler.sendEmptyMessageDelayed(2, 2500L);
        } else {
            handler.sendEmptyMessageDelayed(2,
                    AppConfig.isRecentlyPreviewed(deviceGid) ? 2000L : 0L);
        }
    }

    /**
     * Returns both sets of sound buttons to the muted look and closes the busy dialog.
     */
    private void resetAudioButtons() {
        soundButton.setVisibility(View.GONE);
        muteButton.setVisibility(View.VISIBLE);

        horizontalSoundButton.setVisibility(View.GONE);
        horizontalMuteButton.setVisibility(View.VISIBLE);

        if (busyDialog != null) {
            busyDialog.dismiss();
        }
    }

    /**
     * Runs on a user stop, a channel switch, pause, errors and status texts. It cancels a pending
     * start, ends talk, drops the first-frame poll, clears audioTracking, stops recording, swaps
     * the UI to the stopped look and disables unlocking. The player itself is stopped by message
     * 5, which is posted here and handled after this method returns.
     */
    private void stopPreview() {
        handler.removeMessages(2);

        // stopTalk runs before PLAY_LOCK is taken.
        stopTalk();
        synchronized (PLAY_LOCK) {
            Logger.info("changeChannel into stopVideo");
            cancelPreviewWait();

            audioTracking = false;

            statusTextView.setVisibility(View.GONE);
            stoppedBackground.setVisibility(View.VISIBLE);
            horizontalToolbar.setVisibility(View.GONE);
            // Runs while dataSource still refers to this stream's source, before message 5
            // releases the player.
            stopRecordingIfNeeded();

            stopButton.setVisibility(View.GONE);

            handler.sendEmptyMessage(9);
            playButton.setVisibility(View.VISIBLE);

            handler.sendEmptyMessageDelayed(5, 0L);

            playButton.setImageResource(R.drawable.vertical_preview_play_selector);
            hideUnlockPanel();

            Utils.removeProgressBar(videoWindow0);
            AppConfig.setPreviewing(deviceGid, channel, false);

            if (loginCommander != null) {
                loginCommander.stop();
            }
        }
    }

    /**
     * Hides the recording timer and sets it back to zero.
     */
    final void resetRecordTimer() {
        recordingTimeLayout.setVisibility(View.GONE);
        recordChronometer.stop();
        recordChronometer.setBase(SystemClock.elapsedRealtime());
    }

    private void stopRecordingIfNeeded() {
        if (dataSource != null && dataSource.isRecordingVideo()) {
            stopRecording(dataSource);
            resetRecordTimer();
        }
    }

    /**
     * Needs a frame and then the permission granted through PermissionHelper. A running recording
     * is stopped. Otherwise a new one goes to the thumbnail directory, then the sanitized gid,
     * then the current millis with ".mp4", and the timer starts from zero. The player is checked
     * again because the grant can arrive after the preview stopped.
     */
    private void toggleRecording() {
        if (player == null || player.getFrame() == null) {
            return;
        }
        PermissionHelper.requestPermission(this, new PermissionHelper.PermissionResultAdapter(this) {
            @Override
            public void onGranted() {
                if (player == null) {
                    return;
                }
                GlnkDataSource source = player.getDataSource();

                if (source.isRecordingVideo()) {
                    stopRecording(source);
                    resetRecordTimer();
                } else {
                    String deviceRootPath = ((BellApplication) getApplication())
                            .getDevThumbnailDir() + FileNameUtil.sanitize(device.getGid()) + "/";
                    DirUtil.createDir(deviceRootPath);
                    source.startRecordVideo(deviceRootPath + System.currentTimeMillis() + ".mp4");
                    recordingTimeLayout.setVisibility(View.VISIBLE);
                    recordChronometer.setBase(SystemClock.elapsedRealtime());
                    recordChronometer.start();
                }
            }
        });
    }

    /**
     * Stops the recording, shows an end message and resets both record buttons.
     */
    private void stopRecording(GlnkDataSource dataSource) {
        dataSource.stopRecordVideo();
        MessageUtil.showMessage(customLayout, getString(R.string.DM_End_Record));
        recordLayout.setBackgroundColor(getResources().getColor(R.color.app_title_bg));
        recordButton.setBackgroundResource(R.drawable.play_video_btn_dis);
        horizontalRecordButton.setBackgroundResource(R.drawable.btn_full_screen_record);
    }

    /**
     * Saves the current frame as a full-quality JPEG in the device's folder, named by the current
     * millis. Write errors are logged, and the stream is closed in finally.
     */
    private void takeScreenshot() {
        synchronized (PLAY_LOCK) {
            PermissionHelper.requestPermission(this, new PermissionHelper.PermissionResultAdapter(this) {
                @Override
                public void onGranted() {
                    if (player == null || player.getFrame() == null) {
                        return;
                    }

                    Bitmap frame = player.getFrame();

                    String deviceRootPath = ((BellApplication) PreviewActivity.this.getApplication())
                            .getDevThumbnailDir()
                            + FileNameUtil.sanitize(device.getGid())
                            + "/";

                    DirUtil.createDir(deviceRootPath);
                    File file = new File(deviceRootPath + System.currentTimeMillis() + ".jpg");
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(file);
                        frame.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    } catch (Exception e) {
                        Logger.log(e);
                    } finally {
                        try {
                            if (out != null) {
                                out.close();
                            }
                        } catch (IOException e) {
                            // ignored
                        }
                    }
                }
            });
        }
    }

    /**
     * Starts listening on the player's data source unless talk is active. The buttons switch to
     * the sound look only if tracking actually began, and audioTracking records this for stopTalk.
     */
    public void unmuteAudio() {
        if (player == null || player.getFrame() == null) {
            return;
        }

        synchronized (PLAY_LOCK) {
            dataSource = player.getDataSource();
            if (dataSource == null || dataSource.isTalking()) {
                return;
            }

            dataSource.startTracking();
            if (dataSource.isTracking()) {
                audioTracking = true;
                soundButton.setVisibility(View.VISIBLE);
                muteButton.setVisibility(View.GONE);
                soundButton.setBackgroundResource(R.drawable.vertical_preview_sound_selector);

                horizontalMuteButton.setVisibility(View.GONE);
                horizontalSoundButton.setVisibility(View.VISIBLE);
                horizontalSoundButton.setBackgroundResource(R.drawable.play_full_sound_selector);
            }
        }
    }

    /**
     * Stops listening unless talk is active, clears audioTracking and shows the muted look in both
     * toolbars.
     */
    public void muteAudio() {
        if (player == null || player.getFrame() == null) {
            return;
        }

        synchronized (PLAY_LOCK) {
            if (player != null) {
                dataSource = player.getDataSource();
            }

            if (dataSource != null && dataSource.isTalking()) {
                return;
            }

            dataSource.isTracking();
            audioTracking = false;
            dataSource.stopTracking();
            soundButton.setVisibility(View.GONE);
            muteButton.setVisibility(View.VISIBLE);
            muteButton.setBackgroundResource(R.drawable.vertical_preview_mute_selector);

            horizontalSoundButton.setVisibility(View.GONE);
            horizontalMuteButton.setVisibility(View.VISIBLE);
            horizontalMuteButton.setBackgroundResource(R.drawable.play_full_mute_selector);
        }
    }

    /**
     * toastOnly is true unless the keypad mode is active, meaning flag0 is clear and flag1 is set.
     * When true, results appear as a toast after a progress dialog. Otherwise they go into the
     * password text of the side that sent the request.
     */
    private void unlockDevice(final boolean inFullscreen, final String usePassword, int lockIndex) {
        final boolean toastOnly = !(!device.isSwitchFlag0() && device.isSwitchFlag1());
        if (toastOnly) {
            showProgress();
        }

        // Without a network no request is sent. Instead the timeout text is shown, the entry is
        // cleared and the preview is stopped.
        if (!Utils.isNetworkAvailable(this)) {
            dismissProgressDialog();
            if (toastOnly) {
                ToastUtil.showToast(R.string.DM_Connection_Timeout);
            } else if (inFullscreen) {
                fullPasswordText.setText(getString(R.string.DM_Connection_Timeout));
                fullPasswordBuilder.delete(0, fullPasswordBuilder.length());
            } else {
                passwordText.setText(getString(R.string.DM_Connection_Timeout));
                passwordBuilder.delete(0, passwordBuilder.length());
            }
            stopPreview();
            return;
        }

        // The device takes at most 32 characters, so a 40-character password sends only its first
        // 32.
        String password = usePassword.length() > 32 ? usePassword.substring(0, 32) : usePassword;

        DeviceManager.getInstance().unlockDevice(this, device, dataSource, password, lockIndex, secureMode, new LoadingDialogPresenter() {
            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                dismissProgressDialog();
                if (toastOnly) {
                    ToastUtil.showToast(R.string.LV_Lock_Success);
                } else if (inFullscreen) {
                    fullPasswordText.setText(getString(R.string.LV_Lock_Success));
                } else {
                    passwordText.setText(getString(R.string.LV_Lock_Success));
                }
            }

            @Override
            public void onFailure(Object data) {
                super.onFailure(data);
                dismissProgressDialog();
                // onFailure carries an error code that must parse as an integer. -4110 is a timeout
                // and also stops the preview, -1001 is a wrong password, and anything else is a
                // general failure.
                int value = Integer.valueOf(String.valueOf(data));
                int textResId;
                if (value == -4110) {
                    textResId = R.string.DM_Connection_Timeout;
                    stopPreview();
                } else if (value == -1001) {
                    textResId = R.string.LV_LockPwd_Error;
                } else {
                    textResId = R.string.LV_Lock_Fail;
                }
                if (toastOnly) {
                    ToastUtil.showToast(textResId);
                } else if (inFullscreen) {
                    fullPasswordText.setText(getString(textResId));
                } else {
                    passwordText.setText(getString(textResId));
                }
            }
        });

        // The entry is cleared as soon as the request is sent, not when it is answered.
        if (inFullscreen) {
            fullPasswordBuilder.delete(0, fullPasswordBuilder.length());
        } else {
            passwordBuilder.delete(0, passwordBuilder.length());
        }
    }

    /**
     * Runs from message 2. Returns false only when no device is loaded. Each call builds a new
     * renderer, data source and player; a player still running is stopped and released first.
     */
    private boolean startPlayer() {
        if (device == null) {
            return false;
        }
        VideoRenderer renderer = new AViewRenderer(this, aView);
        renderer.setOnVideoSizeChangedListener(this);
        dataSource = new GlnkDataSource(SdkManager.getInstance().getClient());

        Logger.info("play() ==> " + channel + "channel");

        String textPassword = device.getPassword();

        String password;
        // Type 0 sends a hash of the password. Any other type sends the password cut to 15
        // characters, so a 20-character password sends its first 15. onDisconnected can flip the
        // type to retry with the other form.
        if (device.getType() == 0) {
            password = HashUtils.hash(textPassword);
        } else {
            password = textPassword.length() > 15
                    ? textPassword.substring(0, 15)
                    : textPassword;
        }

        // The channel is offset by 15, so channel 1 is passed as 16.
        dataSource.setMetaData(device.getGid(), device.getUserName(), password, channel + 15, 1,
                2);

        // The channel icon is not redrawn for single-channel devices, whose channel controls are
        // hidden.
        if (deviceChannelMode != 1) {
            handler.sendEmptyMessage(13);
        }

        // The chosen channel is saved so the next preview of this device opens on it.
        if (device.getCurrentChannel() != channel) {
            device.setCurrentChannel(channel);
            DeviceDbHelper dbHelper = new DeviceDbHelper(this);
            dbHelper.updateChannel(deviceGid, channel);
            dbHelper.close();
        }

        dataSource.setGlnkDataSourceListener(this);
        dataSource.setSysnEnable(syncEnabled);
        Logger.info("1. Audio-video synchronization is enabled to: " + syncEnabled
                + "\n" + "2. " + "Audio-video synchronization opened? "
                + "The fact is:" + dataSource.isSysnEnable());

        // A previous player is stopped and released on this thread before the new one takes its
        // place.
        if (player != null) {
            player.stop();
            player.release();
        }
        player = new GlnkPlayer();
        player.prepare();
        player.setDataSource(dataSource);
        player.setDisplay(renderer);
        player.start();

        return true;
    }

    /**
     * Cancels the connect timer first so it cannot post another stop. The player is then detached
     * and the field nulled at once, so main-thread code sees no player. stop and release run on an
     * RxJava io thread instead of the UI thread.
     */
    private void stopPlayer() {
        cancelConnectTimer();

        if (player != null) {
            final GlnkPlayer tmpPlayer = player;
            player = null;
            AppConfig.clearPreviewing(deviceGid);
            Observable.just(0).observeOn(Schedulers.io()).subscribe(new Observer<Integer>() {
                @Override
                public void onSubscribe(@NonNull Disposable d) {

                }

                @Override
                public void onNext(@NonNull Integer integer) {
                    Logger.info("start stop");
                    tmpPlayer.stop();
                    tmpPlayer.release();
                }

                @Override
                public void onError(@NonNull Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

    /**
     * Returns early when throttled, or while the permission prompt from onResume is up, since
     * showing that prompt also pauses the activity. Otherwise it lets the screen turn off, closes
     * the default-password warning, stops the preview and both sessions, and makes the unlock
     * fields unfocusable.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Logger.info("onPause");

        if (pauseThrottle.isBlocked()) {
            return;
        }

        if (permissionPending) {
            return;
        }

        allowScreenOff();

        if (warningDialog != null) {
            warningDialog.dismiss();
        }

        stopPreview();

        if (queryCommander != null) {
            queryCommander.stop();
        }

        if (loginCommander != null) {
            loginCommander.stop();
        }

        unlockEdit1.setFocusable(false);
        unlockEdit2.setFocusable(false);
        unlockEdit3.setFocusable(false);
    }

    /**
     * Takes the new device from the intent and keeps the screen on again. The preview restarts
     * from onResume, which follows.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
        keepScreenOn();
    }

    /**
     * Keeps the screen on, and lets the preview show over the lock screen and turn the screen on.
     */
    private void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    /**
     * Clears keep-on and turn-on, but leaves show-when-locked set.
     */
    private void allowScreenOff() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    /**
     * Re-reads the device on each resume, so its channel layout, current channel, icon and name
     * are up to date before any start.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Logger.info("onResume");

        if (resumeThrottle.isBlocked()) {
            return;
        }

        // No mode is known until the device replies; message 18 or 15 sets it.
        previewMode = -1;
        device = DeviceManager.getInstance().findDevice(this, deviceGid, DeviceDbHelper.BY_GID);

        deviceChannelMode = device.getChannelIndex();

        channel = device.getCurrentChannel();
        handler.sendEmptyMessage(13);

        settingButton.setImageResource(R.drawable.btn_set);

        pressTalkText.setVisibility(View.VISIBLE);
        handler.sendEmptyMessage(12);

        KeyguardManager km = (KeyguardManager) getApplicationContext().getSystemService(
                Context.KEYGUARD_SERVICE);

        // On the lock screen the portrait content is hidden and only the video area remains. In
        // landscape the controls are shown with auto-hide armed.
        if (km.inKeyguardRestrictedInputMode()) {
            contentLayout.setVisibility(View.GONE);
            pauseThrottle.isBlocked();
        } else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            contentLayout.setVisibility(View.GONE);
            showControls();
            handler.removeMessages(8);
            handler.sendEmptyMessageDelayed(8, 5000L);
        } else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            contentLayout.setVisibility(View.VISIBLE);
        }

        // The third go button stays invisible; go 1 and go 2 serve the two locks.
        go1Button.setVisibility(View.VISIBLE);
        go2Button.setVisibility(View.VISIBLE);
        go3Button.setVisibility(View.INVISIBLE);
        fullGo1Button.setVisibility(View.VISIBLE);
        fullGo2Button.setVisibility(View.VISIBLE);

        // Preview starts here only while AppConfig.loggedIn is false.
        if (!AppConfig.loggedIn) {

            playPreview();

            // Below Android N, a permission request is made with PermissionCallback, which keeps
            // permissionPending set until it is answered.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                PermissionHelper.requestPermission(this, new PermissionCallback());
            }

            if (!TextUtils.isEmpty(deviceGid)) {
                device = DeviceManager.getInstance().findDevice(this, deviceGid, DeviceDbHelper.BY_GID);
                setKeyboardVisible(!device.isSwitchFlag0() && device.isSwitchFlag1());
            }
        }

    }

    @Override
    protected void onDestroy() {

        // Message 5 is posted so stopPlayer stops and releases the player, even when onPause
        // returned early.
        handler.sendEmptyMessage(5);
        cancelPreviewWait();
        super.onDestroy();

        Logger.info("onDestroy()");
    }

    /**
     * Landscape uses the whole display. In portrait the height is (screen height − 50 dp) × 23 /
     * 50. For example, on a 1920 px screen where DensityUtil turns 50 dp into 150 px, that is 1770
     * × 23 / 50 = 814 px.
     */
    private void measureScreen() {
        DisplayMetrics dm = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(dm);

        screenWidth = dm.widthPixels;

        screenHeight = dm.heightPixels;
        Logger.info("屏幕width:" + screenWidth + "   height:" + screenHeight);

        videoRect.left = 0;
        videoRect.top = 0;
        videoRect.right = screenWidth;
        videoRect.bottom = screenHeight;

        if (orientationMode == 2) {
            videoRect.bottom = (ScreenUtils.getScreenHeight(this) - DensityUtil.dip2px(this, 50.0F)) * 23 / 50;
        }
        Logger.info("屏幕width:" + videoRect.right + "   height:" + videoRect.bottom);
        layoutVideoWindow(videoRect);
        updateVideoMatrix();
    }

    /**
     * left and top become margins, and right and bottom are taken as width and height; this works
     * because videoRect always starts at 0,0. realPlayLayout fills its parent in landscape and
     * follows the video height in portrait.
     */
    private void layoutVideoWindow(Rect location) {
        RelativeLayout.LayoutParams windowParams = (RelativeLayout.LayoutParams) videoWindow0
                .getLayoutParams();

        windowParams.leftMargin = location.left;
        windowParams.topMargin = location.top;
        windowParams.width = location.right;
        windowParams.height = location.bottom;
        videoWindow0.setLayoutParams(windowParams);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) realPlayLayout.getLayoutParams();
        params.height = orientationMode == 1 ? RelativeLayout.LayoutParams.MATCH_PARENT : windowParams.height;
        realPlayLayout.setLayoutParams(params);

        resizeVideoFrame(location.right, location.bottom);
    }

    private void resizeVideoFrame(int width, int height) {
        RelativeLayout.LayoutParams frameParams = (RelativeLayout.LayoutParams) aView
                .getLayoutParams();
        frameParams.leftMargin = 0;
        frameParams.topMargin = 0;
        frameParams.width = width;
        frameParams.height = height;
        aView.setLayoutParams(frameParams);
        Logger.info("屏幕width:" + frameParams.width + "   height:" + frameParams.height);
    }

    /**
     * Runs only after onVideoSizeChanged has stored a renderer, so the video size is known.
     */
    private void updateVideoMatrix() {
        if (videoRenderer != null) {
            applyVideoMatrix(((AViewRenderer) videoRenderer).getMatrix(),
                    videoWidth, videoHeight);
        }
    }

    /**
     * In portrait the height follows the video's aspect ratio at full width; in landscape the full
     * screen is used and the picture stretches. Example: a 1280×720 video at width 1080 gets
     * height 720/1280 × 1080 = 607 and a scale of 0.84375 by about 0.843. The window is then laid
     * out again with the new height.
     */
    private void applyVideoMatrix(Matrix matrix, int width, int height) {
        matrix.reset();

        int appliedWidth = videoRect.right;

        int appliedHeight = orientationMode == 2
                ? (int) (videoHeight * 1.0f / videoWidth * appliedWidth)
                : videoRect.bottom;
        videoRect.bottom = appliedHeight;
        layoutVideoWindow(videoRect);
        matrix.postScale(appliedWidth / (width * 1.0f),
                appliedHeight / (height * 1.0f));

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyOrientation(newConfig);
    }

    /**
     * Only landscape and portrait change state; any other value still remeasures through message
     * 1. AppConfig.orientation gets 1 for landscape and 0 for portrait, unlike orientationMode.
     */
    private void applyOrientation(Configuration configuration) {
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientationMode = 1;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            contentLayout.setVisibility(View.GONE);
            horizontalLayout.setVisibility(View.VISIBLE);
            AppConfig.orientation = 1;
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientationMode = 2;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            contentLayout.setVisibility(View.VISIBLE);
            horizontalLayout.setVisibility(View.GONE);
            AppConfig.orientation = 0;
        }
        handler.sendEmptyMessage(1);
    }

    /**
     * In landscape, back turns the screen to portrait; only in portrait does back leave the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }

        super.onBackPressed();
    }

    /**
     * Only key 426 is handled. The reply is parsed and CommandManager is told the result. A result
     * of 1 shows success in both password views; anything else shows failure.
     */
    private void handleUnlockResult(int key, Object data) {
        if (key == 426) {
            byte[] response = (byte[]) data;
            ResponseBean._TLV_V_Lock_Rsp result = new ResponseBean._TLV_V_Lock_Rsp(response);
            Logger.info("result = " + result.result);
            CommandManager.getInstance(this).unlockAnswered(result.result);
            if (result.result == 1) {
                passwordText.setText(getString(R.string.LV_Lock_Success));
                fullPasswordText.setText(getString(R.string.LV_Lock_Success));
            } else {
                passwordText.setText(getString(R.string.LV_Lock_Fail));
                fullPasswordText.setText(getString(R.string.LV_Lock_Fail));
            }
        }
    }

    /**
     * State 0 is a wrong password, 1 is success, 4096 is a locked device and anything else is a
     * failure. The result is shown as a toast or in both password views, by the same flag test
     * that unlockDevice uses.
     */
    private void checkUnlockState(int state) {
        Logger.info("check unlock state " + state);
        dismissProgressDialog();
        int stringId;
        boolean isShowToast = !(!device.isSwitchFlag0() && device.isSwitchFlag1());
        switch (state) {
            case 0:
                stringId = R.string.LV_LockPwd_Error;
                break;
            case 1:
                stringId = R.string.LV_Lock_Success;
                break;
            case 4096:
                stringId = R.string.K2698_device_locked;
                break;
            default:
                stringId = R.string.LV_Lock_Fail;
                break;
        }
        if (isShowToast) {
            ToastUtil.showToast(stringId);
        } else {
            passwordText.setText(getString(stringId));
            fullPasswordText.setText(getString(stringId));
        }
    }

    /**
     * Reloads the channel layout code. A code of 1 hides every channel control; any other code
     * shows only the first channel button, which opens the popup. The title is refreshed too.
     */
    private void refreshDeviceInfo() {
        Logger.info("update_devName_toolsBar = " + device.getName());
        Logger.info("update_devName_toolsBar = " + device.getChannelIndex());

        device.getChannelIndex();
        deviceChannelMode = device.getChannelIndex();
        if (deviceChannelMode == 1) {
            Logger.info("DBChannel = 1");
            channelLayout.setVisibility(View.GONE);
            horizontalChannel1Button.setVisibility(View.GONE);
            horizontalChannel2Button.setVisibility(View.GONE);
            channel1Button.setVisibility(View.GONE);
            channel2Button.setVisibility(View.GONE);
            channelDivider.setVisibility(View.GONE);
        } else {
            channelLayout.setVisibility(View.VISIBLE);
            horizontalChannel1Button.setVisibility(View.VISIBLE);
            horizontalChannel2Button.setVisibility(View.GONE);
            channel1Button.setVisibility(View.VISIBLE);
            channel2Button.setVisibility(View.GONE);
            channelDivider.setVisibility(View.VISIBLE);
        }
        titleText.setText(device.getName());
    }

    /**
     * The first size report means video is showing. It stores the size and renderer for later
     * relayouts, scales the picture, removes the progress bar and status text, and starts the
     * device-info queries. It runs again whenever the size changes, and each run restarts the
     * queries.
     */
    @Override
    public void onVideoSizeChanged(VideoRenderer renderer, int width, int height) {
        videoWidth = width;
        videoHeight = height;
        videoRenderer = renderer;

        applyVideoMatrix(((AViewRenderer) renderer).getMatrix(), width, height);
        Utils.removeProgressBar(videoWindow0);

        statusTextView.setVisibility(View.GONE);

        Logger.log("onVideoSizeChanged(), width = " + width + ",height =" + height);

        queryDeviceInfo(device.getPassword(), true);
    }

    /**
     * Disables unlocking and closes any recording until the link is authorized again.
     */
    @Override
    public void onConnecting() {

        handler.sendEmptyMessage(9);

        Logger.log("GlnkDataSourceListener -->  onConnecting");
        statusTextView.setVisibility(View.VISIBLE);
        statusTextView.setText(getString(R.string.DM_Connecting));
        handler.sendEmptyMessage(0);
    }

    /**
     * Replaces any running timer with a CountThread built with 0 and 90. When its listener's
     * stopConnect runs, the timer flag is cleared. If a player exists, message 5 with arg1 1 then
     * stops the preview with the timeout text; posting through the handler keeps that UI work on
     * the main thread.
     */
    private void startConnectTimer() {
        cancelConnectTimer();
        connectTimer = new CountThread(0, 90, new CountThread.ThreadListener() {
            @Override
            public void stopConnect() {
                connectTimer.setFlag(false);
                if (player != null) {
                    handler.sendMessage(handler.obtainMessage(5, 1, 0));
                }
            }
        });
        connectTimer.start();
    }

    /**
     * Only clears the flag of a live timer; the thread object is kept until it is replaced.
     */
    private void cancelConnectTimer() {
        if (connectTimer != null && connectTimer.isAlive()) {
            connectTimer.setFlag(false);
        }
    }

    /**
     * Each connection starts a fresh connect timer, which stopPlayer cancels.
     */
    @Override
    public void onConnected(int mode, String ip, int port) {
        Logger.warn("----stop0");
        Logger.info("------onConnected--begin" + System.currentTimeMillis());
        Logger.log("GlnkDataSourceListener -->  onConnected, mode = " + mode + " ," + " ip = " + ip
                + " ," + " port = " + port);
        startConnectTimer();
    }

    /**
     * Result 1 authorizes the stream: the status is hidden, unlocking is enabled and a one-second
     * poll starts. Result 2 arms the credential retry, 5 arms the playback-limit text, and 4660
     * shows that the channel is occupied. Other results are only logged.
     */
    @Override
    public void onAuthorized(int result) {
        Logger.log("GlnkDataSourceListener -->  onAuthorized,result = " + result);
        switch (result) {
            case 5:
                playbackLimitReached = true;
                break;
            case 4660:
                Logger.info("Channel Occupied");
                statusTextView.setVisibility(View.VISIBLE);
                statusTextView.setText(getString(R.string.DM_Switch_Channel_fail));
                break;
            case 2:
                retried = true;
                break;
            case 1:
                statusTextView.setVisibility(View.GONE);

                handler.sendEmptyMessage(11);

                // poll once a second until the first frame arrives
                Observable.interval(1L, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Long>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(Long aLong) {
                                onTick(aLong);
                            }

                            // Ends when the player is gone. On the first frame it saves the
                            // snapshot and ends the poll, so the snapshot is taken once per
                            // authorization.
                            private void onTick(Long aLong) {
                                Logger.log("wait : " + aLong);
                                if (player == null) {
                                    cancelPreviewWait();
                                    return;
                                }
                                if (player.getFrame() != null) {
                                    savePreviewSnapshot();
                                    cancelPreviewWait();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                Logger.log(e);
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                break;
            default:
                break;
        }
    }

    /**
     * Only a permit with the low bit set is checked. Bits 13, 15, 14 and 11 are tested in that
     * order, and the first match stops the preview with its text. The permit is stored either way
     * for onDisconnected.
     */
    @Override
    public void onPermision(int permit) {
        Logger.info("onPermision() permit == " + permit);
        if ((permit & 1) == 1) {
            if (PermissionBits.isBitSet(permit, 13)) {
                showStatusText(getString(R.string.key_device_busy));
            } else if (PermissionBits.isBitSet(permit, 15)) {
                showStatusText(getString(R.string.DM_Device_Previewing));
            } else if (PermissionBits.isBitSet(permit, 14)) {
                showStatusText(getString(R.string.DM_Switch_Channel_fail));
            } else if (PermissionBits.isBitSet(permit, 11)) {
                showStatusText(getString(R.string.key_batter_not_allow_preview));
            }
        }
        permission = permit;
    }

    /**
     * stopPreview hides the status view, so it has to run before the text is made visible.
     */
    private void showStatusText(String text) {
        stopPreview();
        statusTextView.setVisibility(View.VISIBLE);
        statusTextView.setText(text);
    }

    /**
     * Integer division by 1024, so 153600 gives "150KB/s" and anything under 1024 gives "0KB/s".
     */
    @Override
    public void onDataRate(int dataRate) {
        speedText.setText((dataRate / 1024) + "KB/s");
    }

    /**
     * Stops the preview first, because that hides the status view shown below, then maps the error
     * code to a text. Network errors also close any recording through message 0. Codes 0, 8201 and
     * 8202 go through showStatusText, which stops again.
     */
    @Override
    public void onDisconnected(int errCode) {
        stopPreview();
        Logger.info("-----------onDisconnected--end" + System.currentTimeMillis());
        statusTextView.setVisibility(View.VISIBLE);
        Logger.log("GlnkDataSourceListener -->  onDisconnected,errcode = " + errCode);
        speedText.setText("0KB/s");
        switch (errCode) {
            case -5400:
            case -4113:
            case -4101:
                statusTextView.setText(getString(R.string.OT_Net_error));
                handler.sendEmptyMessage(0);
                break;
            case -5304:
            case -5303:
            case -5300:
                statusTextView.setText(getString(R.string.DM_Server_Or_Domain_Error));
                break;
            case -5299:
            case -3:
            case -1:
                statusTextView.setText(getString(R.string.DM_Validation_Failed_On_GID));
                break;
            case -5000:
                statusTextView.setText(getString(R.string.DM_No_Proxy_Server));
                break;
            case -4111:
                statusTextView.setText(getString(R.string.DM_IP_Or_Port_Error));
                break;
            case -4110:
            case 5110:
            case 5540:
            case 6110:
            case 7110:
                statusTextView.setText(getString(R.string.DM_Connection_Timeout));
                break;
            case -4000:
            case 5001:
            case 5002:
            case 5530:
            case 5550:
                statusTextView.setText(getString(R.string.DM_Login_ConnectServer_Error));
                break;
            // For these codes the device is shown as locked when the last permit was 4096.
            // Otherwise, after an onAuthorized 2, one retry switches the password form. With
            // secureMode, type 1 retries hashed as type 0; without it, type 0 retries plain as
            // type 1. Type 1 also gets one plain replay, guarded by passwordRequired, before the
            // wrong-credentials text.
            case -20:
            case -9:
            case 2:
                if (permission == 4096) {
                    statusTextView.setText(getString(R.string.K2698_device_locked));

                } else if (retried) {
                    retried = false;
                    // switch between the two password types and retry once
                    if (secureMode && device.getType() == 1) {
                        device.setType(0);
                        playPreview();
                    } else if (!secureMode && device.getType() == 0) {
                        device.setType(1);
                        playPreview();
                    } else if (device.getType() == 1 && !passwordRequired) {
                        Logger.info("retry...");
                        passwordRequired = true;
                        playPreview();
                    } else {
                        statusTextView.setText(
                                getString(R.string.DM_Username_Or_Password_Is_Incorrect));
                    }
                } else {
                    if (playbackLimitReached) {
                        statusTextView.setText(getString(R.string.DM_Playback_UpperLimit));
                        speedText.setVisibility(View.GONE);
                        playbackLimitReached = false;
                    }
                }
                break;
            // -10 replays once; passwordRequired turns a second -10 into the access failure text.
            case -10:
                if (!passwordRequired) {
                    Logger.info("retry...");
                    passwordRequired = true;
                    playPreview();
                } else {
                    statusTextView.setText(getString(R.string.DM_Access_Failure));
                }
                break;
            case -2:
                statusTextView.setText(getString(R.string.DM_Preview_Devices_Off_Line));
                break;
            case 0:
                showStatusText(getString(R.string.DM_Device_Stop_Connection));
                break;
            case 8201:
                showStatusText(getString(R.string.DM_Device_Stop_Connection));
                break;
            case 8202:
                showStatusText(getString(R.string.DM_Preview_Timeout));
                break;
            default:
                statusTextView.setText(getString(R.string.DM_Login_ConnectServer_Error));
                break;
        }
    }

    @Override
    public void onModeChanged(int mode, String ip, int port) {
        Logger.log("GlnkDataSourceListener -->  onModeChanged, mode = " + mode + " ," + " ip = " + ip
                + " ," + " port = " + port);
    }

    /**
     * Closes any recording and shows the reconnecting text.
     */
    @Override
    public void onReConnecting() {
        Logger.log("GlnkDataSourceListener -->  onReConnecting");
        handler.sendEmptyMessage(0);
        statusTextView.setVisibility(View.VISIBLE);
        statusTextView.setText(getString(R.string.DM_Reconnecting));
    }

    @Override
    public void onIOCtrl(int nType, byte[] data) {
        Logger.log("GlnkDataSourceListener -->  onIOCtrl,type = " + nType);
        // Only 426 is forwarded to the handler for display. The command manager is told first
        // that the unlock was answered.
        if (nType == 426) {
            CommandManager.getInstance(this).setUnlockResponse(true);
            Message msg = new Message();
            msg.what = 100;
            msg.arg1 = nType;
            msg.obj = data;
            handler.sendMessage(msg);
        }

        Logger.log("GlnkDataSourceListener -->  onIOCtrl");
    }

    @Override
    public void onVideoData(byte[] data, int length, int codeType, boolean isKeyFrame) {
    }

    @Override
    public void onAudioData(byte[] data, int length) {
    }

    @Override
    public void onAppVideoFrameRate(int nFrameRate) {
    }

    @Override
    public void onIOCtrlByManu(byte[] bytes) {
        Logger.info("preview onIOCtrlByManu: " + Arrays.toString(bytes));
    }

    /**
     * Starts the once-a-second position log of message 4.
     */
    @Override
    public void onRemoteFileResp(int i, int handle, int fileDuration) {
        System.out.println("fileDuration: " + fileDuration);
        handler.sendEmptyMessageDelayed(4, 1000L);

    }

    @Override
    public void onRemoteFileCtrlResp2(int i, int i1) {

    }

    @Override
    public void onEndOfFileCtrl(int i) {

    }

    @Override
    public void onRemoteFileEOF() {

    }

    @Override
    public void onVideoFrameRate(int nFrameRate) {

    }

    @Override
    public void onGetFwdAddr(int i, String s, int i1) {

    }

    @Override
    public void onTalkingResp(int result) {

        Logger.info("onTalkingResp() result == " + result);
        // Cancels the 8 s timeout. A response that arrives after stopTalk is ignored.
        handler.removeMessages(14);
        dismissProgressDialog();

        if (!talkOpened) {
            Logger.info("talk closed");
            return;
        }

        // Result 1 opens the microphone, starts the talk timer and shows the pressed icons. Any
        // other result closes talk and shows the code.
        if (1 == result) {
            if (null != player) {
                player.setMicrophoneMute(false);
            }
            talkingTimeLayout.setVisibility(View.VISIBLE);
            pressTalkText.setVisibility(View.GONE);
            talkChronometer.setBase(SystemClock.elapsedRealtime());
            talkChronometer.start();
            realplayTalkButton.setImageResource(R.drawable.btn_talk_press);
            horizontalTalkButton.setImageResource(R.drawable.btn_full_screen_talk_press);
        } else {
            stopTalk();
            showToast(
                    getString(R.string.DM_Open_the_intercom_failure) + " code: " + result);
        }
    }

    @Override
    public void onLocalFileOpenResp(int i, int i1) {
        Logger.info("onLocalFileOpenResp : " + i + " " + i1);
    }

    @Override
    public void onLocalFileEOF() {
        Logger.info("onLocalFileEOF()");
    }

    @Override
    public void onLocalFilePlayingStamp(int i) {
        Logger.info("onLocalFilePlayingStamp : " + i);
    }

    @Override
    public void onOpenVideoProcess(int i) {
        Logger.info("onOpenVideoProcess : " + i);
    }

    /**
     * The raw bytes are wrapped in a Bundle under "data" and parsed on the main thread as message
     * 30.
     */
    @Override
    public void onJsonDataRsp(byte[] bytes) {
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putByteArray("data", bytes);
        message.setData(bundle);
        message.what = 30;
        handler.sendMessage(message);
    }

    /**
     * Creating it marks the prompt as pending. Granted, denied and never-ask-again all clear the
     * mark, so talk touches and onPause work again.
     */
    class PermissionCallback extends PermissionHelper.PermissionResultAdapter {

        PermissionCallback() {
            super(PreviewActivity.this);
            permissionPending = true;
        }

        @Override
        public void onGranted() {
            permissionPending = false;
        }

        @Override
        public void onDenied(List<String> permissions) {
            super.onDenied(permissions);
            permissionPending = false;
        }

        @Override
        public void onNeverAskAgain(List<String> permissions) {
            super.onNeverAskAgain(permissions);
            permissionPending = false;
        }
    }

    /**
     * Called with the mode popup's position, which is sent as the stream mode. Success posts
     * message 16 to redraw the icons and stops a running recording. Failure posts 17 for a toast.
     */
    @Override
    public void onItemSelected(final int position) {
        Logger.info("切换码流：position: " + position);
        CommandManager.getInstance(this).switchStream(position, device.toPushDevice(), new ByteResponseListener() {

            @Override
            public void onSuccess(Object result) {
                Logger.info("切换成功" + result);

                handler.sendMessage(handler.obtainMessage(16, Integer.valueOf(position)));

                if (player != null && player.getDataSource().isRecordingVideo()) {
                    toggleRecording();
                }
            }

            @Override
            public void onFailure(int code) {
                Logger.info("切换失败" + code);
                handler.sendEmptyMessage(17);
            }
        });
    }

    /**
     * Runs once the first frame arrives. It checks for a default password, which may stop the
     * preview and open a dialog, then turns listening on. It writes the frame as a JPEG to a file
     * named "0" in the device folder, replacing the previous one.
     */
    private void savePreviewSnapshot() {
        Logger.info("onPreviewSuccess");
        showDefaultPasswordWarning();

        unmuteAudio();

        Bitmap frame = player.getFrame();
        String deviceRootPath = ((BellApplication) getApplication())
                .getDevThumbnailDir()
                + FileNameUtil.sanitize(device.getGid()) + "/";

        DirUtil.createDir(deviceRootPath);
        File file = new File(deviceRootPath + "0");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            frame.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            Logger.log(e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                // ignored
            }
        }

    }

    /**
     * clear disposes the polling subscriptions but, unlike dispose, keeps the container usable for
     * the next onAuthorized.
     */
    private void cancelPreviewWait() {

        Logger.info("cancel preview wait");
        if (disposables != null) {
            disposables.clear();
        }

    }

    /**
     * Sets the device's password from the argument first. It then opens a new session with one
     * retry, queues five requests and starts the session; replies arrive through the listeners
     * below. A connect failure posts 15 and refreshes the settings icon.
     */
    private void queryDeviceInfo(String password, boolean turnOnTalk) {
        Logger.info("start query device info");

        final DeviceBean device = this.device;
        device.setPassword(password);

        if (queryCommander != null) {
            queryCommander.stop();
        }

        queryCommander = new CommandSession();
        queryCommander.setRetryCount(1);
        queryCommander.connect(device.toPushDevice(), 0, false, new CommandResultListener() {
            @Override
            public void onSuccess(int code, Object result) {

            }

            @Override
            public void onFailure(int code) {
                handler.sendEmptyMessage(15);
                updateSettingsIcon();
            }
        });

        byte[] commandStream;
        try {
            commandStream = TCRequestBean.initTCGetBitStrMode();
        } catch (IOException e) {
            Logger.log(e);
            return;
        }
        Logger.info("ProtocolSendData" + Arrays.toString(commandStream));
        queryCommander.send(commandStream, false, new CommandResultListener() {
            @Override
            public void onSuccess(int code, Object result) {
                byte[] response = (byte[]) result;
                Logger.info("onsuccess: " + Arrays.toString(response));
                Logger.info("curBitStream:" + Arrays.toString(response));
                // Byte 3 of the reply holds the current stream mode, which is passed on to message
                // 18.
                int curBitStream = response[3];
                handler.sendMessage(handler.obtainMessage(18, Integer.valueOf(curBitStream)));
            }

            @Override
            public void onFailure(int code) {
                handler.sendEmptyMessage(15);
                updateSettingsIcon();
            }
        });

        queryCommander.send(new QueryChannelCommand().getBytes(), false, new CommandResultListener() {
            @Override
            public void onSuccess(int code, Object result) {
                ResponseParser.ChannelInfoResponse response = new ResponseParser.ChannelInfoResponse((byte[]) result);
                if (response.data != null) {
                    int cctvCount = response.getCctvCount();
                    int camCount = response.getCamCount();
                    Logger.info("查询通道信息成功:  CAM" + ":"
                            + camCount + "   CCTV" + ":" + cctvCount);

                    DeviceDbHelper db = new DeviceDbHelper(PreviewActivity.this);
                    // The channel index is the cam count plus ten times the CCTV count: 1 cam and
                    // 1 CCTV give 11, 2 cams and 1 CCTV give 12. refreshDeviceInfo and
                    // showChannelPopup read it through message 12 and onResume. The database row
                    // also gets flag "1".
                    int channelTotal = camCount + cctvCount * 10;
                    PreviewActivity.this.device.setChannelIndex(channelTotal);

                    handler.sendEmptyMessage(12);

                    db.updateChannels(PreviewActivity.this.device.getDeviceId(), channelTotal);
                    db.updateFlag(PreviewActivity.this.device.getDeviceId(), "1");
                    db.close();
                } else {
                    Logger.info("查询通道数据为空 老设备");
                }
            }

            @Override
            public void onFailure(int code) {
                Logger.info("查询通道失败: " + code);
            }
        });

        queryCommander.send(new OnlineStatusRequest().getBytes(), false, new CommandResultListener() {
            @Override
            public void onSuccess(int code, Object result) {
                ResponseParser.CctvStatusResponse response = new ResponseParser.CctvStatusResponse((byte[]) result);
                Logger.info(response.toString());
                // The online status gives the in-memory channel index only to a device that has
                // none; it never replaces the layout the channel-count reply set.
                if (PreviewActivity.this.device.getChannelIndex() == 0) {
                    PreviewActivity.this.device.setChannelIndex(response.getStatus());
                }
                Logger.info("CCTV在线状态: " + response.getStatus());
            }

            @Override
            public void onFailure(int code) {
                Logger.info("查询CCTV在线状态失败: " + code);
            }
        });

        // The ability reply sets the CCTV flag and saves the device's channels to the database.
        queryCommander.send(new AbilityRequest().getBytes(), false, new CommandResultListener() {
            @Override
            public void onSuccess(int code, Object result) {
                ResponseParser.AbilityResponse response = new ResponseParser.AbilityResponse((byte[]) result);
                Logger.info(response.toString());
                if (response.data != null) {
                    Logger.info("是否支持CCTV: " + response.isSupportCctv());

                    PreviewActivity.this.device.setFlagThousands(response.isSupportCctv());
                    Logger.info("channels = " + PreviewActivity.this.device.getChannels());

                    DeviceDbHelper db = new DeviceDbHelper(PreviewActivity.this);
                    db.updateChannels(PreviewActivity.this.device.getDeviceId(), PreviewActivity.this.device.getChannels());
                    db.close();
                } else {
                    Logger.info("查询能力集为空");
                }
            }

            @Override
            public void onFailure(int code) {
                Logger.info("查询能力集失败: " + code);
            }
        });

        byte[] data = new byte[4];
        // Command 469 is sent with four zero bytes. Its reply carries the firmware build and the
        // newest version, which are saved and stored in version as "build,version".
        queryCommander.send(469, data, false, new CommandResultListener() {

            @Override
            public void onSuccess(int code, Object result) {
                byte[] response = (byte[]) result;

                ResponseParser.VersionResponse versionResponse = null;
                try {
                    versionResponse = new ResponseParser.VersionResponse(response);
                    firmwareVersion = versionResponse.version;
                    firmwareBuild = versionResponse.build;

                    DeviceManager.getInstance().saveVersion(PreviewActivity.this,
                            PreviewActivity.this.device, firmwareBuild, firmwareVersion);
                    PreviewActivity.this.device.setVersion(firmwareBuild + "," + firmwareVersion);
                    PreviewActivity.this.device.setPassword(device.getPassword());
                    updateSettingsIcon();
                } catch (Exception e) {
                    Logger.log(e);
                }

                Logger.info("版本查询成功 : " + (versionResponse != null ? versionResponse.toString() : null));
            }

            @Override
            public void onFailure(int code) {
                updateSettingsIcon();
            }
        });

        // Nothing queued above is sent until start.
        queryCommander.start();
    }

    /**
     * Checks for new firmware. Success shows the settings icon with a badge, failure shows the
     * plain icon, and cancel stops the preview and opens the device dialog.
     */
    private void updateSettingsIcon() {
        DeviceManager.getInstance().checkFirmwareUpgrade(this, device, new DeviceManager.DeviceStepListener() {
            @Override
            public void onSuccess() {
                settingButton.setImageResource(R.drawable.main_btn_setting_new);
            }

            @Override
            public void onFailure() {
                settingButton.setImageResource(R.drawable.btn_set);
            }

            @Override
            public void onCancel() {
                stopPreview();
                DeviceDialogManager.getInstance().show(PreviewActivity.this, device);
            }
        });
    }

    /**
     * Acts only when the device password appears in DeviceConstants.defaultPasswords. The preview
     * stops and a dialog offers to change the password. Confirm opens DoorPasswordActivity with
     * the device and the modify flag. Cancelling, for example with back, finishes this activity,
     * and touches outside the dialog do not dismiss it.
     */
    private void showDefaultPasswordWarning() {
        Logger.info("check p");
        List<String> list = new ArrayList<>();
        list.addAll(Arrays.asList(DeviceConstants.defaultPasswords));
        if (list.contains(device.getPassword())) {
            stopPreview();

            warningDialog = new ConfirmDialog(this);
            warningDialog.setMessage(
                    getString(R.string.K2697_default_password_warning));
            warningDialog.setPositiveButton(getString(R.string.DM_ChangeDevice_Pwd),
                    new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onClick() {
                            warningDialog.dismiss();

                            Intent intent = new Intent(PreviewActivity.this,
                                    DoorPasswordActivity.class);
                            intent.putExtra("dev_info", device);
                            // The program's door password screen reads the tb_device row under "dev".
                            DBService db = new DBService(PreviewActivity.this);
                            intent.putExtra("dev", db.queryDevice("select * from tb_device where _gid=?", new String[]{device.getGid()}));
                            db.close();
                            intent.putExtra("intent_modify_default_password", true);
                            startActivity(intent);
                        }
                    });
            warningDialog.setCanceledOnTouchOutside(false);
            warningDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    PreviewActivity.this.finish();
                }
            });
            warningDialog.show();
        }
    }

    /**
     * True once the player has delivered a frame; startTalk requires it.
     */
    final boolean isPlayerReady() {
        return player != null && player.getFrame() != null;
    }

}
