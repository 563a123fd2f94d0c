/*
 * Opens a multireddit link through LinkOpener while signed in and builds the screen from the
 * intent that was started. One post title must be present and another absent, which shows that
 * posts outside the multi's subreddits are left out. The right drawer's edit button must then hand
 * the multi's name to EditMultiActivity.
 */
package o.o.joey.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import app.link.LinkOpener;
import o.o.joey.AppTestSupport;
import o.o.joey.R;

@RunWith(RobolectricTestRunner.class)
public class GalnoniaActivityTest {
    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.server();
    }

    @Test
    public void aMultiLinkShowsThePostsOfItsSubredditsOnly() throws Exception {
        AppTestSupport.startProviders();
        LoginActivityTest.signIn("alice");
        LinkOpener.openUrl(RuntimeEnvironment.getApplication(), "https://www.reddit.com/user/alice/m/learning");
        Intent opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        GalnoniaActivity multi = Robolectric.buildActivity(GalnoniaActivity.class, opened).setup().get();
        // Waits for a post title, which appears only once the feed has loaded.
        AppTestSupport.idleUntil(() -> AppTestSupport.screenText(multi).contains("New study measures ocean heat content"));
        String text = AppTestSupport.screenText(multi);
        assertTrue(text, text.contains("learning"));
        assertTrue(text, text.contains("New study measures ocean heat content"));
        assertFalse(text, text.contains("A lighthouse at dawn"));

        View edit = multi.findViewById(R.id.right_drawer_multi_edit);
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.performClick();
        Intent editing = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EditMultiActivity.class.getName(), editing.getComponent().getClassName());
        // The edit screen receives the multi only by name, under the EXTRA_GALNONIA key.
        assertEquals("learning", editing.getStringExtra("EXTRA_GALNONIA"));
    }
}
