package com.taltalia.core.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

/**
 * Runs an action once the permissions it needs are granted. Without them, a dialog (its texts set
 * by showPermissionDialog) asks again or opens the app's settings.
 */
public class PermissionHelper {
    private static int titleId, messageId, resumeId, cancelId, settingId;

    public interface PermissionCallback {
        void onGranted();
    }

    /**
     * The string resources of the dialog shown when a permission is missing.
     */
    public static void showPermissionDialog(int title, int message, int resume, int cancel, int setting) {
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

    public static void checkStoragePermission(Activity activity, PermissionCallback callback) {
        runWithPermissions(activity, callback, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static void runWithPermissions(Activity activity, PermissionCallback callback, String... permissions) {
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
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
