/*
 * Opens the other version's PreviewActivity for a device described in a properties file under
 * target, then drives its live-view controls. It checks the screen, the toasts, the stored
 * tb_device row and the files written. open writes the file, points "glnk.devices" at it, stores
 * the device with a password and 2 channels, and re-runs the application's onCreate so the
 * settings take effect. It then builds the activity through a controller kept in a field. Because
 * the app works on its own threads, run alternates looper steps with short real sleeps, and
 * waitFor polls a condition through it. tearDown pauses the activity and lets it settle before the
 * property is cleared.
 */
package com.selrivel.philipswelcomeeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selrivel.philipswelcomeeye.app.BellApplication;
import com.selrivel.philipswelcomeeye.database.DBService;
import com.taltalia.bell.activity.ConfigActivity;
import com.taltalia.bell.activity.PreviewActivity;
import com.taltalia.bell.entity.AlarmMessageInfo;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J22: the other version's live view, opened from its own intent. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OtherVersionPreviewTest {

    /** A doorbell with a password that is no default one, two cameras and one door lock. */
    private static final String DEVICE = "devices=GLNK00000021\n"
            + "GLNK00000021.user=admin\nGLNK00000021.password=246810\n"
            + "GLNK00000021.online=true\nGLNK00000021.channels=2\nGLNK00000021.locks=1\n";

    /**
     * Kept so tearDown and the refused-password test can pause and resume the same activity.
     */
    private ActivityController<PreviewActivity> controller;
    private PreviewActivity preview;

    @After
    public void tearDown() throws Exception {
        System.clearProperty("glnk.devices");
        // Still null when a test failed before open built the activity.
        if (controller != null) {
            controller.pause();
            // 600 ms lets the pause work started on the app's threads finish before the next test.
            run(600);
        }
    }

    @Test
    public void liveViewPlaysTalksRecordsAndUnlocks() throws Exception {
        open(new Intent().putExtra("gid", "GLNK00000021"), "246810");
        // A speed of at least 1 KB/s shows frames are arriving; the pattern rejects "0KB/s"
        // because its first digit must be 1-9.
        assertTrue(waitFor(() -> text(R.id.tvSpeed).matches("[1-9][0-9]*KB/s")));
        // The first frame's queries are stored on the device.
        assertTrue(waitFor(() -> "1".equals(row().get("_reserve1"))));
        assertTrue(waitFor(() -> row().get("_reserve4") != null)); // its packed channel value
        assertEquals(2, row().get("_channels")); // the program's camera count stays

        View talk = preview.findViewById(R.id.realplay_talk_btn);
        // Talk is active only while held: ACTION_DOWN starts it and ACTION_UP ends it, so the
        // talking timer is checked in between.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        run(1000);
        assertTrue(preview.findViewById(R.id.talking_time_show).isShown());
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));

        // Recordings and screenshots go into a folder named after the gid under the application's
        // thumbnail directory.
        File folder = new File(((BellApplication) preview.getApplication()).getDevThumbnailDir(), "GLNK00000021");
        // The first click starts a recording, the second, 2 s later, stops it, and then one
        // screenshot is taken.
        click(R.id.imagebtn_video_recording);
        run(2000);
        click(R.id.imagebtn_video_recording);
        click(R.id.imagebtn_screenshot);
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".mp4") || name.endsWith(".jpg"));
        // Exactly one .mp4 and one .jpg are expected, and each must be non-empty.
        assertEquals(2, files.length);
        for (File file : files) {
            assertTrue(file.length() > 0);
        }

        // Stream mode "low", answered by the device; then channel 2, whose stream plays.
        click(R.id.ibt_switch_preview_mode);
        // Position 1 of the mode popup, which the drawable check then shows to be the low mode.
        popupItem(1);
        assertTrue(waitFor(() -> shadowOf(((ImageView) preview.findViewById(R.id.ibt_switch_preview_mode)).getDrawable())
                .getCreatedFromResId() == R.drawable.btn_preview_mode_low_selecter));
        // The same helper picks position 1 of the channel popup, the second camera, whose stream
        // must then play.
        click(R.id.imagebtn_channel1);
        popupItem(1);
        run(3000);
        assertTrue(waitFor(() -> text(R.id.tvSpeed).matches("[1-9][0-9]*KB/s")));

        // Results show as toasts, the device's own answer in the password field. With neither
        // switch flag set the panel shows the no-PIN lock buttons and hides the keypad.
        click(R.id.iv_unlock);
        assertTrue(preview.findViewById(R.id.iv_lock1).isShown());
        assertFalse(preview.findViewById(R.id.iv_key1).isShown());
        // typePin taps one key view per digit; "111111" is not the device's password, so the
        // device refuses it.
        typePin("111111");
        click(R.id.bt_go_1);
        run(300);
        assertTrue(ShadowToast.showedToast(preview.getString(R.string.LV_LockPwd_Error)));
        typePin("246810");
        click(R.id.bt_go_1);
        run(500);
        assertEquals(preview.getString(R.string.LV_Lock_Success), text(R.id.tv_show_pwd));
        assertTrue(ShadowToast.showedToast(preview.getString(R.string.LV_Lock_Success)));
        // The unlock dialog closes after a success.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        click(R.id.iv_device_setting);
        Intent settings = shadowOf(preview).getNextStartedActivity();
        assertEquals(ConfigActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("GLNK00000021", settings.getStringExtra("dev_info_gid"));
    }

    @Test
    public void secureDeviceTakesTheHashedPin() throws Exception {
        // With secure=true in the device file, the correct PIN must still unlock.
        open(new Intent().putExtra("gid", "GLNK00000021"), "246810", "GLNK00000021.secure=true\n");
        assertTrue(waitFor(() -> text(R.id.tvSpeed).matches("[1-9][0-9]*KB/s")));
        click(R.id.iv_unlock);
        typePin("246810");
        click(R.id.bt_go_1);
        run(500);
        assertTrue(ShadowToast.showedToast(preview.getString(R.string.LV_Lock_Success)));
    }

    @Test
    public void unlockTheDeviceRefusesFails() throws Exception {
        // The device's door password differs from the stored one, and lock 1 is tapped without
        // typing a PIN, so the device refuses.
        open(new Intent().putExtra("gid", "GLNK00000021"), "246810", "GLNK00000021.doorPassword=135790\n");
        assertTrue(waitFor(() -> text(R.id.tvSpeed).matches("[1-9][0-9]*KB/s")));
        click(R.id.iv_unlock);
        click(R.id.iv_lock1);
        run(500);
        assertTrue(ShadowToast.showedToast(preview.getString(R.string.LV_Lock_Fail)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void alarmOpensItsChannel() throws Exception {
        // An AlarmMessageInfo for channel 2 replaces the gid extra, and the channel is already
        // stored in _reserve3 when open returns.
        open(new Intent().putExtra("intent_alarm_message_info", new AlarmMessageInfo("GLNK00000021", 2, "ring")), "246810");
        assertEquals("2", row().get("_reserve3"));
        assertTrue(waitFor(() -> text(R.id.tvSpeed).matches("[1-9][0-9]*KB/s")));
    }

    @Test
    public void offlineDeviceIsNotReached() throws Exception {
        open(new Intent().putExtra("gid", "GLNK00000021"), "246810", "GLNK00000021.online=false\n");
        assertTrue(waitFor(() -> preview.getString(R.string.DM_Login_ConnectServer_Error).equals(text(R.id.tv_statue))));
    }

    @Test
    public void refusedPasswordEndsInItsText() throws Exception {
        // The stored password 135790 differs from the device's 246810.
        open(new Intent().putExtra("gid", "GLNK00000021"), "135790");
        // The client-isolation code is known, so the stream itself logs in, with both password
        // forms and once more, and the device refuses each.
        DBService db = new DBService(AppRun.app());
        // With the code written to _descrip, pausing and resuming makes the activity connect again
        // and read it.
        db.executeSQL("update tb_device set _descrip=? where _gid=?", new Object[] {"G0058", "GLNK00000021"});
        db.close();
        controller.pause();
        run(600);
        controller.resume();
        assertTrue(waitFor(() -> preview.getString(R.string.DM_Username_Or_Password_Is_Incorrect).equals(text(R.id.tv_statue))));
    }

    @Test
    public void unlockTheDeviceNeverAnswersFails() throws Exception {
        open(new Intent().putExtra("gid", "GLNK00000021"), "246810");
        assertTrue(waitFor(() -> text(R.id.tvSpeed).matches("[1-9][0-9]*KB/s")));
        click(R.id.iv_unlock);
        typePin("246810");
        click(R.id.bt_go_2); // the second lock, which this device lacks
        // the program's 8 s unlock timer runs in real time
        for (int i = 0; i < 120 && !ShadowToast.showedToast(preview.getString(R.string.LV_Lock_Fail)); i++) {
            AppRun.idle(10);
            Thread.sleep(100);
        }
        assertTrue(ShadowToast.showedToast(preview.getString(R.string.LV_Lock_Fail)));
    }

    private void open(Intent intent, String password) throws Exception {
        // Empty extra settings leave the base DEVICE description unchanged.
        open(intent, password, "");
    }

    private void open(Intent intent, String password, String moreSettings) throws Exception {
        File file = new File("target/glnk-other-preview.properties");
        try (FileWriter out = new FileWriter(file)) {
            // moreSettings is appended after DEVICE, adding or repeating keys for this gid.
            out.write(DEVICE + moreSettings);
        }
        // The property must be set before onCreate below so the application reads this file.
        System.setProperty("glnk.devices", file.getPath());
        AppRun.grantManifestPermissions();
        AppRun.storeDevice("Front door", "GLNK00000021", password, 2);
        AppRun.app().onCreate();
        intent.setClass(AppRun.app(), PreviewActivity.class);
        controller = Robolectric.buildActivity(PreviewActivity.class, intent);
        // setup() takes the activity through create, start and resume.
        preview = controller.setup().get();
        // 500 ms lets the first connection attempts begin before a test asserts.
        run(500);
    }

    private HashMap<String, Object> row() {
        DBService db = new DBService(AppRun.app());
        HashMap<String, Object> row = db.queryDevice("select * from tb_device where _gid=?", new String[] {"GLNK00000021"});
        db.close();
        return row;
    }

    private void popupItem(int position) throws Exception {
        // The popup shown last holds its choices in the lv_adddev list.
        ListView items = shadowOf(AppRun.app()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_adddev);
        // No row view is passed; the position and the id are both the row index.
        items.performItemClick(null, position, position);
        run(1000);
    }

    private void typePin(String pin) {
        for (char c : pin.toCharArray()) {
            // The key view is found by name, so the digit '2' maps to iv_key2.
            click(preview.getResources().getIdentifier("iv_key" + c, "id", preview.getPackageName()));
        }
    }

    private void click(int id) {
        preview.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) preview.findViewById(id)).getText().toString();
    }

    private static boolean waitFor(BooleanSupplier done) throws Exception {
        // At most 100 rounds of run(100), which is 10 s of looper time with 5 ms of real sleep per
        // round; it stops as soon as the condition holds.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            run(100);
        }
        // Checked once more so a condition met during the last round still counts.
        return done.getAsBoolean();
    }

    /** Runs the main looper for ms of its clock, letting the app's worker threads take turns. */
    private static void run(int ms) throws Exception {
        // Steps in 100 ms slices: 0 runs none, any value from 1 to 100 runs one, and 250 runs
        // three (i = 0, 100, 200).
        for (int i = 0; i < ms; i += 100) {
            AppRun.idle(100);
            // The 5 ms real sleep gives the app's worker threads a turn between slices.
            Thread.sleep(5);
        }
    }
}
