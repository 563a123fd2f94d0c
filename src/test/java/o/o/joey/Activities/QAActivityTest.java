/*
 * Checks the Q&A mode of AMA threads, reached from the Q&A icon on a row in the IAmA feed. The
 * first test pages through every question and collects the screen text to find a question and its
 * answer. The second test creates a new AMA and waits for the feed to show it, then marks it adult
 * on the server before clicking. QAActivity then asks for the reader's age in an 18+ dialog, even
 * though the feed loaded the post as not adult.
 */
package o.o.joey.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import o.o.joey.AppTestSupport;
import o.o.joey.R;

@RunWith(RobolectricTestRunner.class)
public class QAActivityTest {
    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.server();
    }

    /** An AMA's Q&A icon opens the question-and-answer view of its thread. */
    @Test
    public void theQaIconShowsQuestionsWithTheirAnswers() throws Exception {
        AppTestSupport.startProviders();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubredditActivity.class).putExtra("subreddit", "IAmA");
        SubredditActivity feed = Robolectric.buildActivity(SubredditActivity.class, intent).setup().get();
        AppTestSupport.idleUntil(() -> AppTestSupport.findList(feed.getWindow().getDecorView()) != null);
        // The first row of the feed is expected to carry the Q&A icon.
        AppTestSupport.findList(feed.getWindow().getDecorView()).getChildAt(0).findViewById(R.id.qa_image_view).performClick();
        Intent opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(QAActivity.class.getName(), opened.getComponent().getClassName());

        QAActivity qa = Robolectric.buildActivity(QAActivity.class, opened).setup().get();
        ViewPager pager = qa.findViewById(R.id.verticalViewPager);
        // Waits for more than two pages, so the loop below sees at least three of them once
        // loading is done.
        AppTestSupport.idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 2);
        StringBuilder seen = new StringBuilder();
        // A ViewPager lays out only the pages near the current one, so each page is made current
        // in turn, without animation, and its text is added to the total.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i, false);
            // Idling lets the new page lay out before its text is read.
            ShadowLooper.idleMainLooper();
            seen.append(AppTestSupport.screenText(qa));
        }
        String text = seen.toString();
        assertTrue(text, text.contains("What do you do all night?"));
        assertTrue(text, text.contains("Mostly reading, and checking the lamp."));
    }

    /** An AMA marked adult after the feed showed it asks, in Q&A mode, whether the reader is 18 or over. */
    @Test
    public void anAdultAmaAsksTheReadersAgeFirst() throws Exception {
        AppTestSupport.startProviders();
        // Gets a token for a second user and submits a self-post to IAmA; the reply's
        // json.data.name is the post's full name, which the marknsfw call needs.
        String token = OtherDiscussionsActivityTest.post("/api/v1/access_token", "grant_type=password&username=bob", null).path("access_token").asText();
        String name = OtherDiscussionsActivityTest.post("/api/submit", "sr=IAmA&kind=self&title=I+am+a+tattoo+artist%2C+AMA&text=Ask+away.", token).path("json").path("data").path("name").asText();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubredditActivity.class).putExtra("subreddit", "IAmA");
        SubredditActivity feed = Robolectric.buildActivity(SubredditActivity.class, intent).setup().get();
        AppTestSupport.idleUntil(() -> AppTestSupport.findList(feed.getWindow().getDecorView()) != null);
        RecyclerView list = AppTestSupport.findList(feed.getWindow().getDecorView());
        View row = null;
        // Scrolls one position at a time, because a row must be on screen before it has a view
        // holder to search. The loop stops at the first row whose text contains "tattoo artist",
        // and row stays null if there is none.
        for (int i = 0; row == null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            ShadowLooper.idleMainLooper();
            ArrayList<View> found = new ArrayList<>();
            list.findViewHolderForAdapterPosition(i).itemView.findViewsWithText(found, "tattoo artist", View.FIND_VIEWS_WITH_TEXT);
            row = found.isEmpty() ? null : list.findViewHolderForAdapterPosition(i).itemView;
        }
        // Marking the post adult after the feed loaded means only the server has the new flag, so
        // the dialog proves QAActivity checks the post itself.
        OtherDiscussionsActivityTest.post("/api/marknsfw", "id=" + name, token);
        row.findViewById(R.id.qa_image_view).performClick();
        Intent opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(QAActivity.class, opened).setup();
        AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertNotNull("no dialog", ShadowDialog.getLatestDialog());
        ArrayList<View> title = new ArrayList<>();
        // The dialog is matched by its 18+ title string, not just by some dialog being open.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(title, RuntimeEnvironment.getApplication().getString(R.string._18plus_title), View.FIND_VIEWS_WITH_TEXT);
        assertTrue(ShadowDialog.getLatestDialog().isShowing() && !title.isEmpty());
    }
}
