/*
 * Screen shown when no device is found, with two ways on: yes opens HandleConnectWifiActivity and
 * no opens DevConfigIntroduceActivity. Cancel returns to MainTabActivity and back simply closes.
 * Every path also finishes this screen, so none leaves it on the back stack.
 */
package com.selrivel.philipswelcomeeye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.selrivel.philipswelcomeeye.R;
import com.selrivel.philipswelcomeeye.app.BaseActivity;
import com.selrivel.philipswelcomeeye.common.Final;

/**
 * 找不到設備
 */
public class NoFindDeviceActivity extends BaseActivity implements
		View.OnClickListener {
	/* 設備類型 */
	private String strDevType;
	/* 是 */
	private Button btnYes;
	/* 否 */
	private Button btnNo;
	/* 返回按钮 */
	private ImageView mIVBack;
	/* 取消按钮 */
	private ImageView mIVCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_find_device);
		init();
	}

	private void init() {
		mIVBack = (ImageView) findViewById(R.id.iv_back);
		mIVCancel = (ImageView) findViewById(R.id.iv_config_device_cancel);
		btnYes = (Button) findViewById(R.id.btnYes);
		btnNo = (Button) findViewById(R.id.btnNo);
		btnYes.setOnClickListener(this);
		btnNo.setOnClickListener(this);
		mIVBack.setOnClickListener(this);
		mIVCancel.setOnClickListener(this);
		// Null when the starting intent carries no device_type extra.
		strDevType = getIntent().getStringExtra("device_type");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_config_device_cancel:
			// Cancel leaves the setup flow by starting MainTabActivity and closing this screen.
			Intent mainIntent = new Intent(NoFindDeviceActivity.this,
					MainTabActivity.class);
			startActivity(mainIntent);
			finish();
			break;

		case R.id.btnYes:
			Intent wifiConfig = new Intent(NoFindDeviceActivity.this,
					HandleConnectWifiActivity.class);
			startActivity(wifiConfig);
			finish();
			break;
		case R.id.btnNo:
			Intent intent = new Intent(NoFindDeviceActivity.this,
					DevConfigIntroduceActivity.class);
			// The device type sent on is fixed: the entry at index 1 of Final.DEVICE_TYPE_NAME.
			intent.putExtra("device_type", Final.DEVICE_TYPE_NAME[1]);
			startActivity(intent);
			finish();
			break;

		}
	}
}
