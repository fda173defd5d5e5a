/*
 * Hosts the four-tab main screen (devices, dial info, files, settings). It shows one fragment at a
 * time in main_content and highlights the tapped tab. Before starting the push SDK, it registers a
 * device-status listener on the GlnkClientUtils singleton. That listener forwards status changes
 * to the device fragment, and it records each new, valid push server in existPushs and connects to
 * it through LTPushSevices. On destroy, if no devices remain, each recorded push connection is
 * closed, and the client utility is always released.
 */
package com.selrivel.philipswelcomeeye.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrivel.philipswelcomeeye.R;
import com.selrivel.philipswelcomeeye.app.BellApplication;
import com.selrivel.philipswelcomeeye.fragment.ConfigFragment;
import com.selrivel.philipswelcomeeye.fragment.DeviceFragment;
import com.selrivel.philipswelcomeeye.fragment.DialInfoFragment;
import com.selrivel.philipswelcomeeye.fragment.FileManagerFragment;
import com.selrivel.philipswelcomeeye.utils.GlnkClientUtils;
import com.selrivel.philipswelcomeeye.utils.LogUtils;
import com.goolink.LTPushSevices;
import com.taltalia.bell.entity.DevPushInfo;

import glnk.io.OnDeviceStatusChangedListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class MainTabActivity extends FragmentActivity implements View.OnClickListener {

    private static final String TAG = "MainTabActivity";
    /*撥號資訊*/
    private TextView ivDiaIno;
    /*設備*/
    private TextView ivDev;
    /*文件*/
    private TextView ivFile;
    /*設定*/
    private TextView ivSetting;
    /*菜單*/
    private LinearLayout tabMenu;
    /*設備頁面*/
    private Fragment deviceFrg;
    /*撥號頁面*/
    private Fragment diaInfoFrg;
    /*文件管理頁面*/
    private Fragment fileFrg;
    /*設定頁面*/
    private Fragment configFrg;

    /*內容顯示完成監聽者*/
    private OnContentShowCompletedListener listener;
    /*Timer for push*/
    private Timer pushQueryTimer = null;

    /**
     * Push servers connected by this activity instance, one entry per server as judged by
     * DevPushInfo.cmpPusInfo; filled in onPushSvrInfo and walked in onDestroy to close each
     * connection.
     */
    private List<DevPushInfo> existPushs = new ArrayList<DevPushInfo>();

    public interface OnDeviceStateChangeListener {
        public void onChanged(String gId, int statu);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate()");
        BellApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_main);
        initView();
        // The listener is installed before initPushSdk runs at the end of onCreate, and it calls
        // into deviceFrg, which initView has just created.
        GlnkClientUtils.getInstance().setOnDeviceStatusChangedListener(new OnDeviceStatusChangedListener() {

            @Override
            public void onChanged(String gid, int status) {
                // deviceFrg is only ever assigned a DeviceFragment, so the cast holds; status
                // changes are forwarded whether or not that fragment is currently shown.
                if (deviceFrg != null) {
                    ((DeviceFragment) deviceFrg).onChanged(gid, status);
                }
            }

            @Override
            public void onPushSvrInfo(String sDevId, String sPushIp, int nPushPort) {
                // A null or empty device id or push IP, or a port below 1, is rejected; nothing is
                // stored or connected for it.
                if (sDevId == null || sDevId.equals("") || sPushIp == null || sPushIp.equals("") || nPushPort < 1) {
                    Log.e(TAG, "invalid push data devid = " + sDevId + ",push ip = " + sPushIp + ",push port = " + nPushPort);
                    return;
                }

                DevPushInfo pushInfo = new DevPushInfo(sDevId, sPushIp, nPushPort);
                Log.i(TAG, "push data devid = " + sDevId + ",push ip = " + sPushIp + ",push port = " + nPushPort);

                // When cmpPusInfo matches an entry already recorded, the report is dropped, so
                // repeated reports open no second connection.
                if (!pushExist(pushInfo)) {
                    existPushs.add(pushInfo);
                    if (!sPushIp.equals("")) {
                        LTPushSevices.getSingleton().AddNewConnection(sPushIp, nPushPort);
                    }
                }
            }
        });
        GlnkClientUtils.getInstance().initPushSdk(getApplicationContext());
    }

    /**
     * Linear scan that returns true on the first entry whose cmpPusInfo accepts the given info,
     * and false for an empty list.
     */
    private boolean pushExist(DevPushInfo pushInfo) {
        for (int i = 0; i < existPushs.size(); i++) {
            if (existPushs.get(i).cmpPusInfo(pushInfo)) {
                return true;

            }
        }
        return false;
    }

    /**
     * 初始化视图
     */
    public void initView() {
        // All four fragments are created up front and reused by onClick, which recreates one only
        // if its field is null.
        diaInfoFrg = new DialInfoFragment();
        fileFrg = new FileManagerFragment();
        configFrg = new ConfigFragment();
        tabMenu = (LinearLayout) findViewById(R.id.tab_menu);
        deviceFrg = new DeviceFragment();
        ivDev = (TextView) findViewById(R.id.iv_device);
        ivDiaIno = (TextView) findViewById(R.id.iv_callLog);
        ivFile = (TextView) findViewById(R.id.iv_file);
        ivSetting = (TextView) findViewById(R.id.iv_setting_main);

        ivDev.setOnClickListener(MainTabActivity.this);
        ivDiaIno.setOnClickListener(MainTabActivity.this);
        ivFile.setOnClickListener(MainTabActivity.this);
        ivSetting.setOnClickListener(MainTabActivity.this);
        // The device tab starts with the pressed colour and the others with the normal one,
        // matching the device fragment shown below.
        ivDev.setBackgroundColor(getResources().getColor(R.color.app_title_bg_pre));
        ivDiaIno.setBackgroundColor(getResources().getColor(R.color.app_title_bg));
        ivFile.setBackgroundColor(getResources().getColor(R.color.app_title_bg));
        ivSetting.setBackgroundColor(getResources().getColor(R.color.app_title_bg));
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, deviceFrg).commit();
    }

    @Override
    public void onClick(View v) {
        // Each case gives the tapped tab the pressed colour and the other three the normal one,
        // then swaps its fragment into main_content. isAdded skips the transaction when that
        // fragment is already showing, so tapping the current tab only recolours.
        switch (v.getId()) {
            case R.id.iv_device:// 设备
                ivDev.setBackgroundColor(getResources().getColor(R.color.app_title_bg_pre));
                ivDiaIno.setBackgroundColor(getResources().getColor(R.color.app_title_bg));
                ivFile.setBackgroundColor(getResources().getColor(R.color.app_title_bg));
                ivSetting.setBackgroundColor(getResources().getColor(R.color.app_title_bg));
                if (deviceFrg == null) {
                    deviceFrg = new DeviceFragment();
                }
                if (!deviceFrg.isAdded()) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.main_content, deviceFrg).commit();
                }

                break;
            case R.id.iv_callLog:// 撥號记录
                ivDiaIno.setBackgroundColor(getResources().getColor(R.color.app_title_bg_pre));
                ivDev.setBackgroundColor(getResources().getColor(R.color.app_title_bg));
                ivFile.setBackgroundColor(getResources().getColor(R.color.app_title_bg));
                ivSetting.setBackgroundColor(getResources().getColor(R.color.app_title_bg));
                if (diaInfoFrg == null) {
                    diaInfoFrg = new DialInfoFragment();
                }
                if (!diaInfoFrg.isAdded()) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.main_content, diaInfoFrg).commit();
                }
                // Only the dial-info and settings tabs set the tab menu visible; nothing in this
                // class hides it.
                tabMenu.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_file:// 文件
                ivFile.setBackgroundColor(getResources().getColor(R.color.app_title_bg_pre));
                ivDev.setBackgroundColor(getResources().getColor(R.color.app_title_bg));
                ivDiaIno.setBackgroundColor(getResources().getColor(R.color.app_title_bg));
                ivSetting.setBackgroundColor(getResources().getColor(R.color.app_title_bg));
                if (fileFrg == null) {
                    fileFrg = new FileManagerFragment();
                }
                if (!fileFrg.isAdded()) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fileFrg).commit();
                }
                break;
            case R.id.iv_setting_main:// 设置
                ivSetting.setBackgroundColor(getResources().getColor(R.color.app_title_bg_pre));
                ivDev.setBackgroundColor(getResources().getColor(R.color.app_title_bg));
                ivDiaIno.setBackgroundColor(getResources().getColor(R.color.app_title_bg));
                ivFile.setBackgroundColor(getResources().getColor(R.color.app_title_bg));
                if (configFrg == null) {
                    configFrg = new ConfigFragment();
                }
                tabMenu.setVisibility(View.VISIBLE);
                if (!configFrg.isAdded()) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.main_content, configFrg).commit();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back sends the whole task to the background instead of finishing this activity, so
            // its fragments, push connections and client state stay alive. With false, the move
            // happens only if this activity is the root of its task. Returning true consumes the
            // key.
            moveTaskToBack(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stores a single listener, replacing any earlier one; this class never calls it.
     */
    public void setOnContentShowCompletedListener(
            OnContentShowCompletedListener listener) {
        this.listener = listener;
    }

    public interface OnContentShowCompletedListener {

        void onShowCompleted();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy()");
        // Push connections are closed only when GlnkClientUtils reports no devices, and only the
        // servers this instance recorded in existPushs.
        if (GlnkClientUtils.getInstance().getDeviceList(MainTabActivity.this).size() < 1) {
            LogUtils.i("没有设备，关闭所有的告警服务器连接");
            for (int i = 0; i < existPushs.size(); i++) {
                LTPushSevices.getSingleton().DeleteConnection(existPushs.get(i).getPushIp(), existPushs.get(i).getPushPort());
            }
        }
        // Runs after the device-list check above, on every destroy, whatever that check found.
        GlnkClientUtils.getInstance().release();
    }

}
