package o.o.joey.SettingActivities;

import static org.junit.Assert.assertEquals;

import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
}
