/*
 * Keeps the push library's process-wide settings in static fields that other code reads and writes
 * through static getters and setters. None of the setters check their input, so each getter
 * returns whatever was last set, or the starting value if nothing was. Debug text goes to logcat
 * and, once an application context has been stored, is also sent as a local broadcast inside the
 * app. The channel switches and the repeat-message flag are volatile, so a write on one thread is
 * seen by readers on other threads. The other fields are plain statics with no synchronization.
 */
package com.jaldezo.ltfbapush.main;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class LTFBAConfigure {
    /**
     * Starting endpoint, which setAlarmSetUrl can replace; getAlarmSetUrl returns the current
     * value unchanged.
     */
    private static String ALARM_SET_URL = "https://lbs.alarm-server.example/pda_more_api.php";
    /**
     * These three start as empty strings rather than null, so their getters give "" until a setter
     * runs.
     */
    private static String lt_system_id = "";
    private static String phone_imei = "";
    private static String user_account = "";
    private static String phone_lang = "1";
    private static String push_channel_id = "13283021";
    private static int push_mode = 1;
    /**
     * Fields from here to HMS_APP_ID have no initializer, so they are null until their setter runs
     * and their getters return null until then. b_new_json_format starts as false and push_mode
     * starts at 1.
     */
    private static String app_expansion;
    private static String fcm_project_num;
    private static String fcm_access_key;
    private static boolean b_new_json_format;
    private static String thirdChannelActivity;
    private static String package_name;
    private static String VIVO_APP_ID;
    private static String VIVO_APP_KEY;
    private static String VIVO_APP_SECRET;
    private static String OPPO_APP_KEY;
    private static String OPPO_APP_SECRET;
    private static String OPPO_MASTER_SECRET;
    private static String ALI_APP_KEY;
    private static String ALI_APP_SECRET;
    private static String XIAO_MI_APP_ID;
    private static String XIAO_MI_APP_KEY;
    private static String XIAO_MI_APP_SECRET;
    private static String HMS_APP_SECRET;
    private static String HMS_APP_ID;
    private static final String TAG = "LTFBAPushService";
    public static final String DEBUG_ACTION = "LTGA_PUSH_DEBUG_MSG";
    /**
     * Every channel switch starts as true. LTFBAPushApplication.onCreate reads
     * OPEN_HW_PUSH_CHANNEL once, so clearing it after that point does not undo the init already
     * done there.
     */
    public static volatile boolean OPEN_FCM_PUSH_CHANNEL = true;
    public static volatile boolean OPEN_MI_PUSH_CHANNEL = true;
    public static volatile boolean OPEN_VO_PUSH_CHANNEL = true;
    public static volatile boolean OPEN_HW_PUSH_CHANNEL = true;
    public static volatile boolean OPEN_OP_PUSH_CHANNEL = true;
    public static volatile boolean OPEN_ALI_PUSH_CHANNEL = true;
    /**
     * Package-private and set outside this file; while it is null, sendDebugInfo only logs.
     */
    static Context applicationContext;
    /**
     * Starts as false, so sendDebugInfo does nothing until other code in this package sets it.
     */
    static boolean DEBUG;
    /**
     * Starts as false; isDetectRepeatMessage is the setter this file provides for it.
     */
    public static volatile boolean IS_FILTERING_REPEAT_MESSAGE;

    /**
     * When DEBUG is on, logs the message under TAG, then broadcasts an Intent with action
     * DEBUG_ACTION and the text in the "DEBUG_MSG" extra. LocalBroadcastManager delivers it only
     * to receivers registered in this app, so a listener must register for DEBUG_ACTION to see
     * these messages.
     */
    public static void sendDebugInfo(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
            // Checked after logging, so the message still reaches logcat when no context has been
            // stored yet.
            if (null == applicationContext) {
                return;
            }
            Intent callbackIntent = new Intent();
            callbackIntent.setAction(DEBUG_ACTION);
            callbackIntent.putExtra("DEBUG_MSG", msg);
            LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(callbackIntent);
        }
    }

    /**
     * Despite its name, this only stores the flag and returns nothing.
     */
    public static void isDetectRepeatMessage(boolean isDetect) {
        IS_FILTERING_REPEAT_MESSAGE = isDetect;
    }

    static String getAlarmSetUrl() {
        return ALARM_SET_URL;
    }

    /**
     * Takes any value, including null, and later readers get it exactly as given.
     */
    static void setAlarmSetUrl(String ALARM_SET_URL) {
        LTFBAConfigure.ALARM_SET_URL = ALARM_SET_URL;
    }

    static String getAppExpansion() {
        return app_expansion;
    }

    static void setAppExpansion(String app_expansion) {
        LTFBAConfigure.app_expansion = app_expansion;
    }

    static int getPushMode() {
        return push_mode;
    }

    static void setPushMode(int push_mode) {
        LTFBAConfigure.push_mode = push_mode;
    }


    static void setLTPhoneImei(String phone_imei) {
        LTFBAConfigure.phone_imei = phone_imei;
    }

    static String getLTPhoneImei() {
        return phone_imei;
    }

    static void setUserAccount(String user_account) {
        LTFBAConfigure.user_account = user_account;
    }

    static String getUserAccount() {
        return user_account;
    }

    static void setPhoneLang(String lang) {
        LTFBAConfigure.phone_lang = lang;
    }

    static String getPhoneLang() {
        return phone_lang;
    }

    static void setLtSystemID(String systemID) {
        lt_system_id = systemID;
    }

    static String getLtSystemID() {
        return lt_system_id;
    }
    public static String getPushChannelID() {
        return push_channel_id;
    }
    public static void setPushChannelID(String push_channel_id) {
        LTFBAConfigure.push_channel_id = push_channel_id;
    }

    static void setThirdChannelActivity(String activity) {
        thirdChannelActivity = activity;
    }

    static String getThirdChannelActivity() {
        return thirdChannelActivity;
    }

    /**
     * Stores the flag that isNewJsonFormat returns.
     */
    static void enableNewJsonFormat(boolean enabled) {
        LTFBAConfigure.b_new_json_format = enabled;
    }

    static boolean isNewJsonFormat() {
        return b_new_json_format;
    }

    static String getAppPkgName() {
        return package_name;
    }

    static void setAppPkgName(String package_name) {
        LTFBAConfigure.package_name = package_name;
    }

    /**
     * Like the other credential setters below, each of these getters and setters reads or
     * overwrites a single static field, and a second call replaces the first value.
     */
    public static String getVivoAppId() {
        return VIVO_APP_ID;
    }

    public static void setVivoAppId(String vIVO_APP_ID) {
        VIVO_APP_ID = vIVO_APP_ID;
    }

    public static String getVivoAppKey() {
        return VIVO_APP_KEY;
    }

    public static void setVivoAppKey(String vIVO_APP_KEY) {
        VIVO_APP_KEY = vIVO_APP_KEY;
    }

    public static String getVivoAppSecret() {
        return VIVO_APP_SECRET;
    }

    public static void setVivoAppSecret(String vIVO_APP_SECRET) {
        VIVO_APP_SECRET = vIVO_APP_SECRET;
    }

    public static String getOppoAppSecret() {
        return OPPO_APP_SECRET;
    }

    public static void setOppoAppSecret(String oPPO_APP_SECRET) {
        OPPO_APP_SECRET = oPPO_APP_SECRET;
    }

    public static String getOppoAppKey() {
        return OPPO_APP_KEY;
    }

    public static void setOppoAppKey(String oPPO_APP_KEY) {
        OPPO_APP_KEY = oPPO_APP_KEY;
    }

    public static String getOppoMasterSecret() {
        return OPPO_MASTER_SECRET;
    }

    public static void setOppoMasterSecret(String OPPO_MASTER_SECRET) {
        LTFBAConfigure.OPPO_MASTER_SECRET = OPPO_MASTER_SECRET;
    }

    public static void setFcmProjectNum(String num){
        LTFBAConfigure.fcm_project_num = num;
    }

    public static String getFcmProjectNum() {
        return LTFBAConfigure.fcm_project_num;
    }

    public static void setFcmAccessKey(String key){
        LTFBAConfigure.fcm_access_key = key;
    }

    public static String getFcmAccessKey() {
        return LTFBAConfigure.fcm_access_key;
    }

    public static String getAliAppSecret() {
        return ALI_APP_SECRET;
    }

    public static void setAliAppSecret(String aLI_APP_SECRET) {
        ALI_APP_SECRET = aLI_APP_SECRET;
    }

    public static String getAliAppKey() {
        return ALI_APP_KEY;
    }

    public static void setAliAppKey(String aLI_APP_KEY) {
        ALI_APP_KEY = aLI_APP_KEY;
    }

    public static String getXiaoMiAppId() {
        return XIAO_MI_APP_ID;
    }

    public static void setXiaoMiAppId(String xIAO_MI_APP_ID) {
        XIAO_MI_APP_ID = xIAO_MI_APP_ID;
    }

    public static String getXiaoMiAppKey() {
        return XIAO_MI_APP_KEY;
    }

    public static void setXiaoMiAppKey(String xIAO_MI_APP_KEY) {
        XIAO_MI_APP_KEY = xIAO_MI_APP_KEY;
    }

    public static String getXiaoMiAppSecret() {
        return XIAO_MI_APP_SECRET;
    }

    public static void setXiaoMiAppSecret(String xIAO_MI_APP_SECRET) {
        XIAO_MI_APP_SECRET = xIAO_MI_APP_SECRET;
    }

    public static String getHmsAppSecret() {
        return HMS_APP_SECRET;
    }

    public static void setHmsAppSecret(String hMS_APP_SECRET) {
        HMS_APP_SECRET = hMS_APP_SECRET;
    }

    public static String getHmsAppId() {
        return HMS_APP_ID;
    }

    public static void setHmsAppId(String hMS_APP_ID) {
        HMS_APP_ID = hMS_APP_ID;
    }

}
