/*
 * Static pass-through helpers over the LTPushSevices push SDK. initSdkConfig fetches the
 * singleton, turns on debug mode, user-defined mode and log saving, and returns that instance.
 * Every other method takes that instance and forwards to the matching SDK call: initialization
 * with an optional token and language, starting and stopping the push action, and opening or
 * closing push for a list of devices or for one device with a response callback.
 */
package com.selrivel.philipswelcomeeye.app;

import android.content.Context;

import com.goolink.LTPushSevices;
import com.goolink.net.BeanCollections;
import com.goolink.net.INetResponse;

import java.util.List;

/**
 * 管理推送 SDK 的工具类
 */
public class SdkUtils {

	public static LTPushSevices initSdkConfig(Context context) {
		LTPushSevices InstancePushSet = LTPushSevices.getSingleton();

		InstancePushSet.setDebugMode(true);
		InstancePushSet.setUserDefinedMode(true);
		InstancePushSet.startLogSave(context);
		return InstancePushSet;
		
	}

	public static void initSdk(LTPushSevices InstancePushSet, Context context) {
		InstancePushSet.PushInit(context);
	}

	public static void initSdk(LTPushSevices InstancePushSet, Context context, String token) {
		InstancePushSet.PushInit(context, token);
	}

	public static void initSdk(LTPushSevices InstancePushSet, Context context, String token, String language) {
		InstancePushSet.PushInit(context, token, language);
	}

	public static void startAction(LTPushSevices InstancePushSet, Context context) {
		InstancePushSet.ActionStart(context);
	}

	public static void stopAction(LTPushSevices InstancePushSet, Context context) {
		InstancePushSet.ActionStop(context);
	}

	/**
	 * Starts the push action first, then registers the given server address and port as an extra
	 * connection.
	 */
	public static void startAction(LTPushSevices InstancePushSet, Context context, String pushURL, int pushPort) {
		InstancePushSet.ActionStart(context);
		InstancePushSet.AddNewConnection(pushURL, pushPort);
	}

	/**
	 * The outcome arrives through callBack, not through a return value.
	 */
	public static void openPushSever(LTPushSevices InstancePushSet, List<BeanCollections.DeviceBean> deviceBeans,
			INetResponse callBack) {
		InstancePushSet.openPushSever(deviceBeans, callBack);
	}

	public static void closePushSever(LTPushSevices InstancePushSet, List<BeanCollections.DeviceBean> deviceBeans,
			INetResponse callBack) {
		InstancePushSet.closePushSever(deviceBeans, callBack);
	}

	public static void openDevicePushSever(LTPushSevices InstancePushSet, BeanCollections.DeviceBean deviceBean,
			INetResponse callBack) {
		InstancePushSet.openDevicePushSever(deviceBean, callBack);
	}

	public static void closeDevicePushSever(LTPushSevices InstancePushSet, BeanCollections.DeviceBean deviceBean,
			INetResponse callBack) {
		InstancePushSet.closeDevicePushSever(deviceBean, callBack);
	}

}
