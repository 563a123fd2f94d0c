/*
 * Linear layout whose look comes from a ViewStyler built from its XML attributes. The styler is
 * applied once when the layout is built and again each time applyStyle is called.
 */
package o.o.joey.ConfigViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import theme.Themeable;

import app.styling.ViewStyler;

public class CLinearLayout extends LinearLayout implements Themeable {
    private ViewStyler styler;

    /**
     * This constructor makes no styler, so applyStyle has no effect.
     */
    public CLinearLayout(Context context) {
        super(context);
    }

    public CLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyler(attrs);
    }

    public CLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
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
