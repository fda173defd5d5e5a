/*
 * Starts GuideActivity on its own and checks that its pager has three pages and that the
 * description text follows the current page. It then presses the start button and expects
 * MainTabActivity to be started while the guide finishes.
 */
package com.selrivel.philipswelcomeeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.selrivel.philipswelcomeeye.activity.GuideActivity;
import com.selrivel.philipswelcomeeye.activity.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J18: the guide's three pages and its start button. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    @Test
    public void pagesLeadToTheMainScreen() throws Exception {
        GuideActivity guide = AppRun.start(new Intent(AppRun.app(), GuideActivity.class));
        ViewPager pages = guide.findViewById(R.id.vp);
        TextView describe = guide.findViewById(R.id.tvDescribe);
        assertEquals(3, pages.getAdapter().getCount());
        // The first page's description is shown as soon as the guide opens.
        assertEquals(guide.getString(R.string.GUIDE_More_locks), describe.getText().toString());

        // The test jumps straight to the last page, index 2, and after idling the description
        // shows that page's text.
        pages.setCurrentItem(2);
        AppRun.idle(0);
        assertEquals(guide.getString(R.string.GUIDE_Quick_playback), describe.getText().toString());

        guide.findViewById(R.id.btnStart).performClick();
        assertEquals(MainTabActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }
}
