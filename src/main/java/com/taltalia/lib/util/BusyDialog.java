package com.taltalia.lib.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The progress shown while the account behind an unlock is checked. isEnabled tells whether
 * account-checked unlocking is on at all; nothing in this build turns it on.
 */
public class BusyDialog extends ProgressDialog {
    private static boolean enabled = false;

    public BusyDialog(Context context) {
        super(context);
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
