/*
 * Tests the debug screen and its DebugPrefs store. The screen shows the push token state and keeps
 * its debug-mode and ping switches in DebugPrefs, so a freshly opened instance shows them checked.
 * Its send-log button zips the log directory into entries under "log/" and shares the zip as an
 * ACTION_SEND stream through the app's file provider. Without storage permission it only asks for
 * WRITE_EXTERNAL_STORAGE; on a new install with no log directory the zip still holds the
 * application's current log.
 */
package com.selrivel.philipswelcomeeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taltalia.bell.activity.DebugActivity;
import com.taltalia.bell.utils.DebugPrefs;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J24: the other version's debug screen, from its own intent. */
@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {

    @Test
    public void showsTheTokenKeepsItsSwitchesAndSharesTheZippedLogs() throws Exception {
        AppRun.grantManifestPermissions();
        // Creates the directory DebugPrefs points to and writes one log file into it, which must
        // reach the zip as "log/logcat_1.txt".
        File logs = new File(DebugPrefs.getInstance().getLogPath());
        logs.mkdirs();
        try (FileWriter out = new FileWriter(new File(logs, "logcat_1.txt"))) {
            out.write("log line");
        }
        Activity debug = open();
        assertEquals("available", ((TextView) debug.findViewById(R.id.tv_token)).getText().toString());
        debug.findViewById(R.id.cb_debug_mode).performClick();
        debug.findViewById(R.id.cb_ping_test).performClick();
        assertTrue(DebugPrefs.getInstance().isDebugMode());
        assertTrue(DebugPrefs.getInstance().isPushPingEnabled());
        // A new instance, so the checked boxes can come only from the stored preferences.
        Activity again = open();
        assertTrue(((CheckBox) again.findViewById(R.id.cb_debug_mode)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.cb_ping_test)).isChecked());

        again.findViewById(R.id.bt_send_log).performClick();
        // Peeks rather than takes, so the share intent is still there to read once the zipping
        // finishes.
        assertTrue(AppRun.waitUntil(() -> shadowOf(again).peekNextStartedActivity() != null));
        Intent share = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri zip = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.selrivel.philipswelcomeeye.file_provider", zip.getAuthority());
        List<String> entries = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(AppRun.app().getContentResolver().openInputStream(zip))) {
            // Collects every entry name; the failure message below prints them all.
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                entries.add(entry.getName());
            }
        }
        assertTrue(entries.toString(), entries.contains("log/logcat_1.txt"));
    }

    @Test
    public void sendLogWithoutStoragePermissionAsksForIt() throws Exception {
        Activity debug = open();
        debug.findViewById(R.id.bt_send_log).performClick();
        AppRun.idle(100);
        // The screen asks for write storage permission first, so nothing is zipped or shared.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(debug).getLastRequestedPermission().requestedPermissions[0]);
        // The only screen opened is the system's permission request, no share.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(debug).getNextStartedActivity().getAction());
        // A second read finds nothing, so the permission request was the only start.
        assertNull(shadowOf(debug).getNextStartedActivity());
    }

    @Test
    public void sendLogOnANewInstallSharesTheAppsCurrentLog() throws Exception {
        AppRun.grantManifestPermissions();
        // The log directory is missing, as on a new install.
        assertFalse(new File(DebugPrefs.getInstance().getLogPath()).exists());
        Activity debug = open();
        debug.findViewById(R.id.bt_send_log).performClick();
        assertTrue(AppRun.waitUntil(() -> shadowOf(debug).peekNextStartedActivity() != null));
        Uri zip = shadowOf(debug).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
        String log = null;
        try (ZipInputStream in = new ZipInputStream(AppRun.app().getContentResolver().openInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                // Keeps the content of the last entry named log/logcat_<anything>.txt.
                if (entry.getName().matches("log/logcat_.*\\.txt")) {
                    log = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
        }
        // the host's log as the app wrote it at its start
        assertTrue(log, log.contains("BellApplication: sdCardPath="));
    }

    private static Activity open() throws Exception {
        // Each call builds a new DebugActivity, so state can carry over only through storage.
        return AppRun.start(new Intent(AppRun.app(), DebugActivity.class));
    }
}
