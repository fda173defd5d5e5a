/*
 * Robolectric tests of the app's start as the launcher runs it. The first test launches through
 * AppRun and checks that the main tabs are showing. It then taps each tab icon in turn and checks
 * which fragment fills main_content. The second test presses back on the splash, and the third
 * checks that a stored device reaches Variable when the application starts.
 */
package com.selrivel.philipswelcomeeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import android.support.v4.app.FragmentManager;

import com.selrivel.philipswelcomeeye.activity.LoadingActivity;
import com.selrivel.philipswelcomeeye.activity.MainTabActivity;
import com.selrivel.philipswelcomeeye.common.Variable;
import com.selrivel.philipswelcomeeye.fragment.ConfigFragment;
import com.selrivel.philipswelcomeeye.fragment.DeviceFragment;
import com.selrivel.philipswelcomeeye.fragment.DialInfoFragment;
import com.selrivel.philipswelcomeeye.fragment.FileManagerFragment;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** J1, and the README's start command: the app from its launcher icon. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void launcherOpensTheMainTabsAfterTheSplash() throws Exception {
        Activity screen = AppRun.launch();
        List<String> texts = AppRun.visibleTexts(screen.getWindow().getDecorView());
        File png = new File("target/start-screen.png");
        AppRun.screenshot(screen, png);
        // These are printed before the asserts, so the log still names the screen, its texts and
        // the screenshot path when an assertion fails.
        System.out.println("Screen: " + screen.getClass().getName());
        System.out.println("Visible texts: " + texts);
        System.out.println("Screenshot: " + png.getAbsolutePath());

        assertTrue(screen instanceof MainTabActivity);
        assertTrue(texts.contains(screen.getString(R.string.TB_Device)));

        FragmentManager fm = ((MainTabActivity) screen).getSupportFragmentManager();
        // tabs and shown are paired by index: tapping tabs[i] must leave a shown[i] in
        // main_content. For example, i = 0 taps iv_callLog and expects DialInfoFragment.
        int[] tabs = {R.id.iv_callLog, R.id.iv_file, R.id.iv_setting_main, R.id.iv_device};
        Class<?>[] shown = {DialInfoFragment.class, FileManagerFragment.class, ConfigFragment.class, DeviceFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            screen.findViewById(tabs[i]).performClick();
            // The idle sits between the click and the lookup so that the fragment change made by
            // the tap has been applied before findFragmentById reads it.
            AppRun.idle(0);
            assertEquals(shown[i], fm.findFragmentById(R.id.main_content).getClass());
        }
    }

    @Test
    public void backOnTheSplashOpensNothing() throws Exception {
        AppRun.grantManifestPermissions();
        ActivityController<LoadingActivity> splash = Robolectric.buildActivity(LoadingActivity.class).setup();
        splash.get().onBackPressed();
        // The splash is torn down and 2 s are idled, so a start it had delayed would already be
        // recorded.
        splash.pause().stop().destroy();
        AppRun.idle(2000);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void storedDeviceIsHandedToTheDeviceSdkAtStart() throws Exception {
        AppRun.storeDevice("Front door", "GLNK00000001");

        // The application's onCreate is run again after the device is stored, so startup reads it.
        AppRun.app().onCreate();
        AppRun.idle(100);

        assertEquals(1, Variable.getDevicesState("GLNK00000001"));
    }
}
