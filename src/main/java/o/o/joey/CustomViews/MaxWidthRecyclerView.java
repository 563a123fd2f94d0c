/*
 * A list view that limits its measured width to the MaxWidthLayout maxWidth attribute while
 * keeping the parent's mode. The Context-only constructor sets the limit to 0, which turns it off.
 * The two attribute constructors read the same attribute with a default of Integer.MAX_VALUE,
 * which is never below an offered width, so an absent attribute also leaves the width unchanged.
 */
package o.o.joey.CustomViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import o.o.joey.ConfigViews.CRecylerView;

import o.o.joey.R;

public class MaxWidthRecyclerView extends CRecylerView {
    public MaxWidthRecyclerView(final Context context) {
        super(context);
        this.maxWidth = 0;
    }

    /**
     * Set exactly once per constructor; only a positive value below the offered width changes the
     * measure spec.
     */
    private final int maxWidth;

    public MaxWidthRecyclerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = getContext().obtainStyledAttributes(
                attrs, R.styleable.MaxWidthLayout);
        maxWidth = attributes.getDimensionPixelSize(R.styleable.MaxWidthLayout_maxWidth, Integer.MAX_VALUE);
        attributes.recycle();
    }

    public MaxWidthRecyclerView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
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
}
