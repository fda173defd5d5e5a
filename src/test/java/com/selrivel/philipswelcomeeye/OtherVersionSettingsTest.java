/*
 * Opens the other version's ConfigActivity for a stored device and checks what its controls do. It
 * looks at the tb_device row, the push subscription, dialogs, toasts and the screens that start.
 * useDevice writes a device file whose per-device keys carry the gid as a prefix and points
 * "glnk.devices" at it. open grants permissions, stores the device and starts the activity with
 * its gid. row reads tb_device again on every call, so assertions see values the screen's
 * background work has written; tests wait for those with AppRun.waitUntil. The shared push
 * singleton shows which alarm type the device is subscribed to.
 */
package com.selrivel.philipswelcomeeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.goolink.LTPushSevices;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.selrivel.philipswelcomeeye.activity.DoorPasswordActivity;
import com.selrivel.philipswelcomeeye.activity.EditActivity;
import com.selrivel.philipswelcomeeye.activity.MainTabActivity;
import com.selrivel.philipswelcomeeye.activity.WifiInfoActivity;
import com.selrivel.philipswelcomeeye.common.Final;
import com.selrivel.philipswelcomeeye.database.DBService;
import com.taltalia.bell.activity.ConfigActivity;
import com.taltalia.bell.activity.DeviceUpgradeActivity;
import com.taltalia.bell.activity.UnlockSettingActivity;
import com.taltalia.bell.entity.DeviceShareInfo;
import com.taltalia.bell.share.view.ShareDeviceActivity;
import com.taltalia.bell.utils.DeviceInfoParser;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J21: the other version's device settings screen, from its own intent. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OtherVersionSettingsTest {

    private static final String GID = "GLNK00000021";
    /**
     * A single instance for the whole class; getSubscription(GID) gives the alarm type currently
     * subscribed, or null once the device is deleted.
     */
    private static final LTPushSevices PUSH = LTPushSevices.getSingleton();

    @After
    public void tearDown() {
        System.clearProperty("glnk.devices");
    }

    @Test
    public void settingsOfAStoredDevice() throws Exception {
        useDevice("online=true\ncctv=true\nbuild=105\nversion=107\n");
        ConfigActivity config = open();
        // login, online status, ability and version answered and stored
        assertTrue(AppRun.waitUntil(() -> "105,107".equals(row().get("_version"))));
        assertNull(row().get("_ip"));
        assertEquals("1012", row().get("_reserve4")); // CCTV flag, 2 cameras + an online CCTV camera
        assertEquals(2, row().get("_channels")); // the program's camera count stays
        assertEquals(View.VISIBLE, config.findViewById(R.id.upgrade_linearLayout).getVisibility());
        assertEquals(View.VISIBLE, config.findViewById(R.id.upgrade_icon).getVisibility());
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(config.getString(R.string.DM_New_Firmware, "107", "105"), shadowOf(offer).getMessage().toString());
        // Accepting the firmware offer dismisses it before the other rows are tapped.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        click(config, R.id.ll_select_lock_num);
        // Here row 1 of the lock-count list stores "2" in _reserve2.
        pick(1);
        assertEquals("2", row().get("_reserve2"));

        click(config, R.id.ll_bit_str_switch);
        // Row 2 of the stream list; the current-mode text changes only after the device answers,
        // as the offline test shows.
        pick(2);
        String picture = config.getString(R.string.DM_Preview_PicWithVo);
        assertTrue(AppRun.waitUntil(() -> picture.equals(text(config, R.id.tv_bit_str_cur))));

        click(config, R.id.bt_syn_time);
        assertTrue(AppRun.waitUntil(() -> ShadowToast.showedToast(config.getString(R.string.DM_Synchronization_Success))));

        // ring on, motion off: motion on gives both, then ring off leaves motion
        click(config, R.id.iv_move_alert);
        assertTrue(AppRun.waitUntil(() -> ShadowToast.showedToast(config.getString(R.string.DM_OpenMotionPush_Success))));
        // With both alarms on, the subscription is Final.mAlarmType[2]; after ring is turned off
        // it becomes mAlarmType[1].
        assertEquals(Final.mAlarmType[2], PUSH.getSubscription(GID));
        click(config, R.id.iv_ring_alert);
        assertTrue(AppRun.waitUntil(() -> ShadowToast.showedToast(config.getString(R.string.DM_ClosePush_Success))));
        assertEquals(Final.mAlarmType[1], PUSH.getSubscription(GID));
        // The remaining alarm choice is also written to _type, as 1.
        assertEquals(1, row().get("_type"));

        // the program's screens get the tb_device row they read
        assertEquals(GID, ((HashMap<?, ?>) opened(config, R.id.linearLayout1, EditActivity.class).getSerializableExtra("dev")).get("_gid"));
        assertEquals(GID, ((HashMap<?, ?>) opened(config, R.id.linearLayout2, DoorPasswordActivity.class).getSerializableExtra("dev")).get("_gid"));
        Intent wifi = opened(config, R.id.llConfigWIFI, WifiInfoActivity.class);
        assertEquals(GID, wifi.getStringExtra("GID"));
        assertEquals("ConfigActivity", wifi.getStringExtra("before"));
        // back from another screen, the device reloaded from tb_device keeps its firmware version
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(config);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(config);
        assertEquals(View.VISIBLE, config.findViewById(R.id.upgrade_icon).getVisibility());
        // The intent from the row is started so the upgrade screen's texts can be read.
        Activity upgrade = AppRun.start(opened(config, R.id.upgrade_linearLayout, DeviceUpgradeActivity.class));
        assertTrue(AppRun.visibleTexts(upgrade.getWindow().getDecorView()).containsAll(Arrays.asList(
                config.getString(R.string.DM_Firmware_Build, "105"), config.getString(R.string.DM_Firmware_Newest, "107"))));
        AppRun.start(opened(config, R.id.ll_unlock_setting, UnlockSettingActivity.class));

        Activity share = AppRun.start(opened(config, R.id.ll_share_device, ShareDeviceActivity.class));
        // The share screen's link is read back from its QR bitmap and parsed to prove it carries
        // the gid and the name.
        String link = sharedCode(share);
        assertTrue(AppRun.visibleTexts(share.getWindow().getDecorView()).contains(link));
        DeviceShareInfo shared = DeviceInfoParser.parse(link);
        assertEquals(GID, shared.getGid());
        assertEquals("Front door", shared.getName());

        click(config, R.id.bt_del_device);
        // Confirming the delete dialog makes the screen finish, drop the subscription and the row,
        // and start the main tab.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.waitUntil(config::isFinishing));
        assertNull(PUSH.getSubscription(GID));
        assertNull(row());
        assertEquals(MainTabActivity.class.getName(), shadowOf(config).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineDeviceAnswersNothing() throws Exception {
        useDevice("online=false\n");
        ConfigActivity config = open();
        AppRun.idle(1000);
        // No answer means no version is stored and the upgrade icon stays hidden.
        assertNull(row().get("_version"));
        assertEquals(View.GONE, config.findViewById(R.id.upgrade_icon).getVisibility());

        click(config, R.id.bt_syn_time);
        assertTrue(AppRun.waitUntil(() -> ShadowToast.showedToast(config.getString(R.string.DM_Synchronization_Fail))));
        click(config, R.id.ll_bit_str_switch);
        pick(2);
        assertTrue(AppRun.waitUntil(() -> ShadowToast.showedToast(config.getString(R.string.DM_EditPwd_Fail))));
        // A failed switch keeps the previous mode text.
        assertEquals(config.getString(R.string.DM_Preview_AoWithVo_20), text(config, R.id.tv_bit_str_cur));
    }

    @Test
    public void versionWithoutAnswerTimesOut() throws Exception {
        // replies=false: the device logs in and reports its ability, but the version question gets
        // no answer.
        useDevice("online=true\ncctv=true\nbuild=105\nversion=107\nreplies=false\n");
        ConfigActivity config = open();
        assertTrue(AppRun.waitUntil(() -> "1012".equals(row().get("_reserve4"))));
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // still waiting for the version
        // 8000 ms of looper time goes past the screen's wait, which then closes the progress
        // dialog.
        AppRun.idle(8000);
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        assertNull(row().get("_version"));
        assertEquals(View.GONE, config.findViewById(R.id.upgrade_icon).getVisibility());
    }

    private static void useDevice(String settings) throws Exception {
        File file = new File("target/glnk-issue11.properties");
        try (FileWriter out = new FileWriter(file)) {
            // The multiline pattern puts the gid in front of every line not starting with
            // "devices", so "online=true" becomes "GLNK00000021.online=true". Empty lines stay as
            // they are because \w needs a character.
            out.write(("devices=" + GID + "\nuser=admin\npassword=123456\nchannels=2\n" + settings).replaceAll("(?m)^(?!devices)(\\w)", GID + ".$1"));
        }
        System.setProperty("glnk.devices", file.getPath());
    }

    private static ConfigActivity open() throws Exception {
        AppRun.grantManifestPermissions();
        AppRun.storeDevice("Front door", GID);
        return AppRun.start(new Intent(AppRun.app(), ConfigActivity.class).putExtra("dev_info_gid", GID));
    }

    /** Taps the row and returns the intent of the screen it opened. */
    private static Intent opened(Activity config, int row, Class<?> cls) {
        click(config, row);
        Intent intent = shadowOf(config).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The text in the share screen's QR image. */
    private static String sharedCode(Activity share) throws Exception {
        // The first ImageView found depth-first in the decor view is taken to be the QR image.
        ImageView image = find(share.getWindow().getDecorView(), ImageView.class);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // getPixels fills ARGB ints row by row, with the width as stride, which is the layout
        // RGBLuminanceSource reads.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // HybridBinarizer turns luminance into black and white; decode throws if no code is found.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Pre-order search: the view itself is checked first, then its children in index order;
        // null if nothing matches.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static HashMap<String, Object> row() {
        DBService db = new DBService(AppRun.app());
        try {
            // Null once the device row has been deleted, as the settings test asserts after the
            // delete.
            return db.queryDevice("select * from tb_device where _gid=?", new String[] {GID});
        } finally {
            db.close();
        }
    }

    /** Taps a row of the selection dialog shown last. */
    private static void pick(int row) {
        ListView rows = ShadowDialog.getLatestDialog().findViewById(R.id.lv_adddev);
        rows.performItemClick(null, row, row);
        // idle(0) runs the work the tap posted before the caller asserts.
        AppRun.idle(0);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        AppRun.idle(0);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
