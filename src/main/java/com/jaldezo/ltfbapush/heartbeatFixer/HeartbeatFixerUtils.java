package com.jaldezo.ltfbapush.heartbeatFixer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Keeps the push connection alive: while enabled, an alarm wakes HeartbeatReceiver every few
 * minutes, which asks the FCM connection for a heartbeat.
 */
public class HeartbeatFixerUtils {
    static final long HEARTBEAT_INTERVAL_MS = 5 * 60 * 1000L;

    public static void setHeartbeatFixerEnabled(Context context, boolean enabled) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent heartbeat = PendingIntent.getBroadcast(context, 0,
                new Intent(context, HeartbeatReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        if (enabled) {
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + HEARTBEAT_INTERVAL_MS, HEARTBEAT_INTERVAL_MS, heartbeat);
        } else {
            alarmManager.cancel(heartbeat);
        }
    }
}
