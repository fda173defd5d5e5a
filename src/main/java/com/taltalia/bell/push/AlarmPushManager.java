package com.taltalia.bell.push;

import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import com.goolink.LTPushSevices;
import com.goolink.net.BeanCollections;
import com.goolink.net.INetResponse;
import com.selrivel.philipswelcomeeye.app.SdkUtils;
import com.selrivel.philipswelcomeeye.utils.GlnkClientUtils;
import com.taltalia.bell.common.DeviceConstants;
import com.taltalia.bell.db.DeviceDbHelper;
import com.taltalia.bell.entity.DeviceBean;
import com.taltalia.core.util.Logger;

/**
 * Alarm pushes: the push SDK and its connections to the devices' push servers.
 */
public class AlarmPushManager {
    /** Id of the notification a ring is shown with. */
    public static final int RING_NOTIFICATION_ID = 1;
    private static final AlarmPushManager instance = new AlarmPushManager();

    public static AlarmPushManager getInstance() {
        return instance;
    }

    public void initPushSdk(Context context) {
        GlnkClientUtils.getInstance().initPushSdk(context);
    }

    public static void cancelRingNotification(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(RING_NOTIFICATION_ID);
    }

    /** A device's push server: connected to, once the address is valid. */
    public void onPushServerInfo(String ip, int port, String gid) {
        if (TextUtils.isEmpty(gid) || TextUtils.isEmpty(ip) || port < 1) {
            Logger.warn("invalid push server of " + gid + ": " + ip + ":" + port);
            return;
        }
        LTPushSevices.getSingleton().AddNewConnection(ip, port);
    }

    /** The answer to setPushState: true when the push service took the change. */
    public interface ResultCallback {
        void onResult(boolean result);
    }

    /**
     * Subscribes the device to its alarms by push type (0 ring, 1 motion, 2 both; the alarm types
     * DeviceConstants.channelLayouts gives) or, for 3, ends its subscription, as the program's
     * settings screen does through SdkUtils. Once the push service takes it, the type is stored on
     * the device.
     */
    public void setPushState(Context context, DeviceBean device, int type, ResultCallback callback) {
        BeanCollections.DeviceBean bean = device.toGoolinkBean();
        bean.alarmtype = DeviceConstants.channelLayouts[type];
        INetResponse response = result -> {
            boolean done = result == 1;
            if (done) {
                DeviceDbHelper dbHelper = new DeviceDbHelper(context);
                dbHelper.updatePushType(device.getGid(), type);
                dbHelper.close();
                device.setType(type);
            }
            callback.onResult(done);
        };
        if (type == 3) {
            SdkUtils.closeDevicePushSever(LTPushSevices.getSingleton(), bean, response);
        } else {
            SdkUtils.openDevicePushSever(LTPushSevices.getSingleton(), bean, response);
        }
    }
}
