package o.o.joey.SettingActivities;

import static org.junit.Assert.assertEquals;

import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        boolean before = SettingsStore.getInstance().isShowSubredditHeader();
        assertEquals(before, toggle.isChecked());

        toggle.performClick();
        assertEquals(!before, SettingsStore.getInstance().isShowSubredditHeader());
    }
}
