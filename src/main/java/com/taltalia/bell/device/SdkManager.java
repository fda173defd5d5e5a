/*
 * Wraps the GlnkClient SDK singleton. It sets the client up once with credentials and options,
 * registers every stored device GID, and installs a status listener. That listener records device
 * status in AppConfig and posts it on the EventBus, and passes push server info to
 * AlarmPushManager. The initialized flag makes init run its setup only once; restart releases the
 * client, waits, clears the flag and runs init again. Other classes register GIDs through addGid,
 * as DeviceManager does when it adds a device.
 */
package com.taltalia.bell.device;

import android.app.Application;
import android.content.Context;

import com.taltalia.core.util.Logger;
import com.taltalia.base.utils.PushClient;
import com.taltalia.base.utils.TaskScheduler;
import com.selrivel.philipswelcomeeye.app.BellApplication;
import com.taltalia.bell.common.AppConfig;
import com.taltalia.bell.entity.DeviceBean;
import com.taltalia.bell.entity.DeviceRecord;
import com.taltalia.bell.entity.msg.DeviceStatusEvent;
import com.taltalia.bell.push.AlarmPushManager;
import com.taltalia.bell.utils.DebugPrefs;

import glnk.client.GlnkClient;
import glnk.io.OnDeviceStatusChangedListener;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SdkManager {
    /**
     * Set before the support check, so on an unsupported phone init returns early and later calls
     * still see true.
     */
    private boolean initialized = false;
    /**
     * Holds the current ping subscription so that a later init can dispose of it.
     */
    private Disposable pingDisposable;
    private List<DeviceRecord> pendingDevices = new ArrayList<>();
    private static final String TDPUSH_HOST = "tdpush.push2u.com";

    private SdkManager() {
    }

    public static SdkManager getInstance() {
        return SdkManager.SdkManagerHolder.instance;
    }

    public GlnkClient getClient() {
        return GlnkClient.getInstance();
    }

    private static class SdkManagerHolder {
        private static final SdkManager instance = new SdkManager();
    }

    /**
     * The client is set up, given its options and started first. Stored GIDs are registered next,
     * and the status listener is installed after that.
     */
    public void init(Application app) {
        if (initialized) {
            return;
        }
        initialized = true;
        Logger.info("初始 SDK");
        if (!GlnkClient.supported()) {
            Logger.warn("暂不支持的手机");
            return;
        }
        GlnkClient client = GlnkClient.getInstance();
        client.init(app, "YOUR_AUTH_NAME", "YOUR_AUTH_PASSWORD", "YOUR_AUTH_ID",
                1, 1);
        client.setStatusAutoUpdate(true);
        client.setAppKey("YOUR_APP_KEY");
        client.setCliLbsType(3);
        client.start();
        client.setPrintFlag(AppConfig.printLog ? 1 : 0);
        client.setDoubleAudio(false);
        // Reads the device table through DeviceManager, which opens and closes its own database
        // helper.
        preconnectDevices(app);
        SdkManager.getInstance().setOnDeviceStatusChangedListener(new OnDeviceStatusChangedListener() {
            @Override
            public void onChanged(String gid, int status) {
                Logger.info("onChanged: gid = " + gid + " status = " + status);
                // The status is recorded in AppConfig before the event is posted, so subscribers
                // reading AppConfig see the new value.
                AppConfig.updateDeviceStatus(gid, status);
                EventBus.getDefault().post(new DeviceStatusEvent(gid, status));
            }

            @Override
            public void onPushSvrInfo(String gid, String serverIP, int serverPort) {
                // Only the push server callback does any work besides logging; the callbacks below
                // just log what they receive.
                AlarmPushManager.getInstance().onPushServerInfo(serverIP, serverPort, gid);
            }

            @Override
            public void onDevFunInfo(String gid, String funInfo) {
                Logger.info("onDevFunInfo : " + gid + " " + funInfo);
            }

            @Override
            public void onDevNewLbs(String gid, int lbs) {
                Logger.info("onDevNewLbs: " + gid + " " + lbs);
            }

            @Override
            public void onDevStVersion(String gid, int version) {
                Logger.info("onDevStVersion: " + gid + " " + version);
            }

            @Override
            public void onStAuthResult(String result) {
                Logger.info("onStAuthResult : " + result);
            }

            @Override
            public void onStDevList(String gid, String list) {
                Logger.info("onStDevList : " + gid + " " + list);
            }

            @Override
            public void onDevVersion(String gid, String version) {
                Logger.info("onDevVersion: " + gid + " " + version);
            }

            @Override
            public void onDevLbsSvrTimeStamp(String gid, int timestamp) {
                Logger.info("onDevLbsSvrTimeStamp: " + gid + " " + timestamp);
            }

            @Override
            public void onDevDoorDellWebDomain(String gid, String domain, int port) {
                Logger.info("onDevDoorDellWebDomain: " + gid + " " + domain + " " + port);
            }
        });
        // Only when the debug preference is on, the push host is pinged every minute, starting
        // immediately, until the process ends. A re-init that pings replaces the previous one.
        if (DebugPrefs.getInstance().isPushPingEnabled()) {
            Observable.interval(0, 1, TimeUnit.MINUTES).observeOn(Schedulers.io())
                    .subscribe(new Observer<Long>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                            if (pingDisposable != null) {
                                pingDisposable.dispose();
                            }
                            pingDisposable = d;
                        }

                        @Override
                        public void onNext(@NonNull Long value) {
                            keepAlive(value);
                        }

                        public void keepAlive(@NonNull Long value) {
                            PushClient.ping(TDPUSH_HOST, 60).subscribe();
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }
    }

    /**
     * Releases the client at once and reinitializes after a delay of 3 through TaskScheduler. The
     * callback runs only after init returns, on whatever thread TaskScheduler uses.
     */
    public void restart(SdkRestartCallback restartCallback) {
        Logger.info("restart");
        GlnkClient.getInstance().release();
        TaskScheduler.runDelayed(3, () -> reinitialize(restartCallback));
    }

    private void reinitialize(SdkRestartCallback restartCallback) {
        // Clearing the flag is what lets init run its setup again.
        initialized = false;
        init(BellApplication.getInstance());
        restartCallback.onComplete();
    }

    /**
     * Logs the server IP that the client reports for each GID just after registering it.
     */
    public void preconnectDevices(Context context) {
        Logger.info("添加预连接");
        List<DeviceBean> deviceList = DeviceManager.getInstance().loadDevices(context);
        for (DeviceBean bean : deviceList) {
            addGid(bean.getGid());
            Logger.info("getGoosvrIp  gid = " + bean.getGid() + " : " + GlnkClient.getInstance().getGoosvrIp(bean.getGid()));
        }
    }

    public void addGid(String gid) {
        Logger.info("add GID: " + gid);
        GlnkClient.getInstance().addGID(gid);
    }

    public void setOnDeviceStatusChangedListener(OnDeviceStatusChangedListener listener) {
        GlnkClient.getInstance().setOnDeviceStatusChangedListener(listener);
    }

    /**
     * Becomes true as soon as init is entered, even when the SDK turns out to be unsupported.
     */
    public boolean isInitialized() {
        return initialized;
    }

    public interface SdkRestartCallback {
        void onComplete();
    }
}
