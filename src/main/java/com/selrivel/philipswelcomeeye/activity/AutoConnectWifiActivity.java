/*
 * Waits for the phone to join a Wi-Fi network before device configuration goes on. onResume starts
 * the loading animation through handler message 0. If Wi-Fi is off and cannot be switched on, it
 * hands over to HandleConnectWifiActivity. The receiver registered in init posts message 1 when
 * the network state becomes CONNECTED. Handling that message unregisters the receiver, stops the
 * animation and opens DevConfigActivity with the incoming device_type extra.
 */
package com.selrivel.philipswelcomeeye.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Animatable;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.selrivel.philipswelcomeeye.R;
import com.selrivel.philipswelcomeeye.app.BaseActivity;
import com.selrivel.philipswelcomeeye.utils.LogUtils;
import com.selrivel.philipswelcomeeye.utils.Utils;

/**
 * 连接WiFi界面
 */
public class AutoConnectWifiActivity extends BaseActivity implements View.OnClickListener{
	
	private ImageView ivAnimLoading ;
	/**
	 * Taken from the loading drawable in init; the cast requires wifi_connect_loading to yield an
	 * Animatable drawable.
	 */
	private Animatable animatable;
	
	private ImageView mIVBack;
	private ImageView mIVCancel;
	
	/**
	 * WiFi状态广播接收器
	 */
	private WifiBroadCastReceiver broadCastReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auto_connect_wifi);
		initAppTitle(getResources().getString(R.string.DM_Device_Config),0);
		init();
	}
	
	private void init(){
		broadCastReceiver = new WifiBroadCastReceiver();
		// Registered when the screen is created and removed either on the first CONNECTED message
		// or in onDestroy, whichever comes first.
		IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		registerReceiver(broadCastReceiver, filter);
		
		mIVBack = (ImageView) findViewById(R.id.iv_back);
		mIVCancel = (ImageView) findViewById(R.id.iv_config_device_cancel);
		
		/**
		 * 设置监听点击事件
		 */
		mIVBack.setOnClickListener(this);
		mIVCancel.setOnClickListener(this);
		
		ivAnimLoading = (ImageView) findViewById(R.id.lvAnimLoading);
		ivAnimLoading.setImageResource(R.drawable.wifi_connect_loading);
		
		animatable = (Animatable) ivAnimLoading.getDrawable(); 
	}
	
	/**
	 * Message 0 comes from onResume and starts the animation; message 1 comes from the receiver
	 * and leaves this screen.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				animatable.start();// 开
				break;
			case 1:
				// Unregistered before leaving, and a CONNECTED already queued is dropped, so later
				// network changes don't start DevConfigActivity again.
				removeMessages(1);
				unregisterRev();
				animatable.stop();
				Intent intent = new Intent(AutoConnectWifiActivity.this,DevConfigActivity.class);
				String devType = getIntent().getStringExtra("device_type");
				intent.putExtra("device_type",devType);
				startActivity(intent);
				finish();
				break;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterRev();
	}
	
	/**
	 * 广播注册过滤器后销毁广播监听事件，即反注册过滤器
	 */
	private void unregisterRev(){
		// The null check lets both the CONNECTED path and onDestroy call this; the second call
		// finds the field cleared and does nothing.
		if (broadCastReceiver != null) {
			unregisterReceiver(broadCastReceiver);
			broadCastReceiver = null;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Sent on every resume, so the animation starts again when the user comes back to this
		// screen.
		handler.sendEmptyMessage(0);
		//发送消息
		LogUtils.e("toggleWiFi");
		// If Wi-Fi already works, nothing more happens here and the screen waits for the
		// broadcast.
		if (!Utils.isWifiAvailable(this)) { //判断wifi是否可用
			if(!Utils.toggleWiFi(this, true)){ // wifi不可用或者不能开启wifi
				startActivity(new Intent(AutoConnectWifiActivity.this,HandleConnectWifiActivity.class));
				finish();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_config_device_cancel:
			startActivity(new Intent(AutoConnectWifiActivity.this,MainTabActivity.class));
			finish();
			break;

		default:
			break;
		}
		
	}
	
	class WifiBroadCastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			//wifi连接状态发生变化时
			if(action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)){
				//判断是否已连接
				NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				// The first test is implied by the second, so only the CONNECTED state posts
				// message 1.
				if(!info.getState().equals(NetworkInfo.State.DISCONNECTED)
						&& info.getState().equals(NetworkInfo.State.CONNECTED)){
					LogUtils.e("---send---");
					handler.sendEmptyMessage(1);
				}
			}
		}
	}
}
