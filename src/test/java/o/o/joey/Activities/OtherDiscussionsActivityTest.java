/*
 * Checks that a thread's "other discussions" menu item opens a list of other posts that share the
 * same link. The test reposts a link as a second user through the local server's API, finds the
 * original science post's id, opens its comments, clicks the menu item, and then builds the
 * activity from the intent that the click started. The static post helper is also used by
 * QAActivityTest to get tokens and create posts.
 */
package o.o.joey.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import app.comments.CommentPresenterTest;
import o.o.joey.AppTestSupport;
import o.o.joey.R;
import redditstub.RedditServer;

@RunWith(RobolectricTestRunner.class)
public class OtherDiscussionsActivityTest {
    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.server();
    }

    /**
     * Sends a form-encoded POST and parses the JSON reply; with a null token no Authorization
     * header is sent, which the access-token request depends on.
     */
    static JsonNode post(String path, String form, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(RedditServer.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        if (token != null) {
            c.setRequestProperty("Authorization", "bearer " + token);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new ObjectMapper().readTree(in);
        }
    }

    /** The thread's "other discussions" lists the other posts of the same link. */
    @Test
    public void listsTheOtherPostsOfTheSameLink() throws Exception {
        AppTestSupport.startProviders();
        // A password grant for the user returns the bearer token that the submit call needs.
        String token = post("/api/v1/access_token", "grant_type=password&username=carol", null).path("access_token").asText();
        // The repost uses the link that the test expects the science post to carry, so it should
        // appear among that post's other discussions.
        post("/api/submit", "sr=news&kind=link&title=Ocean+heat+study+reposted&url=https%3A%2F%2Fnews.example%2Focean-heat", token);
        JsonNode science = new ObjectMapper().readTree(new URL(RedditServer.baseUrl() + "/r/science/new"));
        // Stays null if no post has this exact title, and the last match wins if there are
        // several.
        String id = null;
        for (JsonNode p : science.path("data").path("children")) {
            if (p.path("data").path("title").asText().equals("New study measures ocean heat content")) {
                id = p.path("data").path("id").asText();
            }
        }

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class).putExtra("submission", id);
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        // Waits for the thread's comments to load, because the other-discussions item is checked
        // only after that.
        CommentPresenterTest.awaitComments(comments);
        assertTrue(Shadows.shadowOf(comments).getOptionsMenu().findItem(R.id.other_discussions).isVisible());
        Shadows.shadowOf(comments).clickMenuItem(R.id.other_discussions);
        Intent opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OtherDiscussionsActivity.class.getName(), opened.getComponent().getClassName());

        // The started intent is reused as is, so it carries whatever the comment screen put in it.
        OtherDiscussionsActivity others = Robolectric.buildActivity(OtherDiscussionsActivity.class, opened).setup().get();
        AppTestSupport.idleUntil(() -> AppTestSupport.screenText(others).contains("Ocean heat study reposted"));
        String text = AppTestSupport.screenText(others);
        assertTrue(text, text.contains("Ocean heat study reposted"));
    }
}
