/*
 * Sets up the FCM push channel in the app's main process, keeps the current FCM token, and filters
 * FCM notification intents. initFcmPush checks the process and Google Play services, registers a
 * local receiver for token broadcasts, seeds the token from the preferences cache, then asks
 * Firebase for the instance ID and starts LTFBInstanceIDService. A token reaches the singleton
 * either through the instance-ID success callback or through the broadcast receiver, and both
 * paths then call LTFBAPushService.notifyFcmLock. filterFCMNotification pulls the message body out
 * of an intent, Base64-decodes it when configured, and when filtering, drops bodies whose unique
 * ID is already in the message table. release undoes the receiver registration.
 */
package com.jaldezo.ltfbapush.main.fcm;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.sdk.android.ams.common.util.Md5Util;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.jaldezo.ltfbapush.main.LTFBACallback;
import com.jaldezo.ltfbapush.main.LTFBAConfigure;
import com.jaldezo.ltfbapush.main.LTFBAPushApplication;
import com.jaldezo.ltfbapush.main.LTFBAPushService;
import com.jaldezo.ltfbapush.main.dbcache.LTPushMessageEntity;
import com.jaldezo.ltfbapush.main.greendao.LTPushMessageEntityDao;
import com.jaldezo.ltfbapush.util.SharePrefsUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FcmPushService {

    private final static String TAG = "LTFBAPushService";
    /**
     * Action shared by this class's receiver filter and by the token broadcasts sent from
     * LTFBInstanceIDService and LTFBMessageService; if one side changes it, tokens stop arriving
     * here.
     */
    static final String REFRESH_TOKEN_FROM_FIREBASE = "refreshTokenFromFirebase";
    /**
     * In-memory token; null until initFcmPush seeds it from the cache or a Firebase result sets
     * it.
     */
    private String fcmToken = null;
    private static FcmPushService singleton;
    /**
     * Keeps repeated initFcmPush calls from registering the same receiver twice; release sets it
     * back to false.
     */
    private boolean bIsRegisterReceiver = false;

    private FcmPushService(){}

    public static FcmPushService getSingleton() {
        if (singleton == null) {
            singleton = new FcmPushService();
        }
        return singleton;
    }

    /**
     * Prefers the in-memory token and falls back to the cached value, for example when initFcmPush
     * has not run yet in this process.
     */
    public String getToken(Context context){
        if (this.fcmToken != null) {
            return this.fcmToken;
        }
        return SharePrefsUtils.getFcmTokenCache(context);
    }

    /**
     * The callback only hears about failures: a call from outside the main process, or Play
     * services being unavailable. Success is not reported through it.
     */
    public void initFcmPush(final Context context, LTFBACallback callback){
        if (shouldInit(context) == false) {
            if (callback != null){
                callback.onLTFBACallbackFailed("-1", "FcmPush needs to be registered in the main process.");
            }
            return;
        }
        if (checkGooglePlayServices(context)) {
            if (!bIsRegisterReceiver){
                LocalBroadcastManager.getInstance(context).registerReceiver(mRegistrationBroadcastReceiver,
                        new IntentFilter(REFRESH_TOKEN_FROM_FIREBASE));
                bIsRegisterReceiver = true;
            }
            LTFBAConfigure.sendDebugInfo("开始注册推送通道：FCM");

            // Seeds the token from the cache so getToken has a value before the asynchronous
            // Firebase result arrives.
            fcmToken = SharePrefsUtils.getFcmTokenCache(context);

            // Exceptions from the Firebase calls or startService are only printed, and the
            // callback is not told.
            try {
                FirebaseInstanceId.getInstance().getInstanceId()
                        .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                            @Override
                            public void onSuccess(InstanceIdResult instanceIdResult) {
                                String token = instanceIdResult.getToken();
                                if (!TextUtils.isEmpty(token)){
                                    // This path keeps the token in memory only; only the broadcast
                                    // receiver writes it to the cache.
                                    FcmPushService.this.fcmToken = token;
                                    LTFBAPushService.notifyFcmLock();
                                }
                                Log.d(TAG, "initFcmToken success: " + token);
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                Log.d(TAG, "initFcmToken failure: " + e.getMessage());
                                // String.valueOf turns a null message into "null", so contains()
                                // cannot throw here.
                                if (String.valueOf(e.getMessage()).contains("SERVICE_NOT_AVAILABLE")){
                                    // FCM is unavailable on this device, so the FCM channel is turned off
                                    LTFBAConfigure.OPEN_FCM_PUSH_CHANNEL = false;
                                    LTFBAPushService.notifyFcmLock();
                                    Log.d(TAG, "SERVICE_NOT_AVAILABLE : LTFBAConfigure.OPEN_FCM_PUSH_CHANNEL=false");
                                }else{
                                    // Any other failure stops LTFBInstanceIDService, which is
                                    // started below, and leaves OPEN_FCM_PUSH_CHANNEL unchanged.
                                    Intent regIntent = new Intent(context, LTFBInstanceIDService.class);
                                    context.stopService(regIntent);
                                }
                            }
                        });
                Intent intent = new Intent(context, LTFBInstanceIDService.class);
                context.startService(intent);
            }catch (Exception e){
                e.printStackTrace();
            }

        } else {
            // The flag is global, so LTFBMessageService then drops every data message it receives.
            LTFBAConfigure.OPEN_FCM_PUSH_CHANNEL = false;
            if (callback != null){
                callback.onLTFBACallbackFailed("-1", "Without GooglePlayServices. OPEN_FCM_PUSH_CHANNEL=false.");
            }
        }
    }

    /**
     * Finds the running process whose pid matches this one and compares its name with the package
     * name, because the main process is named after the package. For example, "com.app" passes and
     * "com.app:push" fails. If no entry matches this pid, the method returns false.
     */
    private boolean shouldInit(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        for(ActivityManager.RunningAppProcessInfo info : processInfos){
            if(info==null){
                continue;
            }
            if (info.pid == myPid) {
                return info.processName.equalsIgnoreCase(mainProcessName);
            }
        }
        return false;
    }

// [START define_receiver]
    private BroadcastReceiver mRegistrationBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equalsIgnoreCase(REFRESH_TOKEN_FROM_FIREBASE)){
                String token = intent.getStringExtra("FCM_TOKEN");
                // Null or empty tokens are ignored. Otherwise the token is cached first, then kept
                // in memory, and then LTFBAPushService is notified.
                if (token != null && !"".equalsIgnoreCase(token)) {
                    SharePrefsUtils.setFcmTokenCache(context, token);
                    FcmPushService.this.fcmToken = token;
                    LTFBAConfigure.sendDebugInfo("FCM : 注册到FCM_TOKEN : " + fcmToken);
                    LTFBAPushService.notifyFcmLock();
                }
            }
        }
    };
// [END define_receiver]

    // [START check_play_services]
    private boolean checkGooglePlayServices(Context context) {
        // A null context counts as "no Play services", so initFcmPush switches the FCM channel
        // off.
        if(context == null) {
            LTFBAConfigure.sendDebugInfo("FCM : checkPlayServices fail, context is null");
            return false;
        }
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context);
        // Any code other than SUCCESS, such as a missing, outdated or disabled Play services app,
        // counts as unavailable.
        if (resultCode != ConnectionResult.SUCCESS) {
            LTFBAConfigure.sendDebugInfo("FCM : GoogleApiAvailability 缺少Google服务");
            googleApiAvailability.isUserResolvableError(resultCode);
            return false;
        }
        LTFBAConfigure.sendDebugInfo("FCM : GoogleApi 套件检查成功");
        return true;
    }
    // [END check_play_services]

    public void release(Context context){
        // Unregisters only if registration happened, so calling release twice, or before
        // initFcmPush, does nothing; a later initFcmPush registers the receiver again.
        if (bIsRegisterReceiver) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(mRegistrationBroadcastReceiver);
            bIsRegisterReceiver = false;
        }
    }

    /**
     * Returns the message body, or null when there is no intent, no extras, an empty body, or
     * (when filtering) a repeat. With isFiltering false, it returns the decoded body without
     * touching the database.
     */
    public String filterFCMNotification(Context context, Intent intent, boolean isFiltering){
        if (intent == null){
            return null;
        }
        // A bundle nested under the FCM_CHANNEL key takes priority; the intent's top-level extras
        // are the fallback.
        Bundle bundle = intent.getBundleExtra(LTFBAPushService.FCM_CHANNEL);
        Log.i("FCM_FILTER", "getBundleExtra : " + bundle);
        if (bundle == null) {
            bundle = intent.getExtras();
            Log.i("FCM_FILTER", "getExtras : " + bundle);
            if (bundle == null) return null;
        }
        String ltMessageID = bundle.getString("LTMessageID");
        String pushBody = bundle.getString("message_content");

        //无效的callback，直接忽略
        if (TextUtils.isEmpty(pushBody)){
            return null;
        }

        // A body with no '|' is taken as Base64 when the JSON parse type is set. Spaces are turned
        // back into '+', a Base64 character, e.g. "ab c=" is read as "ab+c=". "a|b" splits into
        // two parts and is kept as is.
        String[] bodyArr = pushBody.split("\\|");
        if (bodyArr.length == 1 && SharePrefsUtils.isJsonParseType(context)){
            pushBody = new String(Base64.decode(pushBody.replace(' ', '+'), Base64.DEFAULT));
        }

        // Returning here skips both the duplicate check and the insert, so unfiltered bodies are
        // never recorded.
        if (!isFiltering)return pushBody;

        String uniqueID;
        // The sender's LTMessageID is the preferred key. Without one, the MD5 of the decoded body
        // is used, so two ID-less messages with identical bodies count as the same message.
        if(TextUtils.isEmpty(ltMessageID)){
            uniqueID = Md5Util.getInstance().md5_32_system(pushBody);
        } else {
            uniqueID = ltMessageID;
        }

        // Uses the same table, key scheme and "FCM" type as LTFBMessageService.onMessageReceived,
        // so an ID already stored there is treated as a repeat here as well.
        LTPushMessageEntityDao ltPushMessageEntityDao = LTFBAPushApplication.getDaoInstance().getLTPushMessageEntityDao();
        List<LTPushMessageEntity> entityList= ltPushMessageEntityDao.queryBuilder().where(
                LTPushMessageEntityDao.Properties.LtMsgUniqueID.eq(uniqueID)).list();

        //重复消息
        if(entityList.size() > 0){
            return null;
        }

        //缓存不重复的消息
        LTPushMessageEntity entity = new LTPushMessageEntity();
        entity.setPrimaryID(null);
        entity.setLtMsgUniqueID(uniqueID);
        entity.setLtMsgContent(pushBody);
        // Milliseconds follow the seconds after a colon; Locale.CHINA fixes the formatting locale,
        // while the time zone stays the device default.
        entity.setCreateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.CHINA).format(new Date()));
        entity.setMsgType("FCM");
        // The row is written before the body is returned, so a second call with the same unique ID
        // returns null.
        ltPushMessageEntityDao.insertInTx(entity);

        LTFBAConfigure.sendDebugInfo("过滤DBCache 收到来自FCM " + getToken(context) + " " + ltMessageID + " 的notification：" + pushBody);
        return pushBody;
    }

}
