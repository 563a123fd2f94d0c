/*
 * Plain view styled by a ViewStyler built from its XML attributes. The styler is applied at
 * construction and again whenever applyStyle is called.
 */
package o.o.joey.ConfigViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import theme.Themeable;

import app.styling.ViewStyler;

public class CView extends View implements Themeable {
    private ViewStyler styler;

    /**
     * Made from code with no attributes, the view has no styler and applyStyle does nothing.
     */
    public CView(Context context) {
        super(context);
    }

    public CView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyler(attrs);
    }

    public CView(Context context, AttributeSet attrs, int defStyleAttr) {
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
