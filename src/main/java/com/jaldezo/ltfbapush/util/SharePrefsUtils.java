package com.jaldezo.ltfbapush.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The push library's preferences: the cached FCM token and whether message bodies come as
 * Base64 JSON.
 */
public class SharePrefsUtils {
    private static final String PREFS = "ltfba_push";
    private static final String KEY_FCM_TOKEN = "fcm_token";
    private static final String KEY_JSON_PARSE_TYPE = "json_parse_type";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Null until a token was cached. */
    public static String getFcmTokenCache(Context context) {
        return prefs(context).getString(KEY_FCM_TOKEN, null);
    }

    public static void setFcmTokenCache(Context context, String token) {
        prefs(context).edit().putString(KEY_FCM_TOKEN, token).apply();
    }

    public static boolean isJsonParseType(Context context) {
        return prefs(context).getBoolean(KEY_JSON_PARSE_TYPE, false);
    }
}
