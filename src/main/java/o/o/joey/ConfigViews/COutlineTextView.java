/*
 * Outline text view that adds a ViewStyler built from its XML attributes on top of the parent's
 * own styling. applyStyle runs the parent's applyStyle first and then the styler.
 */
package o.o.joey.ConfigViews;

import android.content.Context;
import android.util.AttributeSet;

import o.o.joey.CustomViews.OutlineTextView;

import app.styling.ViewStyler;

public class COutlineTextView extends OutlineTextView {
    private ViewStyler styler;

    /**
     * No styler is made here, so applyStyle only does the parent's styling.
     */
    public COutlineTextView(Context context) {
        super(context);
    }


    public COutlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyler(attrs);
    }

    public COutlineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStyler(attrs);
    }

    private void initStyler(AttributeSet attrs) {
        styler = new ViewStyler(this, attrs);
        applyStyle();
    }


    @Override
    public void applyStyle() {
        super.applyStyle();
        if (styler != null) {
            styler.apply();
        }

    }
}
