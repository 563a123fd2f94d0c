/*
 * Three tests over the post, comment and award settings. The first flips the swipe-posts switch.
 * The second flips hide-blocked-comments and checks that the navigation picker has no search
 * entry. It then checks that picking links shows "Links" on a comment page's compass. The third
 * reaches AwardSettings from the settings hub and stores the coin-total display pick.
 */
package o.o.joey.SettingActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import app.comments.CommentPresenterTest;
import app.prefs.CommentPrefs;
import o.o.joey.AppTestSupport;
import o.o.joey.R;
import app.prefs.ViewPrefs;

@RunWith(RobolectricTestRunner.class)
public class PostSettingsTest {
    @Test
    public void swipePostsSwitchIsStoredForThePostPager() throws Exception {
        AppTestSupport.server();
        AppTestSupport.startProviders();
        PostSettings screen = Robolectric.buildActivity(PostSettings.class).setup().get();
        CompoundButton toggle = screen.findViewById(R.id.setting_swipe_posts_switch);
        boolean before = ViewPrefs.getInstance().isSwipePosts();
        assertEquals(before, toggle.isChecked());

        toggle.performClick();
        assertEquals(!before, ViewPrefs.getInstance().isSwipePosts());
    }

    @Test
    public void hideBlockedSwitchAndDefaultNavigationAreStored() throws Exception {
        AppTestSupport.server();
        AppTestSupport.startProviders();
        CommentSettings comments = Robolectric.buildActivity(CommentSettings.class).setup().get();
        CompoundButton hideBlocked = comments.findViewById(R.id.hide_blocked_comment_switch);
        // The starting value is read from CommentPrefs so the test holds under either default.
        boolean hidden = CommentPrefs.getInstance().isHideBlockedUserComments();
        assertEquals(hidden, hideBlocked.isChecked());
        hideBlocked.performClick();
        assertEquals(!hidden, CommentPrefs.getInstance().isHideBlockedUserComments());

        comments.findViewById(R.id.default_comment_navigation_clickable).performClick();
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // withText finds no view with the search label, which means the picker offers no search
        // entry.
        assertNull(AppTestSupport.withText(picker, comments.getString(R.string.navigation_type_search_text)));
        AppTestSupport.withText(picker, comments.getString(R.string.navigation_type_link)).performClick();
        // A comment page opened after the pick shows the chosen default on its compass, so the
        // setting takes effect outside the settings screen.
        TextView compass = CommentPresenterTest.open("s0").findViewById(R.id.navigator_compass_textview);
        assertEquals("Links", compass.getText().toString());
    }

    @Test
    public void awardDisplayDialogListsTheTypesAndStoresThePick() throws Exception {
        AppTestSupport.server();
        AppTestSupport.startProviders();
        SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        hub.findViewById(R.id.setting_item_award_clickable).performClick();
        // The hub only starts an intent; AwardSettings is built from that same intent so anything
        // it carries reaches the new activity.
        Intent opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AwardSettings awards = Robolectric.buildActivity(AwardSettings.class, opened).setup().get();
        awards.findViewById(R.id.award_display_type_clickable).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        AppTestSupport.withText(dialog.getWindow().getDecorView(), awards.getString(R.string.award_display_type_coin_totals)).performClick();
        // The pick is confirmed with the positive button before the stored flag is read.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(ViewPrefs.getInstance().isShouldDisplayCoinTotalOfAwards());
    }
}
