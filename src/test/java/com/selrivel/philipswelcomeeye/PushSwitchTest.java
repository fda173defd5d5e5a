/*
 * Checks how a device's push works. The ring and motion switches on its settings screen set the
 * subscription the push service singleton holds for the GID and the flags SpUtil stores. A ring
 * alert that is on blocks delete and edit, and both add screens subscribe a new device. A push
 * server connection is opened once per server and closed when no device is left. The settings
 * screen is reached as a user would, through the live view's settings button, and PUSH is read
 * directly to see the subscription and the connections.
 */
package com.selrivel.philipswelcomeeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import com.goolink.LTPushSevices;
import com.selrivel.philipswelcomeeye.activity.AfterWifiConfigDeviceAddActivity;
import com.selrivel.philipswelcomeeye.activity.ConfigActivity;
import com.selrivel.philipswelcomeeye.activity.MainTabActivity;
import com.selrivel.philipswelcomeeye.activity.OnlineDeviceActivity;
import com.selrivel.philipswelcomeeye.activity.PreviewActivity;
import com.selrivel.philipswelcomeeye.common.Final;
import com.selrivel.philipswelcomeeye.database.DBService;
import com.selrivel.philipswelcomeeye.utils.GlnkClientUtils;
import com.selrivel.philipswelcomeeye.utils.SpUtil;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The push side of a device: its ring and motion switches, push for a new device, push servers. */
@RunWith(RobolectricTestRunner.class)
public class PushSwitchTest {

    /**
     * Static and shared by all tests, so the connection test counts from the value it finds
     * instead of from zero.
     */
    private static final LTPushSevices PUSH = LTPushSevices.getSingleton();

    @Before
    public void setUp() throws Exception {
        AppRun.grantManifestPermissions();
    }

    @Test
    public void switchesKeepTheSubscriptionAndTheirState() throws Exception {
        String gid = "PUSHSW000001";
        AppRun.storeDevice("Front door", gid);
        // As the add screen leaves a new device: ring alert on, motion off.
        SpUtil.getInstance(AppRun.app()).setMoveDetectionButtonIsChecked(gid, true);
        ConfigActivity config = settings(gid);
        assertEquals(R.drawable.btn_switch_on, image(config, R.id.iv_ring_alert));
        assertEquals(R.drawable.btn_switch_off, image(config, R.id.iv_move_alert));

        // Motion on while ring is on gives the subscription mAlarmType[2].
        click(config, R.id.iv_move_alert);
        assertEquals(Final.mAlarmType[2], PUSH.getSubscription(gid));
        assertEquals(R.drawable.btn_switch_on, image(config, R.id.iv_move_alert));
        assertTrue(ShadowToast.showedToast(config.getString(R.string.DM_OpenMotionPush_Success)));

        // Ring off with motion on leaves mAlarmType[1]; the stored ring flag then reads true while
        // its switch shows off.
        click(config, R.id.iv_ring_alert);
        assertEquals(Final.mAlarmType[1], PUSH.getSubscription(gid));
        assertEquals(R.drawable.btn_switch_off, image(config, R.id.iv_ring_alert));
        assertTrue(SpUtil.getInstance(AppRun.app()).getPushButtonIsChecked(gid));

        // With both switches off no subscription is held, and the stored motion flag reads true.
        click(config, R.id.iv_move_alert);
        assertNull(PUSH.getSubscription(gid));
        assertTrue(ShadowToast.showedToast(config.getString(R.string.DM_CloseMotionPush_Success)));
        assertTrue(SpUtil.getInstance(AppRun.app()).getMoveDetectionButtonIsChecked(gid));
    }

    @Test
    public void deleteAndEditAreRefusedWhileTheRingAlertIsOn() throws Exception {
        AppRun.storeDevice("Front door", "PUSHSW000002");
        ConfigActivity config = settings("PUSHSW000002");
        String refused = config.getString(R.string.DM_Turn_Off_Ring_Alerts_First);

        // Delete shows the refusal toast and opens no confirmation dialog.
        click(config, R.id.bt_del_device);
        assertTrue(ShadowToast.showedToast(refused));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The toasts are reset after reaching the edit screen, so the check sees only the edit
        // refusal; the name field must stay disabled.
        click(config, R.id.linearLayout1);
        Activity edit = AppRun.follow(config);
        ShadowToast.reset();
        click(edit, R.id.iv_edit);
        assertTrue(ShadowToast.showedToast(refused));
        assertFalse(edit.findViewById(R.id.et_dev_name).isEnabled());
    }

    @Test
    public void pushAnswerOtherThanOneLeavesTheSwitch() throws Exception {
        // A stored row without a GID: the push service refuses its subscription (-1).
        AppRun.storeDevice("Old door", null);
        // The gid extra is built by concatenation, so a null GID arrives as the string "null".
        ConfigActivity config = settings(null);

        // The refused change shows the failure toast, keeps the switch on and leaves the stored
        // flag false.
        click(config, R.id.iv_ring_alert);
        assertTrue(ShadowToast.showedToast(config.getString(R.string.DM_ClosePush_Fail)));
        assertEquals(R.drawable.btn_switch_on, image(config, R.id.iv_ring_alert));
        assertFalse(SpUtil.getInstance(AppRun.app()).getPushButtonIsChecked(null));
    }

    @Test
    public void bothAddScreensOpenRingPushForTheNewDevice() throws Exception {
        // Manual add from the online-device screen, then the screen after Wi-Fi setup; each must
        // leave the ring subscription mAlarmType[0].
        Activity online = AppRun.start(new Intent(AppRun.app(), OnlineDeviceActivity.class));
        click(online, R.id.btn_add_device_manual);
        Activity add = AppRun.follow(online);
        ((EditText) add.findViewById(R.id.et_GID)).setText("PUSHADD00001");
        click(add, R.id.btn_confirm);
        assertRingPushOpened(add, "PUSHADD00001");

        // Where the Wi-Fi setup of a new device ends (DeviceConfWifiActivity's intent).
        Activity after = AppRun.start(new Intent(AppRun.app(), AfterWifiConfigDeviceAddActivity.class)
                .putExtra("GID", "PUSHADD00002"));
        ((EditText) after.findViewById(R.id.et_dev_name)).setText("Back door");
        click(after, R.id.btn_confirm);
        assertRingPushOpened(after, "PUSHADD00002");
    }

    @Test
    public void pushServerIsConnectedOnceAndClosedWhenNoDeviceIsLeft() throws Exception {
        String gid = "GLNK00000001";
        String server = "127.0.0.1:9300";
        AppRun.storeDevice("Front door", gid);
        // Connections already open to this server are counted first; two addGID calls must add
        // exactly one.
        int before = Collections.frequency(PUSH.getConnections(), server);
        // The launch intent opens the loading screen; after 2 s of looper its next started
        // activity is the main tab, built with a controller so it can be destroyed later.
        Activity loading = AppRun.start(AppRun.app().getPackageManager().getLaunchIntentForPackage(AppRun.app().getPackageName()));
        AppRun.idle(2000);
        ActivityController<MainTabActivity> main =
                Robolectric.buildActivity(MainTabActivity.class, shadowOf(loading).getNextStartedActivity()).setup();

        // The SDK reports the device's push server each time it takes the GID: twice here.
        GlnkClientUtils.getInstance().addGID(gid);
        GlnkClientUtils.getInstance().addGID(gid);
        AppRun.idle(100);
        assertEquals(before + 1, Collections.frequency(PUSH.getConnections(), server));

        DBService db = new DBService(AppRun.app());
        // The row is deleted straight from the database, so no device is left when the main screen
        // is destroyed, and the count must be back to where it started.
        db.executeSQL("delete from tb_device where _gid=?", new Object[] {gid});
        db.close();
        main.pause().stop().destroy();
        assertEquals(before, Collections.frequency(PUSH.getConnections(), server));
    }

    /** The retry timer runs on its own thread: waits for the push answer to be handled. */
    private static void assertRingPushOpened(Activity screen, String gid) throws Exception {
        // Waits on the stored motion flag as the sign that the answer was handled; the result of
        // the wait is not checked here, and the asserts below check the flag again.
        AppRun.waitUntil(() -> SpUtil.getInstance(screen).getMoveDetectionButtonIsChecked(gid));
        assertEquals(Final.mAlarmType[0], PUSH.getSubscription(gid));
        // A new device stores the ring flag false and the motion flag true, as the first test sets
        // them by hand.
        assertFalse(SpUtil.getInstance(screen).getPushButtonIsChecked(gid));
        assertTrue(SpUtil.getInstance(screen).getMoveDetectionButtonIsChecked(gid));
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.DM_OpenPush_Success)));
    }

    /** The device's settings as the live view opens them (its settings button). */
    private static ConfigActivity settings(String gid) throws Exception {
        // The extras match those of a device row: _id 1, the GID and the name.
        Intent row = new Intent(AppRun.app(), PreviewActivity.class)
                .putExtra("_id", "1").putExtra("gid", "" + gid).putExtra("device_name", "Front door");
        Activity preview = AppRun.start(row);
        click(preview, R.id.iv_device_setting);
        return (ConfigActivity) AppRun.follow(preview);
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Runs the work the click posted to the main looper before the caller asserts.
        AppRun.idle(0);
    }

    private static int image(Activity screen, int id) {
        // Compares the resource id the switch's drawable was created from, not its pixels.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
