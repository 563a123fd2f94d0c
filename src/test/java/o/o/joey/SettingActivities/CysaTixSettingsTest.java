/*
 * Checks two settings switches, the subreddit-icon switch and the post-animation switch. Each
 * switch must first match its stored preference, and one click must store the opposite value. Each
 * test starts the stub server and the providers itself before it builds its activity.
 */
package o.o.joey.SettingActivities;

import static org.junit.Assert.assertEquals;

import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.prefs.AnimationPrefs;
import o.o.joey.AppTestSupport;
import o.o.joey.R;
import app.prefs.ViewPrefs;

@RunWith(RobolectricTestRunner.class)
public class CysaTixSettingsTest {
    @Test
    public void subredditIconSwitchIsStoredForTheFeed() throws Exception {
        AppTestSupport.server();
        AppTestSupport.startProviders();
        CysaTixSettings screen = Robolectric.buildActivity(CysaTixSettings.class).setup().get();
        CompoundButton toggle = screen.findViewById(R.id.subreddit_icon_switch);
        // The starting value is read rather than assumed, so the test holds under either default:
        // false before the click means true must be stored after it.
        boolean before = ViewPrefs.getInstance().isShowSubredditIcon();
        assertEquals(before, toggle.isChecked());

        // A single click is expected to write the preference at once, with no confirm step and no
        // need to leave the screen.
        toggle.performClick();
        assertEquals(!before, ViewPrefs.getInstance().isShowSubredditIcon());
    }

    @Test
    public void postAnimationSwitchIsStored() throws Exception {
        AppTestSupport.server();
        AppTestSupport.startProviders();
        AnimationSettings animations = Robolectric.buildActivity(AnimationSettings.class).setup().get();
        CompoundButton postAnimation = animations.findViewById(R.id.setting_post_animation_switch);
        boolean animated = AnimationPrefs.getInstance().isPostAnimation();
        assertEquals(animated, postAnimation.isChecked());
        // The same check as for the icon switch, run against AnimationPrefs on a different
        // settings screen.
        postAnimation.performClick();
        assertEquals(!animated, AnimationPrefs.getInstance().isPostAnimation());
    }
}
