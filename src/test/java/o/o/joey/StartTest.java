/*
 * Runs the app's start path under Robolectric against the local server and also saves a picture of
 * the home screen. `screenshot` sizes an AWT image from the decor view, fills it white and hands
 * it to `paint`. `paint` walks the view tree and draws each shown view's outline and text. The
 * test expects the launcher to throw and builds the feed activity directly instead. It then
 * compares the feed text with the server's /hot listing and checks that tapping the first row
 * starts `CommentActivity`.
 */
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

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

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
    @BeforeClass
    public static void startServer() throws Exception {
        // Headless AWT lets `BufferedImage` and `ImageIO` work with no display. It is set before
        // any AWT class is used.
        System.setProperty("java.awt.headless", "true");
        AppTestSupport.server();
    }





    /**
     * Robolectric's default graphics draw no pixels, so the screenshot paints each shown view's
     * bounds and text where the layout put them.
     */
    static void screenshot(Activity activity, File file) throws Exception {
        // The decor view must already be laid out. A width or height of 0 makes the
        // `BufferedImage` constructor throw.
        View root = activity.getWindow().getDecorView();
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(root.getWidth(), root.getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, root.getWidth(), root.getHeight());
        paint(root, g);
        javax.imageio.ImageIO.write(image, "png", file);
    }

    static void paint(View v, java.awt.Graphics2D g) {
        // Returning here skips the whole subtree, so children of a hidden or empty group are never
        // painted.
        if (v.getVisibility() != View.VISIBLE || v.getWidth() == 0 || v.getHeight() == 0) {
            return;
        }
        int[] at = new int[2];
        // Window coordinates are absolute, so nested views land in place without adding up their
        // parents' offsets.
        v.getLocationInWindow(at);
        g.setColor(java.awt.Color.LIGHT_GRAY);
        // `drawRect` covers width+1 pixels, so subtracting 1 keeps the outline inside the view. A
        // 100 px wide view at x 0 spans 0 to 99.
        g.drawRect(at[0], at[1], v.getWidth() - 1, v.getHeight() - 1);
        if (v instanceof TextView) {
            g.setColor(java.awt.Color.BLACK);
            // The first baseline is 12 px below the top and each further line is 13 px lower, so
            // two lines sit at top+12 and top+25. Nothing clips the text to the view's bounds.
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
        AppTestSupport.startProviders();
        assertEquals(MyApplication.class, RuntimeEnvironment.getApplication().getClass());

        try {
            Robolectric.buildActivity(HomeActivity.class).setup();
            // Reached only if the launcher's setup returns normally. The RuntimeException that is
            // expected is caught just to print it.
            fail("the launcher passed the signature check");
        } catch (RuntimeException stopped) {
            System.out.println("Launcher stopped by its signature check: " + stopped);
        }

        // Built from an explicit intent so the feed starts without the launcher stopped above.
        SubredditActivity home = Robolectric.buildActivity(SubredditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SubredditActivity.class)).setup().get();
        // Waits until a RecyclerView exists under the decor view before the text is read.
        AppTestSupport.idleUntil(() -> AppTestSupport.findList(home.getWindow().getDecorView()) != null);
        String text = AppTestSupport.screenText(home);
        System.out.println("== Screen\n" + text);
        screenshot(home, new File("target/start-screen.png"));
        System.out.println("== Screenshot: target/start-screen.png");

        // Reads the listing straight from the server with Jackson, so the expected title is
        // data.children[0].data.title rather than a fixed string.
        JsonNode page = new ObjectMapper().readTree(new URL(RedditServer.baseUrl() + "/hot"));
        String firstTitle = page.path("data").path("children").path(0).path("data").path("title").asText();
        assertTrue(firstTitle, text.contains(firstTitle));

        RecyclerView feed = AppTestSupport.findList(home.getWindow().getDecorView());
        feed.getChildAt(0).performClick();
        Intent opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Fails with a clear message if the tap started nothing, before `getComponent` is called
        // on it.
        assertNotNull(opened);
        assertEquals(CommentActivity.class.getName(), opened.getComponent().getClassName());
    }
}
