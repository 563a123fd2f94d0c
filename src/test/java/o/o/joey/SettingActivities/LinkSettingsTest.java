/*
 * Checks the fullscreen YouTube switch on the link settings screen: it must start out matching
 * LinkPrefs, and one click must store the opposite value.
 */
package o.o.joey.SettingActivities;

import static org.junit.Assert.assertEquals;

import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import o.o.joey.AppTestSupport;
import o.o.joey.R;
import app.prefs.LinkPrefs;

@RunWith(RobolectricTestRunner.class)
public class LinkSettingsTest {
    @Test
    public void fullscreenYoutubeSwitchIsStored() throws Exception {
        AppTestSupport.server();
        AppTestSupport.startProviders();
        LinkSettings screen = Robolectric.buildActivity(LinkSettings.class).setup().get();
        CompoundButton toggle = screen.findViewById(R.id.fullscreen_yt_switch);
        // The starting value is read rather than assumed, so the test holds whichever default
        // LinkPrefs has.
        boolean before = LinkPrefs.getInstance().isFullscreenYoutube();
        assertEquals(before, toggle.isChecked());

        toggle.performClick();
        assertEquals(!before, LinkPrefs.getInstance().isFullscreenYoutube());
    }
}
