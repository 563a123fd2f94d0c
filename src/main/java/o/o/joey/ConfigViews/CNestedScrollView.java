/*
 * Nested scroll view styled through a ViewStyler built from the XML attributes. The styler is
 * applied at construction and again whenever applyStyle runs.
 */
package o.o.joey.ConfigViews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

import theme.Themeable;

import app.styling.ViewStyler;

public class CNestedScrollView extends NestedScrollView implements Themeable {
    private ViewStyler styler;

    /**
     * Made from code alone, the view has no styler and applyStyle leaves it unchanged.
     */
    public CNestedScrollView(Context context) {
        super(context);
    }

    public CNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyler(attrs);
    }

    public CNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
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
