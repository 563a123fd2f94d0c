/*
 * Coordinator layout that builds a ViewStyler from its XML attributes and applies it at
 * construction. applyStyle repeats that whenever the theme needs to be applied again.
 */
package o.o.joey.ConfigViews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import theme.Themeable;

import app.styling.ViewStyler;

public class CCoordinatorLayout extends CoordinatorLayout implements Themeable {
    private ViewStyler styler;


    /**
     * Without attributes the styler stays null and applyStyle is a no-op.
     */
    public CCoordinatorLayout(Context context) {
        super(context);
    }

    public CCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyler(attrs);
    }

    public CCoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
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
