/*
 * Robolectric tests of the search screen. Each test starts the providers, builds a SearchActivity
 * from an intent whose extras hold the query, and reads the screen text once an expected post
 * title has appeared. The first test checks that only matching posts show and that the home item
 * returns to HomeActivity. The second adds a subreddit extra and limit_to_sub. The third starts
 * from GalnoniaActivity's search menu and builds the search screen from the intent its dialog
 * starts.
 */
package o.o.joey.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import o.o.joey.AppTestSupport;
import o.o.joey.R;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    /**
     * Runs once before the first test of the class; every test here depends on the server
     * answering the screens' requests.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.server();
    }

    @Test
    public void showsThePostsThatMatchTheQuery() throws Exception {
        AppTestSupport.startProviders();
        // The query "sky" decides which posts match; "A lighthouse at dawn" serves as a post that
        // must not match it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("search_query", "sky");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        // The results load asynchronously, so the assertions wait until the expected title is on
        // screen.
        AppTestSupport.idleUntil(() -> AppTestSupport.screenText(search).contains("Why is the sky blue?"));
        String text = AppTestSupport.screenText(search);
        assertTrue(text, text.contains("Why is the sky blue?"));
        assertFalse(text, text.contains("A lighthouse at dawn"));

        // android.R.id.home is the action bar's up item; clicking it must start the home screen,
        // not just finish this one.
        Shadows.shadowOf(search).clickMenuItem(android.R.id.home);
        Intent home = Shadows.shadowOf(search).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Masking with the flag checks that CLEAR_TOP is set whatever other flags the intent
        // carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void aSubredditSearchIsLimitedToThatSubreddit() throws Exception {
        AppTestSupport.startProviders();
        // erewrhg names the subreddit and limit_to_sub restricts the search to it; "A lighthouse
        // at dawn" also holds the query word, so its absence shows the limit works.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra("search_query", "lighthouse").putExtra("erewrhg", "IAmA").putExtra("limit_to_sub", true);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        AppTestSupport.idleUntil(() -> AppTestSupport.screenText(search).contains("I am a lighthouse keeper"));
        String text = AppTestSupport.screenText(search);
        assertTrue(text, text.contains("I am a lighthouse keeper, ask me anything"));
        assertFalse(text, text.contains("A lighthouse at dawn"));
    }

    @Test
    public void theMultisSearchMenuSearchesInItsSubreddits() throws Exception {
        AppTestSupport.startProviders();
        // The extras name a profile and a multi; the multi's feed must load before its search menu
        // is used.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalnoniaActivity.class)
                .putExtra("EXTRA_PROFILE", "alice").putExtra("EXTRA_FULL_NAME", "learning");
        GalnoniaActivity multi = Robolectric.buildActivity(GalnoniaActivity.class, intent).setup().get();
        AppTestSupport.idleUntil(() -> AppTestSupport.screenText(multi).contains("New study measures ocean heat content"));
        Shadows.shadowOf(multi).clickMenuItem(R.id.search);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // A one-letter query matches widely, so the absence of "A lighthouse at dawn" shows the
        // search stays within the multi's subreddits.
        dialog.getInputEditText().setText("a");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The started intent is read from the application's shadow, not from the multi activity's.
        Intent opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        // The intent the dialog started becomes a real SearchActivity, so the search itself runs
        // and can be checked.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, opened).setup().get();
        AppTestSupport.idleUntil(() -> AppTestSupport.screenText(search).contains("New study measures ocean heat content"));
        String text = AppTestSupport.screenText(search);
        assertTrue(text, text.contains("New study measures ocean heat content"));
        assertFalse(text, text.contains("A lighthouse at dawn"));
    }
}
