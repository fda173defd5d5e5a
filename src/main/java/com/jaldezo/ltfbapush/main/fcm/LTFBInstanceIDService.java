/*
 * Firebase instance-ID service that reacts to a token refresh by fetching the current token and
 * handing it to the rest of the SDK: a local broadcast to FcmPushService's receiver, the
 * preferences cache, and LTFBAPushService.notifyFcmLock. FcmPushService.initFcmPush starts it, and
 * stops it when fetching the instance ID fails for a reason other than SERVICE_NOT_AVAILABLE.
 */
package com.jaldezo.ltfbapush.main.fcm;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.iid.InstanceIdResult;
import com.jaldezo.ltfbapush.main.LTFBAPushService;
import com.jaldezo.ltfbapush.util.SharePrefsUtils;

public class LTFBInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = "LTFBAPushService";

    public static final int Notify_ID = 102130;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        // Get updated InstanceID token.
        Log.d(TAG, "LTFBInstanceIDService onTokenRefresh called.");

        // The fetch is asynchronous, so onTokenRefresh returns before the token is known.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String token = instanceIdResult.getToken();

                        if (!TextUtils.isEmpty(token)){
                            // Only reaches FcmPushService if its receiver is registered in this
                            // process, meaning initFcmPush has run and release has not. That
                            // receiver also writes the cache, so the token can be stored twice.
                            Intent intent = new Intent(FcmPushService.REFRESH_TOKEN_FROM_FIREBASE);
                            intent.putExtra("FCM_TOKEN", token);
                            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(LTFBInstanceIDService.this).sendBroadcast(intent);
                            SharePrefsUtils.setFcmTokenCache(LTFBInstanceIDService.this, token);
                            LTFBAPushService.notifyFcmLock();
                        }

                        Log.d(TAG, "Refreshed token: " + token);

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.d(TAG, "initFcmToken failure: " + e.getMessage());
                        // The service stops itself on failure, and no retry happens here.
                        LTFBInstanceIDService.this.stopSelf();
                    }
                });

    }

}
