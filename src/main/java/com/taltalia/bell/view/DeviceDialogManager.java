package com.taltalia.bell.view;

import android.app.Activity;

import com.selrivel.philipswelcomeeye.R;
import com.taltalia.bell.entity.DeviceBean;

/**
 * Tells that a device has newer firmware on offer.
 */
public class DeviceDialogManager {
    private static final DeviceDialogManager instance = new DeviceDialogManager();

    public static DeviceDialogManager getInstance() {
        return instance;
    }

    /** The device's version is "build,version": the firmware it runs, the newest on offer. */
    public void show(Activity activity, DeviceBean device) {
        String[] versions = device.getVersion().split(",");
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setTitle(device.getName());
        dialog.setMessage(activity.getString(R.string.DM_New_Firmware, versions[1], versions[0]));
        dialog.setPositiveButton(activity.getString(R.string.CL_OK), dialog::dismiss);
        dialog.show();
    }
}
