/*
 * Feeds push messages into the app through AppRun.push for the device stored in setUp, then checks
 * three things: the call-log rows in the database, the notification posted under id 2, and the
 * activity its PendingIntent starts. Type "2" is the motion push, and the last argument comes back
 * as the logged date. The other tests cover a tap after the device was deleted, a push for a gid
 * that was never stored, and a second identical push.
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

import com.selrivel.philipswelcomeeye.activity.MainTabActivity;
import com.selrivel.philipswelcomeeye.activity.PreviewActivity;
import com.selrivel.philipswelcomeeye.database.DBService;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

/** J14: a motion push (type "2") is logged and notified; the notification's tap opens the device. */
@RunWith(RobolectricTestRunner.class)
public class MotionPushTest {

    /**
     * Stored in setUp; a push for any other gid finds no device.
     */
    private static final String GID = "GLNK00000001";

    @Before
    public void setUp() throws Exception {
        AppRun.grantManifestPermissions();
        // Stored before each test so the push handler finds a named device; the name "Front door"
        // comes back in both the log row and the notification title.
        AppRun.storeDevice("Front door", GID);
    }

    @Test
    public void motionPushIsLoggedAndItsNotificationOpensTheLiveView() throws Exception {
        AppRun.push(GID, "1", "2", "20250101120000");

        ArrayList<HashMap<String, Object>> rows = AppRun.callLog(GID);
        assertEquals(1, rows.size());
        // _reserve1 keeps the push type.
        assertEquals("2", rows.get(0).get("_reserve1"));
        // The log row's name puts the type in parentheses after the device name, while the
        // notification title below joins them with a space.
        assertEquals("Front door(2)", rows.get(0).get("_name"));
        assertEquals("20250101120000", rows.get(0).get("_date"));
        // The motion notification is looked up under id 2.
        Notification shown = notifications().getNotification(2);
        assertEquals("Front door 2", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(AppRun.app().getString(R.string.DM_Device_Motion_Push),
                shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Intent opened = tap(shown);
        assertEquals(PreviewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(GID, opened.getStringExtra("gid"));
        assertEquals("1", opened.getStringExtra("device_channels"));
    }

    @Test
    public void notificationOfADeletedDeviceOpensTheMainScreen() throws Exception {
        AppRun.push(GID, "1", "2", "20250101120000");
        DBService db = new DBService(AppRun.app());
        // Deleting the row after the push leaves the posted notification in place, so its tap has
        // to cope with a missing device.
        db.executeSQL("delete from tb_device where _gid=?", new Object[] {GID});
        db.close();

        Intent opened = tap(notifications().getNotification(2));
        assertEquals(MainTabActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void pushForADeviceNotStoredIsNeitherLoggedNorNotified() throws Exception {
        AppRun.push("GLNK00000099", "1", "2", "20250101120000");
        assertEquals(0, AppRun.callLog("GLNK00000099").size());
        assertTrue(notifications().getAllNotifications().isEmpty());
    }

    @Test
    public void repeatedPushIsLoggedOnce() throws Exception {
        AppRun.push(GID, "1", "2", "20250101120000");
        ((NotificationManager) AppRun.app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        AppRun.push(GID, "1", "2", "20250101120000");
        // The same gid, type and timestamp sent twice give a single row.
        assertEquals(1, AppRun.callLog(GID).size());
        assertNull(notifications().getNotification(2));
    }

    /** Sends the notification's PendingIntent as a tap does; returns the screen it starts. */
    private static Intent tap(Notification notification) throws Exception {
        // send() fires the intent as a tap on the notification would; idle(0) then runs the posted
        // work so the started activity is recorded.
        notification.contentIntent.send();
        AppRun.idle(0);
        // getNextStartedActivity takes the intent off the application shadow's queue, so each call
        // returns a newer start.
        return shadowOf(AppRun.app()).getNextStartedActivity();
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) AppRun.app().getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
