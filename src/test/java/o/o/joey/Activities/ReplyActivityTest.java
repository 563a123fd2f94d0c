package o.o.joey.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.accounts.AccountManager2;
import app.core.ContributionCache;
import app.prefs.StatePrefs;
import net.dean.jraw.models.Submission;
import o.o.joey.AppTestSupport;
import o.o.joey.R;
import redditstub.RedditServer;

@RunWith(RobolectricTestRunner.class)
public class ReplyActivityTest {
    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.server();
    }

    /** What the server answers the user at the path, read with a token of its own. */
    public static JsonNode serverAs(String user, String path) throws Exception {
        HttpURLConnection token = (HttpURLConnection) new URL(RedditServer.baseUrl() + "/api/v1/access_token").openConnection();
        token.setDoOutput(true);
        token.getOutputStream().write(("grant_type=authorization_code&code=code-" + user).getBytes(StandardCharsets.UTF_8));
        String access = new ObjectMapper().readTree(token.getInputStream()).path("access_token").asText();
        HttpURLConnection get = (HttpURLConnection) new URL(RedditServer.baseUrl() + path).openConnection();
        get.setRequestProperty("Authorization", "bearer " + access);
        return new ObjectMapper().readTree(get.getInputStream());
    }

    @Test
    public void aMessageComposedFromTheDrawerReachesTheRecipient() throws Exception {
        AppTestSupport.startProviders();
        LoginActivityTest.signIn("alice");
        StatePrefs.getInstance().setMarkdownEditor(true);
        Intent compose = new Intent(RuntimeEnvironment.getApplication(), ReplyActivity.class).putExtra("extra_message", true);
        ReplyActivity reply = Robolectric.buildActivity(ReplyActivity.class, compose).setup().get();
        ((EditText) reply.findViewById(R.id.username_edittext)).setText("bob");
        ((EditText) reply.findViewById(R.id.subject_edittext)).setText("Lighthouse prints");
        ((EditText) reply.findViewById(R.id.ReplyEditor)).setText("I have two prints for you.");
        reply.findViewById(R.id.submitContainer).performClick();
        AppTestSupport.idleUntil(reply::isFinishing);
        assertTrue(reply.isFinishing());

        JsonNode sent = serverAs("bob", "/message/messages").path("data").path("children").path(0).path("data");
        assertEquals("alice", sent.path("author").asText());
        assertEquals("Lighthouse prints", sent.path("subject").asText());
        assertEquals("I have two prints for you.", sent.path("body").asText());
    }

    @Test
    public void aReplyToAPostIsPostedUnderItAndTheOwnerEditsThePost() throws Exception {
        AppTestSupport.startProviders();
        LoginActivityTest.signIn("carol");
        StatePrefs.getInstance().setMarkdownEditor(true);
        JsonNode post = serverAs("carol", "/r/askscience/new").path("data").path("children").path(0).path("data");
        Submission submission = AccountManager2.getInstance().getRedditClient().getSubmission(post.path("id").asText());
        ContributionCache.getInstance().putContribution("post-token", submission);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReplyActivity.class).putExtra("extra_contribution_token", "post-token");
        ReplyActivity reply = Robolectric.buildActivity(ReplyActivity.class, intent).setup().get();
        assertTrue(AppTestSupport.screenText(reply).contains(post.path("selftext").asText()));
        ((EditText) reply.findViewById(R.id.ReplyEditor)).setText("Thanks, that explains it.");
        reply.findViewById(R.id.submitContainer).performClick();
        AppTestSupport.idleUntil(reply::isFinishing);
        JsonNode comments = serverAs("carol", "/comments/" + post.path("id").asText()).path(1).path("data").path("children");
        assertTrue(comments.toString(), comments.toString().contains("\"body\":\"Thanks, that explains it.\""));

        intent.putExtra("extra_edit_submission", true).putExtra("extra_body", post.path("selftext").asText());
        ReplyActivity edit = Robolectric.buildActivity(ReplyActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.ReplyEditor)).setText("Scattering favours short wavelengths; why blue and not violet?");
        edit.findViewById(R.id.submitContainer).performClick();
        AppTestSupport.idleUntil(edit::isFinishing);
        JsonNode edited = serverAs("carol", "/comments/" + post.path("id").asText()).path(0).path("data").path("children").path(0).path("data");
        assertEquals("Scattering favours short wavelengths; why blue and not violet?", edited.path("selftext").asText());
    }
}
