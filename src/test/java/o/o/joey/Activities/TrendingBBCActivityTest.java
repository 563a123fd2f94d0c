package o.o.joey.Activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import o.o.joey.AppTestSupport;
import o.o.joey.Data.BrowseByCategoryData;

@RunWith(RobolectricTestRunner.class)
public class TrendingBBCActivityTest {
    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.server();
    }

    @Test
    public void theChosenCategoryTabListsItsPosts() throws Exception {
        AppTestSupport.startProviders();
        ArrayList<BrowseByCategoryData> categories = new ArrayList<>();
        categories.add(new BrowseByCategoryData("Biology", "Biology"));
        categories.add(new BrowseByCategoryData("Physics", "Physics"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrendingBBCActivity.class)
                .putParcelableArrayListExtra("bbcdata", categories).putExtra("where", "Physics");
        TrendingBBCActivity bbc = Robolectric.buildActivity(TrendingBBCActivity.class, intent).setup().get();
        AppTestSupport.idleUntil(() -> AppTestSupport.screenText(bbc).contains("Why is the sky blue?"));
        String text = AppTestSupport.screenText(bbc);
        assertTrue(text, text.contains("Biology") && text.contains("Physics"));
        assertTrue(text, text.contains("Why is the sky blue?"));
        assertFalse(text, text.contains("A lighthouse at dawn"));
    }
}
