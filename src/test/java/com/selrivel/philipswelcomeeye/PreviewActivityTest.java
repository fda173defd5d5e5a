/*
 * Drives the live view of a stored device in Robolectric. Each test stores a device, restarts the
 * app and taps that device's row on the main screen, then builds the preview activity from the
 * intent that tap starts. The tests click its buttons, run the main looper in 100 ms steps with
 * short real sleeps so the app's worker threads progress, and check texts, visibility, saved files
 * and stored settings. Two tests first point the glnk.devices property at a written settings file.
 * The controller field links open, the tests and tearDown, so tearDown can pause whatever activity
 * a test built.
 */
package com.selrivel.philipswelcomeeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selrivel.philipswelcomeeye.activity.PreviewActivity;
import com.selrivel.philipswelcomeeye.app.BellApplication;
import com.selrivel.philipswelcomeeye.common.Constants;
import com.selrivel.philipswelcomeeye.utils.SpUtil;

import glnk.media.AView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** J10: the live view, opened from a device row of the device tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewActivityTest {

    /** A doorbell whose door password differs from its login and which drives one lock. */
    private static final String ONE_LOCK_DEVICE = "devices=GLNK00000011\n"
            + "GLNK00000011.user=admin\nGLNK00000011.password=123456\nGLNK00000011.doorPassword=888888\n"
            + "GLNK00000011.online=true\nGLNK00000011.channels=1\nGLNK00000011.locks=1\n";

    /**
     * Set only by open; it stays null when a test fails before open, and tearDown then skips the
     * pause.
     */
    private ActivityController<PreviewActivity> controller;
    /**
     * The activity the controller built; click, text and typePin all read views from it, so each
     * needs open to have run first.
     */
    private PreviewActivity preview;

    @After
    public void tearDown() throws Exception {
        // Cleared before the pause so the next test's app does not read this test's device file;
        // the 300 ms of looper lets the stop finish inside this test.
        System.clearProperty("glnk.devices");
        if (controller != null) {
            controller.pause(); // stops the stream and its 90 s counter
            run(300);
        }
    }

    @Test
    public void liveViewFromTheDeviceRow() throws Exception {
        open("GLNK00000001", "123456", 2);
        // A speed written without a leading zero, such as 12KB/s, matches; 0KB/s does not, so the
        // stream must be delivering data once open's 1.5 s have run.
        assertTrue(text(R.id.tvSpeed).matches("[1-9][0-9]*KB/s"));
        click(R.id.imagebtn_Stop);
        run(100);
        assertFalse(preview.findViewById(R.id.tvSpeed).isShown());
        // Play gets the same 1.5 s that open gives, so the restarted stream has time to report a
        // speed again.
        click(R.id.imagebtn_Play);
        run(1500);
        assertTrue(text(R.id.tvSpeed).matches("[1-9][0-9]*KB/s"));

        // Sound and mute swap places: tapping one shows the other.
        click(R.id.imagebtn_sound);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.imagebtn_mute).getVisibility());
        click(R.id.imagebtn_mute);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.imagebtn_sound).getVisibility());

        View talk = preview.findViewById(R.id.realplay_talk_btn);
        // The talk button answers a held touch, not a click, so a down event starts the talk and
        // the up event at the end of this block releases it.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        run(9000); // past the 8 s the app gives the device to open the talk
        assertTrue(preview.findViewById(R.id.talking_time_show).isShown());
        // No failure toast shows the talk opened rather than the device timing out.
        assertFalse(ShadowToast.showedToast(preview.getString(R.string.DM_Open_the_intercom_failure)));
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));

        BellApplication app = (BellApplication) preview.getApplication();
        // Recording runs for 3 s of looper time; exactly one file is then expected, so the video
        // folder must start empty.
        click(R.id.imagebtn_video_recording);
        run(3000);
        click(R.id.imagebtn_video_recording);
        File[] videos = new File(app.getVideoDir()).listFiles();
        assertEquals(1, videos.length);
        assertTrue(videos[0].getName().endsWith(".mp4") && videos[0].length() > 0);

        // The screenshot is checked by its first two bytes, 0xFF then 0xD8.
        click(R.id.imagebtn_screenshot);
        File[] images = new File(app.getImageDir()).listFiles();
        assertEquals(1, images.length);
        try (FileInputStream in = new FileInputStream(images[0])) {
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read()); // JPEG
        }

        // The status shows the unlocking text at once, before any looper time, and the success
        // text only after 500 ms, when the device has answered.
        click(R.id.iv_unlock);
        typePin("123456");
        click(R.id.bt_go_3);
        assertEquals(preview.getString(R.string.DM_Unlocking), text(R.id.tv_show_pwd));
        run(500);
        assertEquals(preview.getString(R.string.LV_Lock_Success), text(R.id.tv_show_pwd));
        click(R.id.iv_scroll_to_right);

        // Stream mode "low": the device keeps it and reports it when the view opens again.
        click(R.id.ibt_switch_preview_mode);
        // Position 1 of the popup's mode list is clicked; pausing and resuming reopens the stream,
        // and the test then waits until the mode the device reports reads 1.
        ListView modes = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lv_adddev);
        modes.performItemClick(null, 1, 1);
        run(1000);
        controller.pause().resume();
        assertTrue(AppRun.waitUntil(() -> Constants.curVideoPlayingMode == 1));

        // The device was stored with 2 channels, so the channel-1 button moves to channel 2: the
        // channel-2 button shows and the stored channel state becomes 2.
        click(R.id.imagebtn_channel1);
        run(1500);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.imagebtn_channel2).getVisibility());
        assertEquals(2, SpUtil.getInstance(app).getChannelState());
        assertTrue(text(R.id.tvSpeed).matches("[1-9][0-9]*KB/s"));

        // Fullscreen only asks for landscape. Robolectric does not rotate, so the test adds the
        // land qualifier and sends the configuration change itself, then checks the landscape
        // controls replace the portrait layout.
        click(R.id.fullscreen_btn);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, preview.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        run(100);
        assertTrue(preview.findViewById(R.id.horizontal_operate_layout).isShown());
        assertFalse(preview.findViewById(R.id.rl_layout).isShown());
    }

    @Test
    public void quickResumeOnATallScreenCentresThePictureAndSavesTheThumbnailOnce() throws Exception {
        RuntimeEnvironment.setQualifiers("w320dp-h640dp"); // the window has more spare height than width
        open("GLNK00000001", "123456", 2);
        controller.pause().resume(); // within the 6 s of the first thumbnail timer
        run(1500);
        ViewGroup window = preview.findViewById(R.id.video_window0);
        View video = window.getChildAt(0);
        // Takes the first child of the window that is an AView.
        for (int i = 0; !(video instanceof AView); i++) {
            video = window.getChildAt(i);
        }
        RectF shown = new RectF();
        // The 1x1 canvas keeps no pixels; its drawBitmap only records where the frame's bounds
        // land under the matrix the view draws with.
        video.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap frame, Matrix matrix, Paint paint) {
                shown.set(0, 0, frame.getWidth(), frame.getHeight());
                matrix.mapRect(shown);
            }
        });
        assertTrue(shown.height() > 0);
        // Equal spare space on both sides, within 1 px, shows the picture is centred; for example
        // a 320 px wide view with the frame mapped to 20..300 leaves 20 px on each side.
        assertEquals(video.getWidth() - shown.right, shown.left, 1);

        // Real sleeps, because the thumbnail timers run in real time and not on the looper's
        // clock.
        Thread.sleep(2500); // both timers have saved a frame by now
        File thumbnail = new File(((BellApplication) preview.getApplication()).getDevThumbnailDir()
                + "GLNK00000001/GLNK00000001.jpeg");
        // After the file is deleted, 1.5 s more passes with no new save, so no later timer writes
        // the thumbnail again.
        assertTrue(thumbnail.delete());
        Thread.sleep(1500);
        assertFalse(thumbnail.exists());
    }

    @Test
    public void offlineDeviceIsShownOffline() throws Exception {
        // The password and channel count are only what the row is stored with; the status line
        // must show the offline text.
        open("GLNK00000002", "654321", 1);
        assertEquals(preview.getString(R.string.DM_Preview_Devices_Off_Line), text(R.id.tv_statue));
    }

    @Test
    public void passwordTheDeviceRefusesIsShown() throws Exception {
        // The device refuses 000000, and the status line shows the wrong user or password text.
        open("GLNK00000001", "000000", 2);
        assertEquals(preview.getString(R.string.DM_Username_Or_Password_Is_Incorrect), text(R.id.tv_statue));
    }

    @Test
    public void doorPasswordTheDeviceRefusesIsShown() throws Exception {
        useDevices(ONE_LOCK_DEVICE);
        open("GLNK00000011", "123456", 1);
        click(R.id.iv_unlock);
        // A single key is refused at once, before any looper time runs.
        click(R.id.iv_key9);
        click(R.id.bt_go_3);
        assertEquals(preview.getString(R.string.LV_LockPwd_Error), text(R.id.tv_show_pwd));

        // 123456 is the login password but not the door password 888888, so it reaches the device,
        // which refuses it after 500 ms.
        typePin("123456");
        click(R.id.bt_go_3);
        run(500);
        assertEquals(preview.getString(R.string.LV_Lock_Fail), text(R.id.tv_show_pwd));
    }

    @Test
    public void unlockTheDeviceNeverAnswersTimesOut() throws Exception {
        useDevices(ONE_LOCK_DEVICE);
        // Storing 2 locks makes the screen offer a second lock, while the device's settings
        // declare only one.
        SpUtil.getInstance(AppRun.app()).setLockNumber("GLNK00000011", 2);
        open("GLNK00000011", "123456", 1);
        click(R.id.iv_unlock);
        typePin("123456");
        click(R.id.bt_go_2); // the second lock, which this device lacks
        String timeout = preview.getString(R.string.DM_Connection_Timeout);
        // Polls at most 120 times, each with 10 ms of looper and 100 ms of real time, about 12 s
        // in all, and stops as soon as the timeout text shows.
        for (int i = 0; i < 120 && !timeout.equals(text(R.id.tv_show_pwd)); i++) {
            AppRun.idle(10);
            Thread.sleep(100); // the app's 8 s unlock timer runs in real time
        }
        assertEquals(timeout, text(R.id.tv_show_pwd));
    }

    /**
     * The file under target is rewritten on each call; tearDown clears only the property.
     */
    private static void useDevices(String settings) throws Exception {
        File file = new File("target/glnk-issue4-preview.properties");
        try (FileWriter out = new FileWriter(file)) {
            out.write(settings);
        }
        System.setProperty("glnk.devices", file.getPath());
    }

    /** Stores the device, starts the app and taps the device's row, as a user would. */
    private void open(String gid, String password, int channels) throws Exception {
        // The row is stored before onCreate runs again, so the restarted app lists it as the first
        // row.
        AppRun.storeDevice("Front door", gid, password, channels);
        // The app starts again with the device stored, and its device SDK reads the settings.
        AppRun.app().onCreate();
        Activity main = AppRun.launch();
        ListView devices = main.findViewById(R.id.lanListview);
        // The thumbnail click starts the preview. The intent is taken from the shadow, and the
        // test builds the activity itself so it holds the controller.
        devices.getChildAt(0).findViewById(R.id.camera_thumbnail_image).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        controller = Robolectric.buildActivity(PreviewActivity.class, intent);
        preview = controller.get();
        // Android starts the activity with the orientation its manifest entry asks for;
        // Robolectric leaves that to the test.
        preview.setRequestedOrientation(preview.getPackageManager()
                .getActivityInfo(intent.getComponent(), 0).screenOrientation);
        // setup creates, starts and resumes the activity; the requested orientation is set before
        // it.
        controller.setup();
        // 1.5 s of looper for the stream to connect and report a speed.
        run(1500);
    }

    private void typePin(String pin) {
        // Each digit is looked up by name as the view id iv_key followed by that digit, so "123"
        // clicks iv_key1, iv_key2 and iv_key3.
        for (char c : pin.toCharArray()) {
            click(preview.getResources().getIdentifier("iv_key" + c, "id", preview.getPackageName()));
        }
    }

    private void click(int id) {
        preview.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) preview.findViewById(id)).getText().toString();
    }

    /** Runs the main looper for ms of its clock, letting the app's worker threads take turns. */
    private static void run(int ms) throws Exception {
        // Rounds up to whole 100 ms steps: run(150) runs two steps, 200 ms in all, and run(0) runs
        // none.
        for (int i = 0; i < ms; i += 100) {
            AppRun.idle(100);
            Thread.sleep(5);
        }
    }
}
