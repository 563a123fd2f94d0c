/*
 * Recycler view whose look is set by a ViewStyler built from its XML attributes. The styler is
 * applied at construction and again on each applyStyle call.
 */
package o.o.joey.ConfigViews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import theme.Themeable;

import app.styling.ViewStyler;

public class CRecylerView extends RecyclerView implements Themeable {
    private ViewStyler styler;


    /**
     * Made from code alone, this view has no styler, so applyStyle does nothing.
     */
    public CRecylerView(Context context) {
        super(context);
    }

    public CRecylerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyler(attrs);

    }

    public CRecylerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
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
