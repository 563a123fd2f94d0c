package o.o.joey.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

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
}
