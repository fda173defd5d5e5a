/*
 * Static wrappers over android.util.Log that tag every line with LogConfig's app name. The name is
 * read on each call, so a later setAppName changes the tag at once. Messages pass through
 * String.valueOf, so a null message logs as "null".
 */
package com.taltalia.core.util;

import android.util.Log;

/**
 * The app's log, tagged with the app name that LogConfig holds.
 */
public class Logger {

    private Logger() {
    }

    public static void debug(String msg) {
        Log.d(LogConfig.getAppName(), String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(LogConfig.getAppName(), String.valueOf(msg));
    }

    public static void log(String msg) {
        Log.v(LogConfig.getAppName(), String.valueOf(msg));
    }

    public static void log(Throwable e) {
        Log.v(LogConfig.getAppName(), String.valueOf(e), e);
    }

    public static void warn(String msg) {
        Log.w(LogConfig.getAppName(), String.valueOf(msg));
    }

    public static void error(Throwable e) {
        Log.e(LogConfig.getAppName(), String.valueOf(e), e);
    }

    /**
     * exception and logException both log at error level, exactly as error does.
     */
    public static void exception(Exception e) {
        error(e);
    }

    public static void logException(Exception e) {
        error(e);
    }
}
