/*
 * Wraps the GlnkClient singleton and the push service for the app: one call starts the client,
 * another registers for push, and initGlnkAndAddGid reads every stored device and adds its GID to
 * the client. The other methods forward straight to GlnkClient.getInstance(), so they all act on
 * one shared client.
 */
package com.selrivel.philipswelcomeeye.utils;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.selrivel.philipswelcomeeye.database.DBService;
import com.goolink.LTPushSevices;

import glnk.client.GlnkClient;
import glnk.io.OnDeviceStatusChangedListener;

import java.util.ArrayList;
import java.util.HashMap;

public class GlnkClientUtils {

	private GlnkClientUtils() {

	}

	/**
	 * The holder class is loaded, and the instance built, only on the first getInstance call, and
	 * class loading makes that thread-safe.
	 */
	private static class SingletonHolder {
		private static final GlnkClientUtils instance = new GlnkClientUtils();
	}

	public static synchronized GlnkClientUtils getInstance() {
		return SingletonHolder.instance;
	}
	public GlnkClient getGlnkClient() {
		return GlnkClient.getInstance();
	}

	public void initGlnClient(Application application) {
		LogUtils.i("初始 SDK");
		GlnkClient gClient = this.getGlnkClient();
		gClient.init(application, "YOUR_VENDOR_ID", "YOUR_APP_ID", "YOUR_APP_SECRET",  
				1, 1);
		gClient.setStatusAutoUpdate(true);// 是否自动刷新设备信息
		gClient.start();
	}

	public void initPushSdk(Context context) {
		LogUtils.i("初始化 PUSH SDK");
		LTPushSevices InstancePushSet = LTPushSevices.getSingleton();
		// Needs the phone-state permission; the push identity is a fixed prefix followed by this
		// device ID.
		String imei = ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		LogUtils.i("onStartCommand(),  imei:" + imei);
		InstancePushSet.setUserDefinedMode(true);
		InstancePushSet.PushInit(context, "philips/" + imei, "1");
		InstancePushSet.setDebugMode(true);
		InstancePushSet.ActionStart(context);
	}
	
	public void initGlnkAndAddGid(Context context){
		LogUtils.i("添加预连接");
		ArrayList<HashMap<String, Object>> devList = getDeviceList(context);
		int nSize = devList.size();
		for (int m = 0; m < nSize; m++) {
			// Each row must carry a non-null _gid.
			String sGid = devList.get(m).get("_gid").toString();
			addGID(sGid);
			LogUtils.i("add GID: " + sGid);
		}
	}
	
	public ArrayList<HashMap<String, Object>> getDeviceList(Context context) {
		ArrayList<HashMap<String, Object>> devList = new ArrayList<HashMap<String, Object>>();
		DBService db = new DBService(context);
		// Resets _status to 0 on every device row before reading, so each call also clears the
		// stored status of all devices.
		db.executeSQL("update tb_device set _status=?", new Object[] { 0 });
		db.queryDevice(devList, "select * from tb_device", null);
		db.close();
		return devList;

	}
	public void addGID(String gid){
		getGlnkClient().addGID(gid);
	}
	
	public void release(){
		getGlnkClient().release();
	}
	
	public String getPushSvrInfo(String info){
		return getGlnkClient().getPushSvrInfo(info);
	}
	
	public void setOnDeviceStatusChangedListener(
			final OnDeviceStatusChangedListener listener) {
		getGlnkClient().setOnDeviceStatusChangedListener(listener);
	}
}
