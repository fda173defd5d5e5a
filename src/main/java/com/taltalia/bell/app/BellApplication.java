/*
 * Application class that, on start, sets up logging and export, permission dialog texts, media
 * directories, the Wi-Fi helper and a push receiver, and subscribes itself to EventBus. Alarm
 * messages posted on the bus open either the call screen or the loading screen, depending on
 * whether any activity is live. Its own counter cancels the ring notification when the first
 * activity appears. Log exports carry a build summary that includes the stored device list.
 */
package com.taltalia.bell.app;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;

import com.selrivel.philipswelcomeeye.R;
import com.taltalia.core.AppRegistry;
import com.taltalia.core.app.ActivityCounter;
import com.taltalia.core.log.LogExporter;
import com.taltalia.core.util.DirUtil;
import com.taltalia.core.util.FileNameUtil;
import com.taltalia.core.util.LogConfig;
import com.taltalia.core.util.Logger;
import com.taltalia.core.util.PermissionHelper;
import com.taltalia.core.util.WifiConnector;
import com.selrivel.philipswelcomeeye.activity.CallinActivity;
import com.selrivel.philipswelcomeeye.activity.LoadingActivity;
import com.taltalia.bell.common.AppConfig;
import com.selrivel.philipswelcomeeye.broadcast.PushReceiver;
import com.taltalia.bell.device.DeviceManager;
import com.taltalia.bell.entity.AlarmMessageInfo;
import com.taltalia.bell.entity.DeviceBean;
import com.taltalia.bell.push.AlarmPushManager;
import com.taltalia.bell.utils.DebugPrefs;
import com.selrivel.philipswelcomeeye.utils.SdCard;

import glnk.client.GlnkClient;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BellApplication extends ActivityCounter {

	/**
	 * Set once by initStoragePaths during onCreate, each ending with a separator; they are null
	 * before that.
	 */
	private String imagePath;
	private String videoPath;
	private String thumbnailPath;

	@Override
	public void onTerminate(){
		super.onTerminate();
		finishAllActivities();
	}

	@Override
	public void onCreate() {
        super.onCreate();
		initComponents();
		AppConfig.logPath = DebugPrefs.getInstance().getLogPath();
		// Registration lets onMessageReceive receive AlarmMessageInfo posts.
		EventBus.getDefault().register(this);
		Logger.debug("enter onCreate()");
		initStoragePaths();
		WifiConnector.getInstance().init(this);
		registerPushReceiver();
		Logger.info("版本号: " + GlnkClient.getGlnkBuildDate());
	}

	private void registerPushReceiver(){
		PushReceiver pushReceiver = new PushReceiver();
		// Listens for this broadcast action; push SDK setup follows the registration.
		IntentFilter intentFilter = new IntentFilter("com.goolink.service.GPushServices");
		registerReceiver(pushReceiver, intentFilter);
		AlarmPushManager.getInstance().initPushSdk(this);
	}

	private void initStoragePaths(){
		LogConfig.setAppName(getString(R.string.app_name));
		// Storage location depends on scoped storage rules of the running Android version
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
			String sdCardPath = SdCard.getInstance().getSdCardPath();
			String appRootPath = sdCardPath + File.separator + getString(R.string.app_name);
			Logger.log("sdCardPath=" + sdCardPath);
			videoPath = appRootPath + File.separator + "video" + File.separator;
			imagePath = appRootPath + File.separator + "image" + File.separator;
			thumbnailPath = appRootPath + File.separator + "devThumbnail" + File.separator;
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R){
			videoPath = getExternalFilesDir(Environment.DIRECTORY_MOVIES) + File.separator;
			imagePath = getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator;
			thumbnailPath = getCacheDir() + File.separator + "devThumbnail" + File.separator;
		} else {
			videoPath = getFilesDir() + File.separator + "video" + File.separator;
			imagePath = getFilesDir() + File.separator + "image" + File.separator;
			thumbnailPath = getFilesDir() + File.separator + "devThumbnail" + File.separator;
		}
		// Creates all three directories on every start.
		DirUtil.createDir(imagePath);
		DirUtil.createDir(videoPath);
		DirUtil.createDir(thumbnailPath);
	}

	public String getVideoPath() {
		return videoPath;
	}

	public String getImagePath() {
		return imagePath;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	/**
	 * MAIN mode runs this on the main thread whatever thread posted it. With at least one activity
	 * counted, CallinActivity opens; otherwise LoadingActivity opens. The message is passed as an
	 * extra either way.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageReceive(AlarmMessageInfo alarmMessageInfo){
		Logger.info("onMessageReceive = " + alarmMessageInfo.getContent());
		Intent intent = new Intent();
		intent.putExtra("intent_alarm_message_info", alarmMessageInfo);
		if (getActivityCount() > 0){
			intent.setClass(this, CallinActivity.class);
		} else {
			intent.setClass(this, LoadingActivity.class);
		}
		// NEW_TASK is required to start an activity from a non-activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	protected void onActivityEnter(Activity activity){
		// First activity coming up: drop any pending ring notification
		if (activityCount == 0){
			AlarmPushManager.cancelRingNotification(this);
		}
		activityCount++;
	}

	@Override
	protected void onActivityExit(Activity activity){
		activityCount--;
	}

    /**
     * Changed only by the two callbacks above.
     */
    private static int activityCount;

    private void initComponents() {
        if (AppConfig.DEBUG) {
            // Runs only in debug builds.
            FileNameUtil.init();
        }

		AppRegistry.getInstance().register("com.selrivel.philipswelcomeeye");

        // Passes getBuildInfo as a callback rather than its result, so the text is built when the
        // exporter invokes it and reflects the device list at that time.
        LogExporter.getInstance().start(DebugPrefs.getInstance().getLogPath(),this::getBuildInfo);

        // Resource ids for the title, message and three button labels of the permission-failure
        // dialog.
        PermissionHelper.setPermissionDialog(
                R.string.permission_title_permission_failed,
                R.string.permission_message_permission_failed,
                R.string.permission_resume,
                R.string.cancel,
                R.string.TB_Settings);
    }

    private String getBuildInfo() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.CHINA);
        // Joins fixed lines (a formatted build timestamp, the SDK build date, version code and
        // application id) with the device summary.
        return "\n编译时间 " + simpleDateFormat.format(new Date(1619590541282L))
                + "\nSDK版本号 " + GlnkClient.getGlnkBuildDate()
                + "\nApp Version Code: 36"
                + "\nApp APPLICATION_ID: com.selrivel.philipswelcomeeye"
                + "\n\n设备信息:" + getDeviceListInfo();
    }

    private String getDeviceListInfo() {
        StringBuilder deviceListInfo = new StringBuilder();

        List<DeviceBean> allDevices = DeviceManager.getInstance().loadDevices(getAppContext());
        // An empty list yields one placeholder line; otherwise there is one line per device with
        // name, gid and version.
        if (allDevices.isEmpty()) {
            deviceListInfo.append("\n");
            deviceListInfo.append("无设备");
        } else {
            for (DeviceBean deviceBean : allDevices) {
                deviceListInfo.append("\n");
                deviceListInfo.append("设备名: ");
                deviceListInfo.append(deviceBean.getName());
                deviceListInfo.append(" 云ID: ");
                deviceListInfo.append(deviceBean.getGid());
                deviceListInfo.append("  设备版本: ");
                deviceListInfo.append(deviceBean.getVersion());
            }
        }

        return deviceListInfo.toString();
    }

}
