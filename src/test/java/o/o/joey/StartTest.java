package o.o.joey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.startup.InitializationProvider;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import o.o.joey.Activities.CommentActivity;
import o.o.joey.Activities.HomeActivity;
import o.o.joey.Activities.SubredditActivity;
import redditstub.RedditServer;

/**
 * The start as Android would run it, with the Reddit-like server on this machine: the manifest's
 * application and start-up providers, the launcher, then the home feed. Also the README's start
 * command: it prints the screen's text and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    static RedditServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("java.awt.headless", "true");
        server = RedditServer.start(Integer.getInteger("reddit.port", 0));
        System.setProperty("reddit.base.url", "http://127.0.0.1:" + server.port());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Runs the main looper, with the clock, until the condition holds or ten seconds pass. */
    static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    static void collectText(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectText(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    static String screenText(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collectText(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    static RecyclerView findFeed(View v) {
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null && ((RecyclerView) v).getChildCount() > 0) {
            return (RecyclerView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = findFeed(((ViewGroup) v).getChildAt(i));
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    /**
     * Robolectric's default graphics draw no pixels, so the screenshot paints each shown view's
     * bounds and text where the layout put them.
     */
    static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(root.getWidth(), root.getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, root.getWidth(), root.getHeight());
        paint(root, g);
        javax.imageio.ImageIO.write(image, "png", file);
    }

    static void paint(View v, java.awt.Graphics2D g) {
        if (v.getVisibility() != View.VISIBLE || v.getWidth() == 0 || v.getHeight() == 0) {
            return;
        }
        int[] at = new int[2];
        v.getLocationInWindow(at);
        g.setColor(java.awt.Color.LIGHT_GRAY);
        g.drawRect(at[0], at[1], v.getWidth() - 1, v.getHeight() - 1);
        if (v instanceof TextView) {
            g.setColor(java.awt.Color.BLACK);
            int y = at[1] + 12;
            for (String line : ((TextView) v).getText().toString().split("\n")) {
                g.drawString(line, at[0] + 2, y);
                y += 13;
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                paint(((ViewGroup) v).getChildAt(i), g);
            }
        }
    }

    @Test
    public void homeFeedShowsTheServersFrontPageAndATapOpensTheComments() throws Exception {
        // Android starts the manifest's providers with the application; Robolectric does not.
        Robolectric.setupContentProvider(InitializationProvider.class, "o.o.joey.androidx-startup");
        assertEquals(MyApplication.class, RuntimeEnvironment.getApplication().getClass());

        try {
            Robolectric.buildActivity(HomeActivity.class).setup();
            fail("the launcher passed the signature check");
        } catch (RuntimeException stopped) {
            System.out.println("Launcher stopped by its signature check: " + stopped);
        }

        SubredditActivity home = Robolectric.buildActivity(SubredditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SubredditActivity.class)).setup().get();
        idleUntil(() -> findFeed(home.getWindow().getDecorView()) != null);
        String text = screenText(home);
        System.out.println("== Screen\n" + text);
        screenshot(home, new File("target/start-screen.png"));
        System.out.println("== Screenshot: target/start-screen.png");

        JsonNode page = new ObjectMapper().readTree(new URL(RedditServer.baseUrl() + "/hot"));
        String firstTitle = page.path("data").path("children").path(0).path("data").path("title").asText();
        assertTrue(firstTitle, text.contains(firstTitle));

        RecyclerView feed = findFeed(home.getWindow().getDecorView());
        feed.getChildAt(0).performClick();
        Intent opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(CommentActivity.class.getName(), opened.getComponent().getClassName());
    }
}
