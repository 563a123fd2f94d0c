package o.o.joey.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.EditText;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import o.o.joey.AppTestSupport;
import o.o.joey.R;

@RunWith(RobolectricTestRunner.class)
public class SubmitActivityTest {
    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.server();
    }

    @Test
    public void aLinkSharedFromAnotherAppIsPostedAndOpened() throws Exception {
        AppTestSupport.startProviders();
        LoginActivityTest.signIn("alice");
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .setClass(RuntimeEnvironment.getApplication(), SubmitActivity.class)
                .putExtra(Intent.EXTRA_TEXT, "https://news.example/tides")
                .putExtra(Intent.EXTRA_SUBJECT, "Tide tables for the north coast");
        SubmitActivity submit = Robolectric.buildActivity(SubmitActivity.class, share).setup().get();
        assertEquals("https://news.example/tides", ((EditText) submit.findViewById(R.id.url_entry_field)).getText().toString());
        ((EditText) submit.findViewById(R.id.subreddit_entry_field)).setText("news");
        submit.findViewById(R.id.submitContainer).performClick();
        AppTestSupport.idleUntil(submit::isFinishing);

        JsonNode post = ReplyActivityTest.serverAs("alice", "/r/news/new").path("data").path("children").path(0).path("data");
        assertEquals("Tide tables for the north coast", post.path("title").asText());
        assertEquals("https://news.example/tides", post.path("url").asText());
        assertEquals("alice", post.path("author").asText());
        Intent opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(CommentActivity.class.getName(), opened.getComponent().getClassName());
    }
}
