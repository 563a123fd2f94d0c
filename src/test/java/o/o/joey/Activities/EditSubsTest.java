/*
 * Drives the subscription editing screen against the stub server, which is started once for the
 * class. In the first test, a signed-in user's subscriptions load into the list, and a subreddit
 * typed into the add dialog joins them. The second test checks that a subscription added outside
 * any screen reaches only the screen still alive. Each test starts the providers and signs in
 * before building the activity, because the list fills asynchronously and is awaited with
 * idleUntil rather than read straight after setup.
 */
package o.o.joey.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.accounts.AccountManager2;
import app.accounts.FeatureFlags;
import app.prefs.StatePrefs;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import o.o.joey.AppTestSupport;
import o.o.joey.R;

@RunWith(RobolectricTestRunner.class)
public class EditSubsTest {
    /**
     * Starts the stub server once for the whole class; every test below assumes it is reachable.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.server();
    }

    @Test
    public void theAccountsSubscriptionsAreListedAndASubredditIsAdded() throws Exception {
        AppTestSupport.startProviders();
        LoginActivityTest.signIn("alice");
        EditSubs edit = Robolectric.buildActivity(EditSubs.class).setup().get();
        RecyclerView list = edit.findViewById(R.id.recyclerView);
        // The adapter fills after setup returns, so the test waits for the four subscriptions
        // whose names are checked just below.
        AppTestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 4);
        // Equal heights show that the list takes its parent's full height, with the floating menu
        // drawn over it instead of taking space from it.
        assertEquals("the menu floats over the list", ((View) list.getParent()).getHeight(), list.getHeight());
        for (String sub : new String[] {"pics", "science", "askscience", "news"}) {
            assertNotNull(HomeActivityTest.row(list, R.id.sub_name_textView, sub));
        }
        Menu menu = ((Toolbar) edit.findViewById(R.id.toolbar)).getMenu();
        // After the item's action runs, its checked state must match the left-drawer icon
        // preference in StatePrefs, whatever value that preference holds.
        menu.performIdentifierAction(R.id.subscription_icon, 0);
        assertTrue(menu.findItem(R.id.subscription_icon).isCheckable());
        assertEquals(StatePrefs.getInstance().isLeftDrawerSubIcon(), menu.findItem(R.id.subscription_icon).isChecked());

        edit.findViewById(R.id.fab_add_sub_domain).performClick();
        // The add button shows a MaterialDialog with an input field, and getLatestDialog returns
        // the most recently shown dialog.
        MaterialDialog add = (MaterialDialog) ShadowDialog.getLatestDialog();
        add.getInputEditText().setText("IAmA");
        add.getActionButton(DialogAction.POSITIVE).performClick();
        // Adding completes asynchronously; the count goes from four to five once the new subreddit
        // reaches the adapter.
        AppTestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 5);
        assertNotNull(HomeActivityTest.row(list, R.id.sub_name_textView, "IAmA"));
    }

    /** A screen that was left no longer follows the subscriptions; an open one does. */
    @Test
    public void aLeftScreenNoLongerFollowsTheSubscriptions() throws Exception {
        AppTestSupport.startProviders();
        LoginActivityTest.signIn("alice");
        // Kept as a controller so this first screen can later be driven through pause, stop and
        // destroy.
        ActivityController<EditSubs> left = Robolectric.buildActivity(EditSubs.class).setup();
        RecyclerView leftList = left.get().findViewById(R.id.recyclerView);
        AppTestSupport.idleUntil(() -> leftList.getAdapter().getItemCount() == 4);
        RecyclerView list = Robolectric.buildActivity(EditSubs.class).setup().get().findViewById(R.id.recyclerView);
        AppTestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 4);
        // Only the first screen is destroyed; the second stays resumed.
        left.pause().stop().destroy();

        // The subscription is added through FeatureFlags for the current username, outside either
        // screen, so a screen sees it only through whatever update path it keeps while alive.
        FeatureFlags.getInstance().addSub(AccountManager2.getInstance().getUsername(), "IAmA");
        AppTestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 5);
        assertEquals(5, list.getAdapter().getItemCount());
        // The destroyed screen's adapter stays at four, which shows that it stopped following the
        // subscriptions after destroy.
        assertEquals(4, leftList.getAdapter().getItemCount());
    }
}
