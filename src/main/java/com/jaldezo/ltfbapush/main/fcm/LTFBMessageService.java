/*
 * Abstract FCM messaging service that receives data messages, Base64-decodes the body when
 * configured, drops repeats using a stored unique ID, and passes new messages to the subclass
 * through onLTFcmMessageReceived. New tokens are forwarded the same way LTFBInstanceIDService
 * does: a local broadcast, the preferences cache, and LTFBAPushService.notifyFcmLock. Repeat
 * filtering shares its table and key scheme with FcmPushService.filterFCMNotification.
 */
package com.jaldezo.ltfbapush.main.fcm;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.alibaba.sdk.android.ams.common.util.Md5Util;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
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
import java.util.Map;

public abstract class LTFBMessageService extends FirebaseMessagingService {
    private final static String TAG = "LTFBMessageService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The notification part is only logged and is never handed to the subclass.
        if (remoteMessage.getNotification() != null) {
            LTFBAConfigure.sendDebugInfo("Message Notification Title: " + remoteMessage.getNotification().getTitle());
            LTFBAConfigure.sendDebugInfo("Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        String from = remoteMessage.getFrom();
        Map<String, String> messageData = remoteMessage.getData();
        String ltMessageID = messageData.get("LTMessageID");
        String pushBody = messageData.get("message_content");

        // A null body gives an empty array, so decoding is skipped. Unlike FcmPushService, spaces
        // are not turned back into '+' before decoding here.
        String[] bodyArr = pushBody == null ? new String[0] : pushBody.split("\\|");
        if (bodyArr.length == 1 && SharePrefsUtils.isJsonParseType(this)){
            pushBody = new String(Base64.decode(pushBody, Base64.DEFAULT));
        }

        LTFBAConfigure.sendDebugInfo("LTFBMessageService from: " + from);
        LTFBAConfigure.sendDebugInfo("LTFBMessageService ltMessageID：" + ltMessageID);
        LTFBAConfigure.sendDebugInfo("LTFBMessageService pushBody：" + pushBody);

        // Messages without a data payload end here, so notification-only messages never reach the
        // subclass.
        if (messageData.size() > 0){
            // FcmPushService clears this flag when Play services are missing or Firebase reports
            // SERVICE_NOT_AVAILABLE, and from then on every data message is dropped.
            if(LTFBAConfigure.OPEN_FCM_PUSH_CHANNEL == false){
                return;
            }
            if(LTFBAConfigure.IS_FILTERING_REPEAT_MESSAGE == false){
                // With filtering off, every message, including repeats, goes straight to the
                // subclass and nothing is stored. The subclass gets the raw data map, so
                // message_content is still undecoded.
                onLTFcmMessageReceived(this, messageData);
                return;
            }
            String uniqueID;
            // Same key rule as FcmPushService: LTMessageID first, otherwise the MD5 of the decoded
            // body.
            if(TextUtils.isEmpty(ltMessageID)){
                uniqueID = Md5Util.getInstance().md5_32_system(pushBody);
            } else {
                uniqueID = ltMessageID;
            }

            LTPushMessageEntityDao ltPushMessageEntityDao = LTFBAPushApplication.getDaoInstance().getLTPushMessageEntityDao();
            List<LTPushMessageEntity> entityList= ltPushMessageEntityDao.queryBuilder().where(
                    LTPushMessageEntityDao.Properties.LtMsgUniqueID.eq(uniqueID)).list();

            //重复消息
            if(entityList.size() > 0){
                return;
            }

            //缓存不重复的消息
            LTPushMessageEntity entity = new LTPushMessageEntity();
            entity.setLtMsgUniqueID(uniqueID);
            entity.setLtMsgContent(pushBody);
            entity.setCreateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.CHINA).format(new Date()));
            entity.setMsgType("FCM");
            // The row is stored before the subclass is called, so a message stays marked as seen
            // even if onLTFcmMessageReceived throws.
            ltPushMessageEntityDao.insertInTx(entity);

            LTFBAConfigure.sendDebugInfo("过滤" + ltMessageID + " 收到来自Fcm " +FcmPushService.getSingleton().getToken(this) + " 的notification：" + pushBody);
            onLTFcmMessageReceived(this, messageData);

        }

    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        LTFBAConfigure.sendDebugInfo("FCM onNewToken : " + token);

        // Empty tokens are skipped. Otherwise the token goes out the same three ways as in
        // LTFBInstanceIDService.onTokenRefresh.
        if (!TextUtils.isEmpty(token)){
            Intent intent = new Intent(FcmPushService.REFRESH_TOKEN_FROM_FIREBASE);
            intent.putExtra("FCM_TOKEN", token);
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            SharePrefsUtils.setFcmTokenCache(this, token);
            LTFBAPushService.notifyFcmLock();
        }

        Log.d(TAG, "Refreshed token: " + token);

    }

    /**
     * Called once for each accepted data message with the untouched data map, including the
     * "LTMessageID" and "message_content" entries when the sender set them.
     */
    protected abstract void onLTFcmMessageReceived(Context context, Map<String, String> data);

}
