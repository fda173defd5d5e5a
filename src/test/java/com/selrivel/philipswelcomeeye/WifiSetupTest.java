/*
 * Robolectric tests that walk the setup of a new device over Wi-Fi through the app's own screens.
 * radio fakes the phone's Wi-Fi: the current network, the scan results and a sticky connected
 * broadcast. toDevConfig and toDeviceConfWifi then tap from the launched app to the configuration
 * screens, following each started activity. waitFor keeps the main looper running until a
 * condition holds, and device reads a row back from tb_device. A test that sets glnk.devices
 * depends on tearDown to clear it.
 */
package com.selrivel.philipswelcomeeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selrivel.philipswelcomeeye.activity.AfterWifiConfigDeviceAddActivity;
import com.selrivel.philipswelcomeeye.activity.AutoConnectWifiActivity;
import com.selrivel.philipswelcomeeye.activity.DevConfigActivity;
import com.selrivel.philipswelcomeeye.activity.DevConfigIntroduceActivity;
import com.selrivel.philipswelcomeeye.activity.DeviceConfWifiActivity;
import com.selrivel.philipswelcomeeye.activity.MainTabActivity;
import com.selrivel.philipswelcomeeye.activity.NewDevicePromptInfoActivity;
import com.selrivel.philipswelcomeeye.activity.NoFindDeviceActivity;
import com.selrivel.philipswelcomeeye.activity.ProduceChooseActivity;
import com.selrivel.philipswelcomeeye.activity.WifiInfoActivity;
import com.selrivel.philipswelcomeeye.database.DBService;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** J9: Wi-Fi setup of a new device, from the device tab's add button. */
@RunWith(RobolectricTestRunner.class)
public class WifiSetupTest {

    @After
    public void tearDown() {
        // This is cleared after every test so that the device list one test points to does not
        // reach the next.
        System.clearProperty("glnk.devices");
    }

    @Test
    public void deviceJoinsTheHomeWifiAndIsStored() throws Exception {
        // The phone is on Home and sees UIDGLNK00000001 and Home; the GID the add screen later
        // shows is that network name without its UID prefix.
        radio("Home", "UIDGLNK00000001", "Home");
        DeviceConfWifiActivity conf = toDeviceConfWifi("Home");
        assertEquals("\"Home\"", ((TextView) conf.findViewById(R.id.tv_wifi_name)).getText().toString());
        ((EditText) conf.findViewById(R.id.et_wifi_password)).setText("homepass");
        conf.findViewById(R.id.btn_next).performClick();
        // The device answers 435 with 436; the screen checks for it every 500 ms from 1 s on.
        waitFor(() -> shadowOf(conf).peekNextStartedActivity() != null
                && ShadowToast.showedToast(conf.getString(R.string.DM_Device_Configed_Successfully)));

        // follow returns the screen that conf started once the 436 answer came. Its GID field is
        // already filled from the device network.
        Activity after = AppRun.follow(conf);
        assertTrue(after instanceof AfterWifiConfigDeviceAddActivity);
        assertEquals("GLNK00000001", ((EditText) after.findViewById(R.id.et_GID)).getText().toString());
        ((EditText) after.findViewById(R.id.et_dev_userpwd)).setText("123456");
        // Confirming with a device password stores the device and returns to the main tabs. The
        // 500 ms idle comes before the row and the screen texts are read.
        after.findViewById(R.id.btn_confirm).performClick();
        Activity main = AppRun.follow(after);
        AppRun.idle(500);

        assertTrue(main instanceof MainTabActivity);
        HashMap<String, Object> row = device("GLNK00000001");
        // No name was typed, so the stored name is the default-name string, and the list on the
        // main screen must show it.
        assertEquals(main.getString(R.string.OT_Default_DeviceName), row.get("_name"));
        assertEquals("123456", row.get("_passwd"));
        assertEquals(1, row.get("_status"));
        assertEquals("", row.get("_reserve1")); // each value in its own column, up to the last one given
        assertTrue(AppRun.visibleTexts(main.getWindow().getDecorView()).contains(row.get("_name")));
    }

    @Test
    public void twoConnectedReportsOpenTheSearchOnce() throws Exception {
        ActivityController<AutoConnectWifiActivity> auto = Robolectric.buildActivity(AutoConnectWifiActivity.class).setup();
        Intent connected = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        AppRun.app().sendBroadcast(connected);
        // Both reports are queued before idle runs, so the screen handles two connected reports
        // back to back.
        AppRun.app().sendBroadcast(connected); // both arrive before either is handled
        AppRun.idle(0);
        // The first getNextStartedActivity takes the one expected start of DevConfigActivity; a
        // second start would make the next call non-null.
        assertEquals(DevConfigActivity.class.getName(), shadowOf(auto.get()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(auto.get()).getNextStartedActivity());
    }

    @Test
    public void noDeviceNetworkOffersJoiningItByHand() throws Exception {
        // Only Home is seen, with no UID network, so the search finds no device and ends on
        // NoFindDeviceActivity.
        radio("Home", "Home");
        Activity screen = toDevConfig();
        AppRun.idle(3000);
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Activity noFind = AppRun.follow(screen);
        assertTrue(noFind instanceof NoFindDeviceActivity);

        // The user joins the device's network by hand, then goes on.
        radio("UIDGLNK00000001", "Home");
        Activity handle = click(noFind, R.id.btnYes);
        Activity wifiInfo = click(handle, R.id.btnNext);
        assertTrue(wifiInfo instanceof WifiInfoActivity);
        assertEquals("GLNK00000001", wifiInfo.getIntent().getStringExtra("GID"));
    }

    @Test
    public void offlineDeviceIsReported() throws Exception {
        // The same path as the first test, but for GLNK00000002 and with no password typed. Here
        // setup must stop at the off-line toast with no next screen and no stored row.
        radio("Home", "UIDGLNK00000002", "Home");
        DeviceConfWifiActivity conf = toDeviceConfWifi("Home");
        conf.findViewById(R.id.btn_next).performClick();
        waitFor(() -> ShadowToast.showedToast(conf.getString(R.string.DM_Preview_Devices_Off_Line)));
        assertNull(shadowOf(conf).peekNextStartedActivity());
        assertNull(device("GLNK00000002"));
    }

    @Test
    public void noAnswerTo435FailsTheSetup() throws Exception {
        File settings = new File("target/glnk-silent.properties");
        try (Writer out = new FileWriter(settings)) {
            // GLNK00000005 is listed as online but set not to reply, so it takes 435 and never
            // sends 436.
            out.write("devices=GLNK00000005\nGLNK00000005.online=true\nGLNK00000005.replies=false\n");
        }
        System.setProperty("glnk.devices", settings.getAbsolutePath());
        // onCreate runs again after the property is set, so the app's startup runs with the silent
        // device.
        AppRun.app().onCreate();
        radio("Home", "UIDGLNK00000005", "Home");
        DeviceConfWifiActivity conf = toDeviceConfWifi("Home");
        conf.findViewById(R.id.btn_next).performClick();
        // waitUntil is given a clock deadline, so it works as a 500 ms pause during which the main
        // looper keeps running.
        long again = System.currentTimeMillis() + 500;
        AppRun.waitUntil(() -> System.currentTimeMillis() > again);
        conf.findViewById(R.id.btn_next).performClick(); // the device took 435; Next is tapped again
        // Without a 436 the screen gives up after eleven checks (about 6.5 s).
        waitFor(() -> ShadowToast.showedToast(conf.getString(R.string.DM_Configuration_Fail)));
        assertNull(shadowOf(conf).peekNextStartedActivity());
        // Each run's checks end with its failure: once their toasts are over, no more come.
        long over = System.currentTimeMillis() + 4000;
        AppRun.waitUntil(() -> System.currentTimeMillis() > over);
        // The two taps started two runs of checks. Once 4 s more have passed, clearing the
        // recorded toasts lets the next 1.5 s show whether either run is still checking.
        ShadowToast.reset();
        long later = System.currentTimeMillis() + 1500;
        AppRun.waitUntil(() -> System.currentTimeMillis() > later);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void screensNothingStartsOpenFromTheirOwnIntent() throws Exception {
        // Each screen is started from a bare intent with no extras and must still open.
        Activity choose = AppRun.start(new Intent(AppRun.app(), ProduceChooseActivity.class));
        Activity intro = click(choose, R.id.llDeviceType7410);
        assertTrue(intro instanceof DevConfigIntroduceActivity);
        assertTrue(AppRun.visibleTexts(intro.getWindow().getDecorView())
                .contains(intro.getString(R.string.DM_how_to_reset_device_7410)));
        // Choosing the 7410 tile must show that model's reset text and make the reset list
        // visible.
        assertEquals(View.VISIBLE, intro.findViewById(R.id.lvDeviceReset).getVisibility());

        Activity prompt = AppRun.start(new Intent(AppRun.app(), NewDevicePromptInfoActivity.class));
        assertTrue(click(prompt, R.id.btn_new_device_next) instanceof DevConfigActivity);
    }

    /** Device tab (+) -> AddListActivity -> "configure" -> intro -> auto connect -> DevConfigActivity. */
    private static Activity toDevConfig() throws Exception {
        Activity screen = AppRun.launch();
        screen = click(screen, R.id.btn_add_device);
        screen = click(screen, R.id.btn_config_device);
        screen = click(screen, R.id.btnContinue);
        // The 100 ms idle lets the auto-connect screen act on the connected broadcast that radio
        // left sticky and start the next screen, which follow then returns.
        AppRun.idle(100);
        return AppRun.follow(screen);
    }

    /** ... DevConfigActivity: tap the device network -> WifiInfoActivity: tap the home network. */
    private static DeviceConfWifiActivity toDeviceConfWifi(String home) throws Exception {
        Activity config = toDevConfig();
        assertTrue(config instanceof DevConfigActivity);
        // The device list must come to hold exactly one entry, the single UID network radio
        // reports, before position 0 is tapped; with two such networks seen, waitFor would fail.
        AppRun.idle(3000);
        ListView devices = config.findViewById(R.id.devList);
        waitFor(() -> devices.getAdapter().getCount() == 1);
        devices.performItemClick(null, 0, 0);
        waitFor(() -> shadowOf(config).peekNextStartedActivity() != null);
        Activity wifiInfo = AppRun.follow(config);
        assertTrue(wifiInfo instanceof WifiInfoActivity);

        ListView networks = wifiInfo.findViewById(R.id.lv);
        // Every scan entry whose SSID equals home is tapped. With radio's lists, Home appears
        // once, so there is one tap; the started screen must be a DeviceConfWifiActivity or the
        // cast fails.
        for (int i = 0; i < networks.getAdapter().getCount(); i++) {
            if (home.equals(((ScanResult) networks.getAdapter().getItem(i)).SSID)) {
                networks.performItemClick(null, i, i);
            }
        }
        return (DeviceConfWifiActivity) AppRun.follow(wifiInfo);
    }

    /** Sets what the phone's Wi-Fi radio reports: the network it is on and the networks it sees. */
    static void radio(String current, String... seen) {
        WifiManager wifi = (WifiManager) AppRun.app().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        List<ScanResult> results = new ArrayList<>();
        for (String ssid : seen) {
            ScanResult result = new ScanResult();
            result.SSID = ssid;
            // Each entry gets its own BSSID from its position; for example, the second one seen
            // gets 02:00:00:00:00:01.
            result.BSSID = "02:00:00:00:00:0" + results.size();
            result.capabilities = "[WPA2-PSK-CCMP][ESS]";
            results.add(result);
        }
        shadowOf(wifi).setScanResults(results);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(current);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(info);
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Sent sticky so that a receiver registered after this call, such as a screen opened
        // later, still gets the connected state.
        AppRun.app().sendStickyBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
    }

    private static Activity click(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        return AppRun.follow(screen);
    }

    /** Runs the main looper while background work goes on, for at most 10 s. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The test fails when waitUntil returns false, that is, when the condition never held
        // within its limit.
        assertTrue(AppRun.waitUntil(done));
    }

    private static HashMap<String, Object> device(String gid) {
        DBService db = new DBService(AppRun.app());
        // The tests rely on queryDevice giving null when no row has the GID, as
        // offlineDeviceIsReported asserts.
        HashMap<String, Object> row = db.queryDevice("select * from tb_device where _gid=?", new String[] {gid});
        db.close();
        return row;
    }
}
