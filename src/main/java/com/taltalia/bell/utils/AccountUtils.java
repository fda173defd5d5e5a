package com.taltalia.bell.utils;

import com.selrivel.philipswelcomeeye.R;
import com.taltalia.lib.util.BusyDialog;

/**
 * The phone's account, which unlocking without the door PIN is checked against. This build has no
 * account sign-in (a sign-in service is not rebuilt here), so no account is valid: the check
 * answers with key_request_too_frequent, on which the live view offers the PIN pad instead.
 */
public class AccountUtils {

    public interface AccountCallback {
        void onResult(boolean valid, int msgResId);
    }

    public static void checkAccount(BusyDialog busyDialog, AccountCallback callback) {
        busyDialog.show();
        busyDialog.dismiss();
        callback.onResult(false, R.string.key_request_too_frequent);
    }
}
