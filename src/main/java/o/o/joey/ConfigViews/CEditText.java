/*
 * Accent edit text whose hint color, typeface, text size, text color and background come from five
 * modes read from XML. Each mode is resolved through ThemeManager or FontPrefs when applyStyle
 * runs, so calling it again after a theme or font preference change applies the new values.
 */
package o.o.joey.ConfigViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.Nullable;

import theme.Themeable;

import o.o.joey.CustomViews.AccentEditText;

import o.o.joey.R;

import app.util5.FontCache;

import app.theme.FontPrefs;

import theme.ThemeManager;

public class CEditText extends AccentEditText implements Themeable {
    /**
     * Every mode defaults to -1, both here and when the XML attribute is absent.
     */
    private int textSizeSetting = -1;
    private int textColorMode = -1;
    private int typefaceSetting = -1;
    private int backgroundMode = -1;
    private int hintColorMode = -1;

    /**
     * Built from code, the modes stay -1 and applyStyle is not run at construction.
     */
    public CEditText(Context context) {
        super(context);
    }

    public CEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public CEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attributeSet) {
        final TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attributeSet, R.styleable.CEditText, 0, 0);
        try {
            textSizeSetting = typedArray.getInt(R.styleable.CEditText_textSizeSetting, -1);
            textColorMode = typedArray.getInt(R.styleable.CEditText_textColorMode, -1);
            typefaceSetting = typedArray.getInt(R.styleable.CEditText_typefaceSetting, -1);
            backgroundMode = typedArray.getInt(R.styleable.CEditText_backgroundMode, -1);
            hintColorMode = typedArray.getInt(R.styleable.CEditText_hintColorMode, -1);
        } finally {
            typedArray.recycle();
        }
        applyStyle();

    }

    private void applyBackgroundColor(@Nullable Integer color) {
        if (color == null)
            return;
        setBackgroundColor(color);
    }

    private void applyTextColor(@Nullable Integer color) {
        if (color == null)
            return;
        setTextColor(color);
    }

    /**
     * The size is set in scaled pixels, so it follows the system font scale.
     */
    private void applyTextSize(@Nullable Integer sizeInSp) {
        if (sizeInSp == null)
            return;
        setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeInSp);
    }


    private void applyTypeface(@Nullable Typeface typefaceSetting) {
        // Unlike the other apply methods, a null does not keep the current value. The view instead
        // falls back to whatever FontCache returns for 2.
        if (typefaceSetting == null) {
            setTypeface(FontCache.getTypeface(2));
        } else {
            this.setTypeface(typefaceSetting);
        }
    }

    private void applyHintColor(Integer hintColor) {
        if (hintColor == null) {
            return;
        }
        setHintTextColor(hintColor);
    }

    @Override
    public void applyStyle() {
        // Each step touches only its own property. A null result from a lookup skips that
        // property, except for the typeface, which falls back.
        applyHintColor(ThemeManager.getThemeColor(hintColorMode, this));
        applyTypeface(FontPrefs.getInstance().getTypefaceForSetting(typefaceSetting));
        applyTextSize(FontPrefs.getInstance().getFontSizeForSetting(textSizeSetting));
        applyTextColor(ThemeManager.getThemeColor(textColorMode, this));
        applyBackgroundColor(ThemeManager.getThemeColor(backgroundMode, this));

    }
}
