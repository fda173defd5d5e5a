package com.taltalia.bell.common;

import android.os.SystemClock;

import com.selrivel.philipswelcomeeye.common.Constants;
import com.selrivel.philipswelcomeeye.common.Variable;

import java.util.HashMap;
import java.util.Map;

/**
 * Build switches, and settings and state shared across screens.
 */
public class AppConfig {
    public static final boolean DEBUG = false;
    /** Devices are kept on a cloud account rather than only on the phone. */
    public static boolean cloudMode = false;
    /** The live view may connect to devices. */
    public static boolean enabled = true;
    public static String logPath;
    /** A failed automatic join of the device's Wi-Fi leads to the manual join screen. */
    public static boolean manualWifiConnect = false;
    public static boolean printLog = false;
    /** True while a signed-in session drives the live view; the screen then does not start it itself. */
    public static boolean loggedIn = false;
    /** 1 landscape, 0 portrait. */
    public static int orientation = 0;
    /** A device's live view that ended less than this ago is "recent": its device needs a moment. */
    private static final long RECENT_MS = 2000;
    private static final Map<String, Long> previewEnded = new HashMap<>();

    /** The device and channel on screen, as the program keeps them (Constants.refreshInfo). */
    public static void setPreviewing(String gid, int channel, boolean playing) {
        Constants.refreshInfo(gid, channel, playing);
    }

    public static synchronized void clearPreviewing(String gid) {
        previewEnded.put(gid, SystemClock.elapsedRealtime());
        if (gid.equals(Constants.curDeviceGid)) {
            Constants.curIsPlayin = false;
        }
    }

    public static synchronized boolean isRecentlyPreviewed(String gid) {
        Long ended = previewEnded.get(gid);
        return ended != null && SystemClock.elapsedRealtime() - ended < RECENT_MS;
    }

    /** The device status the program keeps per GID. */
    public static void updateDeviceStatus(String gid, int status) {
        Variable.setDevicesState(gid, status);
    }
}
