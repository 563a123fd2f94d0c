/*
 * Exercises the friends screen with a signed-in user against the stub server. The loaded list must
 * show the friend. The add button's name dialog must open that user's profile, both through its
 * positive button and through the keyboard's Go action. A row's remove button must, after
 * confirmation, remove the friend and report it in a toast. Each profile launch is read with
 * getNextStartedActivity, which consumes the intent, so the second check sees only the second
 * launch.
 */
package o.o.joey.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import o.o.joey.AppTestSupport;
import o.o.joey.R;

@RunWith(RobolectricTestRunner.class)
public class FriendListActivityTest {
    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.server();
    }

    @Test
    public void listsTheAccountsFriendsOpensATypedProfileAndRemovesAFriend() throws Exception {
        AppTestSupport.startProviders();
        LoginActivityTest.signIn("alice");
        FriendListActivity friends = Robolectric.buildActivity(FriendListActivity.class).setup().get();
        // The list loads asynchronously, so the test waits for the friend's name to appear in the
        // screen text.
        AppTestSupport.idleUntil(() -> AppTestSupport.screenText(friends).contains("bob"));
        assertTrue(AppTestSupport.screenText(friends), AppTestSupport.screenText(friends).contains("bob"));

        friends.findViewById(R.id.fab).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("carol");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Intent opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(UserProfileActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("carol", opened.getStringExtra("username"));
        friends.findViewById(R.id.fab).performClick();
        dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("dave");
        // Sends the Go action straight to the input field, covering a submit from the keyboard
        // instead of from the dialog button.
        dialog.getInputEditText().onEditorAction(EditorInfo.IME_ACTION_GO);
        opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals("dave", opened.getStringExtra("username"));

        // A positive height shows that the first row's remove button is laid out and not
        // collapsed.
        assertTrue(AppTestSupport.findList(friends.getWindow().getDecorView()).getChildAt(0).findViewById(R.id.remove_friend).getHeight() > 0);
        AppTestSupport.findList(friends.getWindow().getDecorView()).getChildAt(0).findViewById(R.id.remove_friend).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Removal finishes asynchronously. The toast signals the end, and its text must be the
        // success string formatted with the friend's name.
        AppTestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(friends.getString(R.string.remove_friend_success, "bob"), ShadowToast.getTextOfLatestToast());
    }
}
