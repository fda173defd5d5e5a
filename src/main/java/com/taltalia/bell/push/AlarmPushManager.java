package com.taltalia.bell.push;

import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import com.goolink.LTPushSevices;
import com.selrivel.philipswelcomeeye.utils.GlnkClientUtils;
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
}
