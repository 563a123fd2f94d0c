package app.util5;

import android.view.MotionEvent;
import android.view.View;

/**
 * Wrapper class for injecting MotionEvents into running views.. (vulgo, fake touches!) */

public class TouchUtils {

    /**
     * Dispatch a fake motion event to the given view
     * @param v The view to dispatch to
     * @param x X coordinate of fake touch
     * @param y Y coordinate of fake touch
     * @param time Used as both the down time and the event time
     * @param motionEvent Type of motion. You should use one of ACTION_CANCEL, ACTION_DOWN, ACTION_MOVE, or ACTION_UP
     * @param metaState State of any meta/modifier keys
     */
    public static void dispatchTouch(View v, float x, float y, long time, int motionEvent, int metaState)
    {
        if(v == null)
            return;

        // Down time equals event time. MotionEvent times use the SystemClock.uptimeMillis() base,
        // so time should too. A null view is ignored.
        v.dispatchTouchEvent(MotionEvent.obtain(time, time, motionEvent, x, y, metaState));
    }
}
