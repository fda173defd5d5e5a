/*
 * Wraps the system WifiManager taken from the application context, plus static helpers that strip
 * quotes from an SSID and classify a scan result's security from its capabilities string.
 */
package com.taltalia.bell.common;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.taltalia.core.util.Logger;

public class WifiUtils {

	private WifiManager mWifiManager;

	public enum WifiCipher {
		WIFICIPHER_WEP,
		WIFICIPHER_WPA,
		WIFICIPHER_NOPASS,
		WIFICIPHER_INVALID
	}

	public WifiUtils(Context context) {
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * Expects a non-null ssid. On API 17 and up one surrounding pair of quotes is removed ("Home"
	 * becomes Home); older versions return it unchanged.
	 */
	public static String normalizeSsid(String ssid) {
		// Newer Android versions report the SSID wrapped in quotes
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
				ssid = ssid.substring(1, ssid.length() - 1);
			}
		}
		Logger.log("ssid = " + ssid);
		return ssid;
	}

	public WifiInfo getWifiInfo(){
		return mWifiManager.getConnectionInfo();
	}

	/**
	 * WEP is tested before PSK, so capabilities containing both map to WEP. A null result gives
	 * INVALID, and a string with neither gives NOPASS.
	 */
	public static WifiCipher getCipherType(ScanResult scanResult) {
		if (scanResult == null) {
			return WifiCipher.WIFICIPHER_INVALID;
		}
		if (scanResult.capabilities.contains("WEP")) {
			return WifiCipher.WIFICIPHER_WEP;
		} else if (scanResult.capabilities.contains("PSK")) {
			return WifiCipher.WIFICIPHER_WPA;
		} else {
			return WifiCipher.WIFICIPHER_NOPASS;
		}
	}
}
