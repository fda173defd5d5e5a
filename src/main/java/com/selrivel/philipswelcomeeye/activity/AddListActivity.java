/*
 * Offers two ways to add a device. One button opens OnlineDeviceActivity; the other opens
 * DevConfigIntroduceActivity with a device_type extra taken from Final.DEVICE_TYPE_NAME[1]. The
 * back icon closes the screen. The configure button's label is passed through
 * OrdinalSuperscriptFormatter once its view is found.
 */
package com.selrivel.philipswelcomeeye.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.selrivel.philipswelcomeeye.R;
import com.selrivel.philipswelcomeeye.app.BellApplication;
import com.selrivel.philipswelcomeeye.common.Final;
import com.selrivel.philipswelcomeeye.utils.OrdinalSuperscriptFormatter;

public class AddListActivity extends Activity implements View.OnClickListener {
    private ImageView mIVBackButton;
    private Button mConfigDevButton,mOnlineDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BellApplication.getInstance().addActivity(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_list_add);

        mConfigDevButton = (Button) findViewById(R.id.btn_config_device);
        mOnlineDevice = (Button) findViewById(R.id.btn_online_device);
        mIVBackButton = (ImageView) findViewById(R.id.iv_back);

        mConfigDevButton.setOnClickListener(this);
        mOnlineDevice.setOnClickListener(this);
        mIVBackButton.setOnClickListener(this);

        // Runs after the view lookup because the formatter works on the button object itself.
        OrdinalSuperscriptFormatter formatter = new OrdinalSuperscriptFormatter(new SpannableStringBuilder());
        formatter.format(mConfigDevButton);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_online_device:
                startActivity(new Intent(AddListActivity.this, OnlineDeviceActivity.class));
                break;
            case R.id.btn_config_device:
                Intent intent = new Intent(AddListActivity.this, DevConfigIntroduceActivity.class);
                // The receiving activity reads this extra under the key "device_type", so the key
                // and index must match what it expects.
                intent.putExtra("device_type", Final.DEVICE_TYPE_NAME[1]);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

}
