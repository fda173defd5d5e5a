package com.taltalia.core.util;

import com.selrivel.philipswelcomeeye.app.BellApplication;
import com.selrivel.philipswelcomeeye.utils.ActivityUtils;

public class AppStateUtil {

    /**
     * True while the app is in the foreground.
     */
    public static boolean isActive() {
        return !ActivityUtils.isApplicationBackground(BellApplication.getInstance());
    }
}
