/*
 * Hands out a plain AlertDialog.Builder for the context; callers set every text and button.
 */
package com.taltalia.bell.utils;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Dialog helpers.
 */
public class DialogUtils {

    public static AlertDialog.Builder createBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }
}
