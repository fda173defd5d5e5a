package com.taltalia.bell.common;

import com.selrivel.philipswelcomeeye.common.Variable;

/**
 * Settings and state shared across screens.
 */
public class AppConfig2 {
    public static String logPath;
    /** A failed automatic join of the device's Wi-Fi leads to the manual join screen. */
    public static boolean manualWifiConnect = false;
    public static boolean printLog = false;

    /** The device status the program keeps per GID. */
    public static void updateDeviceStatus(String gid, int status) {
        Variable.setDevicesState(gid, status);
    }
}
