/*
 * Sends the phone's Wi-Fi name and a typed password to a bell device over a GlnkChannel so the
 * device can join that network. The SSID, the device GID and a "before" tag come from the
 * launching intent. Next opens a channel to the GID, and when MyDataSourcListener.onConnected
 * fires, a pool thread packs GID, SSID and password with StringUtils.getByte and sends them. A
 * send result of 0 starts a timer that polls isConfigSuccessful, which onIOCtrl sets when a type
 * 436 reply arrives. mChannel, counter, isConfigSuccessful and timer are shared by the UI thread,
 * the pool thread, timer threads and channel callbacks.
 */
package com.selrivel.philipswelcomeeye.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrivel.philipswelcomeeye.R;
import com.selrivel.philipswelcomeeye.app.BellApplication;
import com.selrivel.philipswelcomeeye.java.StringUtils;
import com.selrivel.philipswelcomeeye.listener.LoadListener;
import com.selrivel.philipswelcomeeye.listener.impl.LoadListenerImpl;
import com.selrivel.philipswelcomeeye.utils.HandlerUtils;
import com.selrivel.philipswelcomeeye.utils.LogUtils;
import com.selrivel.philipswelcomeeye.utils.ThreadPool;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

import handler.LoadHandler;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 描述:host devices and bell device communicate to config wifi of bell device
 */
public class DeviceConfWifiActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "DeviceConfWifiActivity";
	
	private String mWifiName = null;
	
	private String mWifiPassword = null;
	
	/**
	 * One listener instance is reused for every channel this activity creates, so its callbacks
	 * always act on the activity's current fields.
	 */
	private MyDataSourcListener myDataSoureListener = new MyDataSourcListener();
	
	private GlnkChannel mChannel = null;
	
	private TextView mTVWifiName;
	
	private EditText mETWifiPwd;
	
	private Button mBtnNext;
	
	private ImageView mIVBack;
	private ImageView mIVCancel;
	
	private ProgressDialog mProgressDialog;
	
	private String mGID = null;
	
	private LoadListenerImpl impl;
	
	private ImageView mIVShowPwd;
	private boolean isPwdShowIconSelect = false;
	
	private String fromTAG = null;
	/**
	 * Counts polling-timer ticks since the last send and is compared against MAX_CHECK_COUNT; it
	 * is volatile because a timer thread increments it while the UI thread resets it in
	 * connectToDevice.
	 */
	private volatile int counter = 0;
	/**
	 * Only onIOCtrl sets this, on a type 436 reply, and only the polling timer reads it; it is
	 * cleared before every new connection attempt.
	 */
	private volatile boolean isConfigSuccessful = false;
	private Timer timer;
	/**
	 * With the 1000 ms delay and 500 ms period of the polling timer, the check that first finds
	 * counter > 10 is the 11th tick, about 1000 + 10 × 500 = 6000 ms after the send.
	 */
	private int MAX_CHECK_COUNT = 10 ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_device_config_wifi);
		BellApplication.getInstance().addActivity(this);
		init();
	}
	

	/**
	 * The intent is read first so mWifiName is set before it is displayed; impl is the listener
	 * that connect, back and result events report to.
	 */
	private void init() {
		
		getIntentInfo();
		// 要配置的WiFi名字
		this.mTVWifiName = (TextView) findViewById(R.id.tv_wifi_name);
		Log.d(TAG, "to be configured wifiName = " + this.mWifiName);
		// A missing SSID extra is displayed as "null" in quotes, through string concatenation.
		this.mTVWifiName.setText("\"" + this.mWifiName + "\"");
		
		// 密码
		this.mETWifiPwd = (EditText) findViewById(R.id.et_wifi_password);
		// The field starts masked, which matches isPwdShowIconSelect being false.
		this.mETWifiPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
		this.mIVShowPwd = (ImageView) findViewById(R.id.iv_show_pwd);
		this.mIVShowPwd.setOnClickListener(this);
		// 下一步按钮
		this.mBtnNext = (Button) findViewById(R.id.btn_next);
		// 返回按钮
		this.mIVBack = (ImageView) findViewById(R.id.iv_back);
		// 取消按钮
		this.mIVCancel = (ImageView) findViewById(R.id.iv_dev_config_cancel);
		
		this.mBtnNext.setOnClickListener(this);
		this.mIVBack.setOnClickListener(this);
		this.mIVCancel.setOnClickListener(this);
		
		impl = new LoadListenerImpl(this);
	}
	
	/**
	 * 获取Intent信息
	 */
	private void getIntentInfo() {
		this.mWifiName = getIntent().getStringExtra("SSID");
		this.mGID = getIntent().getStringExtra("GID");
		this.fromTAG = getIntent().getStringExtra("before");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				this.finish();
				break;
			case R.id.iv_show_pwd:
				showOrHidePwd();
				break;
			case R.id.iv_dev_config_cancel:
				// Opens MainTabActivity without finishing this activity or stopping a channel in
				// progress.
				startActivity(new Intent(this,MainTabActivity.class));
				break;
				
			case R.id.btn_next :
				// The GID is read from the intent again on every press, then used for a fresh
				// connection.
				this.mGID = getIntent().getStringExtra("GID");
				connectToDevice(mGID);
				break;
		}
	}
	
	/**
	 * Flips between masked and plain text and swaps the icon to match, keeping isPwdShowIconSelect
	 * in step with what is displayed.
	 */
	private void showOrHidePwd() {
		if(isPwdShowIconSelect) {
			isPwdShowIconSelect = false;
			this.mETWifiPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
			this.mIVShowPwd.setImageResource(R.drawable.btn_show_password_big);
		} else {
			isPwdShowIconSelect = true;
			this.mETWifiPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			this.mIVShowPwd.setImageResource(R.drawable.btn_show_password_big_selected);
		}
		
		//设置EditText光标位置 为文本末端
		this.mETWifiPwd.setSelection(this.mETWifiPwd.getText().length());
	}
	
	private void connectToDevice(String gid) {
		Log.d(TAG, "start to connect device which GID is " + gid);
		//每次重新连接設備前將isConfigSuccessful重置爲假
		isConfigSuccessful =false ;
		counter = 0 ;
		// Any earlier channel is stopped and released first, so only one channel is live at a
		// time.
		if(this.mChannel != null) {
			stopConnectingToDevice();
		}
		
		// impl hears the start before the channel begins, so any failure callback comes after it.
		impl.onStart();
		
		this.startConnectingToDevice(gid);
	}
	
	private void startConnectingToDevice(String gid){
		// Each attempt builds a new channel bound to the shared listener; the GID is the only
		// caller-supplied value in its metadata.
		this.mChannel = new GlnkChannel(this.myDataSoureListener);
		this.mChannel.setMetaData(gid, " ", " ", 0, 3, 0);
		this.mChannel.setAuthMode(0);
		this.mChannel.start();
	}
	
	/**
	 * 按钮(返回键)事件 截获返回键终止设备连接
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back tears down the channel and reports failure to impl, then returns super's result so
		// normal back handling still runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			LogUtils.e("-----back");
			stopConnectingToDevice();
			impl.onFail();
			
		} 
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the channel and cancels the latest polling timer; earlier timers cancel
		// themselves once they post a result.
		stopConnectingToDevice();
		if (timer != null) {
			timer.cancel();
		}
	}
	
	/**
	 * Does nothing when no channel exists, so back, onDestroy and a new connect can all call it;
	 * clearing mChannel lets the send thread see that the channel is gone.
	 */
	private void stopConnectingToDevice() {
		if(this.mChannel != null) {
			this.mChannel.stop();
			this.mChannel.release();
			this.mChannel = null;
		}
	}
	
	
	
	private class MyDataSourcListener extends DataSourceListener2 {
		
		@Override
		public void onDisconnected(int errcode) {
			super.onDisconnected(errcode);
			
			Log.d(TAG, "onDisconnected, errcode:" + errcode);
			
			// Every disconnect reports failure to impl before a message is chosen, and codes not
			// listed below show no toast.
			impl.onFail();
			
			// Several codes share one message; for example both -5299 and -3 show
			// DM_Validation_Failed_On_GID.
			switch (errcode) {
				case -2:
					showMyToast(R.string.DM_Preview_Devices_Off_Line, 5000);
					break;
				case -10: // 用户权限验证失败
					showMyToast(R.string.DM_Access_Failure, 5000);
					break;
				case -4000:
				case 0:
				case 5001:
				case 5002:
				case 5530:
				case 5550:
					showMyToast(R.string.DM_Login_ConnectServer_Error, 5000);
					break;
				case -4111:
					showMyToast(R.string.DM_IP_Or_Port_Error, 5000);
					break;
				case -5299:
				case -1:
				case -3:
					showMyToast(R.string.DM_Validation_Failed_On_GID, 5000);
					break;
				case -5303:
				case -5304:
				case -5300:
					showMyToast(R.string.DM_Server_Or_Domain_Error, 5000);
					break;
				case -5000:
					showMyToast(R.string.DM_No_Proxy_Server, 5000);
					break;
				case 5110:
				case -4110:
				case 7110:
				case 6110:
				case 5540:
					showMyToast(R.string.DM_Connection_Timeout, 5000);
					break;
				case -4113:
				case -5400:
				case -4101:
					showMyToast(R.string.OT_Net_error, 5000);
					break;
			}
		}
		
		/**
		 * 连上设备后，发送无线路由信息
		 */
		@Override
		public void onConnected(int mode, String ip, int port) {
			super.onConnected(mode, ip, port);
			Log.d(TAG, "onConnected() -> connect device successful");
			
		
			// The anonymous listener handles the send result first and then forwards it to impl,
			// so both the page-specific steps and impl's handling run.
			configWifiToDevice(new LoadListenerImpl(DeviceConfWifiActivity.this) {
				
				@Override
				public void onStart() {
					super.onStart();
				}
				
				@Override
				public void onSuccess(Object obj) {
					super.onSuccess(obj);
					
					Log.d(TAG, "onConnected() -> connect device onSuccess" + obj);
					
					// fromTAG picks the next screen: ConfigActivity is brought back,
					// DevConfigActivity leads to AfterWifiConfigDeviceAddActivity with the GID,
					// and any other value shows nothing and only finishes.
					if ("ConfigActivity".equals(fromTAG)) {
						showMyToast(R.string.DM_Configuration_Success, 5000);
						
						Intent intent = new Intent(DeviceConfWifiActivity.this, ConfigActivity.class);
						// REORDER_TO_FRONT moves an existing ConfigActivity instance to the top
						// instead of stacking a new one.
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
						
					} else if ("DevConfigActivity".equals(fromTAG)) {
						showMyToast(R.string.DM_Device_Configed_Successfully, 5000);
						
						Intent wifiConfigIntent = new Intent(DeviceConfWifiActivity.this, AfterWifiConfigDeviceAddActivity.class);
						wifiConfigIntent.putExtra("GID", mGID);
						startActivity(wifiConfigIntent);
					}
					
					impl.onSuccess(obj);
					
					DeviceConfWifiActivity.this.finish();
				}

				@Override
				public void onFail() {
					super.onFail();
					
					showMyToast(R.string.DM_Configuration_Fail, 5000);
					
					impl.onFail();
				}
				
			}, getApplicationContext());
		}
		
		/**
		 * Shows the toast at once and every 3000 ms until a second timer cancels both after time
		 * ms; with time = 5000 it shows at 0 ms and 3000 ms, then stops.
		 */
		private void showMyToast(final int msg, final int time){
            final Timer timer = new Timer();
            final Toast toast = Toast.makeText(getApplicationContext(),msg, Toast.LENGTH_LONG);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    toast.show();
                }
            }, 0, 3000);
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    toast.cancel();
                    timer.cancel();
                }
            }, time);
        }
		
		/**
		 * 发送移动设备的WiFi信息到设备
		 * @param callBack
		 * @param context
		 */
		private void configWifiToDevice(final LoadListener callBack, final Context context) {
			// Progress is posted as codes to this handler built around callBack: 0 as sending
			// starts, 1 once the reply is seen, and -1 on failure.
			final Handler loadHandler = new LoadHandler(callBack);
			
			ThreadPool.getInstance().getExecutorService().execute(new Runnable() {
				
				@Override
				public void run() {
					HandlerUtils.sendMsg(loadHandler, 0);
					
					// Stays -1 if the channel is gone or an IOException is thrown, which leads to
					// the failure code in the else branch.
					int ret = -1;
					try {
						// The password is read when this task runs, not when Next was pressed.
						mWifiPassword = mETWifiPwd.getText().toString();
						byte[] data = StringUtils.getByte(mGID, mWifiName, mWifiPassword);
						
						// Back may have stopped and cleared the channel before this runs.
						GlnkChannel channel = mChannel;
						if (channel != null) {
							// Command 435 carries the packed bytes, and a return of 0 starts
							// waiting for the reply in onIOCtrl.
							ret = channel.sendData(435, data);
						}
						
						Log.d(TAG, "onConnected() -> need sended wifi info & uid" 
								+"(wifiName:" + mWifiName + 
								", wifiPassword:***" + 
								", deviceUid:" + mGID +")");
						
						Log.d(TAG, "onConnected() -> channel sendData return value: " + ret);
						
					} catch (IOException e) {
						e.printStackTrace();
						Log.v("ApActivity", "erro");
						
					}
					
					/**
					 * IO成功后结果由onIOCtrl回调返回,需要等待回调函数监听到
					 */
					if(ret == 0){
						// Each run has its own timer; the field keeps the latest for onDestroy.
						final Timer configTimer = new Timer(true);
						timer = configTimer;
						// The first check comes after 1000 ms and later checks every 500 ms;
						// success posts 1, passing MAX_CHECK_COUNT posts -1, and either way the
						// timer cancels itself.
						configTimer.schedule(new TimerTask() {
							
							@Override
							public void run() {
								//每500ms检查一次回调是否已返回
								counter = counter + 1;
								if(isConfigSuccessful){
									LogUtils.e("------配置次数--IO返回成功" + counter);
									HandlerUtils.sendMsg(loadHandler, 1);
									configTimer.cancel();
								}else{
									//超过MAX_CHECK_COUNT次仍未返回则默认为失败
									if(counter > MAX_CHECK_COUNT){
										configTimer.cancel();
										HandlerUtils.sendMsg(loadHandler, -1);

									}
								}
							}
						}, 1000,500);
					}else{
						HandlerUtils.sendMsg(loadHandler, -1);
					}
				}
			});
		}
		
		/**
		 * The authorization and connecting events are only logged.
		 */
		@Override
		public void onAuthorized(int result) {
			super.onAuthorized(result);
			LogUtils.e("-------onAuthorized---");
			Log.d(TAG, "onAuthorized");
		}

		@Override
		public void onConnecting() {
			super.onConnecting();
			LogUtils.e("-------onConnecting---");
			Log.d(TAG, "onConnecting");
		}

		@Override
		public void onIOCtrl(int type, byte[] data) {
			LogUtils.e("-------onIOCtrl---"+type);
			Log.d(TAG, "onIOCtrl() -> return type=" + type + "    result="+ new String(data));
			// Only type 436 counts as success; the payload is logged but not checked, and other
			// types change nothing.
			if(type == 436){
				isConfigSuccessful = true;
			}
		}

		/**
		 * Permission events are only logged.
		 */
		@Override
		public void onPermision(int permit) {
			Log.i(TAG, "onPermision() " + permit);
		}
	}
}
