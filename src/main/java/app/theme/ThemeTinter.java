/*
 * Static helpers that recolour widgets with the accent, text, link and background colours of the
 * theme ThemeCache resolves for a view or context. Single-widget methods return early on null and
 * apply tint lists or colour filters. The tree walkers tintChildren and tintEditTexts recurse
 * through view groups and hand each matching child to those methods. Where a widget has no public
 * setter, the colour is written into private framework fields by reflection, and exceptions there
 * are caught so the widget keeps its previous look.
 */
package app.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.graphics.drawable.DrawableCompat;

import app.util5.ColorUtils;
import app.util5.DisplayUtils;
import app.util5.ResourceUtils;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputLayout;

import com.afollestad.materialdialogs.MaterialDialog;

import java.lang.reflect.Field;

import o.o.joey.CustomViews.AccentAutoCompleteTextView;
import o.o.joey.CustomViews.AccentEditText;
import o.o.joey.R;

import theme.ResolvedTheme;
import theme.ThemeCache;

public class ThemeTinter {

    /**
     * Sets link colour and a check-mark tint of the main text colour, both read from the theme for
     * this view.
     */
    public static void tintCheckedText(CheckedTextView checkedTextView) {
        if (checkedTextView == null) {
            return;
        }

        checkedTextView.setLinkTextColor(ThemeCache.getThemeForView(checkedTextView).getLinkColor());
        int tint = ThemeCache.getThemeForView(checkedTextView).getMainTextColor();
        // A single state set holding 0 matches every state, so the list acts as one flat colour.
        int states[][] = { { 0 } };
        int colors[] = { tint };
        ColorStateList colorStateList = new ColorStateList(states, colors);
        checkedTextView.setCheckMarkTintList(colorStateList);

    }

    /**
     * Tints the highlight, background, selection handles and cursor with the accent, then tries to
     * recolour the hint of an enclosing TextInputLayout.
     */
    public static void tintEditText(EditText editText) {
        if (editText == null) {
            return;
        }
        try {
            int accentColor = getAccentColor(editText);

            editText.setHighlightColor(accentColor);
            Drawable background;
            // The two accent views supply an alternative background to tint instead of
            // getBackground.
            if(editText instanceof AccentEditText){
               background = ((AccentEditText) editText).getBackgroundAlternative();
            }else if(editText instanceof AccentAutoCompleteTextView){
                background = ((AccentAutoCompleteTextView) editText).getBackgroundAlternative();
            }else {
               background = editText.getBackground();
            }
            if (background != null) {
                // wrap gives a drawable that DrawableCompat.setTint works on across API levels,
                // and it must be set back as the background for the tint to show.
                background = DrawableCompat.wrap(background);
                DrawableCompat.setTint(background, accentColor);
                editText.setBackground(background);
            }
            tintSelectHandles(editText);
            tintCursor(editText);
            //trying to tint the hints
            if (editText.getParent() != null) {
                // The grandparent is checked because TextInputLayout holds its EditText inside an
                // inner frame, not directly.
                ViewParent parent = editText.getParent().getParent();
                if (parent instanceof TextInputLayout) {
                    TextInputLayout textInputLayout = (TextInputLayout) parent;
                    try {
                        {
                            // Both hint fields sit in one try, so a missing first field also skips
                            // the second.
                            Field field = TextInputLayout.class.getDeclaredField("defaultHintTextColor");
                            field.setAccessible(true);
                            int states[][] = { { 0 } };
                            int colors[] = { accentColor };
                            ColorStateList colorStateList = new ColorStateList(states, colors);
                            field.set(textInputLayout, colorStateList);
                        }
                        {
                            Field field = TextInputLayout.class.getDeclaredField("focusedTextColor");
                            field.setAccessible(true);
                            int states[][] = { { 0 } };
                            int colors[] = { accentColor };
                            ColorStateList colorStateList = new ColorStateList(states, colors);
                            field.set(textInputLayout, colorStateList);
                        }
                    } catch (Exception e) {
                    }
                }
            }

        } catch (Throwable e) {

        }
    }


    /**
     * Tints both the determinate and indeterminate drawables, since either may be the one drawn.
     */
    public static void tintProgressBar(ProgressBar progressBar) {
        if (progressBar == null) {
            return;
        }
        int accentColor = getAccentColor(progressBar);

        Drawable progressDrawable = progressBar.getProgressDrawable();
        Drawable indeterminateDrawable = progressBar.getIndeterminateDrawable();
        // SRC_ATOP keeps each drawable's alpha shape and paints the accent over its visible
        // pixels.
        if (progressDrawable != null) {
            progressDrawable.setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
        }
        if (indeterminateDrawable != null) {
            indeterminateDrawable.setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Same as tintProgressBar, plus the thumb, which SeekBar draws separately.
     */
    public static void tintSeekBar(SeekBar seekBar) {
        if (seekBar == null) {
            return;
        }
        int accentColor = getAccentColor(seekBar);

        Drawable progressDrawable = seekBar.getProgressDrawable();
        Drawable indeterminateDrawable = seekBar.getIndeterminateDrawable();
        if (progressDrawable != null) {
            progressDrawable.setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
        }
        if (indeterminateDrawable != null) {
            indeterminateDrawable.setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
        }

        Drawable thumb = seekBar.getThumb();
        if (thumb != null) {
            thumb.setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public static void tintTextLinks(TextView textView) {
        if (textView == null) {
            return;
        }
        textView.setLinkTextColor(ThemeCache.getThemeForView(textView).getLinkColor());
    }

    /**
     * A null tint falls back to the view's accent; the grey resolved below is passed as the second
     * colour of createCheckableColorStateList.
     */
    public static void tintCheckBox(AppCompatCheckBox checkBox, Integer tint) {
        if (checkBox == null) {
            return;
        }
        if(tint == null){
            tint = getAccentColor(checkBox);
        }
        int normalColor = ResourceUtils.resolveColor(checkBox.getContext(), R.color.md_grey_500);

        ColorStateList colorStateList = DisplayUtils.createCheckableColorStateList(tint, normalColor);

        checkBox.setSupportButtonTintList(colorStateList);

    }


    /**
     * Resolves the view's accent and delegates, so callers with a custom colour can use
     * tintRadioButtonColor directly.
     */
    public static void tintRadioButton(AppCompatRadioButton radioButton) {
        if (radioButton == null) {
            return;
        }

        tintRadioButtonColor(radioButton, getAccentColor(radioButton));
    }

    public static void tintRadioButtonColor(AppCompatRadioButton radioButton, int color) {
        if (radioButton == null) {
            return;
        }

        ColorStateList colorStateList = DisplayUtils.createColorStateList(color);

        radioButton.setSupportButtonTintList(colorStateList);

    }

    /**
     * Exceptions from the FAB library are caught here as well as inside tintFabColor.
     */
    public static void tintFab(FloatingActionButton fab) {
        if (fab == null) {
            return;
        }
        try {
            tintFabColor(fab, getAccentColor(fab));
        } catch (Exception e) {

        }
    }


    public static void tintFabColor(FloatingActionButton fab, int color) {
        if (fab == null) {
            return;
        }
        try {

            // The pressed colour is a darkened accent, so pressing gives visible feedback.
            final int darkColor = ColorUtils.darken(color);
            fab.setColorNormal(color);
            fab.setColorPressed(darkColor);
            // Label colours are set only while the label is visible; a hidden label keeps its
            // previous colours.
            if (fab.getLabelVisibility() == View.VISIBLE) {

                fab.setLabelTextColor(ThemeCache.getThemeForView(fab).getMainTextColor());
                int color2 = ThemeCache.getThemeForView(fab).getSubjectBackground();
                // The same background colour is passed for all three label states, so the label
                // does not change colour when pressed.
                fab.setLabelColors(color2, color2, color2);
            }
        }catch (Exception e){

        }
    }

    public static void tintFabMenu(FloatingActionMenu fabMenu) {
        if (fabMenu == null) {
            return;
        }
        tintFabMenuColor(fabMenu, getAccentColor(fabMenu));
    }

    /**
     * Colours only the menu button, normal and pressed, leaving the child buttons to tintFab.
     */
    public static void tintFabMenuColor(FloatingActionMenu fabMenu, int color) {

        if (fabMenu == null) {
            return;
        }

        final int darkColor = ColorUtils.darken(color);
        fabMenu.setMenuButtonColorNormal(color);
        fabMenu.setMenuButtonColorPressed(darkColor);
    }

    /**
     * Builds thumb, track and track-decoration lists from the view's accent; tintSwitchWithColor
     * repeats this with a caller-given colour.
     */
    public static void tintSwitch(MaterialSwitch materialSwitch) {
        if (materialSwitch == null) {
            return;
        }
        int accentColor = getAccentColor(materialSwitch);
        boolean isLight = ColorUtils.isLight(accentColor);
        int unCheckedTint = ThemeCache.getThemeForView(materialSwitch).getAccentColor();
        int unCheckedTint2 = ThemeCache.getThemeForView(materialSwitch).getSubjectBackground();
        // The checked thumb contrasts with the accent: black on a light accent, white on a dark
        // one.
        int checkedThumbColor = isLight ? Color.BLACK : Color.WHITE;

        ColorStateList thumbTint = DisplayUtils.createCheckableColorStateList(checkedThumbColor, unCheckedTint);
        materialSwitch.setThumbTintList(thumbTint);
        ColorStateList colorStateList = DisplayUtils.createCheckableColorStateList(accentColor, unCheckedTint2);
        materialSwitch.setTrackTintList(colorStateList);
        ColorStateList decorationColorStateList = DisplayUtils.createCheckableColorStateList(accentColor, unCheckedTint);
        materialSwitch.setTrackDecorationTintList(decorationColorStateList);

        materialSwitch.setThumbTintMode(PorterDuff.Mode.SRC_ATOP);
        materialSwitch.setTrackTintMode(PorterDuff.Mode.SRC_ATOP);
        materialSwitch.setTrackDecorationTintMode(PorterDuff.Mode.SRC_ATOP);
    }

    public static void tintSwitchWithColor(MaterialSwitch materialSwitch, Integer color){

        // A null colour falls back to the accent through tintSwitch, which itself returns early on
        // a null switch.
        if (materialSwitch == null || color == null) {
            tintSwitch(materialSwitch);
            return;
        }
        boolean isLight = ColorUtils.isLight(color);
        int unCheckedTint = ThemeCache.getThemeForView(materialSwitch).getAccentColor();
        int unCheckedTint2 = ThemeCache.getThemeForView(materialSwitch).getSubjectBackground();
        int checkedThumbColor = isLight ? Color.BLACK : Color.WHITE;

        materialSwitch.setThumbTintList(DisplayUtils.createCheckableColorStateList(checkedThumbColor, unCheckedTint));
        materialSwitch.setTrackTintList(DisplayUtils.createCheckableColorStateList(color, unCheckedTint2));
        materialSwitch.setTrackDecorationTintList(DisplayUtils.createCheckableColorStateList(color, unCheckedTint));

        materialSwitch.setThumbTintMode(PorterDuff.Mode.SRC_ATOP);
        materialSwitch.setTrackTintMode(PorterDuff.Mode.SRC_ATOP);
        materialSwitch.setTrackDecorationTintMode(PorterDuff.Mode.SRC_ATOP);



    }

    /**
     * Sets the widget and all three button colours to the accent of the theme resolved for the
     * context.
     */
    public static void applyDialogTint(MaterialDialog.Builder builder, Context context) {
        int accent = getThemeAccent(context);
        builder.widgetColor(accent)
                .positiveColor(accent)
                .negativeColor(accent)
                .neutralColor(accent);
    }

    /**
     * Each child is matched against checkbox, switch and radio button in that order, then any
     * ViewGroup child is searched recursively, so controls at any depth receive the same tint.
     */
    public static void tintChildren(ViewGroup parent, int tint) {

        if (parent == null) {
            return;
        }

        for (int i = 0; i < parent.getChildCount(); i++) {

            View child = parent.getChildAt(i);
            if (child != null) {
                if (child instanceof AppCompatCheckBox) {
                    tintCheckBox((AppCompatCheckBox) child, tint);

                } else if (child instanceof MaterialSwitch) {
                    tintSwitchWithColor((MaterialSwitch) child, tint);
                } else if (child instanceof AppCompatRadioButton) {
                    tintRadioButtonColor((AppCompatRadioButton) child, tint);
                }
            }
            if (child instanceof ViewGroup) {
                tintChildren((ViewGroup) child, tint);
            }

        }
    }

    /**
     * Every EditText at any depth gets the accent tint from tintEditText plus the theme's main
     * text colour; other view groups are searched recursively.
     */
    public static void tintEditTexts(ViewGroup parent, ResolvedTheme resolvedTheme) {

        if (parent == null || resolvedTheme == null) {
            return;
        }

        for (int i = 0, len = parent.getChildCount(); i < len; i++) {

            View child = parent.getChildAt(i);

            if (child instanceof EditText) {
                EditText editText = (EditText) child;
                tintEditText(editText);
                editText.setTextColor(resolvedTheme.getMainTextColor());
            } else if (child instanceof ViewGroup) {
                tintEditTexts((ViewGroup) child, resolvedTheme);
            }
        }
    }

    /**
     * Loads the TextView's cursor resource twice, tints both copies with SRC_IN and stores the
     * pair in the editor's cursor field; if any lookup fails, nothing is written.
     */
    public static void tintCursor(EditText editText) {
        if (editText == null) {
            return;
        }

        int accentColor = getAccentColor(editText);

        try {
            Field cursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            cursorDrawableRes.setAccessible(true);
            int drawableResId = cursorDrawableRes.getInt(editText);

            Field editorField = TextView.class.getDeclaredField("mEditor");
            editorField.setAccessible(true);
            Object editor = editorField.get(editText);

            // The field is looked up on the editor's runtime class, read through TextView's
            // mEditor.
            Field drawableForCursor = editor.getClass().getDeclaredField("mCursorDrawable");
            drawableForCursor.setAccessible(true);

            Drawable[] drawables = new Drawable[2];
            drawables[0] = editText.getContext().getResources().getDrawable(drawableResId);
            drawables[1] = editText.getContext().getResources().getDrawable(drawableResId);
            drawables[0].setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
            drawables[1].setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
            drawableForCursor.set(editor, drawables);
        } catch (Throwable ignored) {
        }

    }

    /**
     * For the left, right and centre handles, uses the editor's cached drawable or loads it from
     * the TextView's resource id when absent, then tints and stores it; an exception stops the
     * loop, keeping handles already tinted.
     */
    public static void tintSelectHandles(TextView view) {


        if (view == null) {
            return;
        }

        int color = getAccentColor(view);


        try {
            Field fEditor = TextView.class.getDeclaredField("mEditor");
            if (!fEditor.isAccessible()) {
                fEditor.setAccessible(true);
            }
            Object editor = fEditor.get(view);

            String[] drawableNames = new String[]{"mSelectHandleLeft", "mSelectHandleRight", "mSelectHandleCenter"};
            String[] drawableResNames = new String[]{"mTextSelectHandleLeftRes", "mTextSelectHandleRightRes", "mTextSelectHandleRes"};
            // The two name arrays are index-aligned: drawableNames[i] is filled from the resource
            // named by drawableResNames[i].
            for (int i = 0; i < 3; i++) {
                Field fSelectHandle = editor.getClass().getDeclaredField(drawableNames[i]);
                if (!fSelectHandle.isAccessible()) {
                    fSelectHandle.setAccessible(true);
                }
                Drawable selectHandleDrawable = (Drawable) fSelectHandle.get(editor);

                if (selectHandleDrawable == null) {
                    Field fSelectHandleRes = TextView.class.getDeclaredField(drawableResNames[i]);
                    if (!fSelectHandleRes.isAccessible()) {
                        fSelectHandleRes.setAccessible(true);
                    }
                    int resId = fSelectHandleRes.getInt(view);
                    selectHandleDrawable = view.getResources().getDrawable(resId);
                }

                if (selectHandleDrawable != null) {
                    // mutate gives this drawable its own state, so the colour filter does not
                    // alter other users of the same resource.
                    selectHandleDrawable = selectHandleDrawable.mutate();
                    selectHandleDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    fSelectHandle.set(editor, selectHandleDrawable);
                }
            }
        } catch (Exception e) {

        }
    }


    /**
     * Looks the theme up by context, for dialog builders that have no view to resolve from.
     */
    private static int getThemeAccent(Context context) {
        return ThemeCache.getThemeForContext(context).getAccentColor();
    }

    private static int getAccentColor(View view) {
        return ThemeCache.getThemeForView(view).getAccentColor();
    }

}
