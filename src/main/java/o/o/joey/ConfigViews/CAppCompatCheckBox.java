/*
 * Builds a ViewStyler from the checkbox's XML attributes and applies it once at construction.
 * Later calls to applyStyle apply it again.
 */
package o.o.joey.ConfigViews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import theme.Themeable;

import app.styling.ViewStyler;

/**
 * Checkbox whose look comes from the ViewStyler built from its XML attributes.
 */
public class CAppCompatCheckBox extends AppCompatCheckBox implements Themeable {
    private ViewStyler styler;

    /**
     * With no attributes, no styler is made, so applyStyle has no effect on this checkbox.
     */
    public CAppCompatCheckBox(Context context) {
        super(context);
    }

    public CAppCompatCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyler(attrs);
    }

    public CAppCompatCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStyler(attrs);
    }

    private void initStyler(AttributeSet attrs) {
        styler = new ViewStyler(this, attrs);
        applyStyle();
    }

    @Override
    public void applyStyle() {
        if (styler != null) {
            styler.apply();
        }
    }
}
