package o.o.joey.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import app.comments.CommentPresenterTest;
import o.o.joey.AppTestSupport;
import o.o.joey.R;

@RunWith(RobolectricTestRunner.class)
public class CommentSearchActivityTest {
    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.server();
    }

    /** The thread's search menu filters the loaded comments by the typed text. */
    @Test
    public void typedTextFiltersTheThreadsComments() throws Exception {
        AppTestSupport.startProviders();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class).putExtra("submission", "s0");
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        CommentPresenterTest.awaitComments(comments);
        Shadows.shadowOf(comments).clickMenuItem(R.id.search);
        Intent opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CommentSearchActivity.class.getName(), opened.getComponent().getClassName());

        CommentSearchActivity search = Robolectric.buildActivity(CommentSearchActivity.class, opened).setup().get();
        ((EditText) search.findViewById(R.id.searchbox_comment_search)).setText("north");
        AppTestSupport.idleUntil(() -> AppTestSupport.screenText(search).contains("On the north coast."));
        String text = AppTestSupport.screenText(search);
        assertTrue(text, text.contains("On the north coast."));
        assertFalse(text, text.contains("Beautiful light."));
    }

    /** A tap on a result closes the search and scrolls the thread to that comment. */
    @Test
    public void aTapOnAResultScrollsTheThreadToIt() throws Exception {
        AppTestSupport.startProviders();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class)
                .putExtra("submission", CommentActivityTest.longThread("Tide+times", false));
        ActivityController<CommentActivity> thread = Robolectric.buildActivity(CommentActivity.class, intent).setup();
        CommentPresenterTest.awaitComments(thread.get());
        RecyclerView list = thread.get().findViewById(R.id.recyclerView_comment_fragment);
        AppTestSupport.idleUntil(() -> list.getHeight() > 0);
        assertFalse(shownRows(list).contains("Low tide at 12 o clock."));
        Shadows.shadowOf(thread.get()).clickMenuItem(R.id.search);
        thread.pause();
        Intent opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CommentSearchActivity search = Robolectric.buildActivity(CommentSearchActivity.class, opened).setup().get();
        ((EditText) search.findViewById(R.id.searchbox_comment_search)).setText("12 o");
        AppTestSupport.idleUntil(() -> AppTestSupport.screenText(search).contains("Low tide at 12 o clock."));
        AppTestSupport.findList(search.getWindow().getDecorView()).getChildAt(0).performClick();
        assertTrue(search.isFinishing());

        thread.resume();
        AppTestSupport.idleUntil(() -> shownCollapsedRow(list) != null);
        shownCollapsedRow(list).findViewById(R.id.commentContainer).performClick();
        AppTestSupport.idleUntil(() -> shownRows(list).contains("Low tide at 12 o clock."));
        assertTrue(shownRows(list).contains("Low tide at 12 o clock."));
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
