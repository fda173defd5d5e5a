/*
 * Reads and writes debug flags in the private preferences file "debug_prefs" through one shared
 * instance, and builds the log folder path. Each getter reads the file afresh, so a value set
 * anywhere shows on the next read. Each setter uses apply, which commits in memory at once and
 * writes to disk in the background.
 */
package com.taltalia.bell.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.selrivel.philipswelcomeeye.R;
import com.selrivel.philipswelcomeeye.app.BellApplication;
import com.selrivel.philipswelcomeeye.utils.SdCard;

/**
 * Debug settings, kept in the app's preferences.
 */
public class DebugPrefs {
    private static final String PREFS = "debug_prefs";
    private static final String KEY_PUSH_PING = "push_ping";
    private static final String KEY_DEBUG_MODE = "debug_mode";
    private static final String KEY_TOKEN_CHANGED = "token_changed";
    private static final DebugPrefs instance = new DebugPrefs();

    public static DebugPrefs getInstance() {
        return instance;
    }

    /**
     * Fetched from the running BellApplication on every call, so no Context is held; that
     * application must exist before any method here is used.
     */
    private SharedPreferences prefs() {
        return BellApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The log folder, the one About's log export uses. */
    public String getLogPath() {
        // For an SD path /sdcard and app_name "Bell" this gives /sdcard/Bell/log/, ending in a
        // slash.
        return SdCard.getInstance().getSdCardPath() + "/" + BellApplication.getInstance().getString(R.string.app_name) + "/log/";
    }

    public boolean isPushPingEnabled() {
        // False when the key was never written, so every flag starts off.
        return prefs().getBoolean(KEY_PUSH_PING, false);
    }

    public void setPushPingEnabled(boolean enabled) {
        prefs().edit().putBoolean(KEY_PUSH_PING, enabled).apply();
    }

    public boolean isDebugMode() {
        return prefs().getBoolean(KEY_DEBUG_MODE, false);
    }

    public void setDebugMode(boolean debugMode) {
        prefs().edit().putBoolean(KEY_DEBUG_MODE, debugMode).apply();
    }

    /** True from a new FCM token until the alarm server has taken it. */
    public void setTokenChanged(boolean changed) {
        prefs().edit().putBoolean(KEY_TOKEN_CHANGED, changed).apply();
    }
}
