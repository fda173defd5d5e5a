/*
 * Checks the device tab's list of stored doorbells. A device is seeded with AppRun.storeDevice,
 * the main screen is launched, and the first row's name, its state icon and the title's count are
 * read. stateIcon compares online and offline by the drawable resource that the row's state image
 * background was created from. The second test shows a status report for the GID reaching the row
 * once the main looper has run.
 */
package com.selrivel.philipswelcomeeye;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selrivel.philipswelcomeeye.activity.AddListActivity;
import com.selrivel.philipswelcomeeye.activity.PreviewActivity;
import com.selrivel.philipswelcomeeye.utils.GlnkClientUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J2: the device tab lists the stored doorbells with their state and opens them. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTabTest {

    @Test
    public void storedDeviceIsListedOnlineAndOpensItsLiveView() throws Exception {
        AppRun.storeDevice("Front door", "GLNK00000001");
        // The first test runs the application's onCreate again after storing the device and sees
        // it online at launch; the second test skips this and sees it offline.
        AppRun.app().onCreate();
        Activity main = AppRun.launch();

        ListView list = main.findViewById(R.id.lanListview);
        View row = list.getChildAt(0);
        assertEquals("Front door", ((TextView) row.findViewById(R.id.camera_name_text)).getText().toString());
        assertEquals(R.drawable.icotip_online, stateIcon(list));
        // The title is the tab's name followed by the device count in parentheses, so one stored
        // device gives "(1)".
        assertEquals(main.getString(R.string.TB_Device) + "(1)",
                ((TextView) main.findViewById(R.id.tv_app_title_text)).getText().toString());

        // Clicking the thumbnail must start PreviewActivity, carrying the row's GID and name as
        // the gid and device_name extras.
        row.findViewById(R.id.camera_thumbnail_image).performClick();
        Intent preview = shadowOf(main).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("GLNK00000001", preview.getStringExtra("gid"));
        assertEquals("Front door", preview.getStringExtra("device_name"));

        main.findViewById(R.id.iv_add_dev).performClick();
        assertEquals(AddListActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void statusChangeReachesTheListOnTheMainThread() throws Exception {
        AppRun.storeDevice("Front door", "GLNK00000001");
        Activity main = AppRun.launch();
        ListView list = main.findViewById(R.id.lanListview);
        assertEquals(R.drawable.icotip_offline, stateIcon(list));

        // As when a device is added: the SDK takes the GID and reports its status.
        GlnkClientUtils.getInstance().addGID("GLNK00000001");
        // The icon is read only after idle(100), because the update reaches the list through the
        // main thread.
        AppRun.idle(100);
        assertEquals(R.drawable.icotip_online, stateIcon(list));
    }

    private static int stateIcon(ListView list) {
        ImageView state = list.getChildAt(0).findViewById(R.id.state_image);
        return shadowOf(state.getBackground()).getCreatedFromResId();
    }
}
