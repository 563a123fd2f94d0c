/*
 * Checks how LinkHandler.openLink routes video links when called from a bare Activity, reading
 * each started intent from that activity's shadow. A Vimeo link must start VActivity, and the
 * player built from that intent must load the URL carried in its weburl extra. A YouTube link goes
 * out as an ACTION_VIEW intent until LinkPrefs.setYoutubeInternal(true) is called. After that it
 * starts YtActivity, which must report its ads disabled.
 */
package o.o.joey.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import app.link.LinkHandler;
import app.prefs.LinkPrefs;

import o.o.joey.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class VActivityTest {

    @Test
    public void aVimeoLinkPlaysItsEmbedInTheVideoScreen() throws Exception {
        AppTestSupport.server();
        AppTestSupport.startProviders();
        Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
        LinkHandler.openLink(feed, "https://vimeo.com/76979871", null, null, false, null);
        Intent opened = Shadows.shadowOf(feed).getNextStartedActivity();
        assertEquals(VActivity.class.getName(), opened.getComponent().getClassName());
        VActivity player = Robolectric.buildActivity(VActivity.class, opened).setup().get();
        // InternalBrowserActivityTest.loadedUrl reads the URL the player loaded; the wait ends
        // once one is loaded.
        AppTestSupport.idleUntil(() -> InternalBrowserActivityTest.loadedUrl(player) != null);
        assertEquals(opened.getStringExtra("weburl"), InternalBrowserActivityTest.loadedUrl(player));
    }

    @Test
    public void aYoutubeLinkOpensOutsideUnlessViewInAppIsSetWithoutAds() throws Exception {
        AppTestSupport.server();
        AppTestSupport.startProviders();
        Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
        String video = "https://www.youtube.com/watch?v=dQw4w9WgXcQ";
        LinkHandler.openLink(feed, video, null, null, false, null);
        // getNextStartedActivity consumes the intent it returns, so the second openLink's intent
        // is the next one read below.
        assertEquals(Intent.ACTION_VIEW, Shadows.shadowOf(feed).getNextStartedActivity().getAction());

        // The preference is set on the LinkPrefs singleton before the second openLink, which then
        // must route the same link inside the app.
        LinkPrefs.getInstance().setYoutubeInternal(true);
        LinkHandler.openLink(feed, video, null, null, false, null);
        Intent opened = Shadows.shadowOf(feed).getNextStartedActivity();
        assertEquals(YtActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(YtActivity.class, opened).setup().get().areAdsDisabled());
    }
}
