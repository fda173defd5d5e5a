/*
 * Offers two ways to add a device: a local-network search in LanSearchActivity, or manual entry in
 * DeviceAddActivity. The back icon closes the screen.
 */
package com.selrivel.philipswelcomeeye.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.selrivel.philipswelcomeeye.R;
import com.selrivel.philipswelcomeeye.app.BellApplication;

/**
 * 已連網
 */
public class OnlineDeviceActivity extends Activity implements View.OnClickListener {
	/* 搜索局域網按鈕 */
	private Button mSearchLanBtn;
	/* 手动添加设备 */
	private Button mAddDeviceManualBtn;
	/* 返回按钮 */
	private ImageView mIVBackButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BellApplication.getInstance().addActivity(this);
		// Requested before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_configured_network_device);
		mSearchLanBtn = (Button) findViewById(R.id.btn_online_device);
		mAddDeviceManualBtn = (Button) findViewById(R.id.btn_add_device_manual);
		mIVBackButton = (ImageView) findViewById(R.id.iv_back);
		mSearchLanBtn.setOnClickListener(OnlineDeviceActivity.this);
		mAddDeviceManualBtn.setOnClickListener(OnlineDeviceActivity.this);
		mIVBackButton.setOnClickListener(OnlineDeviceActivity.this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_online_device:
			Intent lanIntent = new Intent(OnlineDeviceActivity.this,
					LanSearchActivity.class);
			// Neither forward path finishes this screen, so returning from LanSearchActivity or
			// DeviceAddActivity lands back here.
			startActivity(lanIntent);
			break;
		case R.id.btn_add_device_manual:
			Intent manualIntent = new Intent(OnlineDeviceActivity.this,
					DeviceAddActivity.class);
			startActivity(manualIntent);
			break;
		}
	}

}
