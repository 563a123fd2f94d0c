/*
 * Horizontal scroll view that posts a HorizontalScrollEvent on the default EventBus each time a
 * scroll is clamped at the left or right edge, so other code can react to reaching an end.
 */
package o.o.joey.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import app.holders.HorizontalScrollEvent;

import org.greenrobot.eventbus.EventBus;

public class CustomHSV extends HorizontalScrollView {
    public CustomHSV(final Context context) {
        super(context);
    }

    public CustomHSV(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomHSV(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // Only horizontal clamping posts; this can fire on each over-scroll call while pushed
        // against an edge.
        if (clampedX) {
            EventBus.getDefault().post(new HorizontalScrollEvent());
        }
    }

}
