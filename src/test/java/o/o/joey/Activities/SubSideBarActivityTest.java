/*
 * Robolectric tests that a subreddit's sidebar and rules come from the stub server. They check
 * SubSideBarActivity itself, SubredditActivity's right drawer, and a SubredditRulesDialog shown
 * over the sidebar. Each test waits for a known line of server text before asserting. The private
 * text helper collects all TextView text under a view, so the drawer and a dialog's separate
 * window can be read as well.
 */
package o.o.joey.Activities;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.photoviewer.SubredditRulesDialog;
import o.o.joey.AppTestSupport;
import o.o.joey.R;

@RunWith(RobolectricTestRunner.class)
public class SubSideBarActivityTest {
    /**
     * Starts the shared stub server once, before the first test of the class.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.server();
    }

    @Test
    public void showsTheSubredditsSidebarFromTheServer() throws Exception {
        AppTestSupport.startProviders();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubSideBarActivity.class).putExtra("subreddit", "pics");
        SubSideBarActivity sidebar = Robolectric.buildActivity(SubSideBarActivity.class, intent).setup().get();
        AppTestSupport.idleUntil(() -> AppTestSupport.screenText(sidebar).contains("Post pictures here."));
        String text = AppTestSupport.screenText(sidebar);
        assertTrue(text, text.contains("Sidebar") && text.contains("Recents"));
        assertTrue(text, text.contains("Post pictures here."));
        // The sidebar also shows a number, in its short "1.2k" form.
        assertTrue(text, text.contains("1.2k"));
    }

    @Test
    public void theSubredditScreensRightDrawerShowsTheSidebar() throws Exception {
        AppTestSupport.startProviders();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubredditActivity.class).putExtra("subreddit", "pics");
        SubredditActivity pics = Robolectric.buildActivity(SubredditActivity.class, intent).setup().get();
        // The drawer is looked up once, but its contents load later, so its text is read again
        // inside the wait.
        View drawer = pics.findViewById(R.id.right_drawer);
        AppTestSupport.idleUntil(() -> text(drawer).contains("Post pictures here."));
        assertTrue(text(drawer), text(drawer).contains("Post pictures here."));
    }

    @Test
    public void theRulesDialogListsTheSubredditsRules() throws Exception {
        AppTestSupport.startProviders();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubSideBarActivity.class).putExtra("subreddit", "pics");
        SubSideBarActivity sidebar = Robolectric.buildActivity(SubSideBarActivity.class, intent).setup().get();
        // The dialog is shown through the activity's support fragment manager, so its views live
        // in the dialog's own window.
        SubredditRulesDialog.newInstance("pics").show(sidebar.getSupportFragmentManager(), "rules");
        // The null check is needed because no dialog may exist yet the first time the condition
        // runs.
        AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Pictures only"));
        String text = text(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(text, text.contains("Pictures only"));
    }

    /**
     * Depth-first walk: a TextView yields its text plus a newline, a ViewGroup yields the joined
     * text of its children, and any other view yields an empty string.
     */
    private static String text(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "\n";
        }
        StringBuilder sb = new StringBuilder();
        // The instanceof test in the loop condition ends the loop at once for views that are not
        // ViewGroups.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(text(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }
}
