/*
 * Receives push messages through the LTFBMessageService base class. It splits the pipe-separated
 * message_content field into an AlarmMessage and passes that to AlarmPushManager. A new push token
 * instead sets the token-changed flag in DebugPrefs and resets the push state.
 */
package com.taltalia.bell.push;

import android.content.Context;
import android.text.TextUtils;

import com.goolink.service.AlarmMessage;
import com.jaldezo.ltfbapush.main.fcm.LTFBMessageService;
import com.taltalia.core.util.Logger;
import com.selrivel.philipswelcomeeye.app.BellApplication;
import com.taltalia.bell.utils.DebugPrefs;

import java.util.Map;

public class FcmIntentService extends LTFBMessageService {

    @Override
    protected void onLTFcmMessageReceived(Context context, Map<String, String> message) {
        Logger.info("onReceived: " + message.toString());
        String messageContent = message.get("message_content");
        if(TextUtils.isEmpty(messageContent)) {
            return;
        }
        // Fields are separated by '|': index 1 gid, 2 channel, 3 type code, 4 alarm time
        String[] msgInfos = messageContent.split("\\|");

        // Index 4 is the highest index read, so fewer than five parts would overflow the array;
        // index 0 is never read.
        if(msgInfos.length < 5) {
            return;
        }

        AlarmMessage alarmMessage = null;
        try {
            alarmMessage = new AlarmMessage();
            alarmMessage.setGid(msgInfos[1]);
            alarmMessage.setChannelId(msgInfos[2]);
            alarmMessage.setTypeCode(msgInfos[3]);
            alarmMessage.setAlarmTime(msgInfos[4]);
        } catch (Exception e) {
            Logger.exception(e);
        }
        // The constant 1 goes as the second argument for every message that arrives here.
        AlarmPushManager.getInstance().handleAlarmMessage(context, 1, alarmMessage);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Logger.info("onNewToken");
        DebugPrefs.getInstance().setTokenChanged(true);
        AlarmPushManager.getInstance().resetPushState(BellApplication.getInstance());
    }
}
