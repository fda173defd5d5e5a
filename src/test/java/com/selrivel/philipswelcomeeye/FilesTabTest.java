/*
 * Tests the files tab, the image pager viewer and the video player against files written directly
 * into the app's image and video directories. openFiles writes two snapshots sharing a day, one
 * recording of a later day and a file called holiday.jpeg, then opens the files tab and waits for
 * three grid items, so the file without a date in its name is not listed. The helpers item, mark
 * and tap find items by their thumbnail view, which section headers lack, and count files in grid
 * order. The package manager entries made by installAppFor and in the test give the share buttons
 * a target, and confirm accepts the delete dialogs.
 */
package com.selrivel.philipswelcomeeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrivel.philipswelcomeeye.activity.ImagePagerActivity;
import com.selrivel.philipswelcomeeye.activity.PlayVideoActvity;
import com.selrivel.philipswelcomeeye.app.BellApplication;
import com.selrivel.philipswelcomeeye.entity.GridItem;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** J4, J15, J16: snapshots and recordings in the files tab, the viewer and the video player. */
@RunWith(RobolectricTestRunner.class)
public class FilesTabTest {

    private static File save(String dir, String name) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The content is three arbitrary bytes; only the file names matter for listing and
            // grouping.
            out.write(new byte[] {1, 2, 3});
        }
        return file;
    }

    /** Storage with two snapshots of one day, a recording of the next, and a file that is not named by date. */
    private static Activity openFiles() throws Exception {
        BellApplication app = BellApplication.getInstance();
        // The two snapshots' names begin with the same day digits, while the recording's name
        // begins with different ones.
        save(app.getImageDir(), "20250101120000000.jpeg");
        save(app.getImageDir(), "20250101130000000.jpeg");
        save(app.getVideoDir(), "20250102101010000.mp4");
        save(app.getImageDir(), "holiday.jpeg");
        Activity main = AppRun.launch();
        main.findViewById(R.id.iv_file).performClick();
        // The return value is not checked here; each test asserts the count it needs on its own.
        AppRun.waitUntil(() -> itemViews(main) == 3);
        return main;
    }

    private static int itemViews(Activity main) {
        StickyGridHeadersGridView grid = main.findViewById(R.id.file_grid);
        int n = 0;
        // Section headers are grid children too, so only children holding a thumbnail are counted.
        // A null grid gives 0, which lets waitUntil poll before the tab has been built.
        for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
            n += grid.getChildAt(i).findViewById(R.id.iv_file_thumb) != null ? 1 : 0;
        }
        return n;
    }

    /** The grid's view of the index-th file. */
    private static View item(Activity main, int index) {
        StickyGridHeadersGridView grid = main.findViewById(R.id.file_grid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            // index-- is compared before it is decremented, so index 0 returns the first item
            // found and index 1 the second.
            if (child.findViewById(R.id.iv_file_thumb) != null && index-- == 0) {
                // The thumbnail's parent is the item view that holds the select mark and that tap
                // hands to the grid.
                return (View) child.findViewById(R.id.iv_file_thumb).getParent();
            }
        }
        throw new AssertionError("no item");
    }

    /** What the select mark of the index-th file shows now. */
    private static Drawable mark(Activity main, int index) {
        // getCurrent gives the drawable for the mark's current state, so selected and unselected
        // marks can be compared.
        return ((ImageView) item(main, index).findViewById(R.id.iv_file_select)).getDrawable().getCurrent();
    }

    private static void tap(Activity main, View item) {
        StickyGridHeadersGridView grid = main.findViewById(R.id.file_grid);
        // performItemClick needs the adapter position, so it is taken from the view rather than
        // counted among the children, which include headers.
        grid.performItemClick(item, grid.getPositionForView(item), 0);
        AppRun.idle(0);
    }

    private static String title(Activity main) {
        return ((TextView) main.findViewById(R.id.tv_app_title_text)).getText().toString();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle(100);
    }

    /**
     * Makes the package manager resolve the given intent to one app, so the share has a target to
     * start.
     */
    private static void installAppFor(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "other.app";
        info.activityInfo.name = "other.app.Target";
        shadowOf(AppRun.app().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void filesAreGroupedByDayAndOpenInTheViewer() throws Exception {
        Activity main = openFiles();
        assertEquals(3, itemViews(main));

        tap(main, item(main, 0));
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), viewer.getComponent().getClassName());
        List<GridItem> files = (List<GridItem>) viewer.getSerializableExtra("image_urls");
        // The viewer receives every listed file. The first is the recording (type 1, section 1),
        // and the two snapshots share section 2, so the later day comes first.
        assertEquals(3, files.size());
        assertEquals("2025-01-02", files.get(0).getTime());
        assertEquals(1, files.get(0).getType());
        assertEquals(1, files.get(0).getSection());
        assertEquals(2, files.get(1).getSection());
        assertEquals(2, files.get(2).getSection());
    }

    @Test
    public void editModeSharesSelectsAllAndDeletes() throws Exception {
        Activity main = openFiles();
        StickyGridHeadersGridView grid = main.findViewById(R.id.file_grid);

        // Nothing selected: share and delete do nothing.
        main.findViewById(R.id.iv_file_edit).performClick();
        AppRun.idle(100);
        // In edit mode the title shows how many files are selected. With none selected, delete
        // opens no dialog.
        assertEquals(main.getString(R.string.TB_File) + "(0)", title(main));
        main.findViewById(R.id.iv_file_delete).performClick();
        assertEquals(null, ShadowDialog.getLatestDialog());

        // In edit mode a click on item 1 selects it rather than opening the viewer.
        item(main, 1).performClick();
        AppRun.idle(0);
        assertEquals(main.getString(R.string.TB_File) + "(1)", title(main));
        // The selected file's mark is drawn otherwise than an unselected one's.
        assertNotSame(mark(main, 0).getConstantState(), mark(main, 1).getConstantState());
        installAppFor(new Intent(Intent.ACTION_SEND).setType("image/jpeg"));
        main.findViewById(R.id.iv_file_share).performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // A single selected snapshot is shared with ACTION_SEND, and its content Uri is passed in
        // EXTRA_STREAM.
        assertTrue(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith(".jpeg"));

        // Select all raises the count to 3. Since the selection now mixes images and a video,
        // sharing uses ACTION_SEND_MULTIPLE, aimed at an activity whose filter takes both types.
        main.findViewById(R.id.iv_all_select_file).performClick();
        AppRun.idle(0);
        assertEquals(main.getString(R.string.TB_File) + "(3)", title(main));
        // Photos and a video go to an app that takes both.
        ComponentName gallery = new ComponentName("other.app", "other.app.Gallery");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(gallery);
        IntentFilter media = new IntentFilter(Intent.ACTION_SEND_MULTIPLE);
        media.addDataType("image/*");
        media.addDataType("video/*");
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(gallery, media);
        main.findViewById(R.id.iv_file_share).performClick();
        share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(3, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        main.findViewById(R.id.iv_file_delete).performClick();
        confirm();
        // After the delete is confirmed the grid empties and the recording is gone from disk,
        // while holiday.jpeg, which was never listed, remains.
        assertTrue(AppRun.waitUntil(() -> itemViews(main) == 0));
        assertFalse(new File(BellApplication.getInstance().getVideoDir(), "20250102101010000.mp4").exists());
        assertTrue(new File(BellApplication.getInstance().getImageDir(), "holiday.jpeg").exists());
    }

    @Test
    public void viewerSwipesSharesAndDeletesBackToTheFilesTab() throws Exception {
        Activity main = openFiles();
        tap(main, item(main, 0));
        ImagePagerActivity viewer = AppRun.start(shadowOf(main).getNextStartedActivity());
        TextView indicator = viewer.findViewById(R.id.indicator);
        // The indicator shows the one-based page number over the number of files.
        assertEquals("1/3", indicator.getText().toString());

        ((android.support.v4.view.ViewPager) viewer.findViewById(R.id.pager)).setCurrentItem(1);
        AppRun.idle(0);
        assertEquals("2/3", indicator.getText().toString());
        installAppFor(new Intent(Intent.ACTION_SEND).setType("image/jpeg"));
        viewer.findViewById(R.id.iv_file_share).performClick();
        assertEquals(Intent.ACTION_SEND, shadowOf(viewer).getNextStartedActivity().getAction());

        viewer.findViewById(R.id.iv_file_delete).performClick();
        confirm();
        assertTrue(viewer.isFinishing());
        // The viewer finishes with result code 200. The test passes that result to main by hand,
        // and main then reloads and shows two items.
        assertEquals(200, shadowOf(viewer).getResultCode());
        shadowOf(main).receiveResult(new Intent(main, ImagePagerActivity.class), 200, shadowOf(viewer).getResultIntent());
        assertTrue(AppRun.waitUntil(() -> itemViews(main) == 2));
    }

    @Test
    public void videoPageOpensThePlayerWhichHandsOverWhatItCannotPlay() throws Exception {
        Activity main = openFiles();
        tap(main, item(main, 0));
        ImagePagerActivity viewer = AppRun.start(shadowOf(main).getNextStartedActivity());
        // Page 0 is the recording, so a play overlay appears once the page has loaded, and
        // waitUntil polls for it.
        View play = viewer.findViewById(R.id.iv_video_bg);
        assertTrue(AppRun.waitUntil(play::isShown));
        play.performClick();
        Intent video = shadowOf(viewer).getNextStartedActivity();
        assertEquals(PlayVideoActvity.class.getName(), video.getComponent().getClassName());
        // The num extra carries the same position text that the indicator showed.
        assertEquals("1/3", video.getStringExtra("num"));

        ActivityController<PlayVideoActvity> controller = Robolectric.buildActivity(PlayVideoActvity.class, video).setup();
        ((android.widget.VideoView) controller.get().findViewById(R.id.videoView)).seekTo(10000);
        // Recreated, it goes on from where it was, 1.5 s back.
        PlayVideoActvity player = controller.recreate().get();
        // A seek to 10000 before recreation comes back as 8500.
        assertEquals(8500, ((android.widget.VideoView) player.findViewById(R.id.videoView)).getCurrentPosition());
        ShadowVideoView videoView = shadowOf((android.widget.VideoView) player.findViewById(R.id.videoView));
        assertTrue(videoView.getVideoURIString().endsWith("20250102101010000.mp4"));
        // The built-in player fails: no other player is installed either.
        videoView.getOnErrorListener().onError(null, 1, 0);
        // With no player able to take over, the player finishes and shows the not-supported toast.
        assertTrue(player.isFinishing());
        assertTrue(ShadowToast.showedToast(player.getString(R.string.FM_not_support_this_video)));
    }
}
