/*
 * A ScrollView that posts an OverScrolledEvent on the default EventBus whenever vertical
 * over-scroll is clamped, that is, when scrolling runs into the top or bottom edge.
 */
package o.o.joey.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import events.OverScrolledEvent;

import org.greenrobot.eventbus.EventBus;

public class ScrollViewOSE extends ScrollView {
    public ScrollViewOSE(Context context) {
        super(context);
    }

    public ScrollViewOSE(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewOSE(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);

        // Only vertical clamping posts; clampedX is ignored. Posting after super means the clamped
        // scroll position is already applied when subscribers run.
        if (clampedY) {
            EventBus.getDefault().post(new OverScrolledEvent());
        }
    }
}
