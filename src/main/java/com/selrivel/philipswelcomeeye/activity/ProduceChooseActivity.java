/*
 * Setup wizard step where the user picks one of two device models. Each model row opens
 * DevConfigIntroduceActivity with the matching entry of Final.DEVICE_TYPE_NAME as "device_type".
 * Back closes this screen, and cancel returns to MainTabActivity.
 */
package com.selrivel.philipswelcomeeye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrivel.philipswelcomeeye.R;
import com.selrivel.philipswelcomeeye.app.BaseActivity;
import com.selrivel.philipswelcomeeye.common.Final;

public class ProduceChooseActivity extends BaseActivity implements OnClickListener
{

	private LinearLayout									llDeviceType7410;
	
	private LinearLayout									llDeviceType9440;

	private ImageView										mIVBack;
	
	private ImageView										mIVCancel;
	
	private Intent											intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_produce_choose);
		initAppTitle("Setup Wizard",0);
		initData();
	}

	private void initData() {
		llDeviceType7410 =  (LinearLayout)findViewById(R.id.llDeviceType7410);
		llDeviceType9440 =  (LinearLayout)findViewById(R.id.llDeviceType9440);
		llDeviceType7410.setOnClickListener(this);  
		llDeviceType9440.setOnClickListener(this);    
		mIVBack = (ImageView)findViewById(R.id.iv_back);
		mIVCancel = (ImageView)findViewById(R.id.iv_config_device_cancel);
		mIVBack.setOnClickListener(this);
		mIVCancel.setOnClickListener(this);
		// One intent is reused for both rows; each click overwrites the "device_type" extra, so
		// the latest choice is the one sent.
		intent = new Intent(ProduceChooseActivity.this, DevConfigIntroduceActivity.class);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_config_device_cancel:
			// Opens the main tab screen and then closes this one, leaving the wizard.
			startActivity(new Intent(ProduceChooseActivity.this, MainTabActivity.class));
			finish();
			break;
		case R.id.llDeviceType7410:
			intent.putExtra("device_type", Final.DEVICE_TYPE_NAME[0]);
			startActivity(intent);
			break;
		case R.id.llDeviceType9440:
			intent.putExtra("device_type", Final.DEVICE_TYPE_NAME[1]);
			startActivity(intent);
			break;
		}
		
	}

}
