package o.o.joey.SettingActivities;

import static org.junit.Assert.assertEquals;

import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import o.o.joey.AppTestSupport;
import o.o.joey.R;
import app.prefs.MediaPrefs;

@RunWith(RobolectricTestRunner.class)
public class MediaSettingsTest {
    @Test
    public void loopVideoSwitchIsStored() throws Exception {
        AppTestSupport.server();
        AppTestSupport.startProviders();
        MediaSettings screen = Robolectric.buildActivity(MediaSettings.class).setup().get();
        CompoundButton toggle = screen.findViewById(R.id.loop_video_switch);
        boolean before = MediaPrefs.getInstance().isLoopVideo();
        assertEquals(before, toggle.isChecked());

        toggle.performClick();
        assertEquals(!before, MediaPrefs.getInstance().isLoopVideo());
    }
}
