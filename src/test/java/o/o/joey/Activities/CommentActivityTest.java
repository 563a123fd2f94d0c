package o.o.joey.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import o.o.joey.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {
    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.server();
    }

    /** A tap on a post in the feed opens its comment thread with the server's comments. */
    @Test
    public void tapOnAPostShowsItsComments() throws Exception {
        AppTestSupport.startProviders();
        SubredditActivity feed = Robolectric.buildActivity(SubredditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SubredditActivity.class)).setup().get();
        AppTestSupport.idleUntil(() -> AppTestSupport.findList(feed.getWindow().getDecorView()) != null);
        AppTestSupport.findList(feed.getWindow().getDecorView()).getChildAt(0).performClick();
        Intent opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), opened.getComponent().getClassName());

        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, opened).setup().get();
        AppTestSupport.idleUntil(() -> AppTestSupport.screenText(comments).contains("Beautiful light."));
        String text = AppTestSupport.screenText(comments);
        assertTrue(text, text.contains("A lighthouse at dawn"));
        assertTrue(text, text.contains("Beautiful light."));
        assertTrue(text, text.contains("Thanks, it was cold out there."));
    }
}
