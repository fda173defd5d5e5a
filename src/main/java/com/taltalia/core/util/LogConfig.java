package com.taltalia.core.util;

/**
 * The app name that Logger tags its lines with.
 */
public class LogConfig {
    private static String appName = "Bell";

    public static void setAppName(String name) {
        appName = name;
    }

    public static String getAppName() {
        return appName;
    }
}
