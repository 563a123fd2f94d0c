/*
 * Exercises FilterSettings from end to end. addEntry types one value into each of the four filter
 * dialogs. Feeds are then opened, and their visible text is checked for which stub posts remain
 * and for the filtered-post count. A second test clicks the NSFW switches and follows whether the
 * blur row is shown. The h4000dp qualifier gives a 4000dp-tall screen, so the feed can lay out
 * more rows at once.
 */
package o.o.joey.SettingActivities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import o.o.joey.Activities.LoginActivityTest;
import o.o.joey.Activities.SubredditActivity;
import o.o.joey.AppTestSupport;
import o.o.joey.R;

/**
 * A keyword, a subreddit, a user and a flair entered in the filter settings drop the matching
 * posts from the front page and a subreddit's feed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h4000dp")
public class FilterSettingsTest {

    /**
     * Opens the dialog behind the given row, fills its edit_text field and presses add, which adds
     * exactly one entry per call. The dialog is then dismissed so it is not left open under the
     * next row's dialog.
     */
    static void addEntry(FilterSettings screen, int row, String entry) {
        screen.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText(entry);
        dialog.findViewById(R.id.add).performClick();
        dialog.dismiss();
    }

    @Test
    public void filteredKeywordSubredditUserAndFlairDropPostsFromTheFeed() throws Exception {
        AppTestSupport.server();
        AppTestSupport.startProviders();
        // The filters are entered while alice is signed in, and the feeds below are read in that
        // same session.
        LoginActivityTest.signIn("alice");
        ActivityController<FilterSettings> settings = Robolectric.buildActivity(FilterSettings.class,
                new Intent(RuntimeEnvironment.getApplication(), FilterSettings.class)).setup();
        addEntry(settings.get(), R.id.keyword_filter_clickable, "lighthouse");
        addEntry(settings.get(), R.id.subreddit_filter_clickable, "news");
        addEntry(settings.get(), R.id.user_filter_clickable, "bob");
        addEntry(settings.get(), R.id.flair_filter_clickable, "Physics");
        // The settings activity is paused before any feed is built, as it would be when a user
        // leaves the screen.
        settings.pause();

        SubredditActivity feed = Robolectric.buildActivity(SubredditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SubredditActivity.class)).setup().get();
        // Waits only until the list view exists; the post titles are read from the screen text
        // right after.
        AppTestSupport.idleUntil(() -> AppTestSupport.findList(feed.getWindow().getDecorView()) != null);
        String text = AppTestSupport.screenText(feed);
        assertTrue(text, text.contains("My cat on the keyboard"));
        // Five posts are dropped in all, one for each of the five titles asserted absent below,
        // while "My cat on the keyboard" matches no filter and stays.
        assertTrue(text, text.contains("5 posts filtered"));
        assertFalse(text, text.contains("Why is the sky blue?"));
        assertFalse(text, text.contains("Harbour in three frames"));
        assertFalse(text, text.contains("A lighthouse at dawn"));
        assertFalse(text, text.contains("I am a lighthouse keeper"));
        assertFalse(text, text.contains("City opens a new public library"));

        // The "subreddit" extra opens the pics feed, so the filters are also checked in a single
        // subreddit's feed and not only on the front page.
        SubredditActivity pics = Robolectric.buildActivity(SubredditActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SubredditActivity.class).putExtra("subreddit", "pics")).setup().get();
        // Waits for the surviving post to appear, so the check on the missing post cannot pass
        // just because the list was still empty.
        AppTestSupport.idleUntil(() -> AppTestSupport.screenText(pics).contains("My cat on the keyboard"));
        assertFalse(AppTestSupport.screenText(pics), AppTestSupport.screenText(pics).contains("Harbour in three frames"));
    }

    /** "Blur NSFW previews" shows with NSFW posts and previews on, and goes with NSFW posts off. */
    @Test
    public void blurRowGoesWithNsfwPosts() throws Exception {
        AppTestSupport.server();
        AppTestSupport.startProviders();
        FilterSettings screen = Robolectric.buildActivity(FilterSettings.class).setup().get();
        // Turning NSFW posts on opens a confirmation dialog, and its positive button accepts it.
        screen.findViewById(R.id.show_NSFW_switch).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Previews have to be switched on as well before the blur row is expected to show.
        screen.findViewById(R.id.show_NSFW_preview_switch).performClick();
        assertTrue(screen.findViewById(R.id.blur_NSFW_switch).isShown());
        // Turning NSFW posts off again hides the blur row, even though the preview switch was left
        // clicked on.
        screen.findViewById(R.id.show_NSFW_switch).performClick();
        assertFalse(screen.findViewById(R.id.blur_NSFW_switch).isShown());
    }
}
