package com.taltalia.bell.push;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.goolink.LTPushSevices;
import com.goolink.net.BeanCollections;
import com.goolink.net.INetResponse;
import com.goolink.service.AlarmMessage;
import com.jaldezo.ltfbapush.main.LTFBACallback;
import com.jaldezo.ltfbapush.main.LTFBAPushService;
import com.jaldezo.ltfbapush.util.BeanCollection;
import com.taltalia.bell.common.DeviceConstants;
import com.taltalia.bell.db.DeviceDbHelper;
import com.taltalia.bell.device.DeviceManager;
import com.taltalia.bell.entity.DeviceBean;
import com.taltalia.bell.utils.DebugPrefs;
import com.selrivel.philipswelcomeeye.app.SdkUtils;
import com.selrivel.philipswelcomeeye.utils.GlnkClientUtils;
import com.taltalia.core.util.Logger;

import java.util.ArrayList;
import java.util.List;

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
     * DeviceConstants.alarmTypes gives) or, for 3, ends its subscription, as the program's
     * settings screen does through SdkUtils. Once the push service takes it, the type is stored on
     * the device.
     */
    public void setPushState(Context context, DeviceBean device, int type, ResultCallback callback) {
        BeanCollections.DeviceBean bean = device.toGoolinkBean();
        bean.alarmtype = DeviceConstants.alarmTypes[type];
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

    /**
     * An alarm that came another way than the push SDK (source 1: FCM) goes to the program's alarm
     * handling as the SDK's own broadcast, so PushReceiver rings, or logs and notifies, it. The
     * message names no device: the broadcast carries the stored device's name, as the SDK's does.
     */
    public void handleAlarmMessage(Context context, int source, AlarmMessage message) {
        Logger.info("alarm from source " + source + ": " + message.getGid() + " type " + message.getTypeCode());
        DeviceDbHelper dbHelper = new DeviceDbHelper(context);
        DeviceBean device = dbHelper.findDevice(dbHelper, message.getGid(), DeviceDbHelper.BY_GID);
        dbHelper.close();
        Intent intent = new Intent(AlarmMessage.ACTION);
        intent.putExtra(AlarmMessage.EXTRA_GID, message.getGid());
        intent.putExtra(AlarmMessage.EXTRA_DEVICE_NAME, device != null ? device.getName() : null);
        intent.putExtra(AlarmMessage.EXTRA_CHANNEL_ID, message.getChannelId());
        intent.putExtra(AlarmMessage.EXTRA_TYPE_CODE, message.getTypeCode());
        intent.putExtra(AlarmMessage.EXTRA_ALARM_TIME, message.getAlarmTime());
        context.sendBroadcast(intent);
    }

    /**
     * A new FCM token: what the alarm server stored for this phone names the old one. The stored
     * devices with push on are registered again under the new token; the token counts as changed
     * (DebugPrefs) until the server has taken it. This runs on the main thread after the push
     * library's own token broadcast, which is posted there first, has updated its token.
     */
    public void resetPushState(Context context) {
        new Handler(Looper.getMainLooper()).post(() -> {
            List<BeanCollection.DeviceBean> devices = new ArrayList<>();
            for (DeviceBean device : DeviceManager.getInstance().loadDevices(context)) {
                // the push type setPushState stores: 0 ring, 1 motion, 2 both (3 is push off)
                int type = device.getType();
                if (type >= 0 && type < 3) {
                    BeanCollection.DeviceBean bean = new BeanCollection.DeviceBean();
                    bean.devname = device.getName();
                    bean.devno = device.getGid();
                    bean.alarmtype = DeviceConstants.alarmTypes[type];
                    devices.add(bean);
                }
            }
            LTFBAPushService.getSingleton().registerDevicesPushService(context, devices, new LTFBACallback() {
                @Override
                public void onLTFBACallbackFailed(String code, String message) {
                    Logger.warn("push registration failed: " + code + " " + message);
                }

                @Override
                public void onLTFBACallbackSuccess(String result) {
                    DebugPrefs.getInstance().setTokenChanged(false);
                }
            });
        });
    }
}
