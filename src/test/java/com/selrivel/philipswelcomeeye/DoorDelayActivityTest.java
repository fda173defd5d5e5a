/*
 * Starts DoorDelayActivity directly with a gid extra for a stored device, drags its seek bar, and
 * saves. It then checks that the activity finishes with a success toast and that the delay shown
 * on screen and the slider position are written to that device's tb_device row.
 */
package com.selrivel.philipswelcomeeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.selrivel.philipswelcomeeye.activity.DoorDelayActivity;
import com.selrivel.philipswelcomeeye.database.DBService;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J12: the door delay screen, from its own intent (nothing in the app starts it). */
@RunWith(RobolectricTestRunner.class)
public class DoorDelayActivityTest {

    @Test
    public void sliderDelayIsSavedToTheDevice() throws Exception {
        AppRun.storeDevice("Front door", "GLNK00000001");
        Activity delay = AppRun.start(new Intent(AppRun.app(), DoorDelayActivity.class).putExtra("gid", "GLNK00000001"));

        View slider = delay.findViewById(R.id.seekbar_cloud_step);
        // A down, a move and an up event at the same point (x = 200) make the seek bar take a
        // position, and all three events carry time 0.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 200, 10, 0));
        }
        String shown = ((TextView) delay.findViewById(R.id.tv_delay_time)).getText().toString();
        // The label must be a positive whole number of seconds, such as "5s"; "0s" or a leading
        // zero would fail the pattern.
        assertTrue(shown.matches("[1-9][0-9]*s"));
        delay.findViewById(R.id.iv_save_door_delay).performClick();

        assertTrue(delay.isFinishing());
        assertTrue(ShadowToast.showedToast("Save successfully"));
        DBService db = new DBService(AppRun.app());
        HashMap<String, Object> row = db.queryDevice("select * from tb_device where _gid=?", new String[] {"GLNK00000001"});
        db.close();
        // The stored _delay_time with "s" appended must equal the label, and the slider position
        // is stored as the text "200".
        assertEquals(shown, row.get("_delay_time") + "s");
        assertEquals("200", row.get("_seekbar_position"));
    }
}
