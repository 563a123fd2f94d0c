/*
 * Robolectric tests of SubGallaryActivity, opened from a subreddit feed's exhibition button. The
 * first test follows the whole path: the feed loads, the intent the button starts becomes a
 * gallery, the gallery moves to its third page and finishes, and the feed's text is checked
 * afterwards. The second opens the gallery from an unknown subreddit's feed and drives the
 * slideAnimator field directly through handleVolumeKey and onVideoDone.
 */
package o.o.joey.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.animation.Animator;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import androidx.viewpager.widget.ViewPager;

import o.o.joey.AppTestSupport;
import o.o.joey.R;

@RunWith(RobolectricTestRunner.class)
public class SubGallaryActivityTest {
    /**
     * Starts the shared stub server once, before the first test of the class.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.server();
    }

    /** The feed's exhibition button opens its posts full screen, one page a post; closed at page 3, the feed shows post 3. */
    @Test
    public void exhibitionShowsTheFeedsPostsFullScreen() throws Exception {
        AppTestSupport.startProviders();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubredditActivity.class).putExtra("subreddit", "pics");
        SubredditActivity feed = Robolectric.buildActivity(SubredditActivity.class, intent).setup().get();
        // The button is clicked only after the list exists, so the gallery is opened from a loaded
        // feed.
        AppTestSupport.idleUntil(() -> AppTestSupport.findList(feed.getWindow().getDecorView()) != null);
        feed.findViewById(R.id.exhibition).performClick();
        Intent opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SubGallaryActivity.class.getName(), opened.getComponent().getClassName());

        SubGallaryActivity gallery = Robolectric.buildActivity(SubGallaryActivity.class, opened).setup().get();
        AppTestSupport.idleUntil(() -> AppTestSupport.screenText(gallery).contains("A lighthouse at dawn"));
        String text = AppTestSupport.screenText(gallery);
        assertTrue(text, text.contains("A lighthouse at dawn"));
        // A positive height shows that the media container was laid out and not collapsed.
        assertTrue("the media area has a size", gallery.findViewById(R.id.mediaContainer).getHeight() > 0);
        ((ViewPager) gallery.findViewById(R.id.verticalViewPager)).setCurrentItem(2, false);
        // The pager moved to index 2, the third post, without animation. Finishing and then idling
        // the main looper lets the feed react before its text is read.
        gallery.finish();
        ShadowLooper.idleMainLooper();
        text = AppTestSupport.screenText(feed);
        assertTrue(text, text.contains("Harbour in three frames"));
        // The first post must be gone, which shows the feed moved to post 3 rather than just
        // showing it alongside.
        assertFalse(text, text.contains("A lighthouse at dawn"));
    }

    /** A card that finishes while a volume key's slide runs cancels that slide and starts its own. */
    @Test
    public void aCardFinishingDuringASlideStartsItsOwnSlide() throws Exception {
        AppTestSupport.startProviders();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubredditActivity.class).putExtra("subreddit", "nosuchplace");
        SubredditActivity feed = Robolectric.buildActivity(SubredditActivity.class, intent).setup().get();
        // The not-found text shows the feed has finished loading before the exhibition button is
        // clicked.
        AppTestSupport.idleUntil(() -> AppTestSupport.screenText(feed).contains("was not found"));
        feed.findViewById(R.id.exhibition).performClick();
        Intent opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SubGallaryActivity gallery = Robolectric.buildActivity(SubGallaryActivity.class, opened).setup().get();
        // Idling two seconds of main-looper time runs the gallery's posted and delayed work before
        // the key press.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        // A volume-up key-down starts a slide, which the test reads from the slideAnimator field.
        gallery.handleVolumeKey(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        Animator slide = gallery.slideAnimator;
        assertTrue(slide.isRunning());
        // Calling onVideoDone during the slide must leave a different animator in the field, and
        // that animator must be running.
        gallery.onVideoDone();
        assertTrue(gallery.slideAnimator != slide && gallery.slideAnimator.isRunning());
    }
}
