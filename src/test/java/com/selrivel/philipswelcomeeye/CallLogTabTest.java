/*
 * Tests the main screen's call-log tab against rows inserted straight into tb_call_log through
 * DBService. openCallLog launches the app and taps the call-log icon. page() then looks among the
 * child fragments of the fragment in R.id.main_content for a page of a given class, so a page can
 * be read only after its tab has been shown. The tests cover which rows each page shows, selecting
 * rows in edit mode and deleting them after confirming the latest AlertDialog, and tapping a row,
 * which either plays its recording in PlayVideoRemoteActivity or shows a no-record toast.
 */
package com.selrivel.philipswelcomeeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selrivel.philipswelcomeeye.activity.MainTabActivity;
import com.selrivel.philipswelcomeeye.activity.PlayVideoRemoteActivity;
import com.selrivel.philipswelcomeeye.database.DBService;
import com.selrivel.philipswelcomeeye.fragment.DialInfoSlideAllActivityFragment;
import com.selrivel.philipswelcomeeye.fragment.DialInfoSlideMotionFragment;
import com.selrivel.philipswelcomeeye.fragment.DialInfoSlideRingsFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J3 and J17: the call-log tab, its pages and edit mode, and a row's recording. */
@RunWith(RobolectricTestRunner.class)
public class CallLogTabTest {

    /**
     * Every row has the same gid, channel 0 and credentials; only the name, the yyyyMMddHHmmss
     * date and the type kept in _reserve1 vary, and the type decides which page shows the row.
     */
    private static void logCall(String name, String date, String type) {
        DBService db = new DBService(AppRun.app());
        db.executeSQL("insert into tb_call_log (_name,_gid,_date,_is_call_in,_is_refuse,_channelId,_username,_passwd,_reserve1)"
                + " values (?,?,?,?,?,?,?,?,?)", new Object[] {name, "GLNK00000001", date, 0, 1, 0, "admin", "123456", type});
        db.close();
    }

    /**
     * Counts the rows left in the table itself, whatever any page shows.
     */
    private static int rowsLeft() {
        ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
        DBService db = new DBService(AppRun.app());
        db.queryCallLog(rows, "select * from tb_call_log", null);
        db.close();
        return rows.size();
    }

    private static Activity openCallLog() throws Exception {
        Activity main = AppRun.launch();
        main.findViewById(R.id.iv_callLog).performClick();
        // Gives the looper 100 ms so the tab switch and its fragments complete before the pages
        // are read.
        AppRun.idle(100);
        return main;
    }

    /**
     * Fails with an AssertionError when the page's fragment has not been created, that is, when
     * its tab has not been opened.
     */
    private static ListView page(Activity main, Class<? extends Fragment> type) {
        Fragment dialInfo = ((MainTabActivity) main).getSupportFragmentManager().findFragmentById(R.id.main_content);
        for (Fragment f : dialInfo.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView().findViewById(R.id.calllist);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not created");
    }

    private static String rowName(ListView list, int i) {
        return ((TextView) list.getChildAt(i).findViewById(R.id.tv_dev_name_call_log_list)).getText().toString();
    }

    /** In edit mode a tap toggles a row: long-pressed, then tapped, nothing is left to delete. */
    private static void tapUnselectsInEditMode(Activity main, ListView list) {
        // Calls the long-click listener directly to enter edit mode with row 0 selected; the tap
        // that follows unselects it.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        main.findViewById(R.id.iv_del_main).performClick();
        // No confirmation dialog means nothing was left selected.
        assertNull(ShadowDialog.getLatestDialog());
        // Leaves edit mode, so the next page starts in normal mode.
        main.findViewById(R.id.iv_back_to_normal).performClick();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The idle lets the deletion and the list refresh run before the test counts rows.
        AppRun.idle(100);
    }

    @Test
    public void eachTabShowsItsOwnRows() throws Exception {
        // One row of type "14" and one of type "2": the all page shows both, the rings page only
        // the "14" row and the motion page only the "2" row.
        logCall("Door(1)", "20250101120010", "14");
        logCall("Door(1)", "20250101123010", "2");
        Activity main = openCallLog();

        assertEquals(2, page(main, DialInfoSlideAllActivityFragment.class).getChildCount());
        main.findViewById(R.id.tv_rings).performClick();
        AppRun.idle(100);
        ListView rings = page(main, DialInfoSlideRingsFragment.class);
        assertEquals(1, rings.getChildCount());
        // The stored "…120010" value is shown as "12:00:10", three spaces, then the date as
        // yyyy-MM-dd.
        assertEquals("12:00:10   2025-01-01",
                ((TextView) rings.getChildAt(0).findViewById(R.id.tv_call_time_call_log_list)).getText().toString());
        tapUnselectsInEditMode(main, rings);
        main.findViewById(R.id.tv_motion).performClick();
        AppRun.idle(100);
        ListView motion = page(main, DialInfoSlideMotionFragment.class);
        assertEquals(1, motion.getChildCount());
        assertEquals("Door(1)", rowName(motion, 0));
        tapUnselectsInEditMode(main, motion);
    }

    @Test
    public void editModeSelectsAndDeletesRows() throws Exception {
        logCall("A(1)", "20250101120001", "14");
        logCall("B(1)", "20250101120002", "14");
        logCall("C(1)", "20250101120003", "14");
        Activity main = openCallLog();
        ListView all = page(main, DialInfoSlideAllActivityFragment.class);

        // Long-pressing row 0 enters edit mode and selects it, which shows the bottom bar holding
        // the delete button.
        all.getOnItemLongClickListener().onItemLongClick(all, all.getChildAt(0), 0, 0);
        AppRun.idle(0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_bottom_diainfo).getVisibility());
        // Tapped again the row is unselected, and delete with nothing selected asks nothing.
        all.performItemClick(all.getChildAt(0), 0, 0);
        AppRun.idle(0);
        main.findViewById(R.id.iv_del_main).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        // Selecting row 0 again and confirming deletes one of the three rows, leaving two, with
        // "B(1)" now in row 0.
        all.performItemClick(all.getChildAt(0), 0, 0);
        AppRun.idle(0);
        main.findViewById(R.id.iv_del_main).performClick();
        confirm();
        assertEquals(2, rowsLeft());
        assertEquals("B(1)", rowName(all, 0));

        // Select-all followed by delete empties the table; the empty-list prompt appears and the
        // bottom bar goes away.
        main.findViewById(R.id.iv_select_all_main).performClick();
        AppRun.idle(0);
        main.findViewById(R.id.iv_del_main).performClick();
        confirm();
        assertEquals(0, rowsLeft());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fm_allactivity_isnull_prompt).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_bottom_diainfo).getVisibility());
    }

    @Test
    public void deleteAllEmptiesTheLog() throws Exception {
        logCall("A(1)", "20250101120001", "14");
        logCall("B(1)", "20250101120002", "2");
        Activity main = openCallLog();

        // Deleting the whole log needs no edit mode, only the confirmation.
        main.findViewById(R.id.iv_del_all).performClick();
        confirm();
        assertEquals(0, rowsLeft());
        assertEquals(0, page(main, DialInfoSlideAllActivityFragment.class).getChildCount());
    }

    @Test
    public void rowPlaysTheAlarmsRecordingFromTheDevice() throws Exception {
        // The device lists its 12:30 recording before the 12:00 one that holds this alarm.
        logCall("Door(1)", "20250101120030", "2");
        Activity main = openCallLog();
        ListView all = page(main, DialInfoSlideAllActivityFragment.class);

        // The recording lookup finishes off the current call, so the test polls for the started
        // intent.
        all.performItemClick(all.getChildAt(0), 0, 0);
        // A one-element array lets the lambda pass the intent it found back out.
        Intent[] started = new Intent[1];
        assertTrue(AppRun.waitUntil(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null));
        Intent play = started[0];
        assertEquals(PlayVideoRemoteActivity.class.getName(), play.getComponent().getClassName());

        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // a half-hour offset
        ActivityController<PlayVideoRemoteActivity> player;
        try {
            // Setup and 2 s of looper time both run under the half-hour-offset zone; the finally
            // restores the previous default even if setup throws.
            player = Robolectric.buildActivity(PlayVideoRemoteActivity.class, play).setup();
            AppRun.idle(2000);
        } finally {
            TimeZone.setDefault(zone);
        }
        PlayVideoRemoteActivity screen = player.get();
        assertEquals("Door(1)", ((TextView) screen.findViewById(R.id.tv_video_play)).getText().toString());
        // 35 s of the recording follow the alarm; the player shows the 15 s it plays of them.
        assertEquals("00:15", ((TextView) screen.findViewById(R.id.remote_play_total_time)).getText().toString());
        screen.findViewById(R.id.remote_imagebtn_pause).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.remote_imagebtn_resume).getVisibility());
        screen.findViewById(R.id.remote_imagebtn_resume).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.remote_imagebtn_pause).getVisibility());
        // The recording plays to its end or its 15 s after the alarm, which closes the player.
        for (int i = 0; i < 120 && !screen.isFinishing(); i++) {
            AppRun.idle(500);
        }
        assertTrue(screen.isFinishing());
        // The device's answer may still arrive after the user has left.
        screen.onRemoteFileResp(1, 1, 45);
        // Destroys the player after the late response, then idles so any posted work runs.
        player.destroy();
        AppRun.idle(0);
    }

    @Test
    public void rowWithoutRecordingSaysSo() throws Exception {
        // Nothing recorded holds this row's time, so the tap ends in the "no record file" toast
        // instead of the player.
        logCall("Door(1)", "20250101150000", "14");
        Activity main = openCallLog();
        ListView all = page(main, DialInfoSlideAllActivityFragment.class);

        all.performItemClick(all.getChildAt(0), 0, 0);
        assertTrue(AppRun.waitUntil(() -> ShadowToast.showedToast(main.getString(R.string.FM_No_Record_File))));
    }
}
