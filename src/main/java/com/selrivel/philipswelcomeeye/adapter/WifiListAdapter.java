package com.selrivel.philipswelcomeeye.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;

import java.util.List;

/**
 * The Wi-Fi networks the phone sees, for choosing the one the device should join; rows as in
 * NewDeviceListAdapter.
 */
public class WifiListAdapter extends NewDeviceListAdapter {

	public WifiListAdapter(Context context, List<ScanResult> data) {
		super(data, context);
	}

	public void notifyData(List<ScanResult> data) {
		setData(data);
		notifyDataSetChanged();
	}
}
