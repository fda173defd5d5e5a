/*
 * Starts the other version's Wi-Fi setup screens directly by intent and checks where each step
 * leads. scan writes a QR image, opens the scanner from the intro screen, and hands the scanner's
 * result back to the intro as an activity result; tests then read which screen the intro started.
 * The DevConfigActivity tests set the networks in range with WifiSetupTest.radio. They then wait
 * for the device list, the joined network, the failure dialog or the no-device screen. tearDown
 * clears the "capture.image" property so it does not carry into later tests.
 */
package com.selrivel.philipswelcomeeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.selrivel.philipswelcomeeye.activity.AutoConnectWifiActivity;
import com.selrivel.philipswelcomeeye.activity.DeviceAddActivity;
import com.selrivel.philipswelcomeeye.activity.NoFindDeviceActivity;
import com.selrivel.philipswelcomeeye.activity.WifiInfoActivity;
import com.taltalia.bell.activity.DevConfigActivity;
import com.taltalia.bell.activity.DevConfigIntroduceActivity;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** J19 and J20: the other version's Wi-Fi setup screens, from their own intents. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OtherVersionSetupTest {

    @After
    public void tearDown() {
        System.clearProperty("capture.image");
    }

    @Test
    public void scannedCodesLeadToTheirScreens() throws Exception {
        AppRun.grantManifestPermissions();
        // Device type 9440 must be handed on to the auto-connect screen.
        Activity intro = AppRun.start(new Intent(AppRun.app(), DevConfigIntroduceActivity.class).putExtra("device_type", "9440"));
        intro.findViewById(R.id.btnContinue).performClick();
        AppRun.idle(0);
        // After Continue, the reset step is hidden and the scan step is shown.
        assertEquals(View.GONE, intro.findViewById(R.id.ll_reset_device).getVisibility());
        assertEquals(View.VISIBLE, intro.findViewById(R.id.ll_scan_device).getVisibility());

        // A portal invite link that carries a gid and a name leads to the add form, with the name
        // filled in.
        Intent add = scan(intro, "https://portal.example/webs/invite_nologin/page_G0058/index.jsp?gid=GLNK00000001&name=Door");
        assertEquals(DeviceAddActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("GLNK00000001", add.getStringExtra("GID"));
        assertEquals("Door", add.getStringExtra("NAME"));
        Activity form = AppRun.start(add);
        assertEquals("Door", ((EditText) form.findViewById(R.id.et_dev_name)).getText().toString());

        // A bare gid leads to the auto-connect screen, and the device type is kept.
        Intent auto = scan(intro, "GLNK00000009");
        assertEquals(AutoConnectWifiActivity.class.getName(), auto.getComponent().getClassName());
        assertEquals("9440", auto.getStringExtra("device_type"));
        assertEquals("GLNK00000009", auto.getStringExtra("GID"));
    }

    @Test
    public void codeOfAStoredDeviceSaysItExists() throws Exception {
        AppRun.grantManifestPermissions();
        AppRun.storeDevice("Door", "GLNK00000001");
        Activity intro = AppRun.start(new Intent(AppRun.app(), DevConfigIntroduceActivity.class));
        intro.findViewById(R.id.btnContinue).performClick();
        AppRun.idle(0);
        // The scanned text starts with the gid of the stored device, so a dialog says the device
        // exists.
        scan(intro, "GLNK00000001 Door admin 123456");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(intro.getString(R.string.key_device_exist), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void deviceNetworkIsJoinedAndItsGidHandedOn() throws Exception {
        WifiSetupTest.radio("Home", "UIDGLNK00000001", "UIDGLNK00000002", "Home");
        Activity screen = AppRun.start(new Intent(AppRun.app(), DevConfigActivity.class).putExtra("GID", "GLNK00000001"));
        ListView list = screen.findViewById(R.id.devList);
        // One row is expected even though two UID networks are in range; the screen was opened
        // with GID GLNK00000001.
        assertTrue(AppRun.waitUntil(() -> list.getAdapter().getCount() == 1));

        list.performItemClick(null, 0, 0);
        WifiManager wifi = (WifiManager) AppRun.app().getSystemService(Context.WIFI_SERVICE);
        assertTrue(AppRun.waitUntil(() -> !wifi.getConfiguredNetworks().isEmpty()));
        // The configured SSID is stored in double quotes, the form WifiConfiguration uses for
        // plain names.
        assertEquals("\"UIDGLNK00000001\"", wifi.getConfiguredNetworks().get(0).SSID);
        // The phone joins the network it was told to.
        WifiSetupTest.radio("UIDGLNK00000001", "UIDGLNK00000001", "Home");
        assertTrue(AppRun.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(WifiInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("GLNK00000001", next.getStringExtra("GID"));
        // "before" tells the Wi-Fi info screen which screen opened it.
        assertEquals("DevConfigActivity", next.getStringExtra("before"));
    }

    @Test
    public void networkNotJoinedOffersTheWifiSettings() throws Exception {
        WifiSetupTest.radio("Home", "UIDGLNK00000001", "Home");
        Activity screen = AppRun.start(new Intent(AppRun.app(), DevConfigActivity.class).putExtra("GID", "GLNK00000001"));
        ListView list = screen.findViewById(R.id.devList);
        assertTrue(AppRun.waitUntil(() -> list.getAdapter().getCount() == 1));
        list.performItemClick(null, 0, 0);
        // The phone stays on the home network: after 10 s the join has failed.
        assertTrue(waitLonger(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()
                        .startsWith(screen.getString(R.string.K2702_connect_wifi_fail_no_access))));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(0);
        // The positive button opens the system Wi-Fi settings.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void noDeviceNetworkLeadsToNoFindDevice() throws Exception {
        WifiSetupTest.radio("Home", "Home");
        // Opened with a device type and no GID.
        Activity screen = AppRun.start(new Intent(AppRun.app(), DevConfigActivity.class).putExtra("device_type", "9440"));
        // Ten scan rounds of 3 s find nothing.
        assertTrue(waitLonger(() -> shadowOf(screen).peekNextStartedActivity() != null));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(NoFindDeviceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("9440", next.getStringExtra("device_type"));
    }

    /** AppRun.waitUntil for at most 40 s. */
    private static boolean waitLonger(BooleanSupplier done) throws InterruptedException {
        // The loop body is empty: there are up to three retries plus the final check, so at most
        // four waitUntil calls, stopping early once one succeeds.
        for (int i = 0; i < 3 && !AppRun.waitUntil(done); i++) {
        }
        return AppRun.waitUntil(done);
    }

    /** Opens the scanner from the scan step and hands its answer back; returns what opened next. */
    private static Intent scan(Activity intro, String code) throws Exception {
        // The QR image is written under target before the scanner is opened.
        DeviceAddTest.writeQr(code, new File("target/qr-other.png"));
        intro.findViewById(R.id.btnContinue_scan).performClick();
        Intent scan = shadowOf(intro).getNextStartedActivity();
        Activity scanner = AppRun.start(scan);
        // The scanner's result code and intent are delivered to intro as its onActivityResult
        // would receive them.
        shadowOf(intro).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        // 100 ms lets intro act on the result and start its next screen.
        AppRun.idle(100);
        return shadowOf(intro).getNextStartedActivity();
    }
}
