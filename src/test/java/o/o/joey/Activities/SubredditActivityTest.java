/*
 * Robolectric tests of SubredditActivity against the stub server. They cover a named subreddit's
 * posts and ad slot, a front-page post's comment count and tappable subreddit name, reporting in a
 * subreddit without rules, an author removing flair, and an unknown subreddit with the server down
 * and then up. Several tests first create posts or comments through
 * OtherDiscussionsActivityTest.post with a password-grant token, then scroll the list until they
 * find the row. scrolledText is public and tapInDialog package-private, so other tests can use
 * them.
 */
package o.o.joey.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.net.ServerSocket;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.material.snackbar.Snackbar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.feed.SubmissionViewHolder;
import app.presenter.PostPresenterTest;
import app.ui3.PrimarySpan;
import o.o.joey.AppTestSupport;
import o.o.joey.R;
import redditstub.RedditServer;

@RunWith(RobolectricTestRunner.class)
public class SubredditActivityTest {
    /**
     * Starts the shared stub server once, before the first test of the class.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.server();
    }

    /** What the screen shows while the user scrolls its list from top to bottom. */
    public static String scrolledText(Activity activity) throws InterruptedException {
        RecyclerView list = AppTestSupport.findList(activity.getWindow().getDecorView());
        // Starts with the text already on screen, then appends the text shown at each adapter
        // position after the looper idles. Rows the RecyclerView never binds together still
        // appear, and repeats are expected, so only contains checks fit the result.
        StringBuilder text = new StringBuilder(AppTestSupport.screenText(activity));
        // getItemCount is read on every pass, so items added while scrolling are also visited.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            ShadowLooper.idleMainLooper();
            text.append(AppTestSupport.screenText(activity));
        }
        return text.toString();
    }

    /** The extra names the subreddit whose posts the screen shows; a minute on, its unfilled ad slot scrolls by. */
    @Test
    public void showsThePostsOfTheNamedSubreddit() throws Exception {
        AppTestSupport.startProviders();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubredditActivity.class).putExtra("subreddit", "science");
        SubredditActivity activity = Robolectric.buildActivity(SubredditActivity.class, intent).setup().get();
        AppTestSupport.idleUntil(() -> AppTestSupport.findList(activity.getWindow().getDecorView()) != null);
        // withText finds the toolbar view showing "science"; a positive width shows that it was
        // laid out.
        assertTrue("the toolbar shows its title", AppTestSupport.withText(activity.findViewById(o.o.joey.R.id.toolbar), "science").getWidth() > 0);
        String text = scrolledText(activity);
        assertTrue(text, text.contains("New study measures ocean heat content"));
        assertTrue(text, text.contains("Bees recognise human faces"));
        assertFalse(text, text.contains("A lighthouse at dawn"));
        AppTestSupport.findList(activity.getWindow().getDecorView()).scrollToPosition(0);
        // Sixty-one seconds of main-looper time is just past a minute, so work delayed by a minute
        // has run before the list is scrolled again.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        text = scrolledText(activity);
        // The placeholder message and a post both showing means the ad slot appears alongside the
        // posts.
        assertTrue(text, text.contains(activity.getString(o.o.joey.R.string.placeholder_adblock_message)) && text.contains("Bees recognise human faces"));
    }

    /** A post in the front page shows its comment count, and its subreddit's name, which a tap opens. */
    @Test
    public void aPostShowsItsCommentCountAndItsSubredditOpensOnATap() throws Exception {
        AppTestSupport.startProviders();
        // A password grant for bob gives the token used for the post and comments that follow.
        String token = OtherDiscussionsActivityTest.post("/api/v1/access_token", "grant_type=password&username=bob", null).path("access_token").asText();
        // json.data.name in the submit response is the post's full name, which the comments use as
        // thing_id.
        String name = OtherDiscussionsActivityTest.post("/api/submit", "sr=askscience&kind=self&title=Why+do+owls+hoot%3F&text=Heard+one+last+night.", token).path("json").path("data").path("name").asText();
        // Three comments, so the row's count must end in " 3".
        for (int i = 1; i <= 3; i++) {
            OtherDiscussionsActivityTest.post("/api/comment", "thing_id=" + name + "&text=Call+" + i + ".", token);
        }
        // Without a subreddit extra the feed is the front page, where the askscience post must
        // appear.
        SubredditActivity feed = Robolectric.buildActivity(SubredditActivity.class, new Intent(RuntimeEnvironment.getApplication(), SubredditActivity.class)).setup().get();
        AppTestSupport.idleUntil(() -> AppTestSupport.findList(feed.getWindow().getDecorView()) != null);
        RecyclerView list = AppTestSupport.findList(feed.getWindow().getDecorView());
        View row = null;
        // Scrolls one position at a time until a bound row holds the title; row stays null until
        // that row is found.
        for (int i = 0; row == null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            ShadowLooper.idleMainLooper();
            View item = list.findViewHolderForAdapterPosition(i).itemView;
            row = AppTestSupport.withText(item, "Why do owls hoot?") != null ? item : null;
        }
        String count = ((TextView) row.findViewById(R.id.commentsTextView)).getText().toString();
        // Only the ending is checked, so any label in front of the number is allowed.
        assertTrue(count, count.endsWith(" 3"));

        TextView info = row.findViewById(R.id.submissionInfo);
        Spanned text = (Spanned) info.getText();
        // The first PrimarySpan in the info text is taken as the subreddit name; its start offset
        // is the character to tap.
        int start = text.getSpanStart(text.getSpans(0, text.length(), PrimarySpan.class)[0]);
        int[] at = new int[2];
        info.getLocationOnScreen(at);
        // x is the view's left edge on screen, plus its left compound padding, plus the span
        // character's horizontal offset, plus 1 to fall inside the glyph. For example 0 + 16 + 40
        // + 1 = 57. y is the baseline of that character's line.
        float x = at[0] + info.getCompoundPaddingLeft() + info.getLayout().getPrimaryHorizontal(start) + 1;
        float y = at[1] + info.getCompoundPaddingTop() + info.getLayout().getLineBaseline(info.getLayout().getLineForOffset(start));
        // A down event at the span's point is dispatched before performClick, so the tap has a
        // position inside the subreddit name.
        feed.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        info.performClick();
        Intent opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SubredditActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("askscience", opened.getStringExtra("subreddit"));
    }

    /** Taps the view showing the text, or the first of its parents that takes taps, in the latest dialog. */
    static void tapInDialog(String text) throws InterruptedException {
        // The text is waited for because the dialog's content may only appear after posted work
        // has run.
        AppTestSupport.idleUntil(() -> AppTestSupport.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
        View view = AppTestSupport.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        // Walks up from the text's view to the first parent that has a click listener or is a
        // CompoundButton, which handles clicks by itself.
        while (!view.hasOnClickListeners() && !(view instanceof CompoundButton)) {
            view = (View) view.getParent();
        }
        view.performClick();
        // One second of looper time lets the click's follow-up dialog or request start before the
        // next step.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** r/news has no rules of its own: its post is reported by a site-wide reason, a reason with next steps shows them, and a complaint reason's page opens its link. */
    @Test
    public void aPostOfASubredditWithoutRulesIsReportedBySiteWideReasons() throws Exception {
        AppTestSupport.startProviders();
        // Reporting needs a signed-in user.
        LoginActivityTest.signIn("carol");
        SubredditActivity feed = Robolectric.buildActivity(SubredditActivity.class, new Intent(RuntimeEnvironment.getApplication(), SubredditActivity.class)
                .putExtra("subreddit", "news")).setup().get();
        AppTestSupport.idleUntil(() -> AppTestSupport.findList(feed.getWindow().getDecorView()) != null);
        RecyclerView list = AppTestSupport.findList(feed.getWindow().getDecorView());
        // The first row and the first child of the /r/news listing are taken to be the same post.
        SubmissionViewHolder row = (SubmissionViewHolder) list.getChildViewHolder(list.getChildAt(0));
        String id = new ObjectMapper().readTree(new URL(RedditServer.baseUrl() + "/r/news"))
                .path("data").path("children").path(0).path("data").path("id").asText();

        row.overflowMenuIcon.performClick();
        // The steps follow the report dialogs: pick a reason, Next, say whose information it is,
        // then Submit.
        tapInDialog("Report");
        tapInDialog("Personal information");
        tapInDialog("Next");
        tapInDialog("It's my information");
        tapInDialog("Submit");
        // The report is sent in the background, so the server's post is polled until it has
        // user_reports. The lambda rethrows the checked exception as unchecked.
        AppTestSupport.idleUntil(() -> {
            try {
                return PostPresenterTest.post(id).has("user_reports");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // The first element of the first user_reports entry holds the reason text sent by the
        // report.
        assertEquals("This is personal and confidential information about me", PostPresenterTest.post(id).path("user_reports").path(0).path(0).asText());

        row.overflowMenuIcon.performClick();
        tapInDialog("Report");
        tapInDialog("Copyright violation");
        tapInDialog("Submit");
        // This reason's page offers File a complaint, which must open the internal browser at the
        // server's complaint URL.
        tapInDialog("File a complaint");
        Intent opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InternalBrowserActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(RedditServer.baseUrl() + "/report/complaint?reason=copyright", opened.getStringExtra("weburl"));
    }

    /** Whether a snackbar is under the view, shown or on its way in or out. */
    static boolean hasSnackbar(View v) {
        // Recursive search: returns true as soon as a SnackbarLayout is found, and false for a
        // leaf or for a group with none below it.
        if (v instanceof Snackbar.SnackbarLayout) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (hasSnackbar(((ViewGroup) v).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** The author removes the flair of a post from its menu: the screen says the flair was removed, and the post has lost it. */
    @Test
    public void theAuthorRemovesAPostsFlairAndIsToldItWasRemoved() throws Exception {
        AppTestSupport.startProviders();
        LoginActivityTest.signIn("alice");
        // A token for alice lets the test post and set flair directly; the app is also signed in
        // as alice, so it sees her as the post's author.
        String token = OtherDiscussionsActivityTest.post("/api/v1/access_token", "grant_type=password&username=alice", null).path("access_token").asText();
        String name = OtherDiscussionsActivityTest.post("/api/submit", "sr=askscience&kind=self&title=Do+bats+sleep+upside+down%3F&text=Saw+one+in+the+barn.", token).path("json").path("data").path("name").asText();
        // selectflair gives the post the Biology flair, so there is a flair to remove.
        OtherDiscussionsActivityTest.post("/r/askscience/api/selectflair", "link=" + name + "&text=Biology", token);
        SubredditActivity feed = Robolectric.buildActivity(SubredditActivity.class, new Intent(RuntimeEnvironment.getApplication(), SubredditActivity.class)
                .putExtra("subreddit", "askscience")).setup().get();
        AppTestSupport.idleUntil(() -> AppTestSupport.findList(feed.getWindow().getDecorView()) != null);
        RecyclerView list = AppTestSupport.findList(feed.getWindow().getDecorView());
        SubmissionViewHolder row = null;
        // Scrolls until a bound row holds the new post's title; other rows leave row null.
        for (int i = 0; row == null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            ShadowLooper.idleMainLooper();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            row = AppTestSupport.withText(holder.itemView, "Do bats sleep upside down?") != null ? (SubmissionViewHolder) holder : null;
        }
        row.overflowMenuIcon.performClick();
        // The edit entry leads to Set flair, whose dialog holds the Remove flair entry.
        tapInDialog(feed.getString(R.string.edit_post_bottomsheet));
        tapInDialog(feed.getString(R.string.set_post_flair));
        // The feed's tutorial snackbar, then the sign-in's "Switched to alice", are still up. A
        // snackbar shown over another waits in SnackbarManager, which holds it weakly: a GC in
        // that wait drops it unshown. So the flair is removed once no snackbar is on the screen.
        AppTestSupport.idleUntil(() -> !hasSnackbar(feed.getWindow().getDecorView()));
        tapInDialog(feed.getString(R.string.remove_flair));
        // Either success message ends the wait, so a wrong message fails the assertion below
        // instead of timing out.
        AppTestSupport.idleUntil(() -> AppTestSupport.screenText(feed).contains(feed.getString(R.string.flair_remove_success))
                || AppTestSupport.screenText(feed).contains(feed.getString(R.string.flair_set_success)));
        String text = AppTestSupport.screenText(feed);
        assertTrue(text, text.contains(feed.getString(R.string.flair_remove_success)) && !text.contains(feed.getString(R.string.flair_set_success)));
        // The full name starts with a three-character kind prefix; for example t3_abc becomes abc,
        // the id the server looks up.
        assertFalse(PostPresenterTest.post(name.substring(3)).hasNonNull("link_flair_text"));
    }

    /** With the server down an unknown subreddit gets the retry view; with it up, its not-found page, whose Go back closes the screen. */
    @Test
    public void anUnknownSubredditShowsItsNotFoundPageAndGoBackCloses() throws Exception {
        AppTestSupport.startProviders();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubredditActivity.class).putExtra("subreddit", "nosuchsub");
        // The base URL property is saved so the finally block can restore it for later tests.
        String base = System.getProperty("reddit.base.url");
        // Binding port 0 gets a free port; closing the socket right away leaves a port nothing
        // listens on, so requests fail as they would with the server down.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("reddit.base.url", "http://127.0.0.1:" + closed.getLocalPort());
        }
        try {
            SubredditActivity down = Robolectric.buildActivity(SubredditActivity.class, intent).setup().get();
            // The Retry view is shown once the load has failed.
            AppTestSupport.idleUntil(() -> AppTestSupport.withText(down.getWindow().getDecorView(), "Retry") != null);
            assertTrue(AppTestSupport.screenText(down), AppTestSupport.withText(down.getWindow().getDecorView(), "Retry") != null);
        } finally {
            System.setProperty("reddit.base.url", base);
        }
        // With the base URL restored, the same intent now gets the server's not-found answer.
        SubredditActivity activity = Robolectric.buildActivity(SubredditActivity.class, intent).setup().get();
        String goBack = activity.getString(R.string.go_back_button);
        AppTestSupport.idleUntil(() -> AppTestSupport.withText(activity.getWindow().getDecorView(), goBack) != null);
        assertTrue(AppTestSupport.screenText(activity), AppTestSupport.screenText(activity).contains("r/nosuchsub was not found"));
        AppTestSupport.withText(activity.getWindow().getDecorView(), goBack).performClick();
        // Go back must finish the screen, which isFinishing reports right after the click.
        assertTrue(activity.isFinishing());
    }
}
