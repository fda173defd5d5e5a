/*
 * Shows the new-device prompt screen, where the back icon closes it and the next button opens
 * DevConfigActivity.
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

public class NewDevicePromptInfoActivity extends Activity implements
		View.OnClickListener {
	/* 下一步 */
	private Button mBtnNext;
	/* 返回按钮 */
	private ImageView mBtnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BellApplication.getInstance().addActivity(this);
		// Must come before setContentView, since Android throws if a window feature is requested
		// after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_new_device_prompt_info);
		mBtnBack = (ImageView) findViewById(R.id.iv_back);
		mBtnNext = (Button) findViewById(R.id.btn_new_device_next);
		mBtnBack.setOnClickListener(this);
		mBtnNext.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_new_device_next:
			Intent configIntroduceIntent = new Intent(
					NewDevicePromptInfoActivity.this,
					DevConfigActivity.class);
			// This screen is not finished, so backing out of DevConfigActivity returns here.
			startActivity(configIntroduceIntent);
			break;
		}
	}

}
