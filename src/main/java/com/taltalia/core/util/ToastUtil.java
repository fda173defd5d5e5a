package com.taltalia.core.util;

import android.widget.Toast;

import com.selrivel.philipswelcomeeye.app.BellApplication;

public class ToastUtil {

    /** A short toast of the string resource, from the running application. */
    public static void showToast(int resId) {
        Toast.makeText(BellApplication.getInstance(), resId, Toast.LENGTH_SHORT).show();
    }
}
