package o.o.joey.Activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.TimeUnit;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import o.o.joey.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class SubredditActivityTest {
    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.server();
    }

    /** What the screen shows while the user scrolls its list from top to bottom. */
    public static String scrolledText(Activity activity) throws InterruptedException {
        RecyclerView list = AppTestSupport.findList(activity.getWindow().getDecorView());
        StringBuilder text = new StringBuilder(AppTestSupport.screenText(activity));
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
        assertTrue("the toolbar shows its title", AppTestSupport.withText(activity.findViewById(o.o.joey.R.id.toolbar), "science").getWidth() > 0);
        String text = scrolledText(activity);
        assertTrue(text, text.contains("New study measures ocean heat content"));
        assertTrue(text, text.contains("Bees recognise human faces"));
        assertFalse(text, text.contains("A lighthouse at dawn"));
        AppTestSupport.findList(activity.getWindow().getDecorView()).scrollToPosition(0);
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        text = scrolledText(activity);
        assertTrue(text, text.contains(activity.getString(o.o.joey.R.string.placeholder_adblock_message)) && text.contains("Bees recognise human faces"));
    }
}
