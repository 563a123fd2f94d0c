/*
 * Scroller whose startScroll caps the duration at 400 ms, so a 1000 ms scroll finishes in 400 ms
 * while a 250 ms one keeps its own duration.
 */
package app.util5;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class CappedScroller extends Scroller {

    public CappedScroller(Context context,
                           Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, Math.min(CAPPED_FLING_SPEED_DURATION, duration));
    }

    private static final int CAPPED_FLING_SPEED_DURATION = 400;
}
