/*
 * Shows how to reset a device before adding it: the device_type extra picks the reset text, and
 * the reset image only for the first entry of Final.DEVICE_TYPE_NAME. Continue forwards the same
 * type to AutoConnectWifiActivity, back closes this screen, and cancel returns to the main tab.
 */
package com.selrivel.philipswelcomeeye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrivel.philipswelcomeeye.R;
import com.selrivel.philipswelcomeeye.app.BaseActivity;
import com.selrivel.philipswelcomeeye.common.Final;
import com.selrivel.philipswelcomeeye.utils.OrdinalSuperscriptFormatter;

/**
 * 用户添加设备的时候点击进去的界面
 */
public class DevConfigIntroduceActivity extends BaseActivity implements
View.OnClickListener {

	private String devType = null;
	private ImageView lvDeviceReset;
	private TextView tvNote;
	private Button mBtnContinue;
	private ImageView mIVBack;
	private ImageView mIVCancel;
	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dev_condig_intro);
		init();
	}

	/**
	 * 初始化view
	 */
	private void init() {
		lvDeviceReset = (ImageView) findViewById(R.id.lvDeviceReset);
		tvNote = (TextView) findViewById(R.id.tvNote);
		mBtnContinue = (Button) findViewById(R.id.btnContinue);
		mBtnContinue.setOnClickListener(this);
		mIVBack = (ImageView) findViewById(R.id.iv_back);
		mIVCancel = (ImageView) findViewById(R.id.iv_config_device_cancel);

		titleView = (TextView) findViewById(R.id.tv_app_title_text);
		// Applies ordinal-superscript formatting to the title text with a fresh builder.
		OrdinalSuperscriptFormatter formatter = new OrdinalSuperscriptFormatter(
				new SpannableStringBuilder());
		formatter.format(titleView);
		
		
		mIVBack.setOnClickListener(this);
		mIVCancel.setOnClickListener(this);
		// May be null when the launcher gave no type, in which case neither branch below runs and
		// the layout's defaults remain.
		devType = getIntent().getStringExtra("device_type");
		initdata(devType);
	}

	private void initdata(String deviceType) {
		showOnDeviceTYPE(deviceType);
	}

	/**
	 * 显示内容为7410还是9440
	 */
	private void showOnDeviceTYPE(String devType) {
		/**
		 * 如果是 数组中索引0，也就是7410的时候就显示 下面这个图片
		 */
		if (Final.DEVICE_TYPE_NAME[0].equals(devType)) {
			lvDeviceReset.setVisibility(View.VISIBLE);
			tvNote.setText(getResources().getString(
					R.string.DM_how_to_reset_device_7410));
		} else if(Final.DEVICE_TYPE_NAME[1].equals(devType)){
			lvDeviceReset.setVisibility(View.GONE);
			tvNote.setText(getResources().getString(
					R.string.DM_how_to_reset_device_9440));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_config_device_cancel:
			startActivity(new Intent(DevConfigIntroduceActivity.this,
					MainTabActivity.class));
			finish();
			break;
		case R.id.btnContinue:
			Intent intent = new Intent(DevConfigIntroduceActivity.this,
					AutoConnectWifiActivity.class);
			// Passes on the type unchanged; this screen stays on the back stack, unlike the cancel
			// path which finishes it.
			intent.putExtra("device_type", devType);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
