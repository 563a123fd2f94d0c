/*
 * Covers the media and data-usage settings. The loop-video switch must flip its stored value, and
 * the cache-size dialog must preselect the size that is stored. Choosing the NEVER inline-autoplay
 * option must store it and show its label as the row's subtext.
 */
package o.o.joey.SettingActivities;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.prefs.DataUsagePrefs;
import app.prefs.MediaPrefs;
import o.o.joey.AppTestSupport;
import o.o.joey.R;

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

        screen.findViewById(R.id.cache_size_clickable).performClick();
        // The dialog's selected index points into R.array.cache_size_options. If the stored size
        // equals that array's third value, for example, index 2 must be the one selected.
        int checked = ((MaterialDialog) ShadowDialog.getLatestDialog()).getSelectedIndex();
        assertEquals(MediaPrefs.getInstance().getCacheSize(), screen.getResources().getIntArray(R.array.cache_size_options)[checked]);
    }

    /** The choice is stored before the app-wide reload that follows it. */
    @Test
    public void inlineAutoplayModeIsStoredAndShown() throws Exception {
        AppTestSupport.server();
        AppTestSupport.startProviders();
        DataSettings data = Robolectric.buildActivity(DataSettings.class).setup().get();
        data.findViewById(R.id.autoplay_inline_media_clickable).performClick();
        // Runs the main-looper work first, so the dialog fetched next is the autoplay dialog the
        // click opened.
        ShadowLooper.idleMainLooper();
        MaterialDialog modes = (MaterialDialog) ShadowDialog.getLatestDialog();
        ArrayList<View> never = new ArrayList<>();
        // Collects every view in the dialog whose text matches NEVER's label, and the first match
        // is clicked, so no item position is hard-coded.
        modes.getWindow().getDecorView().findViewsWithText(never, DataUsagePrefs.DataUsageOption.NEVER.getLabel(), View.FIND_VIEWS_WITH_TEXT);
        never.get(0).performClick();
        assertEquals(DataUsagePrefs.DataUsageOption.NEVER, DataUsagePrefs.getInstance().getWhenAutoplayInlineMedia());
        assertEquals(DataUsagePrefs.DataUsageOption.NEVER.getLabel(),
                ((TextView) data.findViewById(R.id.autoplay_inline_media_subtextview)).getText().toString());
    }
}
