package com.taltalia.bell.utils;

import android.view.View;
import android.widget.Toast;

public class MessageUtil {

    /** A short message over the screen the view is on. */
    public static void showMessage(View view, String message) {
        Toast.makeText(view.getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
