/*
 * A frame layout that runs a caller-supplied runnable on each ACTION_DOWN when the current
 * activity is a BaseActivity reporting exactly one pointer, then dispatches the event as usual.
 */
package o.o.joey.CustomViews;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import o.o.joey.Activities.BaseActivity;
import o.o.joey.MyApplication;

public class TouchyFrameLayout extends FrameLayout {
    public TouchyFrameLayout(Context context) {
        super(context);
    }

    public TouchyFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchyFrameLayout(Context context,
            AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    Runnable clickRunnable;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The runnable runs before children see the down; a null runnable, another activity type
        // or a multi-pointer count skips it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            Activity a = MyApplication.getCurrentActivity();

            if (a instanceof BaseActivity) {
                int pointerCount = ((BaseActivity) a).getPointerCount();
                if (pointerCount == 1) {
                    if (clickRunnable != null) {
                        clickRunnable.run();
                    }
                }
            }
        }
        // An exception during dispatch is swallowed and reported as not handled.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    public void setRunnable(Runnable r) {
        this.clickRunnable = r;
    }
}
