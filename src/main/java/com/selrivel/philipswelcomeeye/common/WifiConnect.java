/*
 * Wraps the system WifiManager, taken from the application context. startScan asks for a scan, and
 * findDevice filters the latest results to SSIDs that start with "UID". getSecurity sorts a result
 * into a cipher type from its capabilities text, and connect adds a network configuration for that
 * type and switches to it. findDevice only reads results the system already holds, so they are
 * fresh only after a scan has completed.
 */
package com.selrivel.philipswelcomeeye.common;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's Wi-Fi: scanning for the networks of new devices (named "UID" plus the GID) and
 * joining one.
 */
public class WifiConnect {

	public enum WifiCipherType {
		WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_NOPASS, WIFICIPHER_INVALID
	}

	private WifiManager wifiManager;

	public WifiConnect(Context context) {
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * Android reports SSIDs in double quotes; "\"Home\"" gives "Home".
	 */
	public static String whetherToRemoveTheDoubleQuotationMarks(String ssid) {
		if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			return ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	public static WifiCipherType getSecurity(ScanResult scanResult) {
		if (scanResult == null || scanResult.capabilities == null) {
			return WifiCipherType.WIFICIPHER_INVALID;
		}
		// WEP is tested before PSK, so text naming both gives WEP; text naming neither, such as an
		// open network's, gives NOPASS.
		if (scanResult.capabilities.contains("WEP")) {
			return WifiCipherType.WIFICIPHER_WEP;
		} else if (scanResult.capabilities.contains("PSK")) {
			return WifiCipherType.WIFICIPHER_WPA;
		}
		return WifiCipherType.WIFICIPHER_NOPASS;
	}

	public void startScan() {
		wifiManager.startScan();
	}

	/**
	 * The scanned networks whose SSID starts with "UID".
	 */
	public List<ScanResult> findDevice() {
		List<ScanResult> devices = new ArrayList<ScanResult>();
		// Can be empty or null before any scan completes; null is treated as no devices.
		List<ScanResult> results = wifiManager.getScanResults();
		if (results != null) {
			for (ScanResult result : results) {
				if (result.SSID != null && result.SSID.startsWith("UID")) {
					devices.add(result);
				}
			}
		}
		return devices;
	}

	public WifiInfo getNowWifiConnect() {
		return wifiManager.getConnectionInfo();
	}

	/**
	 * Adds the network and switches to it; true when the system accepted the switch.
	 */
	public boolean connect(String ssid, String password, WifiCipherType type) {
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
		WifiConfiguration config = new WifiConfiguration();
		// WifiConfiguration takes the SSID and key in double quotes, so "Cam" becomes "\"Cam\"",
		// the reverse of whetherToRemoveTheDoubleQuotationMarks.
		config.SSID = "\"" + ssid + "\"";
		if (type == WifiCipherType.WIFICIPHER_WPA) {
			config.preSharedKey = "\"" + password + "\"";
		} else if (type == WifiCipherType.WIFICIPHER_WEP) {
			config.wepKeys[0] = "\"" + password + "\"";
			config.wepTxKeyIndex = 0;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}
		int netId = wifiManager.addNetwork(config);
		// addNetwork returns -1 when the system rejects the configuration, so enableNetwork is
		// tried only on a real id; passing true also disables the other configured networks.
		return netId != -1 && wifiManager.enableNetwork(netId, true);
	}
}
