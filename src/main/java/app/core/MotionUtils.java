package app.core;

import android.view.MotionEvent;
import android.view.View;

/**
 * Synthetic touch events.
 */
public class MotionUtils {

    /**
     * Dispatches one touch event at (x, y) in the view's coordinates, stamped with time, of the
     * given action and meta state.
     */
    public static void sendTouch(View view, float x, float y, long time, int action, int metaState) {
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, metaState);
        try {
            view.dispatchTouchEvent(event);
        } finally {
            event.recycle();
        }
    }
}
