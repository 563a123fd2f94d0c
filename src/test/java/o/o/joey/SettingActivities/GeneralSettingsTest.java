/*
 * Tests one switch on the general settings screen and one on the gesture settings screen. The
 * general test checks the switch label, checks that the swipe-to-close row is laid out with
 * height, and checks that one click flips the stored subreddit-header value. The gesture test goes
 * through the double-tap vote confirmation twice, declining with the neutral button and then
 * accepting with the positive one.
 */
package o.o.joey.SettingActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.prefs.GesturePrefs;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import org.robolectric.shadows.ShadowDialog;
import o.o.joey.AppTestSupport;
import o.o.joey.R;
import settings.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class GeneralSettingsTest {
    @Test
    public void subredditHeaderSwitchIsStored() throws Exception {
        AppTestSupport.server();
        AppTestSupport.startProviders();
        GeneralSettings screen = Robolectric.buildActivity(GeneralSettings.class).setup().get();
        CompoundButton toggle = screen.findViewById(R.id.setting_subreddit_header_switch);
        assertEquals(screen.getString(R.string.general_label_subreddit_header), toggle.getText().toString());
        // withText finds the label inside the swipe-to-close row, and a height above zero shows
        // that the row was laid out and not collapsed.
        assertTrue(AppTestSupport.withText(screen.findViewById(R.id.swipe_to_close_clickable), screen.getString(R.string.general_label_swipe_to_close)).getHeight() > 0);
        // The starting value is read from SettingsStore so the test holds under either default.
        boolean before = SettingsStore.getInstance().isShowSubredditHeader();
        assertEquals(before, toggle.isChecked());

        toggle.performClick();
        assertEquals(!before, SettingsStore.getInstance().isShowSubredditHeader());
    }

    /** Double-tap voting asks first: declining leaves it off, continuing turns it on. */
    @Test
    public void doubleTapVoteIsOnlyOnOnceConfirmed() throws Exception {
        AppTestSupport.server();
        AppTestSupport.startProviders();
        GestureSettings gestures = Robolectric.buildActivity(GestureSettings.class).setup().get();
        CompoundButton vote = gestures.findViewById(R.id.setting_gesture_vote_switch);
        // The test relies on double-tap voting starting off in a fresh store.
        assertFalse(GesturePrefs.getInstance().isGestureVote());
        vote.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEUTRAL).performClick();
        assertFalse(GesturePrefs.getInstance().isGestureVote());
        // The switch is set back to unchecked by hand, so the next click is again a turn-on click
        // and brings up a new confirmation dialog.
        gestures.<CompoundButton>findViewById(R.id.setting_gesture_vote_switch).setChecked(false);
        gestures.<CompoundButton>findViewById(R.id.setting_gesture_vote_switch).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(GesturePrefs.getInstance().isGestureVote());
    }
}
