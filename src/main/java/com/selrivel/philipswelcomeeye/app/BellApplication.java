/*
 * Application object that checks phone support through MyRuntime on start, then creates the media
 * folders on the SD card and brings up the Glnk client and push SDKs. It keeps a static reference
 * to itself for getInstance, a list of the activities that registered through addActivity, and the
 * folder paths the getters expose. After setup it listens for device status changes, writing them
 * to Variable, and for push server info, which it hands to the push service as a new connection.
 * When devices exist it schedules one delayed push ping on the thread pool.
 */
package com.selrivel.philipswelcomeeye.app;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.selrivel.philipswelcomeeye.R;
import com.selrivel.philipswelcomeeye.common.Variable;
import com.selrivel.philipswelcomeeye.utils.FileUtils;
import com.selrivel.philipswelcomeeye.utils.GlnkClientUtils;
import com.selrivel.philipswelcomeeye.utils.LogUtils;
import com.selrivel.philipswelcomeeye.utils.MyThreadPool;
import com.selrivel.philipswelcomeeye.utils.SdCard;
import com.goolink.LTPushSevices;
import com.goolink.service.PushServices;
import com.jaldezo.ltfbapush.main.LTFBAPushApplication;

import glnk.io.OnDeviceStatusChangedListener;
import glnk.rt.MyRuntime;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the open activities and the media directory paths. Directories and SDKs are set up only
 * when MyRuntime reports support. The FCM push library starts with it (LTFBAPushApplication).
 */
public class BellApplication extends LTFBAPushApplication {

	private static final String TAG = "BellApplication";

	private LTPushSevices InstancePushSet;

	private String sdCardPath;
	private String appDir;

	private String videoDir;
	private String imageDir;
	private String devThumbnailDir;

	/**
	 * Filled by BaseActivity.onCreate and walked in onTerminate to finish each tracked activity.
	 */
	private List<Activity> activities = new ArrayList<Activity>();

	private static BellApplication instance;

	public static BellApplication getInstance() {
		if (instance == null) {
			instance = new BellApplication();
		}
		return instance;
	}

	// 程序终止整个应用程序推出
	@Override
	public void onTerminate() {
		super.onTerminate();
		Log.i(TAG, "enter onTerminate()");
		for (Activity activity : activities) {
			activity.finish();
		}
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before any setup, so code reached from initSdk that calls getInstance gets this
		// running instance.
		instance = this;
		LogUtils.i("enter onCreate()");
		// On an unsupported phone only a toast is shown; the folder paths stay null and no SDK is
		// started.
		if (!MyRuntime.supported()) {
			Toast.makeText(this, "暂不支持的手机", Toast.LENGTH_SHORT).show();
		} else {
			createDir();
			initSdk();
		}
	}

	private void initSdk() {
		// 初始化GlnkClient
		GlnkClientUtils.getInstance().initGlnClient(this);

		// 初始化Push sdk
		GlnkClientUtils.getInstance().initPushSdk(this);

		// 初始化Glnk
		GlnkClientUtils.getInstance().initGlnkAndAddGid(this);
		// 监听设备状态
		GlnkClientUtils.getInstance().setOnDeviceStatusChangedListener(new OnDeviceStatusChangedListener() {

			@Override
			public void onChanged(String gid, int status) {
				LogUtils.i("设备状态改变 gid = " + gid + " 状态 : " + status);
				Variable.setDevicesState(gid, status);
			}

			@Override
			public void onPushSvrInfo(String sDevId, String sPushIp, int nPushPort) {
				// Push data is dropped when the device id or IP is null or empty, or when the port
				// is below 1, e.g. port 0.
				if (sDevId == null || sDevId.equals("") || sPushIp == null || sPushIp.equals("") || nPushPort < 1) {
					LogUtils.e("invalid push data devid = " + sDevId + ",push ip = " + sPushIp + ",push port = "
							+ nPushPort);
				} else {
					LogUtils.i("push data devid = " + sDevId + ",push ip = " + sPushIp + ",push port = " + nPushPort);
					if (!sPushIp.equals("")) {
						// 将当前的设备Info加入到推送底层进行推送
						LTPushSevices.getSingleton().AddNewConnection(sPushIp, nPushPort);
					}
				}
			}
		});

		// 推送 ping
		if (!GlnkClientUtils.getInstance().getDeviceList(this).isEmpty()) {
			// The ping is sent only when GlnkClientUtils reports at least one device.
			sendKeepLive();
		}

	}

	private void sendKeepLive() {
		MyThreadPool.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				try {
					// The pool thread waits 8 × 1000 = 8000 ms before pinging, so onCreate returns
					// without waiting.
					Thread.sleep(1000 * 8);
					PushServices.actionPing(BellApplication.this);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void createDir() {
		// With no card available no folder is made, and getVideoDir, getImageDir and
		// getDevThumbnailDir return null.
		if (SdCard.getInstance().isAvailable()) {
			sdCardPath = SdCard.getInstance().getSdCardPath();

			Log.d(TAG, "sdCardPath=" + sdCardPath);
			appDir = sdCardPath + "/" + getString(R.string.app_name);

			// Each path ends in a slash, e.g. <card>/<app name>/video/, so callers can append a
			// file name directly.
			videoDir = appDir + "/video/";
			imageDir = appDir + "/image/";
			devThumbnailDir = appDir + "/devThumbnail/";

			FileUtils.mkdir(imageDir);
			FileUtils.mkdir(videoDir);
			FileUtils.mkdir(devThumbnailDir);
		}

	}

	public String getVideoDir() {
		return videoDir;
	}

	public String getImageDir() {
		return imageDir;
	}

	public String getDevThumbnailDir() {
		return devThumbnailDir;
	}
}
