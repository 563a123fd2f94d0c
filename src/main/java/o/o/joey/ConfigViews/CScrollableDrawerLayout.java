/*
 * Drawer layout based on ScollableDrawerLayout, with its look set by a ViewStyler built from the
 * XML attributes. The styler is applied at construction and again each time applyStyle is called.
 */
package o.o.joey.ConfigViews;

import android.content.Context;
import android.util.AttributeSet;

import o.o.joey.CustomViews.ScollableDrawerLayout;

import theme.Themeable;

import app.styling.ViewStyler;

public class CScrollableDrawerLayout extends ScollableDrawerLayout implements Themeable {
    private ViewStyler styler;

    /**
     * Without attributes there is no styler and applyStyle has no effect.
     */
    public CScrollableDrawerLayout(Context context) {
        super(context);
    }

    public CScrollableDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyler(attrs);
    }

    public CScrollableDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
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
