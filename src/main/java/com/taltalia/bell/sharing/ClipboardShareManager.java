/*
 * Reads the clipboard for text describing a shared device. If it parses, was shared by another
 * account and names a device not yet known, DeviceAddActivity opens with its uid and name. init
 * must run with an Application first, because until then the clipboard manager is null and
 * shareFromClipboard returns at once. A parsed share is overwritten with a single space before the
 * uid and duplicate checks, so it is used up even when no screen opens.
 */
package com.taltalia.bell.sharing;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.selrivel.philipswelcomeeye.R;
import com.taltalia.common.util.HashUtils;
import com.taltalia.common.util.Logger;
import com.taltalia.common.util.ToastUtil;
import com.taltalia.bell.activity.DeviceAddActivity;
import com.taltalia.bell.app.BellApplication;
import com.taltalia.bell.device.DeviceManager;
import com.taltalia.bell.entity.DeviceShareInfo;
import com.taltalia.bell.utils.AccountUtils;
import com.taltalia.bell.utils.DeviceInfoParser;

public class ClipboardShareManager {


    /**
     * The nested holder class creates the instance on the first getInstance call, and JVM class
     * initialization makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static final ClipboardShareManager instance = new ClipboardShareManager();
    }

    private ClipboardManager clipboardManager;

    private ClipboardShareManager() {
    }

    public static ClipboardShareManager getInstance() {
        return ClipboardShareManager.SingletonHolder.instance;
    }

    public void init(Application application) {
        clipboardManager = (ClipboardManager) application.getSystemService(Context.CLIPBOARD_SERVICE);

        if (clipboardManager == null) {
            Logger.error("clipboardManager is null!");
        }

    }

    public void shareFromClipboard(Context context) {
        // Returns early unless there is a primary clip with at least one item; only item 0 is read
        // after this.
        if (clipboardManager == null || !clipboardManager.hasPrimaryClip() || clipboardManager.getPrimaryClip() == null || clipboardManager.getPrimaryClip().getItemCount() <= 0) {
            Logger.info("clipboard is null");
            return;
        }
        CharSequence addText = clipboardManager.getPrimaryClip().getItemAt(0).getText();
        if (addText == null) {
            Logger.info("add text is null");
            return;
        }
        DeviceShareInfo info = parseShareInfo(String.valueOf(addText));
        if (info == null) {
            Logger.info("device share info is null");
            return;
        }
        // Clear the clipboard so the same share is not handled again
        ClipData clipData = ClipData.newPlainText(null," ");
        clipboardManager.setPrimaryClip(clipData);

        if (TextUtils.isEmpty(info.getUid())) {
            Logger.info("uid is null");
            return;
        }
        // A null lookup means the uid is not among the known devices, so the add screen opens;
        // otherwise a toast reports that the device exists. The 2 is passed as it stands.
        if (DeviceManager.getInstance().findDevice(BellApplication.getContext(), info.getUid(), 2) == null) {
            Logger.info("find share device");
            openDeviceAdd(context,info);
        } else {
            ToastUtil.show(R.string.key_device_exist);
        }
    }


    public void openDeviceAdd(Context context, DeviceShareInfo info){
        Logger.info("dealWithDeviceShareInfo: " + info.toString());
        Intent intent = new Intent(context, DeviceAddActivity.class);
        intent.putExtra("GID", info.getUid());
        intent.putExtra("NAME", info.getName());
        context.startActivity(intent);
    }

    private DeviceShareInfo parseShareInfo(String addText) {
        DeviceShareInfo info = DeviceInfoParser.parse(addText);
        if (info == null) {
            return null;
        }

        // Shares made by the current account are ignored
        String account = HashUtils.hash(AccountUtils.getAccount(BellApplication.getContext()));
        // When no account hash is available every parsed share is kept. Only a non-empty hash
        // equal to the sharer account filters the share out, and the method then returns null.
        if (TextUtils.isEmpty(account) || !account.equals(info.getSharerAccount())) {
            Logger.info("find share info: " + addText);
            return info;
        } else {
            Logger.info("filter: " + addText);
        }

        return null;
    }
}
