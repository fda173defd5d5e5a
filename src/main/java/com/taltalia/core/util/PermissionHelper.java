/*
 * Checks runtime permissions against an Activity or Context, and either runs the callback at once
 * or asks for the permissions. The five string ids from setPermissionDialog are shared static
 * state; until a title id is set, the helper calls the system prompt directly instead of its own
 * dialog. The single-permission checks all go through runWithPermissions, while requestPermission
 * checks its own pair and reports the missing ones to the adapter. Every request uses request code
 * 0, so a result handler cannot tell the requests apart by code.
 */
package com.taltalia.core.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs an action once the permissions it needs are granted. Without them, a dialog (its texts set
 * by setPermissionDialog) asks again or opens the app's settings.
 */
public class PermissionHelper {
    /**
     * Zero means unset; only titleId decides whether the dialog is used.
     */
    private static int titleId, messageId, resumeId, cancelId, settingId;

    public interface PermissionCallback {
        void onGranted();
    }

    /** A callback that also hears which permissions were refused. */
    public abstract static class PermissionResultAdapter implements PermissionCallback {
        protected final Activity activity;

        public PermissionResultAdapter(Activity activity) {
            this.activity = activity;
        }

        public void onDenied(List<String> permissions) {
        }

        public void onNeverAskAgain(List<String> permissions) {
        }
    }

    /**
     * The string resources of the dialog shown when a permission is missing.
     */
    public static void setPermissionDialog(int title, int message, int resume, int cancel, int setting) {
        titleId = title;
        messageId = message;
        resumeId = resume;
        cancelId = cancel;
        settingId = setting;
    }

    public static void checkCameraPermission(Activity activity, PermissionCallback callback) {
        runWithPermissions(activity, callback, Manifest.permission.CAMERA);
    }

    public static void checkLocationPermission(Activity activity, PermissionCallback callback) {
        runWithPermissions(activity, callback, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Talk: the microphone. */
    public static void runIfAllowed(Activity activity, PermissionResultAdapter adapter) {
        runWithPermissions(activity, adapter, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * What the live view needs (microphone, storage): onGranted when all are granted, else they are
     * asked for and onDenied hears the missing ones.
     */
    public static void requestPermission(Context context, PermissionResultAdapter adapter) {
        List<String> missing = new ArrayList<>();
        for (String permission : new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            adapter.onGranted();
        } else {
            // The request goes to the adapter's activity, not to the given context.
            adapter.activity.requestPermissions(missing.toArray(new String[0]), 0);
            // onDenied runs right after asking, before the user answers, with the permissions that
            // were missing at check time.
            adapter.onDenied(missing);
        }
    }

    public static void checkStoragePermission(Activity activity, PermissionCallback callback) {
        runWithPermissions(activity, callback, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Stops at the first permission not granted and asks for the whole array at once, granted ones
     * included. The callback runs only when every permission passes; with no permissions given,
     * the loop is empty and the callback runs.
     */
    private static void runWithPermissions(Activity activity, PermissionCallback callback, String... permissions) {
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                // A title id of 0 means setPermissionDialog was never given one, so the system
                // prompt is shown directly.
                if (titleId == 0) {
                    activity.requestPermissions(permissions, 0);
                } else {
                    showMissingDialog(activity, permissions);
                }
                return;
            }
        }
        callback.onGranted();
    }

    /**
     * Resume asks the system again, the neutral button opens this app's settings page through a
     * package: URI, and cancel only closes. None of the three runs the callback, so the action
     * runs only when the caller checks again.
     */
    private static void showMissingDialog(Activity activity, String[] permissions) {
        new AlertDialog.Builder(activity)
                .setTitle(titleId)
                .setMessage(messageId)
                .setPositiveButton(resumeId, (dialog, which) -> activity.requestPermissions(permissions, 0))
                .setNeutralButton(settingId, (dialog, which) -> activity.startActivity(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null))))
                .setNegativeButton(cancelId, null)
                .show();
    }
}
