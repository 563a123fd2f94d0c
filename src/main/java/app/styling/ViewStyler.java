package app.styling;

import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import app.theme.FontPrefs;

import o.o.joey.R;

import theme.ThemeManager;

/**
 * Styles a view from its XML attributes: the background colour mode of R.styleable.CView for every
 * view, and for text views also the text colour, text size, typeface and hint colour settings of
 * R.styleable.CTextView. Each setting is -1 when absent, and an absent or unresolved setting
 * leaves that property as it is.
 */
public class ViewStyler {
    private final View view;
    private int backgroundMode = -1;
    private int textColorMode = -1;
    private int textSizeSetting = -1;
    private int typefaceSetting = -1;
    private int hintColorMode = -1;

    public ViewStyler(View view, AttributeSet attrs) {
        this.view = view;
        TypedArray viewAttrs = view.getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.CView, 0, 0);
        try {
            backgroundMode = viewAttrs.getInt(0, -1);
        } finally {
            viewAttrs.recycle();
        }
        if (view instanceof TextView) {
            // The same indices as CEditText: 1 text colour, 2 size, 4 typeface, 6 hint colour.
            TypedArray textAttrs = view.getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.CTextView, 0, 0);
            try {
                textColorMode = textAttrs.getInt(1, -1);
                textSizeSetting = textAttrs.getInt(2, -1);
                typefaceSetting = textAttrs.getInt(4, -1);
                hintColorMode = textAttrs.getInt(6, -1);
            } finally {
                textAttrs.recycle();
            }
        }
    }

    public void apply() {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            Integer hintColor = ThemeManager.getThemeColor(hintColorMode, view);
            if (hintColor != null) {
                textView.setHintTextColor(hintColor);
            }
            Typeface typeface = FontPrefs.getInstance().getTypefaceForSetting(typefaceSetting);
            if (typeface != null) {
                textView.setTypeface(typeface);
            }
            Integer sizeInSp = FontPrefs.getInstance().getFontSizeForSetting(textSizeSetting);
            if (sizeInSp != null) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeInSp);
            }
            Integer textColor = ThemeManager.getThemeColor(textColorMode, view);
            if (textColor != null) {
                textView.setTextColor(textColor);
            }
        }
        Integer background = ThemeManager.getThemeColor(backgroundMode, view);
        if (background != null) {
            view.setBackgroundColor(background);
        }
    }
}
