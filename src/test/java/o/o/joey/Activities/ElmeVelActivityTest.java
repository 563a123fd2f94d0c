/*
 * Builds the tracking scenario from two sides. The app's own client, awaited after a validated
 * network is reported, looks up a post and registers it with ElmeVelManager. A second account's
 * raw HTTP calls then add a comment to that post. Scheduling the workers runs the tracker, and the
 * test follows the notification's content intent into ElmeVelActivity to read the listed post. The
 * order matters: the post is tracked before the comment is posted, so that comment counts as new.
 */
package o.o.joey.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import net.dean.jraw.models.Submission;
import net.dean.jraw.paginators.SpecificPaginator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import app.accounts.AccountManager2;
import app.elmevel.ElmeVelManager;
import o.o.joey.AppTestSupport;
import o.o.joey.NotificationStuff.BootBroadCastReceiver;
import o.o.joey.NotificationStuff.BootBroadCastReceiverTest;
import redditstub.RedditServer;

/**
 * A tracked post gets a new comment on the server; the scheduled tracker posts one notification
 * with the count, and the screen it opens lists the post under "new".
 */
@RunWith(RobolectricTestRunner.class)
public class ElmeVelActivityTest {

    /**
     * Sends a form-encoded POST to the stub server and parses the JSON reply. A null token sends
     * no Authorization header, as in the token request below; later calls pass the bearer token it
     * returned.
     */
    static JsonNode call(String path, String token, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(RedditServer.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        if (token != null) {
            c.setRequestProperty("Authorization", "bearer " + token);
        }
        // Closing the output stream ends the request body; getInputStream then sends the request
        // and reads the response.
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new ObjectMapper().readTree(c.getInputStream());
    }

    @Test
    public void aNewCommentOnATrackedPostIsNotifiedAndListed() throws Exception {
        AppTestSupport.server();
        AppTestSupport.startProviders();
        Context app = RuntimeEnvironment.getApplication();
        // The app's client is awaited only after a validated network is reported for the
        // application.
        BootBroadCastReceiverTest.validatedNetwork(app);
        AppTestSupport.idleUntil(() -> AccountManager2.getInstance().getRedditClient() != null);

        // Takes the data object of the first post in the askscience new listing; Jackson's path
        // yields missing nodes instead of throwing if the shape differs.
        JsonNode post = new ObjectMapper().readTree(new URL(RedditServer.baseUrl() + "/r/askscience/new"))
                .path("data").path("children").path(0).path("data");
        // Fetches that post by its fullname through the app's client, so the manager is given a
        // real Submission model.
        Submission submission = new SpecificPaginator(AccountManager2.getInstance().getRedditClient(),
                post.path("name").asText()).next().get(0);
        ElmeVelManager.getInstance().addComment(submission);

        // A password grant for another account, so the comment comes from someone other than the
        // app's signed-in user.
        String token = call("/api/v1/access_token", null, "grant_type=password&username=bob").path("access_token").asText();
        call("/api/comment", token, "thing_id=" + post.path("name").asText() + "&text=Violet+is+absorbed+higher+up.");

        BootBroadCastReceiver.scheduleWorkers();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The workers run asynchronously, so the test waits until a notification with this id is
        // posted.
        AppTestSupport.idleUntil(() -> Shadows.shadowOf(nm).getNotification(32949) != null);
        Notification n = Shadows.shadowOf(nm).getNotification(32949);
        assertNotNull(n);
        // The text pairs the count of new comments with the title; one comment gives "1 new: "
        // followed by the post title.
        assertEquals("1 new: " + post.path("title").asText(), String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));

        // The saved intent of the PendingIntent shows which screen a tap opens. The same intent
        // builds that screen, so the screen receives the same extras.
        Intent opened = Shadows.shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ElmeVelActivity.class.getName(), opened.getComponent().getClassName());
        ElmeVelActivity screen = Robolectric.buildActivity(ElmeVelActivity.class, opened).setup().get();
        AppTestSupport.idleUntil(() -> AppTestSupport.findList(screen.getWindow().getDecorView()) != null);
        String text = AppTestSupport.screenText(screen);
        System.out.println(text);
        assertTrue(text, text.contains(post.path("title").asText()));
    }
}
