/*
 * Checks that the upvote on the post card of the comment screen reaches the stub server. post
 * fetches the thread from the server's comments endpoint and extracts the submission. The test
 * compares that submission's score before and after the click, polling until the score changes.
 */
package app.presenter;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URL;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import o.o.joey.Activities.CommentActivity;
import o.o.joey.Activities.LoginActivityTest;
import o.o.joey.AppTestSupport;
import o.o.joey.R;
import redditstub.RedditServer;

@RunWith(RobolectricTestRunner.class)
public class PostPresenterTest {
    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.server();
    }


    /**
     * The comments endpoint returns an array whose first element is the post's listing, so path(0)
     * followed by data.children[0].data is the submission itself.
     */
    public static JsonNode post(String id) throws Exception {
        return new ObjectMapper().readTree(new URL(RedditServer.baseUrl() + "/comments/" + id))
                .path(0).path("data").path("children").path(0).path("data");
    }

    /** The post card's upvote on the comment screen reaches the server. */
    @Test
    public void upvoteOnThePostCardIsSentToTheServer() throws Exception {
        AppTestSupport.startProviders();
        LoginActivityTest.signIn("carol");
        JsonNode before = post("s0");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class)
                .putExtra("submission", "s0").putExtra("subreddit", "pics");
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        // Waits until a comment's text has rendered, which means the thread is loaded and the post
        // card is bound before its button is clicked.
        AppTestSupport.idleUntil(() -> AppTestSupport.screenText(comments).contains("Beautiful light."));
        // findViewById returns the first upvote view in the tree. The test relies on that being
        // the post card's button.
        comments.findViewById(R.id.upvote).performClick();
        AppTestSupport.idleUntil(() -> {
            try {
                return post("s0").path("score").asInt() != before.path("score").asInt();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // Exactly one point more than before, not just a different score.
        assertEquals(before.path("score").asInt() + 1, post("s0").path("score").asInt());
    }
}
