/*
 * Configures a push library and registers, modifies, resumes or cancels a device's push
 * subscription with a backend URL. The setter methods write into static LTFBAConfigure state.
 * initLTFBAPush reads manifest meta-data, starts FCM when enabled and registers the network and
 * heartbeat receivers. Each of the four public subscription calls clears skip_wait_token and
 * starts a worker thread that builds an AlarmSetBean and blocks in getChannelTokenList until an
 * FCM token arrives. It also starts a second thread that, after SUBSCRIBE_TIME_OUT_MS, sets
 * skip_wait_token and wakes every lock, after which the worker posts the bean and relays the HTTP
 * result to the caller's callback.
 */
package com.jaldezo.ltfbapush.main;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.jaldezo.ltfbapush.heartbeatFixer.HeartbeatFixerUtils;
import com.jaldezo.ltfbapush.heartbeatFixer.HeartbeatReceiver;
import com.jaldezo.ltfbapush.heartbeatFixer.NetworkStateReceiver;
import com.jaldezo.ltfbapush.main.fcm.FcmPushService;
import com.jaldezo.ltfbapush.net.OkHttpRequest;
import com.jaldezo.ltfbapush.util.BeanCollection;
import com.jaldezo.ltfbapush.util.PackageUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Used through getSingleton. The instance holds the two receivers and the timeout value, while the
 * locks and the skip flag are static and so are shared by every subscription call.
 */
public class LTFBAPushService {
    public final static String TAG = "LTFBAPushService";
    public static String FCM_CHANNEL = "FCM_CHANNEL";
    private static LTFBAPushService singleton;
    /**
     * One monitor per push channel; the notify methods and the timeout thread call notifyAll on
     * them. Within this class only fcmLock is ever waited on.
     */
    private static final Object aliLock = new Object();
    private static final Object fcmLock = new Object();
    private static final Object miLock = new Object();
    private static final Object hwLock = new Object();
    private static final Object opLock = new Object();
    private static final Object vioLock = new Object();
    /**
     * Set true by the timeout thread and reset to false at the start of each subscription call. It
     * is volatile so the worker woken on fcmLock sees the timeout thread's write.
     */
    private static volatile boolean skip_wait_token = false;

    private NetworkStateReceiver netWorkStateReceiver = new NetworkStateReceiver();
    private HeartbeatReceiver heartbeatReceiver = new HeartbeatReceiver();
    /**
     * Set only after both receivers and the heartbeat fixer are set up in initLTFBAPush; release
     * checks it before unregistering.
     */
    private static boolean bIsRegisterHeartBeat = false;
    /**
     * Read by the timeout thread when it starts sleeping. initLTFBAPush resets it to 10 seconds,
     * so setSubscribeTimeoutMS only takes effect if it is called after init.
     */
    private long SUBSCRIBE_TIME_OUT_MS = 10 * 1000L; // wait subscribe timeout,10 seconds

    /**
     * Lazily creates one shared instance on the first call and returns that same instance
     * afterwards.
     */
    public static LTFBAPushService getSingleton() {
        if(singleton == null) {
            singleton = new LTFBAPushService();
        }
        return singleton;
    }
    /**
     * Returns whatever FcmPushService holds now, possibly null or empty. When it is empty, ctx is
     * non-null and bRegister is true, it starts FCM initialization with no callback but still
     * returns the empty value, so the caller must ask again later.
     */
    public String getFcmToken(Context ctx, boolean bRegister) {
        String token = FcmPushService.getSingleton().getToken(ctx);
        if(TextUtils.isEmpty(token) && ctx != null) {
            if(bRegister)
                FcmPushService.getSingleton().initFcmPush(ctx, null);
        }
        return token;
    }
    /**
     * Only turning debug on has an effect; passing false leaves LTFBAConfigure.DEBUG as it was.
     * The application context is stored before the first sendDebugInfo call, and a null context
     * keeps any previously stored one.
     */
    public void setDebugMode(Context context, boolean bDebug) {
        if(bDebug) {
            LTFBAConfigure.DEBUG = true;
            if (context != null) {
                LTFBAConfigure.applicationContext = context.getApplicationContext();
            }
            LTFBAConfigure.sendDebugInfo("Open debug Mode");
        }
    }
    /**
     * These setters only forward to LTFBAConfigure. Their values are read back through the
     * matching getters when a do* method builds the request bean, so they must be set before a
     * subscription call starts.
     */
    public void setSysPushMode(int mode) {
        LTFBAConfigure.setPushMode(mode);
    }
    public void setAlarmUrl(String alarmUrl) {
        LTFBAConfigure.setAlarmSetUrl(alarmUrl);
    }
    public void setAppPkgName(String packageName) {
        LTFBAConfigure.setAppPkgName(packageName);
    }
    public void setThirdChannelActivity(String thirdActivity) {
        LTFBAConfigure.setThirdChannelActivity(thirdActivity);
    }
    public void setLTImeiToken(String imeiToken) {
        LTFBAConfigure.setLTPhoneImei(imeiToken);
    }
    public void setUserAccount(String account) {
        LTFBAConfigure.setUserAccount(account);
    }
    public void setPhoneLang(String phoneLang) {
        LTFBAConfigure.setPhoneLang(phoneLang);
    }
    /**
     * initLTFBAPush overwrites this value whenever the manifest carries a system id, so call this
     * after init to replace it.
     */
    public void setLtSystemID(String ltSystemID) {
        LTFBAConfigure.setLtSystemID(ltSystemID);
    }
    public boolean isFcmChannelEnable() {
        return LTFBAConfigure.OPEN_FCM_PUSH_CHANNEL;
    }
    /**
     * Must be set before initLTFBAPush to control whether FCM is started. getChannelTokenList
     * reads it again on every subscription call, so turning it off later skips the token wait and
     * sends an empty token list.
     */
    public void setFcmChannelEnable(boolean bEnable) {
        LTFBAConfigure.OPEN_FCM_PUSH_CHANNEL = bEnable;
    }

    /**
     * Must run before the subscription methods because it fills the configuration they read. Each
     * meta-data lookup defaults to "invalid" and is applied only when the value differs from that,
     * ignoring case, so existing settings survive a missing key.
     */
    public void initLTFBAPush(Context ctx, LTFBACallback callback) {
        Log.w(TAG, "Current android.os.Build.MANUFACTURER : " + Build.MANUFACTURER);

        // Set OkHttp Timeout
        String timeoutSeconds = PackageUtil.getMetaDataFromApplication(ctx.getApplicationContext(), "LTFBA.httpclient.timeout", "30");
        // The timeout meta-data is parsed as whole seconds, with a default of 30. A value such as
        // "30s" throws NumberFormatException, which is printed, and the OkHttp default stays
        // unchanged.
        try {
            int seconds = Integer.parseInt(timeoutSeconds);
            OkHttpRequest.setDefaultTimeout(seconds);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        String ltSystemID = PackageUtil.getMetaDataFromApplication(ctx.getApplicationContext(), "com.jaldezo.app.systemid", "invalid");
        if(!ltSystemID.equalsIgnoreCase("invalid"))
            LTFBAConfigure.setLtSystemID(ltSystemID);

        // Set push channel id
        String notifyChannelID = PackageUtil.getMetaDataFromApplication(ctx.getApplicationContext(), "com.google.firebase.messaging.default_notification_channel_id", "invalid");
        if(!notifyChannelID.equalsIgnoreCase("invalid"))
            LTFBAConfigure.setPushChannelID(notifyChannelID);
        // Set FCM sender id default project number
        String projectNumber = PackageUtil.getMetaDataFromApplication(ctx.getApplicationContext(), "com.jaldezo.fcm.projectnumber", "invalid");
        if(!projectNumber.equalsIgnoreCase("invalid"))
            LTFBAConfigure.setFcmProjectNum(projectNumber);
        // Set FCM server key
        String fcmServerKey = PackageUtil.getMetaDataFromApplication(ctx.getApplicationContext(), "com.jaldezo.fcm.accesskey", "invalid");
        // The stored key is later copied into the fcm TokenBean as its app_key.
        if(!fcmServerKey.equalsIgnoreCase("invalid"))
            LTFBAConfigure.setFcmAccessKey(fcmServerKey);

        // Init Fcm Push
        if(LTFBAConfigure.OPEN_FCM_PUSH_CHANNEL) {
            // FCM is started only when the channel is enabled, and the caller's callback is handed
            // to FcmPushService.
            FcmPushService.getSingleton().initFcmPush(ctx, callback);
        }

        // Modify SUBSCRIBE_TIME_OUT_MS
        SUBSCRIBE_TIME_OUT_MS = 10 * 1000L;

        // Register Network && Heartbeat Receiver
        try {
            // Both receivers share one filter for connectivity changes and boot completion, at the
            // highest priority. They are registered on the application context, which release must
            // also use. An exception here leaves bIsRegisterHeartBeat false, so release will not
            // try to unregister.
            IntentFilter filter = new IntentFilter();
            filter.setPriority(Integer.MAX_VALUE);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(Intent.ACTION_BOOT_COMPLETED);
            ctx.getApplicationContext().registerReceiver(heartbeatReceiver, filter);
            ctx.getApplicationContext().registerReceiver(netWorkStateReceiver, filter);
            // The flag is set last, so it is true only when every step in this block succeeded.
            HeartbeatFixerUtils.setHeartbeatFixerEnabled(ctx, true);
            bIsRegisterHeartBeat = true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Does nothing unless initLTFBAPush registered both receivers. Unregister exceptions, such as
     * unregistering a receiver that is not registered, are printed and ignored.
     */
    public void release(Context context) {
        if(bIsRegisterHeartBeat) {
            try {
                // Receivers were registered on the application context
                context.getApplicationContext().unregisterReceiver(netWorkStateReceiver);
                context.getApplicationContext().unregisterReceiver(heartbeatReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Applies to timeout threads started after this call, because each thread reads the field when
     * it begins sleeping.
     */
    public void setSubscribeTimeoutMS(long ms) {
        SUBSCRIBE_TIME_OUT_MS = ms;
    }

    /**
     * Each notify method takes its lock before calling notifyAll, as Object.notifyAll requires the
     * caller to hold the monitor.
     */
    public static void notifyAliLock() {
        //Notify aliyun service token success
        synchronized (aliLock) {
            aliLock.notifyAll();
        }
    }
    /**
     * This is the only notify method here whose lock a thread waits on. The waiter in
     * getChannelTokenList re-reads the token on waking and waits again if it is still null and the
     * timeout flag is unset.
     */
    public static void notifyFcmLock() {
        // Notify FireBase Messaging service token success
        synchronized (fcmLock) {
            fcmLock.notifyAll();
        }
    }
    public static void notifyMiLock() {
        //Notify xiaomi push service token success
        synchronized (miLock) {
            miLock.notifyAll();
        }
    }
    public static void notifyHwLock() {
        //Notify huawei push service token success
        synchronized (hwLock) {
            hwLock.notifyAll();
        }
    }
    public static void notifyOpLock() {
        //Notify oppo push service token success
        synchronized (opLock) {
            opLock.notifyAll();
        }
    }
    public static void notifyVioLock() {
        //Notify vivo push service token success
        synchronized (vioLock) {
            vioLock.notifyAll();
        }
    }
    /**
     * Starts a one-shot thread for each subscription call. After sleeping SUBSCRIBE_TIME_OUT_MS
     * (10000 by default) it wakes every lock. If the token arrived earlier, these wake-ups find no
     * waiter and have no effect. An interrupt during the sleep is caught and printed, and nothing
     * is woken.
     */
    private void startSubscribeTimeout() {
        //avoid subscribe block
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(SUBSCRIBE_TIME_OUT_MS);
                    // The flag must be set before notifyAll. A woken waiter checks it right after
                    // re-reading the token, and if it were set later the waiter would wait again
                    // with no further wake-up coming.
                    skip_wait_token = true;
                    synchronized (fcmLock) {
                        fcmLock.notifyAll();
                    }
                    synchronized (aliLock) {
                        aliLock.notifyAll();
                    }
                    synchronized (miLock) {
                        miLock.notifyAll();
                    }
                    synchronized (hwLock) {
                        hwLock.notifyAll();
                    }
                    synchronized (opLock) {
                        opLock.notifyAll();
                    }
                    synchronized (vioLock) {
                        vioLock.notifyAll();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * Builds the map of channel name to TokenBean that is sent as app_token_list. Only the "fcm"
     * key is ever added, and only when the FCM channel is enabled and a real token arrived;
     * otherwise the map is empty. It runs on the worker thread and blocks until a token arrives or
     * the timeout thread fires.
     */
    private HashMap<String, BeanCollection.TokenBean> getChannelTokenList(Context ctx, LTFBACallback callback) {
        HashMap<String, BeanCollection.TokenBean> channel_token_list = new HashMap<>();

        // For FCM
        if(LTFBAConfigure.OPEN_FCM_PUSH_CHANNEL) {
            String fcmToken = FcmPushService.getSingleton().getToken(ctx);
            // Blocks the calling worker thread until FCM hands over a token. Each wake-up re-reads
            // the token. If the timeout thread has set skip_wait_token and the token is still
            // null, the wait ends with a timeout marker instead. Nothing else ends this loop while
            // the token stays null.
            while (fcmToken == null) {
                synchronized (fcmLock) {
                    try {
                        fcmLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    fcmToken = FcmPushService.getSingleton().getToken(ctx);
                }
                if (fcmToken == null && skip_wait_token) {
                    fcmToken = "obtain_fcmToken_timeout";
                }
            }
            // The timeout marker is a sentinel string, and this comparison decides between adding
            // the token and reporting failure.
            if (!fcmToken.equalsIgnoreCase("obtain_fcmToken_timeout")) {
                BeanCollection.TokenBean token_bean = new BeanCollection.TokenBean();
                token_bean.app_key = LTFBAConfigure.getFcmAccessKey();
                token_bean.app_token = fcmToken;
                // This value is the push_platform sent for the fcm entry.
                token_bean.push_platform = "4";
                channel_token_list.put("fcm", token_bean);
                LTFBAConfigure.sendDebugInfo("fcmToken : " + token_bean);
            }
            else {
                LTFBAConfigure.sendDebugInfo("FcmToken Timeout. Please Check GooglePlayService OR Network Settings");
                // On timeout the caller gets code -100 here, but the calling do* method continues
                // and still posts the request. The same callback can therefore also receive the
                // HTTP result afterwards.
                callback.onLTFBACallbackFailed("-100", "FcmToken Timeout. Please Check GooglePlayService OR Network Settings");
            }
        }

        return channel_token_list;
    }
    /**
     * Returns at once, and the callback fires from background threads rather than the caller's
     * thread. skip_wait_token is cleared before either thread starts, so a flag left by an earlier
     * timeout does not cut this wait short.
     */
    public void registerDevicesPushService(Context ctx, List<BeanCollection.DeviceBean> deviceBeans, LTFBACallback callback) {
        skip_wait_token = false;
        //avoid subscribe block
        new Thread(new Runnable() {
            @Override
            public void run() {
                doRegisterDevicesPushService(ctx, deviceBeans, callback);
            }
        }).start();
        startSubscribeTimeout();
    }
    /**
     * A null deviceBeans returns after a debug message without calling the callback. The timeout
     * thread still runs and finds no waiter.
     */
    private void doRegisterDevicesPushService(Context ctx, List<BeanCollection.DeviceBean> deviceBeans, LTFBACallback callback) {
        if(deviceBeans == null) {
            LTFBAConfigure.sendDebugInfo("registerDevicesPushService deviceBeans is null !!!");
            return;
        }
        LTFBAConfigure.sendDebugInfo("doRegisterDevicesPushService ...");

        // These bean fields are common to all four operations. act_type "5" is what separates
        // register from modify ("3"), resume ("1") and cancel ("2") in the request.
        BeanCollection.AlarmSetBean alarmSetBean = new BeanCollection.AlarmSetBean();
        alarmSetBean.act_type = "5";
        alarmSetBean.push_mode = LTFBAConfigure.getPushMode();
        alarmSetBean.phone_type = "2";
        alarmSetBean.phone_lang = LTFBAConfigure.getPhoneLang();
        alarmSetBean.account = LTFBAConfigure.getUserAccount();
        alarmSetBean.log_sys_id = LTFBAConfigure.getLtSystemID();
        alarmSetBean.phone_imei = LTFBAConfigure.getLTPhoneImei();
        alarmSetBean.dev_list = deviceBeans;
        alarmSetBean.popupActivity = LTFBAConfigure.getAppPkgName();
        // parse_type mirrors the configured JSON format: 1 for the new format, 0 otherwise.
        if(LTFBAConfigure.isNewJsonFormat()) {
            alarmSetBean.parse_type = 1;
        }
        else {
            alarmSetBean.parse_type = 0;
        }
        // Integer.parseInt throws on a null or non-numeric app id. That skips this whole block and
        // leaves web_expansion unset, while the request still goes out. Base64.DEFAULT adds a line
        // break every 76 characters plus a trailing newline, and getBytes uses the platform
        // charset.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Activity", LTFBAConfigure.getThirdChannelActivity());
            jsonObject.put("vivo_appSecret",LTFBAConfigure.getVivoAppSecret());
            jsonObject.put("vivo_appid",Integer.parseInt(LTFBAConfigure.getVivoAppId()));

            String json = jsonObject.toString();
            alarmSetBean.web_expansion = new String(android.util.Base64.encode(json.getBytes(),android.util.Base64.DEFAULT));//base64 encode
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // The app expansion is Base64 encoded the same way; a null or empty value leaves
        // app_expansion unset.
        String app_expansion = LTFBAConfigure.getAppExpansion();
        if(!TextUtils.isEmpty(app_expansion)) {
            alarmSetBean.app_expansion = new String(android.util.Base64.encode(app_expansion.getBytes(), android.util.Base64.DEFAULT));//base64 encode
        }

        // Token List
        alarmSetBean.app_token_list = getChannelTokenList(ctx, callback);

        // The request is posted only after the token wait ends. The anonymous callback forwards
        // both outcomes unchanged to the caller's callback.
        OkHttpRequest.Instance().post(LTFBAConfigure.getAlarmSetUrl(), alarmSetBean, "LTFBAPushService", new LTFBACallback() {
            @Override
            public void onLTFBACallbackFailed(String errCode, String errMessage) {
                callback.onLTFBACallbackFailed(errCode, errMessage);
            }
            @Override
            public void onLTFBACallbackSuccess(String apiReturn) {
                callback.onLTFBACallbackSuccess(apiReturn);
            }
        });
    }

    /**
     * Uses the same worker-plus-timeout thread pattern as registration.
     */
    public void modifyDevicesPushService(Context ctx, List<BeanCollection.DeviceBean> deviceBeans, LTFBACallback callback) {
        skip_wait_token = false;
        //avoid subscribe block
        new Thread(new Runnable() {
            @Override
            public void run() {
                doModifyDevicesPushService(ctx, deviceBeans, callback);
            }
        }).start();
        startSubscribeTimeout();
    }
    /**
     * Matches doRegisterDevicesPushService except for act_type "3" and its debug text, including
     * the same early return on a null device list.
     */
    private void doModifyDevicesPushService(Context ctx, List<BeanCollection.DeviceBean> deviceBeans, LTFBACallback callback) {
        if(deviceBeans == null) {
            LTFBAConfigure.sendDebugInfo("modifyDevicesPushService deviceBeans is null !!!");
            return;
        }
        LTFBAConfigure.sendDebugInfo("doModifyDevicesPushService ...");

        BeanCollection.AlarmSetBean alarmSetBean = new BeanCollection.AlarmSetBean();
        alarmSetBean.act_type = "3";
        alarmSetBean.push_mode = LTFBAConfigure.getPushMode();
        alarmSetBean.phone_type = "2";
        alarmSetBean.phone_lang = LTFBAConfigure.getPhoneLang();
        alarmSetBean.account = LTFBAConfigure.getUserAccount();
        alarmSetBean.log_sys_id = LTFBAConfigure.getLtSystemID();
        alarmSetBean.phone_imei = LTFBAConfigure.getLTPhoneImei();
        alarmSetBean.dev_list = deviceBeans;
        alarmSetBean.popupActivity = LTFBAConfigure.getAppPkgName();
        if(LTFBAConfigure.isNewJsonFormat()) {
            alarmSetBean.parse_type = 1;
        }
        else {
            alarmSetBean.parse_type = 0;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Activity", LTFBAConfigure.getThirdChannelActivity());

            jsonObject.put("vivo_appid", Integer.parseInt(LTFBAConfigure.getVivoAppId()));
            jsonObject.put("vivo_appSecret",LTFBAConfigure.getVivoAppSecret());

            String json = jsonObject.toString();
            alarmSetBean.web_expansion = new String(android.util.Base64.encode(json.getBytes(),android.util.Base64.DEFAULT));//base64 encode
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        String app_expansion = LTFBAConfigure.getAppExpansion();
        if(!TextUtils.isEmpty(app_expansion)) {
            alarmSetBean.app_expansion = new String(android.util.Base64.encode(app_expansion.getBytes(), android.util.Base64.DEFAULT));//base64 encode
        }

        // Token List
        alarmSetBean.app_token_list = getChannelTokenList(ctx, callback);

        OkHttpRequest.Instance().post(LTFBAConfigure.getAlarmSetUrl(), alarmSetBean, "LTFBAPushService", new LTFBACallback() {
            @Override
            public void onLTFBACallbackFailed(String errCode, String errMessage) {
                callback.onLTFBACallbackFailed(errCode, errMessage);
            }
            @Override
            public void onLTFBACallbackSuccess(String apiReturn) {
                callback.onLTFBACallbackSuccess(apiReturn);
            }
        });
    }

    /**
     * Takes no device list; the request is sent with dev_list set to null.
     */
    public void resumeDevicesPushService(Context ctx, LTFBACallback callback) {
        skip_wait_token = false;
        //avoid subscribe block
        new Thread(new Runnable() {
            @Override
            public void run() {
                doResumeDevicesPushService(ctx, callback);
            }
        }).start();
        startSubscribeTimeout();
    }
    /**
     * Unlike register and modify, there is no null check to stop early, so the token wait and the
     * post always happen.
     */
    private void doResumeDevicesPushService(Context ctx, LTFBACallback callback) {
        LTFBAConfigure.sendDebugInfo("doResumeDevicesPushService ...");

        BeanCollection.AlarmSetBean alarmSetBean = new BeanCollection.AlarmSetBean();
        alarmSetBean.act_type = "1";
        alarmSetBean.push_mode = LTFBAConfigure.getPushMode();
        alarmSetBean.phone_type = "2";
        alarmSetBean.phone_lang = LTFBAConfigure.getPhoneLang();
        alarmSetBean.account = LTFBAConfigure.getUserAccount();
        alarmSetBean.log_sys_id = LTFBAConfigure.getLtSystemID();
        alarmSetBean.phone_imei = LTFBAConfigure.getLTPhoneImei();
        alarmSetBean.dev_list = null;
        alarmSetBean.popupActivity = LTFBAConfigure.getAppPkgName();
        if(LTFBAConfigure.isNewJsonFormat()) {
            alarmSetBean.parse_type = 1;
        }
        else {
            alarmSetBean.parse_type = 0;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Activity", LTFBAConfigure.getThirdChannelActivity());

            jsonObject.put("vivo_appid",Integer.parseInt(LTFBAConfigure.getVivoAppId()));
            jsonObject.put("vivo_appSecret",LTFBAConfigure.getVivoAppSecret());

            String json = jsonObject.toString();
            alarmSetBean.web_expansion = new String(android.util.Base64.encode(json.getBytes(), android.util.Base64.DEFAULT));//base64 encode
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        String app_expansion = LTFBAConfigure.getAppExpansion();
        if(!TextUtils.isEmpty(app_expansion)) {
            alarmSetBean.app_expansion = new String(android.util.Base64.encode(app_expansion.getBytes(), android.util.Base64.DEFAULT));//base64 encode
        }

        // Token List
        alarmSetBean.app_token_list = getChannelTokenList(ctx, callback);

        OkHttpRequest.Instance().post(LTFBAConfigure.getAlarmSetUrl(), alarmSetBean, "LTFBAPushService", new LTFBACallback() {
            @Override
            public void onLTFBACallbackFailed(String errCode, String errMessage) {
                callback.onLTFBACallbackFailed(errCode, errMessage);
            }
            @Override
            public void onLTFBACallbackSuccess(String apiReturn) {
                callback.onLTFBACallbackSuccess(apiReturn);
            }
        });
    }

    /**
     * Uses the same worker-plus-timeout thread pattern as the other subscription calls.
     */
    public void cancelDevicesPushService(Context ctx, LTFBACallback callback) {
        skip_wait_token = false;
        //avoid subscribe block
        new Thread(new Runnable() {
            @Override
            public void run() {
                doCancelDevicesPushService(ctx, callback);
            }
        }).start();
        startSubscribeTimeout();
    }
    /**
     * Cancel clears popupActivity, pem, app_expansion and web_expansion, so it sends only identity
     * fields and the token list. The FCM wait still runs, so a cancel also waits for a token or
     * the timeout before posting.
     */
    private void doCancelDevicesPushService(Context ctx, LTFBACallback callback) {
        LTFBAConfigure.sendDebugInfo("doCancelDevicesPushService ...");

        BeanCollection.AlarmSetBean alarmSetBean = new BeanCollection.AlarmSetBean();
        alarmSetBean.act_type = "2";
        alarmSetBean.push_mode = LTFBAConfigure.getPushMode();
        alarmSetBean.phone_type = "2";
        alarmSetBean.phone_lang = LTFBAConfigure.getPhoneLang();
        alarmSetBean.account = LTFBAConfigure.getUserAccount();
        alarmSetBean.log_sys_id = LTFBAConfigure.getLtSystemID();
        alarmSetBean.phone_imei = LTFBAConfigure.getLTPhoneImei();
        alarmSetBean.dev_list = null;
        alarmSetBean.popupActivity = null;
        alarmSetBean.pem = null;
        if(LTFBAConfigure.isNewJsonFormat()) {
            alarmSetBean.parse_type = 1;
        }
        else {
            alarmSetBean.parse_type = 0;
        }
        alarmSetBean.app_expansion = null;
        alarmSetBean.web_expansion = null;

        // Token List
        alarmSetBean.app_token_list = getChannelTokenList(ctx, callback);

        OkHttpRequest.Instance().post(LTFBAConfigure.getAlarmSetUrl(), alarmSetBean, "LTFBAPushService", new LTFBACallback() {
            @Override
            public void onLTFBACallbackFailed(String errCode, String errMessage) {
                callback.onLTFBACallbackFailed(errCode, errMessage);
            }
            @Override
            public void onLTFBACallbackSuccess(String apiReturn) {
                callback.onLTFBACallbackSuccess(apiReturn);
            }
        });
    }
}
