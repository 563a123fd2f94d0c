/*
 * Drives the comment screen under Robolectric against a local stub server, checking that voting,
 * collapsing and replying on comment rows act on the right rows and reach the server. Each test
 * starts providers, sometimes signs a user in, and opens thread s0 through open, which builds the
 * activity and then waits in awaitComments until the list holds more than three items. row scrolls
 * the list until a comment row whose view tree contains the wanted text is laid out, using the
 * recursive shows. score reads a comment's score back from the server, so a vote is judged by
 * server state rather than by what the screen shows.
 */
package app.comments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import app.presenter.PostPresenterTest;
import app.prefs.GesturePrefs;
import app.prefs.StatePrefs;
import o.o.joey.Activities.CommentActivity;
import o.o.joey.Activities.ReplyActivity;
import o.o.joey.Activities.SubredditActivityTest;
import o.o.joey.AppTestSupport;
import o.o.joey.R;
import redditstub.RedditServer;

@RunWith(RobolectricTestRunner.class)
public class CommentPresenterTest {
    @BeforeClass
    public static void startServer() throws Exception {
        // The server must be up before any test builds an activity, because open loads the thread
        // from it.
        AppTestSupport.server();
    }

    public static CommentActivity open(String id) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class).putExtra("submission", id);
        // setup() takes the activity through create, start and resume, so its fragment and list
        // exist before the wait begins.
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        awaitComments(comments);
        return comments;
    }

    /** Waits until the thread's comments are in its list: more rows than the post, tutorial and footer. */
    public static void awaitComments(Activity activity) throws InterruptedException {
        // The decor-view check comes first so the findViewById and adapter calls only run once a
        // list is attached. A count above 3 means at least one comment row has loaded besides the
        // post, tutorial and footer.
        AppTestSupport.idleUntil(() -> AppTestSupport.findList(activity.getWindow().getDecorView()) != null
                && activity.<RecyclerView>findViewById(R.id.recyclerView_comment_fragment).getAdapter().getItemCount() > 3);
    }

    /** The comment row that shows the text, scrolled into the screen. */
    public static View row(CommentActivity activity, String text) {
        RecyclerView list = activity.findViewById(R.id.recyclerView_comment_fragment);
        // The outer loop bounds the scroll attempts by the adapter's item count. Each pass first
        // searches the rows laid out now, then scrolls to position p and idles the main looper so
        // new rows bind. For example, with 8 items and the wanted row at 6, it is found on the
        // pass after scrolling to 6, unless it was already laid out earlier.
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                // Only rows holding a commentContainer count, so a post card or footer that
                // happens to contain the same text is skipped.
                if (row.findViewById(R.id.commentContainer) != null && shows(row, text)) {
                    return row;
                }
            }
            list.scrollToPosition(p);
            ShadowLooper.idleMainLooper();
        }
        // Reached only after every position has been scrolled to without a match.
        throw new AssertionError("no row shows " + text);
    }

    /**
     * Depth-first search of the view tree that returns true at the first TextView whose text
     * contains the substring, so a longer text that includes it also matches.
     */
    static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Asks the info endpoint for a fullname such as t1_s1 and reads data.children[0].data.score.
     * Jackson's path gives a missing node instead of null, so an unknown id yields 0 from asInt
     * rather than throwing.
     */
    static int score(String fullname) throws Exception {
        JsonNode info = new ObjectMapper().readTree(new URL(RedditServer.baseUrl() + "/api/info?id=" + fullname));
        return info.path("data").path("children").path(0).path("data").path("score").asInt();
    }

    /** A long press shows the comment's actions; its upvote reaches the server. */
    @Test
    public void upvoteFromTheCommentsActionsIsSentToTheServer() throws Exception {
        AppTestSupport.startProviders();
        // Signs in before the screen opens so the thread, and the vote, belong to a signed-in
        // session.
        o.o.joey.Activities.LoginActivityTest.signIn("carol");
        CommentActivity comments = open("s0");
        // The starting score is read from the server, so the assertion does not depend on the
        // stub's seeded value.
        int before = score("t1_s1");
        View row = row(comments, "Beautiful light.");
        row.findViewById(R.id.commentContainer).performLongClick();
        // row is looked up again instead of reusing the earlier view, because the list may rebind
        // rows after the long press and the held view could then show another comment.
        AppTestSupport.idleUntil(() -> row(comments, "Beautiful light.").findViewById(R.id.commentActionContainer).getVisibility() == View.VISIBLE);
        row(comments, "Beautiful light.").findViewById(R.id.upvote).performClick();
        // Polls the server until the score changes. score throws checked exceptions, so they are
        // rewrapped as RuntimeException to fit the lambda.
        AppTestSupport.idleUntil(() -> {
            try {
                return score("t1_s1") != before;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // The vote must add exactly one point, not merely change the score.
        assertEquals(before + 1, score("t1_s1"));
    }

    /** A tap collapses a comment, hiding its replies; a second tap shows them again. */
    @Test
    public void aTapCollapsesAndExpandsTheReplies() throws Exception {
        AppTestSupport.startProviders();
        CommentActivity comments = open("s0");
        RecyclerView list = comments.findViewById(R.id.recyclerView_comment_fragment);
        // The adapter position of the collapsed comment, kept so the same item can be clicked
        // again after scrolling.
        int at = list.getChildAdapterPosition(row(comments, "Beautiful light."));
        // A running count of items as reported to the observer, starting from the current count.
        // It is held in a one-element array so the anonymous observer can change it.
        int[] told = {list.getAdapter().getItemCount()};
        // Only insert and remove notifications are tallied. If the adapter changed its size some
        // other way, told would drift from getItemCount and the equality asserts below would fail.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                told[0] += count;
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                told[0] -= count;
            }
        });
        list.findViewHolderForAdapterPosition(at).itemView.findViewById(R.id.commentContainer).performClick();
        ShadowLooper.idleMainLooper();
        // Collapsing must report every row it hides. For example, with 10 items and two replies
        // hidden, told drops by 2 to 8, which matches the new count.
        assertEquals(list.getAdapter().getItemCount(), told[0]);
        String text = SubredditActivityTest.scrolledText(comments);
        assertFalse(text, text.contains("Thanks, it was cold out there."));
        assertFalse(text, text.contains("Worth it."));
        // A sibling comment outside the collapsed subtree stays visible.
        assertTrue(text, text.contains("Where is this?"));

        // Brings the collapsed row back into view so findViewHolderForAdapterPosition can return
        // its holder for the second tap.
        list.scrollToPosition(at);
        ShadowLooper.idleMainLooper();
        list.findViewHolderForAdapterPosition(at).itemView.findViewById(R.id.commentContainer).performClick();
        ShadowLooper.idleMainLooper();
        // Expanding must report the re-inserted rows, so told climbs back to the full item count.
        assertEquals(list.getAdapter().getItemCount(), told[0]);
        text = SubredditActivityTest.scrolledText(comments);
        assertTrue(text, text.contains("Thanks, it was cold out there."));
        assertTrue(text, text.contains("Worth it."));
    }

    /** With double-tap voting on, a tap on one comment and then, at once, on another collapses both. */
    @Test
    public void withDoubleTapVotingQuickTapsOnTwoCommentsCollapseBoth() throws Exception {
        AppTestSupport.startProviders();
        // The finally block turns gesture voting off again, so the setting does not carry into
        // other tests that use the same preference instance.
        GesturePrefs.getInstance().setGestureVote(true);
        try {
            CommentActivity comments = open("s0");
            // Both container views are taken before either click, so the second click lands on the
            // view found before the first collapse.
            View first = row(comments, "Beautiful light.").findViewById(R.id.commentContainer);
            View second = row(comments, "Where is this?").findViewById(R.id.commentContainer);
            first.performClick();
            second.performClick();
            // Advances the clock by one second while idling, so delayed work posted by both taps
            // runs before the text is checked.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            String text = SubredditActivityTest.scrolledText(comments);
            // Each tapped comment's own reply is gone, which shows both taps were handled as
            // separate collapses rather than being read together as one double tap.
            assertFalse(text, text.contains("On the north coast."));
            assertFalse(text, text.contains("Thanks, it was cold out there."));
        } finally {
            GesturePrefs.getInstance().setGestureVote(false);
        }
    }

    /** A reply from the comment's actions is sent and shows in the open thread. */
    @Test
    public void aReplyFromTheCommentsActionsShowsInTheThread() throws Exception {
        AppTestSupport.startProviders();
        o.o.joey.Activities.LoginActivityTest.signIn("carol");
        // Set before the reply screen is built, so that screen opens with the markdown editor.
        StatePrefs.getInstance().setMarkdownEditor(true);
        CommentActivity comments = open("s0");
        row(comments, "Where is this?").findViewById(R.id.commentContainer).performLongClick();
        AppTestSupport.idleUntil(() -> row(comments, "Where is this?").findViewById(R.id.commentActionContainer).getVisibility() == View.VISIBLE);
        row(comments, "Where is this?").findViewById(R.id.reply).performClick();
        // Robolectric records the started intent but does not launch it, so the reply screen is
        // built by hand from that intent, carrying whatever the comment row put in it.
        Intent opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ReplyActivity reply = Robolectric.buildActivity(ReplyActivity.class, opened).setup().get();
        ((EditText) reply.findViewById(R.id.ReplyEditor)).setText("Near the old pier.");
        reply.findViewById(R.id.submitContainer).performClick();
        // The reply screen finishes once the submission completes. Only after that is the thread
        // expected to show the new reply.
        AppTestSupport.idleUntil(reply::isFinishing);
        String text = SubredditActivityTest.scrolledText(comments);
        assertTrue(text, text.contains("Near the old pier."));
    }
}
