/*
 * Handles the buttons of a Wi-Fi step in device configuration. Back closes the screen, cancel
 * returns to MainTabActivity, and Next inspects the Wi-Fi network the phone is joined to. When
 * that network's SSID starts with "UID", the rest of the name is passed as "GID" to
 * WifiInfoActivity.
 */
package com.selrivel.philipswelcomeeye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.selrivel.philipswelcomeeye.R;
import com.selrivel.philipswelcomeeye.app.BaseActivity;
import com.selrivel.philipswelcomeeye.common.WifiConnect;
import com.selrivel.philipswelcomeeye.utils.DensityUtil;
import com.selrivel.philipswelcomeeye.utils.LogUtils;
import com.selrivel.philipswelcomeeye.utils.Utils;

/**
 * 处理连接路由器wifi
 */
public class HandleConnectWifiActivity extends BaseActivity implements View.OnClickListener{

    private WifiConnect connect;
    private ImageView mIVBack;
    private ImageView mIVCancel;
    private Button btnNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_handle_connect_wifi);

        // WifiConnect is created once here and used on Next to read the current connection.
        connect = new WifiConnect(getApplicationContext());

        findView();
    }

    private void findView() {

        mIVBack = (ImageView)findViewById(R.id.iv_back);
        mIVCancel = (ImageView)findViewById(R.id.iv_config_device_cancel);

        btnNext = (Button)findViewById(R.id.btnNext);

        mIVBack.setOnClickListener(this);
        mIVCancel.setOnClickListener(this);
        btnNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_config_device_cancel:
                // Cancel leaves the whole flow: it opens MainTabActivity and then finishes this
                // screen.
                Intent intent = new Intent(HandleConnectWifiActivity.this,
                        MainTabActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.btnNext:
                // Without available Wi-Fi the SSID is not read at all and only a toast is shown.
                if (Utils.isWifiAvailable(HandleConnectWifiActivity.this)) {
                    //  当前WIFI名字
                    String wifiName = WifiConnect.whetherToRemoveTheDoubleQuotationMarks(connect.getNowWifiConnect().getSSID());
                    LogUtils.e("----"+wifiName);
                    // For example, SSID "UID1234" sends "1234" as the GID, together with "before"
                    // set to "DevConfigActivity".
                    if (wifiName.startsWith("UID")) {
                        Intent handleConnectWifiIntent = new Intent(HandleConnectWifiActivity.this,
                                WifiInfoActivity.class);
                        handleConnectWifiIntent.putExtra("GID",wifiName.substring("UID".length()));
                        handleConnectWifiIntent.putExtra("before", "DevConfigActivity");
                        startActivity(handleConnectWifiIntent);
                    }
                    // The screen finishes whether or not the SSID matched, so a network without
                    // the prefix closes it without opening another screen.
                    finish();
                } else {
                    // The toast offset is 150dp converted to pixels for the current screen
                    // density.
                    toast(getResources().getString(R.string.DM_please_open_wifi_connect), DensityUtil.dip2px(HandleConnectWifiActivity.this,150));
                }

                break;
            default:
                break;
        }
    }
}
