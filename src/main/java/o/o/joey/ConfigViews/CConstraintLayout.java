/*
 * Constraint layout that gets its look from a ViewStyler built from the XML attributes. The styler
 * is applied at the end of construction and again on each applyStyle call.
 */
package o.o.joey.ConfigViews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import theme.Themeable;

import app.styling.ViewStyler;

public class CConstraintLayout extends ConstraintLayout implements Themeable {
    private ViewStyler styler;


    /**
     * Made from code alone, the view has no styler, so applyStyle does nothing.
     */
    public CConstraintLayout(Context context) {
        super(context);
    }

    public CConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyler(attrs);
    }

    public CConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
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
