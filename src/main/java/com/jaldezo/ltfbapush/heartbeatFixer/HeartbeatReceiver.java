package com.jaldezo.ltfbapush.heartbeatFixer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * On the heartbeat alarm (and on network changes) asks Google's push connection for a heartbeat
 * now, so a connection the network dropped is noticed and made again.
 */
public class HeartbeatReceiver extends BroadcastReceiver {
    static final String GTALK_HEARTBEAT = "com.google.android.intent.action.GTALK_HEARTBEAT";
    static final String MCS_HEARTBEAT = "com.google.android.intent.action.MCS_HEARTBEAT";

    @Override
    public void onReceive(Context context, Intent intent) {
        context.sendBroadcast(new Intent(GTALK_HEARTBEAT));
        context.sendBroadcast(new Intent(MCS_HEARTBEAT));
    }
}
