/*
 * Passes URLs of several kinds to LinkHandler.openLink from a bare activity and checks the intent
 * each one starts, first with the link-handler preference set to the internal browser and then to
 * custom tabs. open asserts that an intent was started, naming the URL if the assertion fails. It
 * also pops that intent, so each call sees only its own.
 */
package app.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import app.prefs.LinkPrefs;

import o.o.joey.Activities.CommentActivity;
import o.o.joey.Activities.InternalBrowserActivity;
import o.o.joey.Activities.PhotoViewer;
import o.o.joey.Activities.VgyAlbumActivity;
import o.o.joey.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class LinkHandlerTest {

    private static Intent open(Activity app, String url) {
        LinkHandler.openLink(app, url, null, null, false, null);
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        assertNotNull(url, started);
        return started;
    }

    @Test
    public void tappedLinksOpenTheScreenForTheirType() throws Exception {
        AppTestSupport.server();
        AppTestSupport.startProviders();
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        // Sets the preferred handler for ordinary web pages. Image, album and post links below
        // still open their own screens.
        LinkPrefs.getInstance().setLinkHandler(LinkPrefs.LinkHandler.internal_browser);

        Intent image = open(app, "https://i.redd.it/abc123.jpg");
        assertEquals(PhotoViewer.class.getName(), image.getComponent().getClassName());
        assertEquals("https://i.redd.it/abc123.jpg", image.getStringExtra("url"));

        Intent album = open(app, "https://vgy.me/album/abcde");
        assertEquals(VgyAlbumActivity.class.getName(), album.getComponent().getClassName());

        Intent web = open(app, "https://example.com/page");
        assertEquals(InternalBrowserActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://example.com/page", web.getStringExtra("weburl"));

        Intent post = open(app, "https://www.reddit.com/r/pics/comments/abc12/a_title/");
        assertEquals(CommentActivity.class.getName(), post.getComponent().getClassName());

        // Mail links go to a chooser rather than the browser, whether or not the body contains a
        // link.
        Intent mail = open(app, "mailto:someone@example.com");
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        Intent mailWithLink = open(app, "mailto:someone@example.com?body=https://example.com/page");
        assertEquals(Intent.ACTION_CHOOSER, mailWithLink.getAction());

        // The store listing opens as a plain view intent for the store host, not in the internal
        // browser.
        Intent listed = open(app, "https://play.google.com/store/apps/details?id=o.o.joey");
        assertEquals(Intent.ACTION_VIEW, listed.getAction());
        assertEquals("play.google.com", listed.getData().getHost());

        // With custom tabs chosen, the test still expects the page to land in the internal browser
        // in this environment.
        LinkPrefs.getInstance().setLinkHandler(LinkPrefs.LinkHandler.custom_tab);
        Intent noCustomTabs = open(app, "https://example.com/other");
        assertEquals(InternalBrowserActivity.class.getName(), noCustomTabs.getComponent().getClassName());
    }
}
