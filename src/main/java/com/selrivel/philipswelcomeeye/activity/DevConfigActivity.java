/*
 * Searches for nearby device Wi-Fi networks and connects the phone to the one the user picks. Each
 * onResume shows a searching view for three seconds, then reads the current connection, rescans,
 * stores the matches in the static mScanResultList and refreshes the adapter, or opens
 * NoFindDeviceActivity when nothing is found. Tapping an entry saves the current home Wi-Fi name
 * on a pool thread and, in parallel, tries to join the chosen network, using the SSID minus its
 * "UID" prefix as the gid and, for WPA, as the password. The connect task posts 0 when it starts,
 * then 1 on success or -1 on failure to a LoadHandler that wraps the listener; success opens
 * WifiInfoActivity with the gid. List positions index mScanResultList directly, so the adapter and
 * the list must hold the same entries.
 */
package com.selrivel.philipswelcomeeye.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.selrivel.philipswelcomeeye.R;
import com.selrivel.philipswelcomeeye.adapter.NewDeviceListAdapter;
import com.selrivel.philipswelcomeeye.app.BellApplication;
import com.selrivel.philipswelcomeeye.common.WifiConnect;
import com.selrivel.philipswelcomeeye.listener.LoadListener;
import com.selrivel.philipswelcomeeye.listener.impl.LoadListenerImpl;
import com.selrivel.philipswelcomeeye.utils.DeviceHelper;
import com.selrivel.philipswelcomeeye.utils.HandlerUtils;
import com.selrivel.philipswelcomeeye.utils.SpUtil;
import com.selrivel.philipswelcomeeye.utils.ThreadPool;
import com.selrivel.philipswelcomeeye.utils.Utils;

import handler.LoadHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备配置搜索WI-FI界面
 */
public class DevConfigActivity extends Activity implements
		View.OnClickListener{

	public static final String TAG = "DevConfigActivity";
	public static final String DEVICE_GID = "GID";
	public static final String WIFI_NAME = "wifi_name";
	public static final String WIFI_SSID = "SSID";
	public static final String CONECTED_WIFI_ACTION = "com.selrivel.philipswelcomeeye.wificonnected";
	private NewDeviceListAdapter mAdapter;
	private ListView mListView;
	private ImageView mIVBack;
	private ImageView mIVCancel;
	private WifiConnect mWifiConnect;
	private WifiConnect.WifiCipherType mWifiCipherType;
	/**
	 * Static so getScanResultList can expose it; each scan replaces the whole list instead of
	 * adding to it.
	 */
	public static List<ScanResult> mScanResultList = new ArrayList<ScanResult>();
	private String mGID;
	private WifiInfo mWifiInfo;
	/**
	 * Written by the connect task on a pool thread and read only within that task.
	 */
	private Boolean mIsDevWifiConnected = false;
	private RelativeLayout llSearchDeviceLoading;
	private Handler handler;
	private Runnable runnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_config_device);
		BellApplication.getInstance().addActivity(this);
		llSearchDeviceLoading = (RelativeLayout)findViewById(R.id.llSearchDeviceLoading);
		// 初始化
		mListView = (ListView) findViewById(R.id.devList);
		mIVBack = (ImageView) findViewById(R.id.iv_back);
		mIVCancel = (ImageView) findViewById(R.id.iv_config_device_cancel);
		mIVBack.setOnClickListener(this);
		mIVCancel.setOnClickListener(this);

		initWifi();

		mAdapter = new NewDeviceListAdapter(mScanResultList, this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {

				ThreadPool.getInstance().getExecutorService()
						.execute(new Runnable() {

							@Override
							public void run() {
								// 获取连接的wifi信息
								if (Utils.isNetworkAvailable(DevConfigActivity.this)) {
									// Strips the quotation marks the platform may put around an
									// SSID before the name is checked and saved.
									String wifiName = WifiConnect
											.whetherToRemoveTheDoubleQuotationMarks(mWifiInfo
													.getSSID());
									Log.d(TAG, "wifiName = " + wifiName);
									// 判断次wifi是否为摄像头的wifi
									if (wifiName.indexOf("UID") != 0) {
										SpUtil.getInstance(
												getApplicationContext())
												.saveHomeWifiInfo(wifiName);
									}
								}

							}
						});

				// 调用连接wifi的方法
				connectDeviceWifi(new LoadListenerImpl(DevConfigActivity.this) {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(Object response) {
						super.onSuccess(response);
						Intent intent = new Intent(DevConfigActivity.this,
								WifiInfoActivity.class);

						intent.putExtra(DEVICE_GID, mGID);
						intent.putExtra("before", "DevConfigActivity");

						// 开始跳转
						startActivity(intent);
					}

					@Override
					public void onFail() {
						super.onFail();

						Toast.makeText(getApplicationContext(),
								getString(R.string.DM_Connect_fail),
								Toast.LENGTH_SHORT).show();
					}
				}, getApplicationContext(), position);

			}

		});
	}

	/**
	 * 弹框提醒用户家庭wifi连接失败
	 */
	private void showConnectHomeWifiDialog(Context context) {

		// The negative button, labelled OK, finishes this screen; the positive one, labelled
		// cancel, opens the main tab without finishing.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		// 设置标题
		builder.setTitle(R.string.OT_Net_error);
		// 弹框提醒文字内容
		builder.setMessage(R.string.DM_Wi_Fi_ErrorInfo);

		// 退出
		builder.setNegativeButton(R.string.CL_OK,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						DevConfigActivity.this.finish();
					}
				});

		builder.setPositiveButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						startActivity(new Intent(DevConfigActivity.this,
								MainTabActivity.class));
					}
				});

		AlertDialog dialog = builder.create();

		dialog.show();
	}

	/**
	 * 连接wifi的方法
	 * 
	 * @param listener
	 * @param context
	 * @param position
	 */
	private void connectDeviceWifi(final LoadListener listener,
			final Context context, final int position) {

		final Handler handler = new LoadHandler(listener);
		ThreadPool.getInstance().getExecutorService().execute(new Runnable() {

			@Override
			public void run() {
				HandlerUtils.sendMsg(handler, 0);
				// position indexes the same list the adapter shows, so a rescan between display
				// and tap would change which network is picked.
				String ssid = mScanResultList.get(position).SSID;
				Log.d(TAG, "select ssid: " + ssid);
				// Drops the "UID" prefix: an SSID "UIDABC123" gives the gid "ABC123".
				mGID = ssid.substring("UID".length());
				mWifiCipherType = WifiConnect
						.getSecurity(mScanResultList.get(position));
				// 给定密码
				String password = "";
				// Open or non-WPA networks are joined with an empty password; WPA ones use the gid
				// as the key.
				if (mWifiCipherType == WifiConnect.WifiCipherType.WIFICIPHER_WPA) {
					password = mGID;
				}
				// Tries at most ten times, sleeping 50 ms after each failed attempt and stopping
				// at the first success.
				for (int attempt = 0; attempt < 10; attempt++) {
					Log.d(TAG, "connect Times =" + attempt);
					// 开始连接
					mIsDevWifiConnected = mWifiConnect.connect(ssid,
							password, mWifiCipherType);
					Log.d(TAG,
							"Phone connect wifi success(true) or not(false) :"
									+ String.valueOf(mIsDevWifiConnected));
					if (mIsDevWifiConnected) {
						break;
					} else {
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}

				if (mIsDevWifiConnected)
					HandlerUtils.sendMsg(handler, 1);
				else
					HandlerUtils.sendMsg(handler, -1);
			}
		});
	}

	/**
	 * 将匹配后的扫描到的wifi列表添加到数据集
	 */
	private void setScanResultList() {
		// Starts a fresh scan and then takes the helper's filtered device list, which may still
		// hold the previous scan's results.
		mWifiConnect.startScan();
		List<ScanResult> list = mWifiConnect.findDevice();
		Log.d(TAG, "searched matched wifi: " + list.toString());
		mScanResultList = list;
	}

	/**
	 * 暴露方法得到wifi列表
	 * 
	 * @return
	 */
	public static List<ScanResult> getScanResultList() {
		return mScanResultList;
	}

	/**
	 * 显示wifi列表
	 */
	private void loadData() {
		// Both success and failure refresh the adapter from mScanResultList; only a failure with
		// an empty list leaves for NoFindDeviceActivity, passing on the device_type extra this
		// screen received.
		DeviceHelper.getInstance().getNewDeviceList(
				new LoadListenerImpl(this) {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(Object response) {
						super.onSuccess(response);

						mAdapter.setData(mScanResultList);
						mAdapter.notifyDataSetChanged();
					}

					@Override
					public void onFail() {
						super.onFail();

						mAdapter.setData(mScanResultList);
						mAdapter.notifyDataSetChanged();

						if (mScanResultList.size() < 1) {
							Intent intent = new Intent(DevConfigActivity.this,
									NoFindDeviceActivity.class);
							intent.putExtra("device_type",
									getIntent().getStringExtra(
											"device_type"));

							startActivity(intent);
						}
					}
				}, getApplicationContext());
	}

	/**
	 * 获取wifi管理对象
	 */
	private void initWifi() {
		// Created once per activity with the application context and reused by every scan and
		// connect.
		if (mWifiConnect == null)
			mWifiConnect = new WifiConnect(getApplicationContext());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_config_device_cancel:
			startActivity(new Intent(DevConfigActivity.this,
					MainTabActivity.class));
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		delayShowDeviceList();
	}

	
	/**
	 * 目的是控制3秒后并且显示设备列表，在此之前显示的是正在搜索设备的界面
	 */
	private void delayShowDeviceList() {
		mListView.setVisibility(View.GONE);
		// Hides the list and shows the searching view until the delayed task swaps them back.
		llSearchDeviceLoading.setVisibility(View.VISIBLE);
		
		// A rescan still pending from an earlier resume is replaced by this one.
		if (handler != null) {
			handler.removeCallbacks(runnable);
		}
		handler = new Handler();
		runnable = new Runnable() {	
			@Override
			public void run() {
				llSearchDeviceLoading.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				// 获取连接的wifi信息
				mWifiInfo = mWifiConnect.getNowWifiConnect();

				setScanResultList();
				loadData();
			}
		};
		// Three seconds of searching view before the list appears.
		handler.postDelayed(runnable, 3000);
	}
	
	/**
	 * 点击返回的时候将这个界面关闭
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes a rescan still pending so it does not run after the activity is gone.
		handler.removeCallbacks(runnable);
	}

}
