/*
 * Covers the settings tab and the About screen: the alarm switches it stores, exit, the version
 * and privacy link, and a hidden tap sequence on About that zips the log and offers it by mail.
 * Screens are reached by clicking as a user would. The two helpers open the tab from the main
 * screen and press a dialog's positive button, each followed by 100 ms of looper.
 */
package com.selrivel.philipswelcomeeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selrivel.philipswelcomeeye.activity.AboutActivity;
import com.selrivel.philipswelcomeeye.utils.SpUtil;

import java.io.File;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J5 and J6: the settings tab and the About screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {

    private static Activity openSettings() throws Exception {
        Activity main = AppRun.launch();
        main.findViewById(R.id.iv_setting_main).performClick();
        AppRun.idle(100);
        return main;
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle(100);
    }

    @Test
    public void switchesAreStoredAndExitEndsTheApp() throws Exception {
        // One click each turns the sound and vibration boxes on, so both must start off in a fresh
        // app.
        Activity main = openSettings();
        ((CheckBox) main.findViewById(R.id.cb_alarm_sound)).performClick();
        ((CheckBox) main.findViewById(R.id.cb_alarm_vibration)).performClick();
        assertTrue(SpUtil.getInstance(main).getNotificationSound());
        assertTrue(SpUtil.getInstance(main).getVibration());

        // Shown again, the boxes read what was stored.
        main.findViewById(R.id.iv_device).performClick();
        AppRun.idle(100);
        main.findViewById(R.id.iv_setting_main).performClick();
        AppRun.idle(100);
        assertTrue(((CheckBox) main.findViewById(R.id.cb_alarm_vibration)).isChecked());

        main.findViewById(R.id.ll_about).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Exit asks first; the main screen is finishing only after the dialog is confirmed.
        main.findViewById(R.id.ll_exit).performClick();
        confirm();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aboutShowsTheVersionAndThePrivacyPage() throws Exception {
        Activity main = openSettings();
        main.findViewById(R.id.ll_about).performClick();
        AboutActivity about = AppRun.start(shadowOf(main).getNextStartedActivity());
        // The whole string is compared, so any other version name fails.
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.tv_version_about)).getText().toString());

        about.findViewById(R.id.btnWeb).performClick();
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse(about.getString(R.string.ST_Privacy_Policy_URL)), web.getData());
    }

    @Test
    public void hiddenGestureMailsTheZippedLog() throws Exception {
        AboutActivity about = AppRun.start(new Intent(AppRun.app(), AboutActivity.class));

        // Taps where the screen shows them. A wrong order asks nothing.
        AppRun.tap(about.findViewById(R.id.tv_version_about));
        AppRun.tap(about.findViewById(R.id.tv_app_name));
        assertEquals(null, ShadowDialog.getLatestDialog());

        // Six taps on the picture, then the version, then the name open the confirmation. The mail
        // intent is started after the confirmation, so the test polls for it.
        for (int i = 0; i < 6; i++) {
            AppRun.tap(about.findViewById(R.id.iv_picture));
        }
        AppRun.tap(about.findViewById(R.id.tv_version_about));
        AppRun.tap(about.findViewById(R.id.tv_app_name));
        confirm();
        Intent[] mail = new Intent[1];
        assertTrue(AppRun.waitUntil(() -> (mail[0] = shadowOf(about).getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_SEND, mail[0].getAction());
        // The attachment's path comes straight from the stream URI; the first entry of the zip
        // must start with logcat_.
        File zip = new File(((Uri) mail[0].getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        try (ZipFile entries = new ZipFile(zip)) {
            assertTrue(entries.entries().nextElement().getName().startsWith("logcat_"));
        }

        // Once the mail app returns, the log folder is emptied.
        shadowOf(about).receiveResult(mail[0], Activity.RESULT_OK, null);
        assertFalse(zip.exists());

        // When the log cannot be written (a file holds the folder's place), the wait ends all the same.
        File folder = zip.getParentFile();
        // A plain file put in place of the log folder makes the log write fail; the latest dialog
        // must still stop showing, and no mail starts.
        assertTrue(folder.delete() && folder.createNewFile());
        for (int i = 0; i < 6; i++) {
            AppRun.tap(about.findViewById(R.id.iv_picture));
        }
        AppRun.tap(about.findViewById(R.id.tv_version_about));
        AppRun.tap(about.findViewById(R.id.tv_app_name));
        confirm();
        assertTrue(AppRun.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertEquals(null, shadowOf(about).getNextStartedActivity());
    }
}
