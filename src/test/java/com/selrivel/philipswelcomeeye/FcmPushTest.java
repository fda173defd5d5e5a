/*
 * Feeds FCM data messages to FcmIntentService the way the host would and checks what happens. A
 * body whose third field is 0 starts CallinActivity, one whose third field is 1 writes a call log
 * row and posts a notification, a body that is too short is dropped, and with repeat detection on
 * a repeated message id is dropped. setUp grants permissions, stores one device and creates the
 * service; deliver builds each message and idles the looper so queued work ends before any
 * assertion. The token test points the push singleton at a local AlarmSetServer, which tearDown
 * stops.
 */
package com.selrivel.philipswelcomeeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.jaldezo.ltfbapush.main.LTFBAConfigure;
import com.jaldezo.ltfbapush.main.LTFBAPushService;
import com.jaldezo.ltfbapush.util.SharePrefsUtils;
import com.selrivel.philipswelcomeeye.activity.CallinActivity;
import com.taltalia.bell.push.FcmIntentService;

import alarmserver.AlarmSetServer;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J23: alarms over FCM reach the program's alarm handling; a new token is registered. */
@RunWith(RobolectricTestRunner.class)
public class FcmPushTest {

    private static final String GID = "GLNK00000001";
    private FcmIntentService service;
    private AlarmSetServer server;

    @Before
    public void setUp() throws Exception {
        AppRun.grantManifestPermissions();
        AppRun.storeDevice("Front door", GID);
        // The FCM host's part: it creates the app's messaging service.
        service = Robolectric.buildService(FcmIntentService.class).create().get();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void ringOpensTheCallScreenAndMotionIsLoggedAndNotified() throws Exception {
        // The body has five pipe-separated fields, with the GID second. A third field of 0 leads
        // to the call screen, and the fourth field, 14, is stored as _reserve1 in the first call
        // log row.
        deliver(null, "x|" + GID + "|0|14|20250101120000");
        Intent call = shadowOf(AppRun.app()).getNextStartedActivity();
        assertEquals(CallinActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(GID, call.getStringExtra("gid"));
        assertEquals("14", AppRun.callLog(GID).get(0).get("_reserve1"));

        // With 1 in the third field, a second row gets "2" as _reserve1 and "Front door(2)" as its
        // name, and notification id 2 is titled "Front door 2".
        deliver(null, "x|" + GID + "|1|2|20250101120500");
        ArrayList<HashMap<String, Object>> rows = AppRun.callLog(GID);
        assertEquals(2, rows.size());
        assertEquals("2", rows.get(1).get("_reserve1"));
        assertEquals("Front door(2)", rows.get(1).get("_name"));
        Notification shown = shadowOf((NotificationManager) AppRun.app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(2);
        assertEquals("Front door 2", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void bodyWithTooFewFieldsIsDropped() throws Exception {
        // Only four fields, so nothing is started and nothing is logged.
        deliver(null, "x|" + GID + "|0|14");
        assertNull(shadowOf(AppRun.app()).getNextStartedActivity());
        assertEquals(0, AppRun.callLog(GID).size());
    }

    @Test
    public void repeatedMessageIdIsDroppedWhenFiltering() throws Exception {
        // With repeat detection on, duplicates are recognised by the LTMessageID value rather than
        // by the body, so m2 is accepted with the same body that m1 had.
        LTFBAConfigure.isDetectRepeatMessage(true);
        deliver("m1", "x|" + GID + "|1|2|20250101120000");
        // Same message id, though the body differs: the push library's cache has seen it.
        deliver("m1", "x|" + GID + "|1|2|20250101120500");
        assertEquals(1, AppRun.callLog(GID).size());
        deliver("m2", "x|" + GID + "|1|2|20250101120500");
        assertEquals(2, AppRun.callLog(GID).size());
    }

    @Test
    public void newTokenIsCachedAndRegisteredWithTheAlarmServer() throws Exception {
        server = new AlarmSetServer();
        LTFBAPushService.getSingleton().setAlarmUrl(server.url());
        service.onNewToken("token-2");
        assertEquals("token-2", SharePrefsUtils.getFcmTokenCache(AppRun.app()));

        // Registration happens in the background, so the test polls until the server holds one
        // before reading it.
        assertTrue(AppRun.waitUntil(() -> server.registration("") != null));
        AlarmSetServer.Registration kept = server.registration("");
        assertEquals("token-2", kept.token);
        // The registration lists the stored device under its GID with the value "14,26".
        assertEquals("14,26", kept.devices.get(GID));
    }

    /** An FCM data message as the host hands it over: message id and body. */
    private void deliver(String messageId, String body) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "1234567890");
        if (messageId != null) {
            // LTMessageID is put in only when an id is given, which lets the other tests send
            // messages without one.
            bundle.putString("LTMessageID", messageId);
        }
        bundle.putString("message_content", body);
        service.onMessageReceived(new RemoteMessage(bundle));
        // idle(0) runs tasks the service posted to the main looper, so the started activity and
        // the log rows exist before the caller checks them.
        AppRun.idle(0);
    }
}
