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
public class BBCaskscienceActivityTest {
    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.server();
    }

    @Test
    public void theFieldTabListsTheCommunitysPostsWithThatFlair() throws Exception {
        AppTestSupport.startProviders();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BBCaskscienceActivity.class).putExtra("where", "Physics");
        BBCaskscienceActivity bbc = Robolectric.buildActivity(BBCaskscienceActivity.class, intent).setup().get();
        AppTestSupport.idleUntil(() -> AppTestSupport.screenText(bbc).contains("Why is the sky blue?"));
        String text = AppTestSupport.screenText(bbc);
        assertTrue(text, text.contains("Astronomy") && text.contains("Physics"));
        assertTrue(text, text.contains("Why is the sky blue?"));
    }
}
