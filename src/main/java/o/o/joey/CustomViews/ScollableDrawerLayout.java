/*
 * A drawer layout that, while its end-side drawer is open, lets horizontally scrollable children
 * such as HorizontalScrollView and TabLayout keep touches instead of the drawer taking them. A
 * fling detector fed from dispatchTouchEvent sets tabScrollAllowed: a rightward fling clears it
 * and a leftward fling sets it. onInterceptTouchEvent finds a scrollable child under the finger
 * and declines to intercept if tab scrolling is allowed or that child can still scroll left. A
 * PlainFlagHolder event, received on the main thread while the view is attached, can turn off
 * interception entirely.
 */
package o.o.joey.CustomViews;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.google.android.material.tabs.TabLayout;

import app.holder.PlainFlagHolder;

import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.Subscribe;

import app.util5.ViewUtils;
import app.util5.EventBusHelper;

public class ScollableDrawerLayout extends MyDrawerLayout {
    Rect hitRect = new Rect();
    int[] screenLocation = new int[2];
    GestureDetector swipeDetector;
    /**
     * Set by the drawer listener for any drawer; isRightDrawerOpen also requires the END drawer to
     * be open, so opening only the start drawer does not count.
     */
    private boolean rightDrawerOpen;
    boolean swipeBlocked = false;
    boolean tabScrollAllowed = false;

    public ScollableDrawerLayout(Context context) {
        super(context);
        // Every constructor builds the detector and registers the listener, since
        // dispatchTouchEvent relies on both.
        swipeDetector = new GestureDetector(getContext(), new SwipeListener());
        setupDrawerListener();
    }


    public ScollableDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeDetector = new GestureDetector(getContext(), new SwipeListener());
        setupDrawerListener();
    }

    public ScollableDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        swipeDetector = new GestureDetector(getContext(), new SwipeListener());
        setupDrawerListener();
    }

    private class SwipeListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Returning true on down lets GestureDetector keep tracking the gesture, so onFling can
         * fire.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            float diffX = e2.getX() - e1.getX();
            float diffY = e2.getY() - e1.getY();

            // The same 1.0 threshold applies to distance in pixels and to velocity, so nearly any
            // mostly horizontal fling counts. Example: diffX -40 and diffY 10 is horizontal and
            // negative, so enableTabScroll runs.
            float threshold = 1.0f;

            if (Math.abs(diffX) > Math.abs(diffY)) {
                if (Math.abs(diffX) > threshold && Math.abs(velocityX) > threshold) {
                    if (diffX > 0) {
                        disableTabScroll();
                    } else {
                        enableTabScroll();
                    }

                    // Swipe detected, perform action
                    return true;
                }
            }

            return false;
        }
    }

    private boolean isRightDrawerOpen() {
        return rightDrawerOpen && ScollableDrawerLayout.this.isDrawerOpen(Gravity.END);
    }

    private void setupDrawerListener() {
        ScollableDrawerLayout.this.addDrawerListener(new DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                rightDrawerOpen = true;
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                rightDrawerOpen = false;
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    public void enableTabScroll() {
        tabScrollAllowed = true;
    }

    public void disableTabScroll() {
        tabScrollAllowed = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches reach the detector only while the end drawer is open; an exception during
        // dispatch is swallowed and reported as not handled.
        try {
            if (isRightDrawerOpen()) {
                swipeDetector.onTouchEvent(ev);
            }
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach and unregistering on detach limits event delivery to the time the
        // view is in a window.
        EventBusHelper.registerSafely(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBusHelper.unregisterSafely(this);
        super.onDetachedFromWindow();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PlainFlagHolder flagHolder) {
        if (flagHolder.getFlag()) {
            swipeBlocked = true;
        } else {
            swipeBlocked = false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While blocked, the drawer never intercepts, so children receive every touch.
        if (swipeBlocked) {
            return false;
        }
        if (isRightDrawerOpen()) {
            List<View> hScrollViews = ViewUtils
                    .findChildrenOfType(ScollableDrawerLayout.this, HorizontalScrollView.class);
            hScrollViews.addAll(ViewUtils
                    .findChildrenOfType(ScollableDrawerLayout.this, TabLayout.class));
            for (View v : hScrollViews) {
                // getHitRect gives bounds in parent coordinates; shifting by the gap between the
                // screen location and the rect's top-left corner converts it to screen coordinates
                // to match getRawX and getRawY. Example: left 10 and screen x 110 give delta 100,
                // so left becomes 110 and right moves by 100 too.
                v.getLocationOnScreen(screenLocation);

                v.getHitRect(hitRect);
                int deltaLeft = screenLocation[0] - hitRect.left;
                int deltaTop = screenLocation[1] - hitRect.top;
                hitRect.left += deltaLeft;
                hitRect.top += deltaTop;
                hitRect.right += deltaLeft;
                hitRect.bottom += deltaTop;

                if (hitRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    // canScrollHorizontally(-1) is true when content is not at its left edge; then
                    // the child keeps the touch. Only the first child containing the point
                    // decides.
                    if (tabScrollAllowed || v.canScrollHorizontally(-1)) {
                        return false;
                    } else {
                        return super.onInterceptTouchEvent(ev);
                    }

                }
            }
        }

        return super.onInterceptTouchEvent(ev);
    }
}
