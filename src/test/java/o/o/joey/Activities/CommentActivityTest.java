/*
 * Exercises CommentActivity against the stub server. The tests cover opening a thread from the
 * feed, the locked bar and volume-key moves, the not-found error, recents after leaving, and the
 * Links navigator with in-app link opening. longThread builds fresh server data through
 * OtherDiscussionsActivityTest.post: a token for carol, a self post in pics, fifteen comments and
 * an optional lock. It returns the post's short id, which tests here and in other classes use to
 * open the thread.
 */
package o.o.joey.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import net.dean.jraw.models.Submission;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.comments.CommentPresenterTest;
import app.feed2.PostPagerAdapter;
import app.fragments.TheEndCardFragment;
import app.recents.RecentsStore;
import app.settings.AppSettings;
import o.o.joey.AppTestSupport;
import o.o.joey.CustomViews.HTMLTextView;
import o.o.joey.R;
import redditstub.RedditServer;

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {
    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.server();
    }

    /** A tap on a post in the feed opens its comment thread with the server's comments. */
    @Test
    public void tapOnAPostShowsItsComments() throws Exception {
        AppTestSupport.startProviders();
        SubredditActivity feed = Robolectric.buildActivity(SubredditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SubredditActivity.class)).setup().get();
        AppTestSupport.idleUntil(() -> AppTestSupport.findList(feed.getWindow().getDecorView()) != null);
        AppTestSupport.findList(feed.getWindow().getDecorView()).getChildAt(0).performClick();
        // The click on the feed row only records the intent; building CommentActivity from it
        // below is what runs the thread screen.
        Intent opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), opened.getComponent().getClassName());

        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, opened).setup().get();
        CommentPresenterTest.awaitComments(comments);
        String text = SubredditActivityTest.scrolledText(comments);
        assertTrue(text, text.contains("A lighthouse at dawn"));
        assertTrue(text, text.contains("Beautiful light."));
        assertTrue(text, text.contains("Thanks, it was cold out there."));
        // The archive, lock and info bar stays hidden for this ordinary unlocked post.
        assertEquals(View.GONE, comments.findViewById(R.id.archiveLockNpInfoBar).getVisibility());
        assertEquals("pics", comments.getSupportActionBar().getTitle());
        assertTrue(comments.findViewById(R.id.down_navigator).getHeight() > 0);

        // Past the last post, back two, and on to the end: the feed's end card is the last page.
        ViewPager pager = comments.findViewById(R.id.viewPager);
        // The pager first holds one page per feed post. Jumping to the last page and back brings
        // exactly one more page, which the test then shows. With, say, 25 posts, the test moves to
        // 24 and then 22, waits for a count of 26, and checks that page 25 is TheEndCardFragment.
        int posts = pager.getAdapter().getCount();
        pager.setCurrentItem(posts - 1, false);
        pager.setCurrentItem(posts - 3, false);
        AppTestSupport.idleUntil(() -> pager.getAdapter().getCount() == posts + 1);
        pager.setCurrentItem(posts, false);
        assertTrue(((PostPagerAdapter) pager.getAdapter()).getPrimaryItem() instanceof TheEndCardFragment);
    }

    /** A post of the server with fifteen comments by carol; locked when asked. */
    public static String longThread(String title, boolean locked) throws Exception {
        // The password grant for carol gives the token that authorizes the submit, comment and
        // lock calls below.
        String token = OtherDiscussionsActivityTest.post("/api/v1/access_token", "grant_type=password&username=carol", null).path("access_token").asText();
        // name is the submitted post's full name, read from json.data.name of the submit response.
        String name = OtherDiscussionsActivityTest.post("/api/submit", "sr=pics&kind=self&text=Post+your+times.&title=" + title, token)
                .path("json").path("data").path("name").asText();
        // Fifteen comments make the thread taller than the list, which the scrolling and
        // volume-key tests need.
        for (int i = 1; i <= 15; i++) {
            OtherDiscussionsActivityTest.post("/api/comment", "thing_id=" + name + "&text=Low+tide+at+" + i + "+o+clock.", token);
        }
        if (locked) {
            OtherDiscussionsActivityTest.post("/api/lock", "id=" + name, token);
        }
        // The first three characters are dropped, so a name t3_abc returns abc; callers add "t3_"
        // back when they need a thing_id.
        return name.substring(3);
    }

    /** A locked thread shows its bar; with the setting on, the volume keys move from comment to comment. */
    @Test
    public void aLockedThreadShowsItsBarAndTheVolumeKeysMoveThroughIt() throws Exception {
        AppTestSupport.startProviders();
        // The preference is written before the thread opens, so the screen starts with volume
        // navigation on.
        AppSettings.prefs.edit().putBoolean("PREF_COMMENT_VOLUME_NAV", true).apply();
        CommentActivity comments = CommentPresenterTest.open(longThread("Tide+tables", true));
        assertTrue(AppTestSupport.screenText(comments).contains("Locked"));

        RecyclerView list = comments.findViewById(R.id.recyclerView_comment_fragment);
        AppTestSupport.idleUntil(() -> list.getHeight() > 0);
        // first is read after layout, so a volume-down that moves the list shows up as a larger
        // first visible position.
        int first = ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
        // Both the down and the up event are sent, as a physical key press produces; the move is
        // checked only after idling.
        comments.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        comments.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        AppTestSupport.idleUntil(() -> ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() > first);
        assertTrue(((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() > first);
    }

    /** A post that the server doesn't have shows the not-found error, not the generic one. */
    @Test
    public void aMissingPostShowsNotFound() throws Exception {
        AppTestSupport.startProviders();
        // The server has no post with the id "zzzz9".
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CommentActivity.class).putExtra("submission", "zzzz9")).setup().get();
        // The expected text comes from the app's own string resource, so the check follows its
        // wording.
        String notFound = comments.getString(R.string.error_not_found_404);
        AppTestSupport.idleUntil(() -> AppTestSupport.screenText(comments).contains(notFound));
        assertTrue(AppTestSupport.screenText(comments), AppTestSupport.screenText(comments).contains(notFound));
    }

    /** A post opened by its id, as from a link, is among the recents once it is left. */
    @Test
    public void aPostOpenedByItsIdIsInTheRecentsOnceLeft() throws Exception {
        AppTestSupport.startProviders();
        String id = longThread("Harbour+fog", false);
        ActivityController<CommentActivity> thread = Robolectric.buildActivity(CommentActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CommentActivity.class).putExtra("submission", id)).setup();
        CommentPresenterTest.awaitComments(thread.get());
        // The thread goes through pause, stop and destroy, as when the user leaves it; the recents
        // are read only after that.
        thread.pause().stop().destroy();
        StringBuilder recents = new StringBuilder();
        // Each id is followed by a space, so contains(id + " ") matches a whole id rather than the
        // start of a longer one.
        for (Submission s : RecentsStore.getInstance().getRecent()) {
            recents.append(s.getId()).append(' ');
        }
        assertTrue(recents.toString(), recents.toString().contains(id + " "));
    }

    /** With Links chosen, the arrows move between the two comments with a link; a tap on a server image link opens the photo viewer. */
    @Test
    public void theLinksNavigatorMovesBetweenLinkCommentsAndALinkOpensInTheApp() throws Exception {
        AppTestSupport.startProviders();
        String id = longThread("Pier+photos", false);
        Thread.sleep(1100);
        String token = OtherDiscussionsActivityTest.post("/api/v1/access_token", "grant_type=password&username=carol", null).path("access_token").asText();
        String image = RedditServer.baseUrl() + "/images/pier.png";
        // Two of the three new comments hold the image address, one as a markdown link labelled
        // photo and one as bare text, so the navigator offers "Links (2)".
        for (String text : new String[] {"Plain+words.", "A+[photo](" + image + ")+of+it.", "Taken+from+" + image}) {
            OtherDiscussionsActivityTest.post("/api/comment", "thing_id=t3_" + id + "&text=" + text, token);
        }
        CommentActivity comments = CommentPresenterTest.open(id);
        comments.findViewById(R.id.navigator_compass_textview).performClick();
        AppTestSupport.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Links (2)").performClick();
        RecyclerView list = comments.findViewById(R.id.recyclerView_comment_fragment);
        String[] landed = new String[3];
        // Two taps down, then one up. The first two landings must be the two link comments in
        // either order, and the step back up must return to the first one. Each top row is
        // labelled "photo", "address", or its whole text if it is neither.
        for (int i = 0; i < 3; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            comments.findViewById(i < 2 ? R.id.down_navigator : R.id.up_navigator).performClick();
            ShadowLooper.idleMainLooper();
            StringBuilder row = new StringBuilder();
            AppTestSupport.collectText(list.getChildAt(0), row);
            landed[i] = row.toString().contains("photo") ? "photo" : row.toString().contains("Taken from") ? "address" : row.toString();
        }
        assertEquals(new HashSet<>(Arrays.asList("photo", "address")), new HashSet<>(Arrays.asList(landed[0], landed[1])));
        assertEquals(landed[0], landed[2]);

        TextView body = AppTestSupport.withText(CommentPresenterTest.row(comments, "Taken from"), "Taken from " + image);
        // Takes the first URLSpan on the body of the bare-address comment; the call throws if that
        // text carries no link span.
        URLSpan link = ((Spanned) body.getText()).getSpans(0, body.length(), URLSpan.class)[0];
        ((HTMLTextView) body).onUrlClicked(link.getURL(), link);
        // Calling onUrlClicked directly runs the view's link handling without a touch event; the
        // image address must reach PhotoViewer in its "url" extra.
        Intent opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PhotoViewer.class.getName(), opened.getComponent().getClassName());
        assertEquals(image, opened.getStringExtra("url"));
    }
}
