/*
 * Checks bookmarking through the UI. The title of the stub server's first hot post is read
 * straight from its JSON. The first feed row's overflow menu is then opened and "Bookmark post" is
 * clicked. A freshly built BookmarkActivity must then show that title below a laid-out toolbar.
 */
package o.o.joey.Activities;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.feed.SubmissionViewHolder;
import o.o.joey.AppTestSupport;
import o.o.joey.R;
import redditstub.RedditServer;

/**
 * "Bookmark post" in a feed post's menu puts the post on the reading list, which the reading-list
 * screen then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarkActivityTest {


    @Test
    public void aPostBookmarkedFromItsMenuIsOnTheReadingList() throws Exception {
        AppTestSupport.server();
        AppTestSupport.startProviders();
        SubredditActivity feed = Robolectric.buildActivity(SubredditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SubredditActivity.class)).setup().get();
        AppTestSupport.idleUntil(() -> AppTestSupport.findList(feed.getWindow().getDecorView()) != null);
        RecyclerView list = AppTestSupport.findList(feed.getWindow().getDecorView());
        // Row 0 of the list is matched against child 0 of the /hot listing, from which the
        // expected title is read.
        SubmissionViewHolder row = (SubmissionViewHolder) list.getChildViewHolder(list.getChildAt(0));
        // Jackson's path() returns a missing node rather than null, so an unexpected response
        // shape yields an empty title instead of an exception.
        String title = new ObjectMapper().readTree(new URL(RedditServer.baseUrl() + "/hot"))
                .path("data").path("children").path(0).path("data").path("title").asText();

        row.overflowMenuIcon.performClick();
        View item = AppTestSupport.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Bookmark post");
        // The text found may sit inside the menu row, so the loop climbs the parents to the first
        // view that has a click listener.
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();

        BookmarkActivity screen = Robolectric.buildActivity(BookmarkActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BookmarkActivity.class)).setup().get();
        AppTestSupport.idleUntil(() -> AppTestSupport.findList(screen.getWindow().getDecorView()) != null);
        String text = AppTestSupport.screenText(screen);
        assertTrue(text, text.contains(title));
        assertTrue(screen.findViewById(R.id.toolbar).getHeight() > 0);
    }
}
