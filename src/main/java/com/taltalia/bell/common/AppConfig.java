package com.taltalia.bell.common;

/**
 * Build switches.
 */
public class AppConfig {
    public static final boolean DEBUG = false;
    /** Devices are kept on a cloud account rather than only on the phone. */
    public static boolean cloudMode = false;
    /** The live view may connect to devices. */
    public static boolean enabled = true;
}
