/*
 * Lists Wi-Fi scan results, one row per result showing its SSID. setData swaps the list but does
 * not refresh the view; WifiListAdapter.notifyData does that by calling notifyDataSetChanged
 * afterwards.
 */
package com.selrivel.philipswelcomeeye.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selrivel.philipswelcomeeye.R;

import java.util.List;

/**
 * Wi-Fi networks by name: the new devices found by the scan.
 */
public class NewDeviceListAdapter extends BaseAdapter {

	private List<ScanResult> data;
	private Context context;

	public NewDeviceListAdapter(List<ScanResult> data, Context context) {
		this.data = data;
		this.context = context;
	}

	public void setData(List<ScanResult> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list shows as empty instead of failing.
		return data == null ? 0 : data.size();
	}

	@Override
	public ScanResult getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflated only when the list offers no recycled row; otherwise only the text is replaced.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_wifi_list, parent, false);
		}
		TextView tvSsid = (TextView) convertView.findViewById(R.id.tv_wifi_ssid);
		tvSsid.setText(data.get(position).SSID);
		return convertView;
	}
}
