/*
 * Exercises UserProfileActivity against the shared stub server. Each test builds the activity from
 * an intent whose username extra picks the profile and whose optional extra_where extra picks the
 * page. State is seeded before the activity is built, through helpers of other test classes.
 * OtherDiscussionsActivityTest.post writes tokens, posts and comments straight to the server, and
 * LoginActivityTest.signIn switches the signed-in user. Those calls must come before the activity
 * is built, because the activity loads its data at setup. Waits use AppTestSupport.idleUntil on
 * visible screen text, and most asserts pass that text as their failure message.
 */
package o.o.joey.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.ExecutorService;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.accounts.AccountManager2;
import app.accounts.FeatureFlags;
import app.profile.UserCommentViewHolder;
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
        // With no extra_where, the default page must show both a post and a comment by bob.
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        AppTestSupport.idleUntil(() -> AppTestSupport.screenText(profile).contains("A lighthouse at dawn"));
        String text = AppTestSupport.screenText(profile);
        assertTrue(text, text.contains("bob"));
        assertTrue(text, text.contains("A lighthouse at dawn"));
        assertTrue(text, text.contains("Thanks, it was cold out there."));
        // This negative check shows the list holds only this user's items, not a whole feed.
        assertFalse(text, text.contains("My cat on the keyboard"));
        assertTrue(profile.findViewById(R.id.toolbar).getHeight() > 0);
        // Copying the intent and adding extra_where=submitted builds a second activity on the
        // posts page; the wait is on the domain text shown for a post there.
        UserProfileActivity submitted = Robolectric.buildActivity(UserProfileActivity.class, new Intent(intent).putExtra("extra_where", "submitted")).setup().get();
        AppTestSupport.idleUntil(() -> AppTestSupport.screenText(submitted).contains("images.example"));
        String posts = AppTestSupport.screenText(submitted);
        assertTrue(posts, posts.contains("images.example"));
    }

    /** A comment row first shown for a post without a title shows the title of the next post it is bound to. */
    @Test
    public void aCommentRowReusedAfterAnUntitledPostShowsTheNextPostsTitle() throws Exception {
        AppTestSupport.startProviders();
        // Requests a token for carol with the password grant and reads access_token from the JSON
        // reply; the submits and comments below send it, so they are made as carol.
        String token = OtherDiscussionsActivityTest.post("/api/v1/access_token", "grant_type=password&username=carol", null).path("access_token").asText();
        // The empty title= makes this submission untitled; each submit reply's json.data.name is
        // the thing id that the comments below target.
        String untitled = OtherDiscussionsActivityTest.post("/api/submit", "sr=pics&kind=self&title=&text=Fog.", token).path("json").path("data").path("name").asText();
        String titled = OtherDiscussionsActivityTest.post("/api/submit", "sr=pics&kind=self&title=Harbour+in+fog&text=Fog.", token).path("json").path("data").path("name").asText();
        // One comment on each post, so the comments page holds one row whose post has no title and
        // one whose post has a title.
        OtherDiscussionsActivityTest.post("/api/comment", "thing_id=" + untitled + "&text=No+title+here.", token);
        OtherDiscussionsActivityTest.post("/api/comment", "thing_id=" + titled + "&text=Lovely+harbour.", token);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class).putExtra("username", "carol").putExtra("extra_where", "comments");
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        // Both comments must be on screen, because rowOf only searches laid-out children and
        // returns null for a row that is not attached.
        AppTestSupport.idleUntil(() -> AppTestSupport.screenText(profile).contains("No title here.") && AppTestSupport.screenText(profile).contains("Lovely harbour."));
        RecyclerView list = AppTestSupport.findList(profile.getWindow().getDecorView());
        // The untitled comment's holder is taken, and the position of the titled comment is noted,
        // so one holder can be rebound to the other's data.
        UserCommentViewHolder row = (UserCommentViewHolder) list.getChildViewHolder(rowOf(list, "No title here."));
        int titledAt = list.getChildAdapterPosition(rowOf(list, "Lovely harbour."));
        // The title view starts GONE because this row's post has no title.
        assertEquals(View.GONE, row.title.getVisibility());
        // Rebinding the holder to the titled position does what the recycler does when it reuses a
        // row; a bind that hid the title but never showed it again would leave it GONE and fail
        // here.
        list.getAdapter().bindViewHolder(row, titledAt);
        assertEquals(View.VISIBLE, row.title.getVisibility());
        assertEquals("Harbour in fog", row.title.getText().toString());
    }

    /**
     * Returns the first attached child that contains a text view showing exactly the given text,
     * or null when none does; adapter positions that are not laid out are never searched.
     */
    private static View rowOf(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppTestSupport.withText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void searchingTheOwnSavedListWithNothingSavedKeepsTheSearchOpen() throws Exception {
        AppTestSupport.startProviders();
        // carol is signed in before the activity starts, so the saved page loads her own list.
        LoginActivityTest.signIn("carol");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class).putExtra("username", "carol").putExtra("extra_where", "saved");
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        MaterialSearchView search = profile.findViewById(R.id.search_view);
        search.showSearch();
        // The search field is reached by position, as the second child of the search view's first
        // child, so this cast depends on the library's view layout.
        EditText field = (EditText) ((ViewGroup) search.getChildAt(0)).getChildAt(1);
        field.setText("lighthouse");
        // IME_ACTION_SEARCH through onEditorAction submits the query as the keyboard's search key
        // would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Once some visible text contains saved, the search view must still be open rather than
        // closed by the empty result.
        AppTestSupport.idleUntil(() -> AppTestSupport.screenText(profile).contains("saved"));
        assertTrue(search.isSearchOpen());
    }

    @Test
    public void theInfoTabShowsTheUserKarmaTrophiesAndFriendButton() throws Exception {
        AppTestSupport.startProviders();
        // bob is signed in while viewing alice, so the friend button applies to another user and
        // must be visible.
        LoginActivityTest.signIn("bob");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class).putExtra("username", "alice");
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        // The wait is on the trophy text; after it, the display name, description and trophy are
        // all checked against the same screen text.
        AppTestSupport.idleUntil(() -> AppTestSupport.screenText(profile).contains("Verified Email"));
        String text = AppTestSupport.screenText(profile);
        assertTrue(text, text.contains("Alice's lens") && text.contains("Photos and science reading.") && text.contains("Verified Email"));
        // Post karma is shown as the plain number, with no formatting.
        assertEquals("315", ((TextView) profile.findViewById(R.id.PostKarma)).getText().toString());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.friendImageView).getVisibility());
    }

    @Test
    public void aSignedInUserBlocksTheProfilesUserFromTheMenu() throws Exception {
        AppTestSupport.startProviders();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class).putExtra("username", "carol");
        // Nobody is signed in for this first activity, so blocking must end in the login_to_action
        // toast.
        UserProfileActivity guest = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        // Clicking the block item opens a MaterialDialog, and its positive button confirms the
        // block.
        Shadows.shadowOf(guest).clickMenuItem(R.id.block);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        AppTestSupport.idleUntil(() -> guest.getString(R.string.login_to_action).equals(ShadowToast.getTextOfLatestToast()));
        ((ExecutorService) AccountManager2.executor).submit(() -> { }).get();
        ShadowLooper.idleMainLooper();
        // A guest's block must not add carol to the filters.
        assertFalse(FeatureFlags.getInstance().getFilters().contains("carol"));

        // With alice signed in, the same intent builds a fresh activity, and the same menu steps
        // must now end in the user_blocked toast.
        LoginActivityTest.signIn("alice");
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        Shadows.shadowOf(profile).clickMenuItem(R.id.block);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        AppTestSupport.idleUntil(() -> profile.getString(R.string.user_blocked).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(profile.getString(R.string.user_blocked), ShadowToast.getTextOfLatestToast());
    }
}
