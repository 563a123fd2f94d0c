/*
 * Swipe-to-refresh container that limits its measured width to maxWidth, keeping the parent's
 * mode. The value comes from the MaxWidthLayout attribute (default Integer.MAX_VALUE, so no
 * limit), or 0 from the Context constructor, and setMaxWidth can change it later.
 */
package o.o.joey.CustomViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import o.o.joey.R;

public class MaxWidthSwipeRefreshLayout extends SwipeRefreshLayout {
    public MaxWidthSwipeRefreshLayout(final Context context) {
        super(context);
        this.maxWidth = 0;
    }

    /**
     * Not final, unlike the other max-width views, because setMaxWidth may change it after
     * construction.
     */
    private int maxWidth;

    public MaxWidthSwipeRefreshLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = getContext().obtainStyledAttributes(
                attrs, R.styleable.MaxWidthLayout);
        maxWidth = attributes.getDimensionPixelSize(R.styleable.MaxWidthLayout_maxWidth, Integer.MAX_VALUE);
        attributes.recycle();
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int widthMeasureSpecCalb;

        // limit the width to maxWidth, keeping the original mode
        if (maxWidth > 0 && maxWidth < width) {
            int mode = MeasureSpec.getMode(widthMeasureSpec);
            widthMeasureSpecCalb = MeasureSpec.makeMeasureSpec(maxWidth, mode);
        } else {
            widthMeasureSpecCalb = widthMeasureSpec;
        }
        super.onMeasure(widthMeasureSpecCalb, heightMeasureSpec);
    }

    public void setMaxWidth(int maxWidth) {
        // Stores the new limit only; it takes effect at the next measure pass.
        this.maxWidth = maxWidth;
    }
}
