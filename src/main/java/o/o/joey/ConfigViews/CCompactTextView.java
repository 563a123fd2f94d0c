/*
 * Themed text view that, when its width is not fixed, shrinks to the width of its widest laid-out
 * line plus padding. Without this, a wrapping text view can measure wider than any of its lines.
 */
package o.o.joey.ConfigViews;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;

public class CCompactTextView extends CTextView {
    public CCompactTextView(Context context) {
        super(context);
    }

    public CCompactTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CCompactTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private float maxLineWidth(final Layout mLayout) {
        float max_width = 0.0f;

        for (int i = 0, cnt = mLayout.getLineCount(); i < cnt; i++) {
            if (mLayout.getLineWidth(i) > max_width) max_width = mLayout.getLineWidth(i);
        }
        return max_width;
    }

    @Override protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            final Layout layout = getLayout();
            if (layout != null) {

                // Example: a widest line of 120.3 px with compound padding of 8 and 8 gives ceil
                // 121 plus 16, which is 137. If the first pass measured 300, the view is measured
                // again with at most 137. It never grows this way.
                final int pW = (int) Math.ceil(maxLineWidth(layout)) + getCompoundPaddingLeft() + getCompoundPaddingRight();
                // shrink the width to the widest line
                if (pW < getMeasuredWidth()) {
                    super.onMeasure(MeasureSpec.makeMeasureSpec(pW, MeasureSpec.AT_MOST), heightMeasureSpec);
                }
            }
        }
    }
}
