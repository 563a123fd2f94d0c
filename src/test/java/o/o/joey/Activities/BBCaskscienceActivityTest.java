/*
 * Drives the askscience screen end to end. It hosts a ScienceTabFragment in a SubredditActivity,
 * then finds and taps the Physics tile in the category list. It checks that the started intent
 * targets BBCaskscienceActivity with "where" set to Physics, then launches that activity from the
 * same intent and checks its screen text. physicsTile is polled because the tile may not be laid
 * out yet, and each failed pass scrolls the list so a later pass can reach it.
 */
package o.o.joey.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import app.synovel.ScienceCategoryList;
import app.synovel.ScienceTabFragment;
import o.o.joey.AppTestSupport;
import o.o.joey.R;

@RunWith(RobolectricTestRunner.class)
public class BBCaskscienceActivityTest {
    /**
     * The stub server starts once for the whole class, before any test starts its providers.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.server();
    }

    @Test
    public void aCategoryTileOpensTheFieldTabWithTheCommunitysPostsOfThatFlair() throws Exception {
        AppTestSupport.startProviders();
        SubredditActivity host = Robolectric.buildActivity(SubredditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SubredditActivity.class).putExtra("subreddit", "askscience")).setup().get();
        ScienceTabFragment section = new ScienceTabFragment();
        assertTrue(HomeActivity.isSupportedFragment(section));
        // The section is placed in frame_layout under the tag "subredditFragment", after
        // isSupportedFragment has accepted it.
        host.getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, section, "subredditFragment").commitNow();
        AppTestSupport.idleUntil(() -> physicsTile(section) != null);
        physicsTile(section).performClick();
        Intent opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BBCaskscienceActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Physics", opened.getStringExtra("where"));

        // Building from the captured intent carries its "where" extra into the new activity.
        BBCaskscienceActivity bbc = Robolectric.buildActivity(BBCaskscienceActivity.class, opened).setup().get();
        AppTestSupport.idleUntil(() -> AppTestSupport.screenText(bbc).contains("Why is the sky blue?"));
        String text = AppTestSupport.screenText(bbc);
        assertTrue(text, text.contains("Astronomy") && text.contains("Physics"));
        assertTrue(text, text.contains("Why is the sky blue?"));
    }

    /** The Physics tile of the section's category tab, once its list shows it. */
    private static View physicsTile(ScienceTabFragment section) {
        for (Fragment page : section.getChildFragmentManager().getFragments()) {
            // Only ScienceCategoryList pages are searched; for any other page list stays null, so
            // both the row loop and the scroll are skipped.
            RecyclerView list = page instanceof ScienceCategoryList ? AppTestSupport.findList(page.getView()) : null;
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                TextView label = list.getChildAt(i).findViewById(R.id.category_label);
                if ("Physics".contentEquals(label.getText())) {
                    return label;
                }
            }
            if (list != null) {
                // Scrolling to position 8 lays out later tiles, so the next poll can find Physics
                // if it was below the shown rows; meanwhile this pass returns null.
                list.scrollToPosition(8);
            }
        }
        return null;
    }
}
