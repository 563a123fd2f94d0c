package app.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.WebView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import app.accounts.AccountManager2;
import o.o.joey.Activities.CommentActivity;
import o.o.joey.Activities.LoginActivity;
import o.o.joey.AppTestSupport;
import o.o.joey.R;
import redditstub.RedditServer;

@RunWith(RobolectricTestRunner.class)
public class PostPresenterTest {
    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.server();
    }

    public static void signIn(String user) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        WebView web = login.findViewById(R.id.webView);
        AppTestSupport.idleUntil(() -> Shadows.shadowOf(web).getLastLoadedUrl() != null);
        String html;
        try (InputStream in = new URL(Shadows.shadowOf(web).getLastLoadedUrl()).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher link = Pattern.compile("href=\"([^\"]+)\">" + user + "<").matcher(html);
        assertTrue(html, link.find());
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
        AppTestSupport.idleUntil(() -> user.equals(AccountManager2.getInstance().getUsername()));
    }

    public static JsonNode post(String id) throws Exception {
        return new ObjectMapper().readTree(new URL(RedditServer.baseUrl() + "/comments/" + id))
                .path(0).path("data").path("children").path(0).path("data");
    }

    /** The post card's upvote on the comment screen reaches the server. */
    @Test
    public void upvoteOnThePostCardIsSentToTheServer() throws Exception {
        AppTestSupport.startProviders();
        signIn("carol");
        JsonNode before = post("s0");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class)
                .putExtra("submission", "s0").putExtra("subreddit", "pics");
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        AppTestSupport.idleUntil(() -> AppTestSupport.screenText(comments).contains("Beautiful light."));
        comments.findViewById(R.id.upvote).performClick();
        AppTestSupport.idleUntil(() -> {
            try {
                return post("s0").path("score").asInt() != before.path("score").asInt();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals(before.path("score").asInt() + 1, post("s0").path("score").asInt());
    }
}
