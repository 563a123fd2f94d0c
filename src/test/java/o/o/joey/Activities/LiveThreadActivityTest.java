/*
 * Checks live-thread links against the stub server. A live link opens LiveThreadActivity with the
 * thread title and its updates. An update posted by another account through a raw POST must then
 * appear without reopening the screen. The info menu item must open the end drawer with the
 * thread's details. A second test checks that an RPAN link with a post id routes to
 * CommentActivity. post plays the other account's client: it first obtains a token, then posts
 * with it.
 */
package o.o.joey.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.Gravity;

import androidx.drawerlayout.widget.DrawerLayout;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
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

import app.link.LinkHandler;
import app.link.LinkOpener;
import o.o.joey.AppTestSupport;
import o.o.joey.R;
import redditstub.RedditServer;

@RunWith(RobolectricTestRunner.class)
public class LiveThreadActivityTest {
    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.server();
    }

    @Test
    public void aLiveLinkOpensTheThreadWithItsUpdatesAndNewOnesArrive() throws Exception {
        AppTestSupport.startProviders();
        LinkOpener.openUrl(RuntimeEnvironment.getApplication(), "https://www.reddit.com/live/lt1");
        Intent opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(LiveThreadActivity.class.getName(), opened.getComponent().getClassName());

        LiveThreadActivity live = Robolectric.buildActivity(LiveThreadActivity.class, opened).setup().get();
        // Waits until one update is on screen, then checks the title and both updates.
        AppTestSupport.idleUntil(() -> AppTestSupport.screenText(live).contains("Power is out downtown."));
        String text = AppTestSupport.screenText(live);
        assertTrue(text, text.contains("Storm updates"));
        assertTrue(text, text.contains("Wind is picking up.") && text.contains("Power is out downtown."));

        // The token request sends no Authorization header; its JSON reply carries the access token
        // used for the update.
        String token = new ObjectMapper().readTree(post("/api/v1/access_token", "grant_type=password&username=bob", null)).path("access_token").asText();
        post("/api/live/lt1/update", "body=Roads+are+closed.", token);
        // The open screen must pick up the new update on its own.
        AppTestSupport.idleUntil(() -> AppTestSupport.screenText(live).contains("Roads are closed."));
        assertTrue(AppTestSupport.screenText(live), AppTestSupport.screenText(live).contains("Roads are closed."));

        Shadows.shadowOf(live).clickMenuItem(R.id.info);
        DrawerLayout drawer = live.findViewById(R.id.drawer_layout);
        // computeScroll advances the drawer's opening on each poll, so isDrawerOpen can turn true
        // once the drawer has settled.
        AppTestSupport.idleUntil(() -> { drawer.computeScroll(); return drawer.isDrawerOpen(Gravity.END); });
        text = AppTestSupport.screenText(live);
        // The drawer's details must appear in this exact order, one per line, in the screen text.
        assertTrue(text, text.contains("LIVE\nStorm updates\n12 viewers\nShelters are open at the schools.\nLive coverage of the storm"));
    }

    /** An RPAN link with a post id goes to that post's comments; the livestream itself is the host's. */
    @Test
    public void anRpanLinkOpensThePostsComments() throws Exception {
        AppTestSupport.startProviders();
        // The trailing id abc12 of the RPAN path must become the submission extra.
        LinkHandler.openLink(RuntimeEnvironment.getApplication(), "https://www.reddit.com/rpan/r/pics/abc12", null, null, false, false);
        Intent opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(CommentActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("abc12", opened.getStringExtra("submission"));
    }

    /** Another user's client: a form POST to the server. */
    private static String post(String path, String form, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(RedditServer.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        if (token != null) {
            c.setRequestProperty("Authorization", "bearer " + token);
        }
        // getInputStream sends the written body and returns the reply, which is read as UTF-8
        // text.
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
