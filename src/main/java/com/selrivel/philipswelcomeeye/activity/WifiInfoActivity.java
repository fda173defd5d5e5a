/*
 * Shows the Wi-Fi networks from the system's last scan in a pull-to-refresh list, with a warning
 * when that list is empty. onCreate calls init, which wires the views and an adapter over an empty
 * list. changeWarningInfo reloads the scan results into mDatas and the adapter on every onResume
 * and one second after each swipe-refresh. Tapping a network opens DeviceConfWifiActivity with its
 * SSID, plus the GID and before extras this activity was started with.
 */
package com.selrivel.philipswelcomeeye.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selrivel.philipswelcomeeye.R;
import com.selrivel.philipswelcomeeye.adapter.WifiListAdapter;
import com.selrivel.philipswelcomeeye.app.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class WifiInfoActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, 
	SwipeRefreshLayout.OnRefreshListener {
	
	public static final String TAG = "WifiInfoActivity";
	/**
	 * Replaced, not filled, by each changeWarningInfo call, so it always refers to the list last
	 * handed to the adapter.
	 */
	private List<ScanResult> mDatas;
	//自定义适配器
	private WifiListAdapter mAdapter;
	//WIFI信息页面上方返回键
	private ImageView mLvBack;
	//WIFI信息页面警告标志
	private TextView tvWarning;
	private ImageView mLvWarning;
	//wifi信息列表
	private ListView mLv;
	//SwipeRefreshLayout
	private SwipeRefreshLayout srl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifi_info);
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here rather than only in onCreate means returning from another screen shows
		// current results.
		changeWarningInfo();
	}
	
	private void init(){
		mLvBack = (ImageView)findViewById(R.id.lvBack);
		tvWarning = (TextView)findViewById(R.id.tvWarning);
		mLvWarning = (ImageView)findViewById(R.id.lvWarning);
		// Both resource strings are joined with ", " into one warning, which changeWarningInfo
		// shows only when there are no scan results.
		tvWarning.setText(getResources().getString(R.string.OT_Net_error) + ", " 
	            + getResources().getString(R.string.DM_Wi_Fi_ErrorInfo));
		/**
		 * 设置SwipeRefreshLayout
		 */
		srl =(SwipeRefreshLayout)findViewById(R.id.srl);
		mLv = (ListView)findViewById(R.id.lv);
		srl.setOnRefreshListener(this);
		srl.setColorSchemeResources(android.R.color.holo_blue_bright,android.R.color.holo_green_light,
				android.R.color.holo_orange_light,android.R.color.holo_red_light);
		mLvBack.setOnClickListener(this);
		mLv.setOnItemClickListener(this);
		//初始化ListView数据
		mDatas = new ArrayList<ScanResult>();
		mAdapter = new WifiListAdapter(this, mDatas);
		mLv.setAdapter(mAdapter);
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, DeviceConfWifiActivity.class);	
		intent.putExtra("tag", "WifiInfoActivity");		
		intent.putExtra("GID", getIntent().getStringExtra("GID"));
		intent.putExtra("before", getIntent().getStringExtra("before"));			
		// position indexes mDatas, the same list passed to notifyData, so the chosen row and the
		// SSID match.
		intent.putExtra("SSID", mDatas.get(position).SSID);
		startActivity(intent); 
	}
	/**
	 * 得到wifi信息列表
	 * @param context
	 * @return
	 */
	private List<ScanResult> getWifiListDatas(Context context){

		WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		// getScanResults returns the results of the last scan and does not start a new one, so a
		// refresh shows only what the system already found.
		return wifiManager.getScanResults();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lvBack:
			finish();
			break;

		default:
			break;
		}
	}
	/**
	 * 改变警告信息
	 * 当有或者无wifi信息时改变警告信息
	 */
	private void changeWarningInfo(){
		mDatas = getWifiListDatas(this);
		mAdapter.notifyData(mDatas);
		// An empty result hides the list content behind the warning text and icon; any result
		// hides both.
		if (mDatas.size() > 0) {
			tvWarning.setVisibility(TextView.GONE);
			mLvWarning.setVisibility(View.GONE);
		} else {
			tvWarning.setVisibility(TextView.VISIBLE);
			mLvWarning.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onRefresh() {
		// The Handler is created on the main thread, so the reload and setRefreshing(false) run
		// there after 1000 ms, which keeps the spinner visible for at least that long.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// 刷新wifi列表
				changeWarningInfo();
				// 刷新完毕后让刷新箭头消失
				srl.setRefreshing(false);	
			}
		} ,1000);
	}
		
}
