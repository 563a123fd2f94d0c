package o.o.joey.Activities;

import static org.junit.Assert.assertFalse;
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
public class SearchActivityTest {
    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.server();
    }

    @Test
    public void showsThePostsThatMatchTheQuery() throws Exception {
        AppTestSupport.startProviders();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("search_query", "sky");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        AppTestSupport.idleUntil(() -> AppTestSupport.screenText(search).contains("Why is the sky blue?"));
        String text = AppTestSupport.screenText(search);
        assertTrue(text, text.contains("Why is the sky blue?"));
        assertFalse(text, text.contains("A lighthouse at dawn"));
    }

    @Test
    public void aSubredditSearchIsLimitedToThatSubreddit() throws Exception {
        AppTestSupport.startProviders();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra("search_query", "lighthouse").putExtra("erewrhg", "IAmA").putExtra("limit_to_sub", true);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        AppTestSupport.idleUntil(() -> AppTestSupport.screenText(search).contains("I am a lighthouse keeper"));
        String text = AppTestSupport.screenText(search);
        assertTrue(text, text.contains("I am a lighthouse keeper, ask me anything"));
        assertFalse(text, text.contains("A lighthouse at dawn"));
    }
}
