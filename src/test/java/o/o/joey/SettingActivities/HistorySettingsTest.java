/*
 * Tests auto-hide in the history settings against the stub Reddit server. openFeed builds a
 * front-page SubredditActivity and waits for its list. hidden() reads alice's hidden listing
 * through the account's Reddit client. The first test compares feed titles before and after one
 * post is opened and checks what the server recorded. The other two flip the auto-hide switches
 * and afterwards put back the HistoryPrefs values they changed.
 */
package o.o.joey.SettingActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URL;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.accounts.AccountManager2;
import app.prefs.HistoryPrefs;
import o.o.joey.Activities.SubredditActivity;
import o.o.joey.AppTestSupport;
import o.o.joey.NotificationStuff.BootBroadCastReceiverTest;
import o.o.joey.R;
import redditstub.RedditServer;

/**
 * With auto-hide agreed to in the history settings, only the post opened from the feed is read:
 * the next feed leaves it out and the server hides it for the user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h4000dp")
public class HistorySettingsTest {

    /**
     * Returns as soon as the list view exists; callers read the screen text straight after that.
     */
    static SubredditActivity openFeed() throws Exception {
        SubredditActivity feed = Robolectric.buildActivity(SubredditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SubredditActivity.class)).setup().get();
        AppTestSupport.idleUntil(() -> AppTestSupport.findList(feed.getWindow().getDecorView()) != null);
        return feed;
    }

    /**
     * Sends a GET to alice's hidden listing with no query parameters. Jackson's path() returns a
     * missing node rather than null, so an absent "children" array gives size 0 instead of
     * throwing.
     */
    static JsonNode hidden() {
        return AccountManager2.getInstance().getRedditClient().getJson("/user/alice/hidden", new HashMap<>())
                .path("data").path("children");
    }

    @Test
    public void autoHideLeavesOutOnlyTheReadPost() throws Exception {
        AppTestSupport.server();
        AppTestSupport.startProviders();
        // hidden() is fixed to alice, so the user signed in here must be alice as well.
        BootBroadCastReceiverTest.login("alice");
        // The stub's /hot listing is read directly to learn the first two titles; the first row in
        // the feed list is taken to be posts[0], the post that gets read.
        JsonNode posts = new ObjectMapper().readTree(new URL(RedditServer.baseUrl() + "/hot")).path("data").path("children");
        String read = posts.path(0).path("data").path("title").asText();
        String unread = posts.path(1).path("data").path("title").asText();

        ActivityController<HistorySettings> settings = Robolectric.buildActivity(HistorySettings.class,
                new Intent(RuntimeEnvironment.getApplication(), HistorySettings.class)).setup();
        // Turning auto-hide on needs the confirmation dialog's positive button.
        settings.get().findViewById(R.id.autohide_switch).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The settings screen is paused before the feed opens, as on leaving it.
        settings.pause();

        SubredditActivity feed = openFeed();
        // Clicking the first row opens that post, which marks it as read.
        AppTestSupport.findList(feed.getWindow().getDecorView()).getChildAt(0).performClick();

        // A newly built feed must leave out the read post and keep the unread one.
        String later = AppTestSupport.screenText(openFeed());
        assertFalse(later, later.contains(read));
        assertTrue(later, later.contains(unread));
        // The hide request may reach the server after the feed is drawn, so the test polls until
        // the listing is non-empty and then requires exactly one entry.
        AppTestSupport.idleUntil(() -> hidden().size() > 0);
        JsonNode hidden = hidden();
        assertEquals(1, hidden.size());
        assertEquals(read, hidden.path(0).path("data").path("title").asText());
    }

    /** The auto-hide subreddit list row shows only while auto-hide is on. */
    @Test
    public void subredditListRowFollowsAutoHide() throws Exception {
        AppTestSupport.server();
        AppTestSupport.startProviders();
        // The exclusive filter is set before the screen is built, because the subreddit-list row
        // is expected to show only under that filter.
        HistoryPrefs.getInstance().setAutohideOption(HistorySettings.AutoHideFilter.exclusive);
        HistorySettings screen = Robolectric.buildActivity(HistorySettings.class).setup().get();
        screen.findViewById(R.id.autohide_switch).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(screen.findViewById(R.id.autohide_sub_list_clicable).isShown());
        // Turning auto-hide off needs no dialog step, and the row must hide right away.
        screen.findViewById(R.id.autohide_switch).performClick();
        assertFalse(screen.findViewById(R.id.autohide_sub_list_clicable).isShown());
        // Puts the filter back to all so that later tests start from that value.
        HistoryPrefs.getInstance().setAutohideOption(HistorySettings.AutoHideFilter.all);
    }

    /** A subreddit added to the auto-hide list is kept when a switch is flipped before leaving. */
    @Test
    public void anAddedSubredditOutlastsASwitchFlip() throws Exception {
        AppTestSupport.server();
        AppTestSupport.startProviders();
        // Auto-hide is on and the filter is exclusive before the screen is built, so the
        // subreddit-list row is available to click.
        HistoryPrefs.getInstance().setAutoHide(true);
        HistoryPrefs.getInstance().setAutohideOption(HistorySettings.AutoHideFilter.exclusive);
        ActivityController<HistorySettings> settings = Robolectric.buildActivity(HistorySettings.class).setup();
        settings.get().findViewById(R.id.autohide_sub_list_clicable).performClick();
        MaterialDialog list = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) list.findViewById(R.id.edit_text)).setText("pics");
        list.findViewById(R.id.add).performClick();
        // An unrelated switch is flipped before leaving the screen, to check that saving it does
        // not overwrite the list that was just added to.
        settings.get().findViewById(R.id.nsfw_history_switch).performClick();
        settings.pause();
        // The result is captured before the preferences are reset, and asserted only after the
        // reset, so the shared state is restored whether or not the check passes.
        boolean kept = HistoryPrefs.getInstance().getAutohideSubs().contains("pics");
        HistoryPrefs.getInstance().setAutoHide(false);
        HistoryPrefs.getInstance().setAutohideOption(HistorySettings.AutoHideFilter.all);
        assertTrue(kept);
    }
}
