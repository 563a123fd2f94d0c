package styling;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import android.widget.CompoundButton;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.ViewCompat;
import androidx.core.widget.CompoundButtonCompat;

import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.materialswitch.MaterialSwitch;

import app.util5.DisplayUtils;

import theme.ResolvedTheme;
import theme.ThemeCache;

/**
 * Colours stock widgets from a theme: the accent marks what is on, checked or in progress; the
 * tint colour marks what is off. A null theme means the theme of the widget's own screen.
 */
public class ViewStyler {

    private static ResolvedTheme themeOf(View view, ResolvedTheme theme) {
        return theme != null ? theme : ThemeCache.getThemeForView(view);
    }

    public static void styleSwitch(MaterialSwitch materialSwitch, ResolvedTheme theme) {
        ResolvedTheme t = themeOf(materialSwitch, theme);
        int on = t.getAccentColor();
        int off = t.getTintColor();
        materialSwitch.setThumbTintList(DisplayUtils.createCheckableColorStateList(on, off));
        materialSwitch.setTrackTintList(DisplayUtils.createCheckableColorStateList(
                ColorUtils.setAlphaComponent(on, 128), ColorUtils.setAlphaComponent(off, 77)));
    }

    public static void styleCheckBox(CompoundButton checkBox, ResolvedTheme theme) {
        ResolvedTheme t = themeOf(checkBox, theme);
        CompoundButtonCompat.setButtonTintList(checkBox,
                DisplayUtils.createCheckableColorStateList(t.getAccentColor(), t.getTintColor()));
    }

    /**
     * Text in the main text colour, the hint faded to half of it, and the underline in the accent.
     */
    public static void style(EditText editText) {
        ResolvedTheme t = ThemeCache.getThemeForView(editText);
        editText.setTextColor(t.getMainTextColor());
        editText.setHintTextColor(ColorUtils.setAlphaComponent(t.getMainTextColor(), 128));
        ViewCompat.setBackgroundTintList(editText, ColorStateList.valueOf(t.getAccentColor()));
    }

    public static void styleSeekBar(SeekBar seekBar) {
        ColorStateList accent = ColorStateList.valueOf(ThemeCache.getThemeForView(seekBar).getAccentColor());
        seekBar.setProgressTintList(accent);
        seekBar.setThumbTintList(accent);
    }

    public static void styleProgressBar(ProgressBar progressBar) {
        ColorStateList accent = ColorStateList.valueOf(ThemeCache.getThemeForView(progressBar).getAccentColor());
        progressBar.setIndeterminateTintList(accent);
        progressBar.setProgressTintList(accent);
    }

    /**
     * The button takes the accent, a little darker while pressed, and its icon the toolbar item
     * colour.
     */
    public static void styleFab(FloatingActionButton fab) {
        ResolvedTheme t = ThemeCache.getThemeForView(fab);
        fab.setColorNormal(t.getAccentColor());
        fab.setColorPressed(ColorUtils.blendARGB(t.getAccentColor(), 0xFF000000, 0.2f));
        fab.setColorFilter(t.getToolbarItemColor());
    }

    /**
     * Puts the colour picker on the theme's card background.
     */
    public static void stylePicker(View picker, ResolvedTheme theme) {
        picker.setBackgroundColor(themeOf(picker, theme).getSubjectBackground());
    }

    /**
     * A null colour leaves the background as it is.
     */
    public static void applyBackground(ViewGroup viewGroup, Integer color) {
        if (color != null) {
            viewGroup.setBackgroundColor(color);
        }
    }
}
