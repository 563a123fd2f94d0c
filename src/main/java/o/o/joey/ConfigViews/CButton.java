/*
 * Material button styled by a ViewStyler, with an outline (stroke) color that follows a theme
 * color mode read from XML. Construction reads the attributes and then applies the style, and
 * applyStyle can be called again to re-theme the button.
 */
package o.o.joey.ConfigViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import theme.Themeable;

import com.google.android.material.button.MaterialButton;

import app.styling.ViewStyler;

import o.o.joey.R;

import app.util5.DisplayUtils;

import theme.ThemeManager;

public class CButton extends MaterialButton implements Themeable {
    private ViewStyler styler;
    private int textColorMode;

    /**
     * With no attributes, styler stays null, so applyStyle leaves the button untouched.
     */
    public CButton(Context context) {
        super(context);
    }

    public CButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyler(attrs);
    }

    public CButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStyler(attrs);
    }

    private void initStyler(AttributeSet attrs) {
        styler = new ViewStyler(this, attrs);

        final TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.CButton, 0, 0);

        try {
            textColorMode = typedArray.getInt(R.styleable.CButton_textColorMode, -1);
        } finally {
            typedArray.recycle();
        }

        applyStyle();
    }


    private void applyStrokeColor(Integer color) {
        if (color == null) {
            color = getCurrentTextColor();
        }
        setStrokeColor(DisplayUtils.createColorStateList(color));
    }

    @Override
    public void applyStyle() {
        if (styler != null) {
            styler.apply();
            // Runs after styler.apply so that, when the theme gives no color for the mode, the
            // stroke falls back to the text color as it stands after styling. The mode is -1 when
            // the XML leaves it out.
            applyStrokeColor(ThemeManager.getThemeColor(textColorMode, this));
        }
    }
}
