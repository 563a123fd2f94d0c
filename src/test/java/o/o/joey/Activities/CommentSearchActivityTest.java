package o.o.joey.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import app.comments.CommentPresenterTest;
import app.feed2.PostPagerAdapter;
import o.o.joey.AppTestSupport;
import o.o.joey.R;

@RunWith(RobolectricTestRunner.class)
public class CommentSearchActivityTest {
    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.server();
    }

    /**
     * A finger's tap puts the device in touch mode, where no row of a list holds the focus; out of
     * it, the list scrolls its focused row back into view after the jump to a result.
     */
    @Before
    public void tapWithAFinger() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    /** The thread's search menu filters the loaded comments by the typed text. */
    @Test
    public void typedTextFiltersTheThreadsComments() throws Exception {
        AppTestSupport.startProviders();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class).putExtra("submission", "s0");
        ActivityController<CommentActivity> thread = Robolectric.buildActivity(CommentActivity.class, intent).setup();
        CommentActivity comments = thread.get();
        CommentPresenterTest.awaitComments(comments);
        Shadows.shadowOf(comments).clickMenuItem(R.id.search);
        thread.pause();
        Intent opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CommentSearchActivity.class.getName(), opened.getComponent().getClassName());

        CommentSearchActivity search = Robolectric.buildActivity(CommentSearchActivity.class, opened).setup().get();
        ((EditText) search.findViewById(R.id.searchbox_comment_search)).setText("north");
        AppTestSupport.idleUntil(() -> AppTestSupport.screenText(search).contains("On the north coast."));
        String text = AppTestSupport.screenText(search);
        assertTrue(text, text.contains("On the north coast."));
        assertFalse(text, text.contains("Beautiful light."));
    }

    /** Each tap on a result, in two searches in a row, closes the search and scrolls the thread to that comment. */
    @Test
    public void aTapOnAResultScrollsTheThreadToIt() throws Exception {
        AppTestSupport.startProviders();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class)
                .putExtra("submission", CommentActivityTest.longThread("Tide+times", false));
        ActivityController<CommentActivity> thread = Robolectric.buildActivity(CommentActivity.class, intent).setup();
        CommentPresenterTest.awaitComments(thread.get());
        tapResults(thread, thread.get().findViewById(R.id.recyclerView_comment_fragment));
    }

    /** In the comment pager, each tap on a result scrolls the shown page, not a page beside it. */
    @Test
    public void inThePagerATapScrollsTheShownPage() throws Exception {
        AppTestSupport.startProviders();
        String token = OtherDiscussionsActivityTest.post("/api/v1/access_token", "grant_type=password&username=carol", null).path("access_token").asText();
        for (int i = 1; i <= 15; i++) {
            OtherDiscussionsActivityTest.post("/api/comment", "thing_id=t3_sa&text=Low+tide+at+" + i + "+o+clock.", token);
        }
        SubredditActivity feed = Robolectric.buildActivity(SubredditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SubredditActivity.class)).setup().get();
        AppTestSupport.idleUntil(() -> AppTestSupport.findList(feed.getWindow().getDecorView()) != null);
        AppTestSupport.findList(feed.getWindow().getDecorView()).getChildAt(0).performClick();
        ActivityController<CommentActivity> thread = Robolectric.buildActivity(CommentActivity.class,
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        CommentPresenterTest.awaitComments(thread.get());
        ViewPager pager = thread.get().findViewById(R.id.viewPager);
        pager.setCurrentItem(1, false);
        AppTestSupport.idleUntil(() -> shownList(pager) != null);
        tapResults(thread, shownList(pager));
    }

    /** Searches the thread twice, each time tapping a result far down, and checks that the list then shows it. */
    static void tapResults(ActivityController<CommentActivity> thread, RecyclerView list) throws Exception {
        AppTestSupport.idleUntil(() -> list.getHeight() > 0 && list.getAdapter() != null && list.getAdapter().getItemCount() > 15);
        for (String hour : new String[] {"12", "15"}) {
            String text = "Low tide at " + hour + " o clock.";
            assertFalse(shownRows(list).contains(text));
            Shadows.shadowOf(thread.get()).clickMenuItem(R.id.search);
            thread.pause();
            Intent opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            CommentSearchActivity search = Robolectric.buildActivity(CommentSearchActivity.class, opened).setup().get();
            ((EditText) search.findViewById(R.id.searchbox_comment_search)).setText(hour + " o");
            AppTestSupport.idleUntil(() -> AppTestSupport.screenText(search).contains(text));
            AppTestSupport.findList(search.getWindow().getDecorView()).getChildAt(0).performClick();
            assertTrue(search.isFinishing());

            thread.resume();
            AppTestSupport.idleUntil(() -> shownCollapsedRow(list) != null);
            shownCollapsedRow(list).findViewById(R.id.commentContainer).performClick();
            AppTestSupport.idleUntil(() -> shownRows(list).contains(text));
            assertTrue(text, shownRows(list).contains(text));
        }
        // Under another screen the thread stops listening, so it takes no later test's tap.
        thread.pause();
    }

    /** The comment list of the pager's shown page, once it has one. */
    static RecyclerView shownList(ViewPager pager) {
        Fragment page = ((PostPagerAdapter) pager.getAdapter()).getPrimaryItem();
        return page == null || page.getView() == null ? null : page.getView().findViewById(R.id.recyclerView_comment_fragment);
    }

    /** The shown comment row whose body is folded away, as the jump to a result leaves it. */
    static View shownCollapsedRow(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.commentContainer) != null && row.findViewById(R.id.htmlDisplay_commentNode).getVisibility() == View.GONE) {
                return row;
            }
        }
        return null;
    }

    /** The text of the rows that the list shows within its bounds. */
    static String shownRows(RecyclerView list) {
        LinearLayoutManager rows = (LinearLayoutManager) list.getLayoutManager();
        StringBuilder text = new StringBuilder();
        for (int p = rows.findFirstVisibleItemPosition(); p >= 0 && p <= rows.findLastVisibleItemPosition(); p++) {
            AppTestSupport.collectText(rows.findViewByPosition(p), text);
        }
        return text.toString();
    }
}
