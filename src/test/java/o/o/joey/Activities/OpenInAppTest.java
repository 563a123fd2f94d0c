/*
 * Hands a VIEW intent to OpenInApp twice: once with a post URL, which must start CommentActivity
 * with the post id and subreddit taken from the URL, and once with no data, which must start
 * nothing and show the error toast. In both cases the activity finishes as soon as it is created.
 */
package o.o.joey.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import o.o.joey.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OpenInAppTest {

    @Test
    public void aRedditLinkFromAnotherAppOpensItsPostAndAMissingLinkShowsAnError() throws Exception {
        AppTestSupport.server();
        AppTestSupport.startProviders();
        // The ids come from the URL path: "pics" after /r/ and "abc12" after /comments/.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.reddit.com/r/pics/comments/abc12/a_lighthouse/"));
        // Only create() is run, because the activity hands off and finishes without needing to be
        // shown.
        OpenInApp openInApp = Robolectric.buildActivity(OpenInApp.class, view).create().get();
        assertTrue(openInApp.isFinishing());
        Intent opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("abc12", opened.getStringExtra("submission"));
        assertEquals("pics", opened.getStringExtra("subreddit"));

        Robolectric.buildActivity(android.app.Activity.class).setup();
        // A VIEW intent with no data URI is the missing-link case.
        OpenInApp empty = Robolectric.buildActivity(OpenInApp.class, new Intent(Intent.ACTION_VIEW)).create().get();
        assertTrue(empty.isFinishing());
        // The toast is posted to the main looper, so it shows up only after idling.
        ShadowLooper.idleMainLooper();
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(RuntimeEnvironment.getApplication().getString(o.o.joey.R.string.error_open_in_app), ShadowToast.getTextOfLatestToast());
    }
}
