package o.o.joey.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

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
public class UserProfileActivityTest {
    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.server();
    }

    @Test
    public void showsTheUsersPostsAndComments() throws Exception {
        AppTestSupport.startProviders();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class).putExtra("username", "bob");
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        AppTestSupport.idleUntil(() -> AppTestSupport.screenText(profile).contains("A lighthouse at dawn"));
        String text = AppTestSupport.screenText(profile);
        assertTrue(text, text.contains("bob"));
        assertTrue(text, text.contains("A lighthouse at dawn"));
        assertTrue(text, text.contains("Thanks, it was cold out there."));
        assertFalse(text, text.contains("My cat on the keyboard"));
        assertTrue(profile.findViewById(R.id.toolbar).getHeight() > 0);
    }

    @Test
    public void theInfoTabShowsTheUserKarmaTrophiesAndFriendButton() throws Exception {
        AppTestSupport.startProviders();
        LoginActivityTest.signIn("bob");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class).putExtra("username", "alice");
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        AppTestSupport.idleUntil(() -> AppTestSupport.screenText(profile).contains("Verified Email"));
        String text = AppTestSupport.screenText(profile);
        assertTrue(text, text.contains("Alice's lens") && text.contains("Photos and science reading.") && text.contains("Verified Email"));
        assertEquals("315", ((TextView) profile.findViewById(R.id.PostKarma)).getText().toString());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.friendImageView).getVisibility());
    }

    @Test
    public void aSignedInUserBlocksTheProfilesUserFromTheMenu() throws Exception {
        AppTestSupport.startProviders();
        LoginActivityTest.signIn("alice");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class).putExtra("username", "carol");
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        Shadows.shadowOf(profile).clickMenuItem(R.id.block);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        AppTestSupport.idleUntil(() -> profile.getString(R.string.user_blocked).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(profile.getString(R.string.user_blocked), ShadowToast.getTextOfLatestToast());
    }
}
