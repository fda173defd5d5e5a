package com.taltalia.bell.utils;

import android.app.Activity;

/**
 * The status bar of a screen.
 */
public class StatusHelper {
    private final Activity activity;

    public StatusHelper(Activity activity) {
        this.activity = activity;
    }
}
