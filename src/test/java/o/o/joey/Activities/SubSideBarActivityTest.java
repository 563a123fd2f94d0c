package o.o.joey.Activities;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import o.o.joey.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class SubSideBarActivityTest {
    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.server();
    }

    @Test
    public void showsTheSubredditsSidebarFromTheServer() throws Exception {
        AppTestSupport.startProviders();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubSideBarActivity.class).putExtra("subreddit", "pics");
        SubSideBarActivity sidebar = Robolectric.buildActivity(SubSideBarActivity.class, intent).setup().get();
        AppTestSupport.idleUntil(() -> AppTestSupport.screenText(sidebar).contains("Post pictures here."));
        String text = AppTestSupport.screenText(sidebar);
        assertTrue(text, text.contains("Sidebar") && text.contains("Recents"));
        assertTrue(text, text.contains("Post pictures here."));
        assertTrue(text, text.contains("1.2k"));
    }
}
