package com.selrivel.philipswelcomeeye;

import android.os.Environment;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.jaldezo.ltfbapush.main.LTFBAConfigure;
import com.jaldezo.ltfbapush.main.LTFBAPushService;
import com.jaldezo.ltfbapush.main.fcm.FcmPushService;
import com.selrivel.philipswelcomeeye.common.Constants;
import com.selrivel.philipswelcomeeye.common.Variable;
import com.selrivel.philipswelcomeeye.protocol.NetRequest;
import com.selrivel.philipswelcomeeye.protocol.ProtocolTask;
import com.selrivel.philipswelcomeeye.protocol.Request;
import com.selrivel.philipswelcomeeye.utils.NativeImageLoader;
import com.taltalia.bell.device.SdkManager;
import com.taltalia.core.util.WifiConnector;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.Timer;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * What Robolectric's host lacks of a phone, set before each test starts the app: mounted external
 * storage, and the app's static state fresh, as in a new process. (Robolectric keeps one process
 * for all tests and resets the main looper between them, so work the app left queued for the last
 * test's looper would never end.)
 */
public class PhoneHost implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Variable.devicesState = new HashMap<>();
        Constants.curIsPlayin = false;
        try {
            // The image loader ends its loading thread with its queues empty.
            Object loader = field(NativeImageLoader.class, "mInstance").get(null);
            if (loader != null) {
                ((Collection<?>) field(NativeImageLoader.class, "mRequestQueue").get(loader)).clear();
                ((Collection<?>) field(NativeImageLoader.class, "mImageQueue").get(loader)).clear();
                field(NativeImageLoader.class, "isRun").setBoolean(loader, false);
                field(NativeImageLoader.class, "mInstance").set(null, null);
            }
            // Device commands: the one in progress ends and the queue is empty, so the command
            // thread stops.
            Object commands = field(NetRequest.class, "singleton").get(null);
            if (commands != null) {
                ((Collection<?>) field(NetRequest.class, "mTasks").get(null)).clear();
                ProtocolTask current = (ProtocolTask) field(NetRequest.class, "currentTask").get(commands);
                if (current != null) {
                    current.disconnectDev();
                }
                field(NetRequest.class, "singleton").set(null, null);
            }
            Object request = field(Request.class, "singleton").get(null);
            if (request != null) {
                Timer unlockTimeout = (Timer) field(Request.class, "timer").get(request);
                if (unlockTimeout != null) {
                    unlockTimeout.cancel();
                }
                field(Request.class, "singleton").set(null, null);
            }
            // The other version's singletons start again: Wi-Fi manager of this test's app, SDK
            // set up anew.
            field(WifiConnector.class, "wifiManager").set(WifiConnector.getInstance(), null);
            field(SdkManager.class, "initialized").setBoolean(SdkManager.getInstance(), false);
            // The push library starts with the app as shipped: its channel open, no repeat
            // filter, no token, receivers or local broadcasts of the last test's app.
            LTFBAConfigure.OPEN_FCM_PUSH_CHANNEL = true;
            LTFBAConfigure.isDetectRepeatMessage(false);
            field(FcmPushService.class, "singleton").set(null, null);
            field(LTFBAPushService.class, "singleton").set(null, null);
            field(LTFBAPushService.class, "bIsRegisterHeartBeat").setBoolean(null, false);
            field(LocalBroadcastManager.class, "mInstance").set(null, null);
            field(FirebaseInstanceId.class, "instance").set(null, null);
            // The file provider finds its roots anew, in this test's storage.
            ((HashMap<?, ?>) field(FileProvider.class, "sCache").get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
