/*
 * Tests the device settings screen reached from the live view, while the app talks to a device SDK
 * whose log lines under the "glnk-stub" tag are inspected. openSettings stores the device, runs
 * the application's onCreate again, opens PreviewActivity from the device's row and ConfigActivity
 * from its settings icon, and keeps both controllers in fields. next() moves from an activity to
 * the one it started, pausing the first as Android would. run() alternates looper time with short
 * real sleeps so the app's worker threads make progress. tearDown restores the default time zone
 * and pauses the live view to stop its stream.
 */
package com.selrivel.philipswelcomeeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selrivel.philipswelcomeeye.activity.ConfigActivity;
import com.selrivel.philipswelcomeeye.activity.DeviceConfWifiActivity;
import com.selrivel.philipswelcomeeye.activity.DoorPasswordActivity;
import com.selrivel.philipswelcomeeye.activity.EditActivity;
import com.selrivel.philipswelcomeeye.activity.MainTabActivity;
import com.selrivel.philipswelcomeeye.activity.PreviewActivity;
import com.selrivel.philipswelcomeeye.activity.WifiInfoActivity;
import com.selrivel.philipswelcomeeye.database.DBService;
import com.selrivel.philipswelcomeeye.utils.SpUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

/** J11: the device settings screen, opened from the live view's settings icon. */
@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest {

    private static final String GID = "GLNK00000001";

    /**
     * Both are set by openSettings; tearDown pauses preview only when a test got that far.
     */
    private ActivityController<PreviewActivity> preview;
    private ActivityController<ConfigActivity> config;

    @After
    public void tearDown() throws Exception {
        // Passing null resets the default to the zone the JVM started with, undoing the change in
        // deviceCommandsAreAnswered.
        TimeZone.setDefault(null);
        if (preview != null) {
            preview.pause(); // stops the live stream and its 90 s counter
            run(300);
        }
    }

    @Test
    public void deviceCommandsAreAnswered() throws Exception {
        openSettings();
        // UTC+14 is 14 × 3600 = 50400 s, the value the log line below must contain.
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati")); // UTC+14
        click(config.get(), R.id.bt_syn_time);
        assertTrue(AppRun.waitUntil(() -> ShadowToast.showedToast(config.get().getString(R.string.DM_Synchronization_Success))));
        // the device was told the zone's offset in seconds
        assertTrue(ShadowLog.getLogsForTag("glnk-stub").stream().anyMatch(l -> l.msg.contains(" tz 50400 ")));

        click(config.get(), R.id.ll_bit_str_switch);
        // Row 1 is the second choice; the label shows it at once, and the device's answer then
        // changes it to the _10 text.
        pick(1);
        assertEquals(config.get().getString(R.string.DM_Preview_AoWithVo_20), text(config.get(), R.id.tv_bit_str_cur));
        // the label follows the device's answer
        assertTrue(AppRun.waitUntil(() -> config.get().getString(R.string.DM_Preview_AoWithVo_10).equals(text(config.get(), R.id.tv_bit_str_cur))));

        click(config.get(), R.id.ll_select_lock_num);
        pick(1);
        // Row 1 of the lock dialog stores 2 locks.
        assertEquals("2", text(config.get(), R.id.tv_lock_num));
        // Pausing the settings and resuming the live view makes it read the lock count again, so
        // both unlock buttons appear after 1.5 s.
        config.pause();
        preview.resume(); // back on the live view: one unlock button per lock
        run(1500);
        assertEquals(View.VISIBLE, preview.get().findViewById(R.id.bt_go_1).getVisibility());
        assertEquals(View.VISIBLE, preview.get().findViewById(R.id.bt_go_2).getVisibility());
    }

    @Test
    public void editAndDoorPasswordAreStored() throws Exception {
        openSettings();
        SpUtil.getInstance(AppRun.app()).setPushButtonIsChecked(GID, true); // ring alerts off
        DBService db = new DBService(AppRun.app());
        // Set before the rename so the check below shows that saving the name leaves the delay at
        // "5".
        db.executeSQL("update tb_device set _delay_time=? where _gid=?", new Object[] {"5", GID}); // the door delay (J12)

        click(config.get(), R.id.linearLayout1);
        Activity edit = next(config, EditActivity.class).get();
        click(edit, R.id.iv_edit);
        ((EditText) edit.findViewById(R.id.et_dev_name)).setText("Back door");
        click(edit, R.id.iv_save);
        assertTrue(edit.isFinishing());
        // Resuming makes the settings screen show the name just saved.
        config.resume();
        assertEquals("Back door", text(config.get(), R.id.tv_dev_name));
        assertEquals("5", db.queryDevice("select * from tb_device where _gid=?", new String[] {GID}).get("_delay_time"));
        db.close();

        click(config.get(), R.id.linearLayout2);
        Activity door = next(config, DoorPasswordActivity.class).get();
        // "123456" is the stored password; the new one is typed twice, and the old one is replaced
        // only after the device accepts.
        typePasswords(door, "123456", "246810", "246810");
        assertTrue(AppRun.waitUntil(door::isFinishing));
        assertTrue(ShadowToast.showedToast(door.getString(R.string.DM_EditPwd_Success)));
        assertEquals("246810", storedPassword());

        config.resume(); // the device now takes only the new password
        ShadowToast.reset();
        click(config.get(), R.id.bt_syn_time);
        // Time sync succeeding after the change shows the app now sends the new password.
        assertTrue(AppRun.waitUntil(() -> ShadowToast.showedToast(config.get().getString(R.string.DM_Synchronization_Success))));
    }

    @Test
    public void deletedDeviceLeavesTheList() throws Exception {
        openSettings();
        SpUtil.getInstance(AppRun.app()).setPushButtonIsChecked(GID, true); // ring alerts off
        click(config.get(), R.id.bt_del_device);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the deletion returns to the main screen, removes the device's row from
        // tb_device and shows the no-device text.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity main = next(config, MainTabActivity.class).get();
        assertNull(storedPassword());
        assertTrue(AppRun.visibleTexts(main.getWindow().getDecorView()).contains(main.getString(R.string.DM_No_Device)));
    }

    @Test
    public void wifiAgainReturnsToTheSettings() throws Exception {
        WifiManager wifi = (WifiManager) AppRun.app().getSystemService(Context.WIFI_SERVICE);
        // A single scan result, so row 0 of the Wi-Fi list is "HomeNet".
        shadowOf(wifi).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("HomeNet", "02:00:00:00:00:01", "[WPA2-PSK-CCMP]", -40, 2412)));
        openSettings();
        click(config.get(), R.id.llConfigWIFI);
        ActivityController<WifiInfoActivity> list = next(config, WifiInfoActivity.class);
        ((ListView) list.get().findViewById(R.id.lv)).performItemClick(null, 0, 0);
        Activity conf = next(list, DeviceConfWifiActivity.class).get();
        // The network name is shown inside double quotes.
        assertEquals("\"HomeNet\"", text(conf, R.id.tv_wifi_name));
        ((EditText) conf.findViewById(R.id.et_wifi_password)).setText("secret99");
        click(conf, R.id.btn_next);
        // Up to 50 rounds of 100 ms looper time plus 100 ms real time, since the app's check runs
        // on a real clock.
        for (int i = 0; i < 50 && !conf.isFinishing(); i++) {
            run(100);
            Thread.sleep(100); // the app checks for the device's answer on a real-time timer
        }
        assertTrue(conf.isFinishing());
        Intent back = shadowOf(conf).getNextStartedActivity();
        assertEquals(ConfigActivity.class.getName(), back.getComponent().getClassName());
        // The way back asks to bring an existing settings screen to the front rather than stack a
        // new one.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
    }

    @Test
    public void doorPasswordRefusals() throws Exception {
        openSettings();
        click(config.get(), R.id.linearLayout2);
        Activity door = next(config, DoorPasswordActivity.class).get();
        String refused = door.getString(R.string.DM_Device_OldPwd_Error);

        // The two new passwords differ, so only a toast appears and nothing is sent.
        typePasswords(door, "123456", "246810", "246811");
        assertTrue(ShadowToast.showedToast(door.getString(R.string.DM_Pwd_Not_Match))); // the new ones differ
        assertNull(ShadowDialog.getLatestDialog()); // no "sending" dialog: nothing went to the device

        ShadowToast.reset();
        // Matching new passwords but a wrong old one: the device refuses, the screen stays open
        // and the stored password is unchanged.
        typePasswords(door, "111111", "246810", "246810");
        assertTrue(AppRun.waitUntil(() -> ShadowToast.showedToast(refused))); // the device refused the old one
        assertFalse(door.isFinishing());
        assertEquals("123456", storedPassword());
    }

    /** Stores the device, starts the app, taps the device's row, then the live view's settings icon. */
    private void openSettings() throws Exception {
        AppRun.storeDevice("Front door", GID);
        // The app starts again with the device stored, which hands it to the device SDK.
        AppRun.app().onCreate();
        Activity main = AppRun.launch();
        ListView devices = main.findViewById(R.id.lanListview);
        // Tapping the row's thumbnail starts the live view, which is then built from that intent
        // and given 1.5 s to connect.
        devices.getChildAt(0).findViewById(R.id.camera_thumbnail_image).performClick();
        preview = Robolectric.buildActivity(PreviewActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        run(1500);
        click(preview.get(), R.id.iv_device_setting);
        config = next(preview, ConfigActivity.class);
    }

    /** Opens the activity the given one started, pausing the given one as Android does. */
    private static <T extends Activity> ActivityController<T> next(ActivityController<?> from, Class<T> cls) {
        // Idles first so a start posted to the looper is recorded before it is read.
        AppRun.idle(0);
        Intent intent = shadowOf(from.get()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // The old activity is paused before the new one is set up, in the same order as Android.
        from.pause();
        ActivityController<T> to = Robolectric.buildActivity(cls, intent).setup();
        AppRun.idle(0);
        return to;
    }

    private static void typePasswords(Activity door, String old, String pwd, String confirm) {
        ((EditText) door.findViewById(R.id.et_input_old_pass)).setText(old);
        ((EditText) door.findViewById(R.id.et_input_pass)).setText(pwd);
        ((EditText) door.findViewById(R.id.et_confirm_pass)).setText(confirm);
        click(door, R.id.iv_save);
    }

    /** Taps a row of the selection dialog shown last. */
    private static void pick(int row) {
        // The selection dialogs put their choices in R.id.lv_adddev; the row index doubles as the
        // item id.
        ListView rows = ShadowDialog.getLatestDialog().findViewById(R.id.lv_adddev);
        rows.performItemClick(null, row, row);
    }

    private static String storedPassword() {
        DBService db = new DBService(AppRun.app());
        try {
            HashMap<String, Object> row = db.queryDevice("select * from tb_device where _gid=?", new String[] {GID});
            // Null when the device has no row, as after it is deleted.
            return row == null ? null : (String) row.get("_passwd");
        } finally {
            db.close();
        }
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper for ms of its clock, letting the app's worker threads take turns. */
    private static void run(int ms) throws Exception {
        // For ms = 1500 this makes 15 rounds of 100 ms looper time, each followed by 5 ms real
        // sleep; a value that is not a multiple of 100 rounds up to the next round.
        for (int i = 0; i < ms; i += 100) {
            AppRun.idle(100);
            Thread.sleep(5);
        }
    }
}
