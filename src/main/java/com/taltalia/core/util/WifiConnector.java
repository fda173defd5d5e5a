package com.taltalia.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.selrivel.philipswelcomeeye.app.BellApplication;
import com.selrivel.philipswelcomeeye.common.WifiConnect;

/**
 * The phone's Wi-Fi for the app: joining a device's access point and waiting until the phone is
 * on it.
 */
public class WifiConnector {
    /** How long connect waits for the phone to join the network. */
    private static final long CONNECT_TIMEOUT_MS = 10000;
    private static final long POLL_MS = 500;

    private static final WifiConnector instance = new WifiConnector();
    private WifiManager wifiManager;
    private WifiConnect wifiConnect;

    public interface WifiConnectionListener {
        void onConnect();

        void onDisconnect(int errorCode);
    }

    public static WifiConnector getInstance() {
        return instance;
    }

    public void init(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiConnect = new WifiConnect(context);
    }

    /** Initialized from the running Application when no init came before. */
    public WifiManager getWifiManager() {
        if (wifiManager == null) {
            init(BellApplication.getInstance());
        }
        return wifiManager;
    }

    public static boolean isEnabled() {
        return instance.getWifiManager().isWifiEnabled();
    }

    /** Apps may not switch Wi-Fi on themselves: the Wi-Fi settings open for the user. */
    public static void requestEnable(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    /**
     * Joins ssid with the password, the cipher taken from the last scan. With waitConnected, it
     * blocks (call it off the main thread) until the phone is on ssid, then calls onConnect, or
     * onDisconnect(-1) when the system refused the network and onDisconnect(-2) on a time-out.
     */
    public void connect(Activity activity, String ssid, String password, boolean waitConnected,
                        WifiConnectionListener listener) {
        WifiConnect.WifiCipherType type = WifiConnect.WifiCipherType.WIFICIPHER_NOPASS;
        for (ScanResult result : getWifiManager().getScanResults()) {
            if (ssid.equals(result.SSID)) {
                type = WifiConnect.getSecurity(result);
            }
        }
        if (!wifiConnect.connect(ssid, password, type)) {
            listener.onDisconnect(-1);
            return;
        }
        long end = System.currentTimeMillis() + CONNECT_TIMEOUT_MS;
        while (waitConnected && !isConnectedTo(ssid)) {
            if (System.currentTimeMillis() > end) {
                listener.onDisconnect(-2);
                return;
            }
            try {
                Thread.sleep(POLL_MS);
            } catch (InterruptedException e) {
                listener.onDisconnect(-2);
                return;
            }
        }
        listener.onConnect();
    }

    private boolean isConnectedTo(String ssid) {
        WifiInfo info = wifiManager.getConnectionInfo();
        return info != null && info.getSupplicantState() == SupplicantState.COMPLETED
                && ssid.equals(WifiConnect.whetherToRemoveTheDoubleQuotationMarks(info.getSSID()));
    }
}
