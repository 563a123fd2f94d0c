/*
 * Finds a gallery post in r/pics on the local server, opens it through PostActions.openSubmission
 * from a plain activity, and checks that RedditGalleryActivity shows it as three pages with a
 * counter and the first caption. The test then uses the album download: after the folder request,
 * DownloadService is started with the post id as album name and the three image URLs in order.
 */
package o.o.joey.Activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.widget.Toolbar;

import app.feed2.PostActions;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URL;

import net.dean.jraw.models.Submission;

import o.o.joey.AppTestSupport;
import o.o.joey.Download.DownloadService;
import o.o.joey.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import redditstub.RedditServer;

@RunWith(RobolectricTestRunner.class)
public class RedditGalleryActivityTest {

    @Test
    public void aGalleryPostOpensAsPagesWithTheirCaptionsAndDownloadsAsAnAlbum() throws Exception {
        AppTestSupport.server();
        AppTestSupport.startProviders();
        JsonNode gallery = null;
        // Reads up to 100 new posts; if several are galleries the last one wins, and gallery stays
        // null if there are none.
        for (JsonNode child : new ObjectMapper().readTree(new URL(RedditServer.baseUrl() + "/r/pics/new?limit=100")).path("data").path("children")) {
            if (child.path("data").path("is_gallery").asBoolean()) {
                gallery = child.path("data");
            }
        }
        // A bare activity is enough to launch from; only the intent it is asked to start matters.
        Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
        // The cache holds posts weakly; the feed's list holds them for it.
        Submission post = new Submission(gallery);
        // openSubmission chooses the gallery screen for this post, and the started intent is then
        // used to build that screen.
        PostActions.openSubmission(post, feed, false);
        Intent opened = Shadows.shadowOf(feed).getNextStartedActivity();
        assertEquals(RedditGalleryActivity.class.getName(), opened.getComponent().getClassName());

        RedditGalleryActivity album = Robolectric.buildActivity(RedditGalleryActivity.class, opened).setup().get();
        // "1 / 3" is the page counter for the first of three pages, and it appears once the
        // adapter is set and the first page is drawn.
        AppTestSupport.idleUntil(() -> album.viewPager.getAdapter() != null && AppTestSupport.screenText(album).contains("1 / 3"));
        String text = AppTestSupport.screenText(album);
        assertEquals(3, album.viewPager.getAdapter().getCount());
        assertTrue(text, text.contains("1 / 3"));
        // The first page's caption must match the first item in the post's gallery_data.
        assertTrue(text, text.contains(gallery.path("gallery_data").path("items").path(0).path("caption").asText()));

        assertTrue(((Toolbar) album.findViewById(R.id.toolbar)).getMenu().findItem(R.id.download_album).isVisible());
        Shadows.shadowOf(album).clickMenuItem(R.id.download_album);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, AppTestSupport.chooseDownloadFolder(album).getAction());
        AppTestSupport.idleUntil(() -> Shadows.shadowOf(album).peekNextStartedService() != null);
        Intent download = Shadows.shadowOf(album).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        // The album is named by the post id.
        assertEquals(post.getId(), download.getStringExtra("ALBUMNAME"));
        // The image URLs must come in gallery order.
        assertArrayEquals(new String[] {"https://images.example/harbour-1.jpg", "https://images.example/harbour-2.jpg",
                "https://images.example/harbour-3.jpg"}, download.getStringArrayExtra("IMAGELIST"));
    }
}
