/*
 * Covers both ways of choosing the title typeface. In the first, a radio pick in the typeface
 * dialog stores a built-in font. In the second, the dialog's neutral button starts
 * CustomFontChooserActivity, whose intent is captured from the shadow application and not
 * launched. The chooser is then built from that captured intent and checked only as far as its
 * setup goes.
 */
package o.o.joey.SettingActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.RadioGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.theme.FontPrefs;
import cache.ObjectCache;
import fonts.FontDownloadTask;
import o.o.joey.Activities.CustomFontChooserActivity;
import o.o.joey.AppTestSupport;
import o.o.joey.R;

@RunWith(RobolectricTestRunner.class)
public class FontSettingsTest {
    @Test
    public void titleTypefaceFromTheListOrFromTheWebFontChooser() throws Exception {
        AppTestSupport.server();
        AppTestSupport.startProviders();
        FontSettings screen = Robolectric.buildActivity(FontSettings.class).setup().get();

        screen.findViewById(R.id.font_typeface_title_clickable).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        RadioGroup choices = dialog.getCustomView().findViewById(R.id.radioGroup);
        // The radio buttons use BuiltinFont ordinals as their view ids, so looking up
        // Open_dyslexic.ordinal() finds that font's button.
        choices.findViewById(FontPrefs.BuiltinFont.Open_dyslexic.ordinal()).performClick();
        // Runs the work posted to the main looper, so the preference is read only after the pick
        // has been handled.
        ShadowLooper.idleMainLooper();
        assertEquals(FontPrefs.BuiltinFont.Open_dyslexic, FontPrefs.getInstance().getTitleTypeface());

        screen.findViewById(R.id.font_typeface_title_clickable).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEUTRAL).performClick();
        // Robolectric records started activities instead of running them, so the intent is taken
        // from the shadow application.
        Intent chooser = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CustomFontChooserActivity.class.getName(), chooser.getComponent().getClassName());

        // The chooser's font list comes from a hidden URL: the test stops there. The chooser opens
        // with the callback that a finished download answers, parked under the "ET" extra.
        CustomFontChooserActivity opened = Robolectric.buildActivity(CustomFontChooserActivity.class, chooser).setup().get();
        // Still running after setup, so the chooser accepted the intent it was given.
        assertFalse(opened.isFinishing());
        assertTrue(ObjectCache.getInstance().get(chooser.getStringExtra("ET")) instanceof FontDownloadTask.DownloadCallback);
    }
}
