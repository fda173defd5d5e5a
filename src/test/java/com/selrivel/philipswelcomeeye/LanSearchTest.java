/*
 * Drives the add-device path from the launched main screen, through three button taps, to the LAN
 * search screen, then checks what the search lists. Each test picks the devices the app sees
 * through the "glnk.devices" system property, which names a properties file. The second test
 * writes its own file and re-runs the application's onCreate so that file is read. tearDown clears
 * the property, so later tests fall back to the default device file.
 */
package com.selrivel.philipswelcomeeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.selrivel.philipswelcomeeye.activity.DeviceAddActivity;
import com.selrivel.philipswelcomeeye.activity.LanSearchActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J8: adding a device found on the LAN, from the device tab's add button. */
@RunWith(RobolectricTestRunner.class)
public class LanSearchTest {

    @After
    public void tearDown() {
        // Without this, every later test in the same JVM would still read the no-LAN file.
        System.clearProperty("glnk.devices");
    }

    @Test
    public void foundDeviceIsListedAndATapFillsTheAddForm() throws Exception {
        LanSearchActivity search = openLanSearch();
        // Gives the search 1000 ms of looper time before the list is read.
        AppRun.idle(1000);

        ListView list = search.findViewById(R.id.lanListview);
        // The default device file puts GLNK00000001 on the LAN and GLNK00000002 off it.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(AppRun.visibleTexts(list).contains("GLNK00000001"));

        // Tapping row 0 picks the one device found; the add form that follows must arrive with its
        // GID field already filled.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity add = AppRun.follow(search);
        assertTrue(add instanceof DeviceAddActivity);
        assertEquals("GLNK00000001", ((EditText) add.findViewById(R.id.et_GID)).getText().toString());
    }

    @Test
    public void noDeviceOnTheLanIsReported() throws Exception {
        File settings = new File("target/glnk-nolan.properties");
        try (Writer out = new FileWriter(settings)) {
            // One device that is online but marked off the LAN, so the search finds nothing and
            // shows the failure toast.
            out.write("devices=GLNK00000003\nGLNK00000003.online=true\nGLNK00000003.lan=false\n");
        }
        System.setProperty("glnk.devices", settings.getAbsolutePath());
        // The property is set first so that re-running onCreate makes the application read this
        // file.
        AppRun.app().onCreate();

        LanSearchActivity search = openLanSearch();
        AppRun.idle(1000);

        assertEquals(0, ((ListView) search.findViewById(R.id.lanListview)).getAdapter().getCount());
        assertTrue(ShadowToast.showedToast(search.getString(R.string.DM_Search_Fail)));
    }

    /** Device tab (+) -> AddListActivity -> "online device" -> "search the LAN". */
    private static LanSearchActivity openLanSearch() throws Exception {
        Activity screen = AppRun.launch();
        screen = click(screen, R.id.btn_add_device);
        // The same id is tapped twice: first the add list's online-device entry, then, on the
        // screen that opens, the button that starts the LAN search.
        screen = click(screen, R.id.btn_online_device);
        return (LanSearchActivity) click(screen, R.id.btn_online_device);
    }

    private static Activity click(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        // Returns the screen the tap started, so calls can be chained one screen after another.
        return AppRun.follow(screen);
    }
}
