/*
 * Drives the incoming-call flow under Robolectric, from the push broadcast sent by AppRun.push
 * through the call screen it opens to the call-log row that screen writes and later updates. setUp
 * registers the default ringtone with the media player shadow and collects every MediaPlayer the
 * app creates into players, so ringing() can read the state of the first one. Each test begins
 * with ring(), which checks that the started intent targets CallinActivity and starts it. It then
 * checks the screen, the sound and vibration, the newest log row through lastCall(), and any
 * activity started next.
 */
package com.selrivel.philipswelcomeeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Vibrator;
import android.widget.TextView;

import com.selrivel.philipswelcomeeye.activity.CallinActivity;
import com.selrivel.philipswelcomeeye.activity.PreviewActivity;
import com.selrivel.philipswelcomeeye.common.Constants;
import com.selrivel.philipswelcomeeye.utils.SpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

/** J13: a call-in push (type "14") from the push service rings the call screen and is logged. */
@RunWith(RobolectricTestRunner.class)
public class CallInPushTest {

    /**
     * The one device id stored in setUp; pushes carrying any other id are dropped, and accepting
     * the call hands this id to the live view.
     */
    private static final String GID = "GLNK00000001";
    /**
     * Filled by the create listener; ringing() reads only index 0, so it relies on the ringtone
     * player being the first one the app creates.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Grants the manifest's permissions before any push arrives.
        AppRun.grantManifestPermissions();
        // The phone's ringtone, as the media player finds it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AppRun.app(),
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Set before any push, so the call screen's player is captured when it is created.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Stores the device under the name "Front door", so pushes for GID are accepted and the
        // screen can show its name.
        AppRun.storeDevice("Front door", GID);
    }

    @Test
    public void callInRingsAndAcceptOpensTheLiveView() throws Exception {
        // Vibration is switched on only here, so this is the only test that checks the vibrator.
        SpUtil.getInstance(AppRun.app()).setVibration(true);
        CallinActivity call = ring("14", "20250101120000");

        assertEquals("Front door(1)", ((TextView) call.findViewById(R.id.tv_dev_incall)).getText().toString());
        assertTrue(ringing());
        assertTrue(vibrator().isVibrating());
        // The row is written when the screen opens: _is_refuse is 1 until the call is accepted,
        // and _reserve1 keeps the push type.
        HashMap<String, Object> row = lastCall();
        assertEquals("20250101120000", row.get("_date"));
        assertEquals("14", row.get("_reserve1"));
        assertEquals(1, row.get("_is_refuse"));

        // Accepting flips the same row's _is_refuse to 0, starts the live view and stops both the
        // sound and the vibration.
        call.findViewById(R.id.iv_btn_accept).performClick();
        Intent preview = shadowOf(call).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(GID, preview.getStringExtra("gid"));
        // The push's channel "0" reaches the live view as the "device_channels" extra.
        assertEquals("0", preview.getStringExtra("device_channels"));
        assertEquals(0, lastCall().get("_is_refuse"));
        assertTrue(call.isFinishing());
        assertFalse(ringing());
        assertFalse(vibrator().isVibrating());
    }

    @Test
    public void refuseMarksTheCallAndCloses() throws Exception {
        CallinActivity call = ring("14", "20250101120000");
        // The row's answer time as logged at ring time; the sleep gives the clock time to move, so
        // the refuse tap must store a strictly larger number.
        String logged = (String) lastCall().get("_accept_or_refuse_time");
        Thread.sleep(5);

        call.findViewById(R.id.iv_btn_refuse).performClick();
        assertTrue(call.isFinishing());
        assertFalse(ringing());
        assertEquals(1, lastCall().get("_is_refuse"));
        assertTrue(Long.parseLong((String) lastCall().get("_accept_or_refuse_time")) > Long.parseLong(logged));
    }

    @Test
    public void unansweredCallClosesAfter30Seconds() throws Exception {
        CallinActivity call = ring("14", "20250101120000");
        // 29 s of looper time leave the screen open, and the next 1 s closes it, so the timeout
        // falls at the 30 s mark.
        AppRun.idle(29000);
        assertFalse(call.isFinishing());
        AppRun.idle(1000);
        assertTrue(call.isFinishing());
        assertFalse(ringing());
    }

    @Test
    public void acceptedElsewherePushClosesTheRingingScreen() throws Exception {
        CallinActivity call = ring("14", "20250101120000");
        // A type "26" push for the same device and channel closes a screen that is already
        // ringing.
        AppRun.push(GID, "0", "26", "20250101120005");
        assertTrue(call.isFinishing());
        assertFalse(ringing());
    }

    @Test
    public void pushForADeviceNotStoredIsDropped() throws Exception {
        // The id was never stored, so no screen opens and no row is logged for it.
        AppRun.push("GLNK00000099", "0", "14", "20250101120000");
        assertNull(shadowOf(AppRun.app()).getNextStartedActivity());
        assertEquals(0, AppRun.callLog("GLNK00000099").size());
    }

    @Test
    public void repeatedPushRingsOnce() throws Exception {
        ring("14", "20250101120000");
        // Same id, channel, type and time as the first ring: no second screen opens and the log
        // keeps a single row.
        AppRun.push(GID, "0", "14", "20250101120000");
        assertNull(shadowOf(AppRun.app()).getNextStartedActivity());
        assertEquals(1, AppRun.callLog(GID).size());
    }

    @Test
    public void callInForTheDevicePlayingIsDropped() throws Exception {
        CallinActivity call = ring("14", "20250101120000");
        call.findViewById(R.id.iv_btn_accept).performClick();
        // Starts the live view the accept tap asked for, then polls for up to 50 × 100 ms of
        // looper time until Constants.curIsPlayin is set.
        AppRun.start(shadowOf(call).getNextStartedActivity());
        for (int i = 0; i < 50 && !Constants.curIsPlayin; i++) {
            AppRun.idle(100);
        }
        assertTrue(Constants.curIsPlayin);

        // A new time keeps this push from counting as a repeat, so it is dropped only because the
        // device is already playing.
        AppRun.push(GID, "0", "14", "20250101120100");
        assertNull(shadowOf(AppRun.app()).getNextStartedActivity());
        assertEquals(1, AppRun.callLog(GID).size());
    }

    /** The push service's broadcast for channel "0" of GID, then the call screen it opens. */
    private CallinActivity ring(String type, String time) throws Exception {
        AppRun.push(GID, "0", type, time);
        // Consumes the started intent, so later getNextStartedActivity calls see only what starts
        // after the ring.
        Intent intent = shadowOf(AppRun.app()).getNextStartedActivity();
        assertEquals(CallinActivity.class.getName(), intent.getComponent().getClassName());
        return AppRun.start(intent);
    }

    private static HashMap<String, Object> lastCall() {
        ArrayList<HashMap<String, Object>> rows = AppRun.callLog(GID);
        // Takes the last row returned by the log query for GID.
        return rows.get(rows.size() - 1);
    }

    private boolean ringing() {
        // Ringing means the first captured player is in the STARTED state; once stopped or
        // released it no longer counts.
        return shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.STARTED;
    }

    private static ShadowVibrator vibrator() {
        return shadowOf((Vibrator) AppRun.app().getSystemService(Context.VIBRATOR_SERVICE));
    }
}
