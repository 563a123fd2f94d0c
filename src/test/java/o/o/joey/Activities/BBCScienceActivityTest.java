/*
 * Places a ScienceTabFragment in a subreddit screen, waits for its category tab to show the wanted
 * tile, and taps it. It then opens BBCScienceActivity from the intent the tap started and checks
 * that a post served by the stub server appears. tile searches each child page's list for a label
 * that exactly matches the name.
 */
package o.o.joey.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import o.o.joey.AppTestSupport;
import o.o.joey.R;
import science.ScienceTabFragment;

@RunWith(RobolectricTestRunner.class)
public class BBCScienceActivityTest {
    @Test
    public void aCategoryTileOpensItsTabWithTheCommunitysPostsOfThatFlair() throws Exception {
        AppTestSupport.server();
        AppTestSupport.startProviders();
        SubredditActivity host = Robolectric.buildActivity(SubredditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SubredditActivity.class).putExtra("subreddit", "science")).setup().get();
        ScienceTabFragment section = new ScienceTabFragment();
        // Replaces the screen's content fragment under the same tag. commitNow attaches it before
        // the wait begins.
        host.getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, section, "subredditFragment").commitNow();
        // Polls because the category pages and their lists are created only after the fragment
        // attaches.
        AppTestSupport.idleUntil(() -> tile(section, "Earth Science") != null);
        tile(section, "Earth Science").performClick();
        Intent opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The tile passes its category name in the where extra.
        assertEquals("Earth Science", opened.getStringExtra("where"));

        BBCScienceActivity bbc = Robolectric.buildActivity(BBCScienceActivity.class, opened).setup().get();
        AppTestSupport.idleUntil(() -> AppTestSupport.screenText(bbc).contains("New study measures ocean heat content"));
        assertTrue(AppTestSupport.screenText(bbc), AppTestSupport.screenText(bbc).contains("New study measures ocean heat content"));
    }

    /** The named tile of the section's category tab, once its list shows it. */
    private static View tile(ScienceTabFragment section, String name) {
        // Every child page is searched, and pages that have no view yet are skipped.
        for (Fragment page : section.getChildFragmentManager().getFragments()) {
            RecyclerView list = page.getView() == null ? null : AppTestSupport.findList(page.getView());
            // The list != null test in the loop condition skips the search when a page holds no
            // list.
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                TextView label = list.getChildAt(i).findViewById(R.id.category_label);
                // contentEquals compares the whole label text, so a longer label that contains the
                // name does not match.
                if (label != null && name.contentEquals(label.getText())) {
                    return label;
                }
            }
            if (list != null) {
                // Scrolls toward later tiles. Because tile is polled by idleUntil, a tile not laid
                // out now is searched for again after the scroll.
                list.scrollToPosition(8);
            }
        }
        return null;
    }
}
