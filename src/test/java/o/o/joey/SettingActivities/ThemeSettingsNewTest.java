package o.o.joey.SettingActivities;

import static org.junit.Assert.assertEquals;

import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import o.o.joey.AppTestSupport;
import o.o.joey.R;
import theme.ThemeManager;

@RunWith(RobolectricTestRunner.class)
public class ThemeSettingsNewTest {
    @Test
    public void colourNavBarSwitchIsStoredForTheTheme() throws Exception {
        AppTestSupport.server();
        AppTestSupport.startProviders();
        ThemeSettingsNew screen = Robolectric.buildActivity(ThemeSettingsNew.class).setup().get();
        CompoundButton toggle = screen.findViewById(R.id.color_nav_bar_switch);
        boolean before = ThemeManager.getInstance().getColorNavBar();
        assertEquals(before, toggle.isChecked());

        toggle.performClick();
        assertEquals(!before, ThemeManager.getInstance().getColorNavBar());
    }
}
