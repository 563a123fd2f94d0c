/*
 * Turns a horizontal ViewPager into a vertical one. It swaps the X and Y of every touch coordinate
 * before the base class sees it. A page transformer cancels the horizontal slide and moves or
 * shrinks pages vertically instead. Touches pass through dispatchTouchEvent, onInterceptTouchEvent
 * and onTouchEvent, which transpose events through a cached matrix; on API 28 and up, onTouchEvent
 * also handles long vertical releases itself. A page change listener replays a synthetic
 * ACTION_DOWN when a drag springs back, and a TouchResetEvent from the event bus arms a one-shot
 * forced intercept plus replay.
 */
package androidx.viewpager.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import events.TouchResetEvent;
import events.TapEvent;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.util5.CappedScroller;
import app.util5.DisplayUtils;
import app.util5.EventBusHelper;

public class VerticalViewPager extends ViewPager {
    private float lastReleaseX;
    /**
     * Minimum distance in transposed X, which is the finger's vertical travel, between down and
     * release for onTouchEvent to change page by itself. It is computed once for the class from 50
     * dp.
     */
    private static final float swipeThreshold = DisplayUtils.dpToPx(50);
    /**
     * Transposed X of the last ACTION_DOWN seen by onInterceptTouchEvent; onTouchEvent measures
     * the release against it.
     */
    private float downX;
    /**
     * When false, intercept and touch handling return false without calling the base class, so
     * touch neither drags nor changes pages.
     */
    private boolean pagingEnabled = true;

    public VerticalViewPager(Context context) {
        super(context);
        configure();
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        configure();
    }

    private Matrix transformMatrix;
    private int cachedHeight;
    private int cachedWidth;

    /**
     * Returns a matrix that swaps X and Y and rescales each to the other axis, rebuilding it only
     * when the size changes. With width 1080 and height 1920, point (540, 960) becomes
     * (960*1080/1920, 540*1920/1080) = (540, 960), so the centre maps to itself while a vertical
     * move becomes a horizontal one.
     */
    private Matrix buildTransformMatrix(int width, int height) {
        if (transformMatrix == null || cachedHeight != height || cachedWidth != width) {
            transformMatrix = new Matrix();
            transformMatrix.setValues(
                    new float[]{0, 1, 0, 1, 0, 0, 0, 0, 1});
            transformMatrix.postScale(width / (float) height,
                    height / (float) width);
            cachedWidth = width;
            cachedHeight = height;
        }
        return transformMatrix;
    }

    private boolean forceIntercept = false;
    private boolean replayPending = false;
    /**
     * Runs from both constructors, so the transformer, listener, scroller, fling limits, bus
     * registration and gesture detector are in place before any touch arrives.
     */
    private void configure() {

        float density = getContext().getResources().getDisplayMetrics().density;
        VerticalPageTransformer verticalPageTransformer = new VerticalPageTransformer();

        setPageTransformer(true, verticalPageTransformer);
        addOnPageChangeListener(pageChangeListener);

        // disable overscroll glow
        setOverScrollMode(View.OVER_SCROLL_NEVER);

        // replace the scroller, keeping the pager's interpolator
        try {
            // Private ViewPager fields are reached by reflection; if a field is missing or
            // inaccessible, the exception is swallowed and the base class value stays in effect.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);

            final Field sInterpolator = ViewPager.class.getDeclaredField("sInterpolator");
            sInterpolator.setAccessible(true);

            // The new scroller reuses the interpolator held in the field "sInterpolator", so the animation
            // curve stays the same.
            final CappedScroller scroller = new CappedScroller(getContext(), (Interpolator) sInterpolator.get(this));
            mScroller.set(this, scroller);
        } catch (Exception ignored) {
        }

        // scale the fling thresholds with the display density
        try {
            final Field mMinimumVelocity = ViewPager.class.getDeclaredField("mMinimumVelocity");
            mMinimumVelocity.setAccessible(true);
            // At density 3 this sets a minimum fling velocity of 15, and the next block sets a
            // fling distance of 60 pixels.
            mMinimumVelocity.setInt(this, (int) (5 * density));
        } catch (Exception ignored) {}

        try {
            final Field mFlingDistance = ViewPager.class.getDeclaredField("mFlingDistance");
            mFlingDistance.setAccessible(true);
            mFlingDistance.setInt(this, (int) (20 * density));
        } catch (Exception ignored) {
        }

        EventBusHelper.registerSafely(this);
        gestureDetector = new GestureDetector(getContext(), new GestureTapListener());
    }

    /**
     * Sends v a new ACTION_DOWN at e's position, timed at e's down time, so the base class
     * restarts gesture tracking from that point instead of continuing the earlier drag.
     */
    public static void replayTouchEvent(View v, MotionEvent e) {
        if(v != null && e != null) {
            v.dispatchTouchEvent(MotionEvent.obtain(e.getDownTime(), e.getDownTime(), MotionEvent.ACTION_DOWN,
                    e.getX(), e.getY(), 0));
        }
    }

    // scroll offset tracking used to detect a drag that snapped back to its page
    int maxScrollOffset = -1;
    int minScrollOffset = Integer.MAX_VALUE;
    int lastPosition = -1;
    /**
     * Detects a drag that returned toward its starting edge. maxScrollOffset holds the highest
     * pixel offset reached, and minScrollOffset the latest offset below it. While dragging,
     * offsets 0, 30, 60, 40, 0 give max 60, then min 40, then min 0, and reaching 0 replays the
     * last touch as a new ACTION_DOWN.
     */
    OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        boolean isDragging = false; // keep track of drag state

        @Override
        public void onPageScrollStateChanged(int state) {
            // Idle means the drag and settle are over, so tracking starts fresh for the next
            // gesture.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                maxScrollOffset = -1;
                minScrollOffset = Integer.MAX_VALUE;
            }
            isDragging = ViewPager.SCROLL_STATE_DRAGGING == state;
        }

        @Override
        public void onPageScrolled(int position, float _positionOffset, int positionOffsetPixels) {
            if (position != lastPosition && lastTouchEvent != null && isDragging && minScrollOffset < maxScrollOffset) {
                // on a page change after a snapped-back drag, reset tracking and re-dispatch the last touch
                lastPosition = position;
                maxScrollOffset = -1;
                minScrollOffset = Integer.MAX_VALUE;
                replayTouchEvent(VerticalViewPager.this, lastTouchEvent);
            } else if (position != lastPosition) {
                lastPosition = position;
                maxScrollOffset = -1;
                minScrollOffset = Integer.MAX_VALUE;
            }

            // if drag is continuing, keep a reference to the lowest point we reach from the page edge we started on
            if (positionOffsetPixels > maxScrollOffset) {
                maxScrollOffset = positionOffsetPixels;
                minScrollOffset = Integer.MAX_VALUE;
            }
            // Any offset below the peak counts as moving back toward the starting edge.
            if (positionOffsetPixels < maxScrollOffset) {
                minScrollOffset = positionOffsetPixels;
            }

            if (isDragging && minScrollOffset < maxScrollOffset && positionOffsetPixels == 0) {
                // if we reached 0 offset from previous drag action we assume it snapped back
                // and we reset the click event
                if (lastTouchEvent != null) {
                    maxScrollOffset = -1;
                    minScrollOffset = Integer.MAX_VALUE;
                    replayTouchEvent(VerticalViewPager.this, lastTouchEvent);
                }
            }
        }

        @Override
        public void onPageSelected(int i) {
        }
    };


    /**
     * Position is 0 for the shown page, negative for pages above it and positive for pages below.
     * Pages more than one page away are reset to identity, so reused views carry no leftover
     * transform.
     */
    private class VerticalPageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen.
                page.setAlpha(1);

                page.setTranslationX(0);
                page.setTranslationY(0);
                page.setScaleX(1);
                page.setScaleY(1);

            } else if (position <= 0) { // [-1,0]

                page.setAlpha(1);

                // Counteract the default slide transition
                page.setTranslationX(page.getWidth() * -position);

                //set Y position to swipe in from top
                float yPosition = position * page.getHeight();
                page.setTranslationY(yPosition);
                page.setScaleX(1);
                page.setScaleY(1);

            } else if (position < 1) { // (0,1)
                // The next page stays in place under the current one, fading toward 0.8 alpha and
                // shrinking toward 0.9 scale as it moves away; at position 0.5, alpha is 0.9 and
                // scale is 0.95.
                page.setAlpha(1.0f - (0.2f * position));

                // Counteract the default slide transition
                page.setTranslationX(page.getWidth() * -position);

                // scale the page down between 0.9 and 1
                float scaleFactor = 0.9f + (1.0f - 0.9f) * (1.0f - Math.abs(position));
                page.setScaleX(scaleFactor);
                page.setScaleY(scaleFactor);
            } else { // (1,+Infinity]
                page.setTranslationX(0);
                page.setTranslationY(0);
                page.setAlpha(1);
                page.setScaleX(1);
                page.setScaleY(1);

            }
        }
    }

    public void disablePaging() {
        this.pagingEnabled = false;
    }

    public void enablePaging() {
        this.pagingEnabled = true;
    }

    /**
     * Hands the event to the base class intercept logic without transposing it and discards the
     * result.
     */
    public void onInterceptTouchEventSuper(MotionEvent e) {
        super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Set by a TouchResetEvent; the replay comes before normal dispatch, so the base class
        // sees a fresh ACTION_DOWN at this event's position first.
        if (replayPending){
            replayPending = false;
            replayTouchEvent(this, ev);
        }
        // An exception thrown during base class dispatch is absorbed, and the event is reported as
        // unhandled.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    // checks children for vertical scrollability, since touch events are transposed
    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // Hit-tests children under the point, topmost first, and shifts x and y into each child's
        // local space for the recursive call; a child that can scroll claims the gesture before
        // the pager changes pages.
        if (v instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) v;
            final int scrollX = v.getScrollX();
            final int scrollY = v.getScrollY();
            final int count = group.getChildCount();
            // Count backwards - let topmost views consume scroll distance first.
            for (int i = count - 1; i >= 0; i--) {
                final View child = group.getChildAt(i);
                if (x + scrollX >= child.getLeft()
                        && x + scrollX < child.getRight()
                        && y + scrollY >= child.getTop()
                        && y + scrollY < child.getBottom()
                        && canScroll(child, true, dx, x + scrollX - child.getLeft(),
                        y + scrollY - child.getTop())) {
                    return true;
                }
            }
        }
        // dx arrives in transposed coordinates, so its sign serves as the vertical direction: a
        // positive dx asks whether v can scroll up.
        return checkV && v.canScrollVertically(-dx);
    }


    @Override
    protected void onDetachedFromWindow() {
        // Pairs with the registration in configure, so the bus stops delivering TouchResetEvent
        // after the view leaves the window.
        EventBusHelper.unregisterSafely(this);
        super.onDetachedFromWindow();
    }

    @Subscribe
    public void onEvent(TouchResetEvent event) {
        // Both flags are one-shot: the next onInterceptTouchEvent returns true and the next
        // dispatchTouchEvent replays an ACTION_DOWN, and each clears its own flag.
        forceIntercept = true;
        replayPending = true;
    }

    MotionEvent interceptEvent;
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // The gesture detector gets the untransformed event, while the base class gets a
        // transposed copy, so the caller's event is left unchanged.
        gestureDetector.onTouchEvent(e);
        interceptEvent = transformEvent(MotionEvent.obtain(e));
        // Action 0 is ACTION_DOWN; downX stores the transposed X, which is the scaled vertical
        // start of the finger.
        if ((interceptEvent.getAction() & MotionEvent.ACTION_MASK) == 0) {
            downX = interceptEvent.getX();
        }
        // With paging disabled, short-circuiting means the base class never sees the event.
        boolean result = pagingEnabled && super.onInterceptTouchEvent(interceptEvent);

        if (forceIntercept) {
            forceIntercept = false;
            result = true;
        }
        return result;
    }

    /**
     * Most recent raw event from onTouchEvent, recycled and replaced on each call; the page change
     * listener replays it.
     */
    MotionEvent lastTouchEvent;
    GestureDetector gestureDetector;
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        // A copy is kept before the event is transformed in place on the next line, so
        // lastTouchEvent holds untransposed coordinates.
        if (lastTouchEvent != null) {
            lastTouchEvent.recycle();
        }
        lastTouchEvent = MotionEvent.obtain(e);
        e = transformEvent(e);
        // On API 28 and up, the release is judged here: travel beyond swipeThreshold moves one
        // page and consumes the event without passing the release to the base class.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && getAdapter() != null) {
            if (getCurrentItem() < 0 && getCurrentItem() >= getAdapter().getCount()) {
                lastReleaseX = 0;
            } else if ((e.getAction() & MotionEvent.ACTION_MASK) == 1) {
                lastReleaseX = e.getX();

                if (downX < lastReleaseX && lastReleaseX - downX > swipeThreshold && getCurrentItem() > 0) {
                    setCurrentItem(getCurrentItem() - 1, true);
                    return true;
                } else if (downX > lastReleaseX && downX - lastReleaseX > swipeThreshold && getCurrentItem() < getAdapter().getCount() - 1) {
                    lastReleaseX = 0;
                    setCurrentItem(getCurrentItem() + 1, true);
                    return true;
                }
            }
            return pagingEnabled && super.onTouchEvent(e);

        } else {
            return pagingEnabled && super.onTouchEvent(e);
        }
    }

    /**
     * Posts a TapEvent to the default bus for each single tap; returning false leaves the tap
     * unconsumed by the detector.
     */
    private class GestureTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            EventBus.getDefault().post(new TapEvent());
            return false;
        }
    }

    /**
     * Swaps the X and Y coordinates of your touch event.
     */
    private MotionEvent transformEvent(MotionEvent event) {
        // Transforms the given event in place and returns the same instance, so callers that still
        // need the original pass a copy, as onInterceptTouchEvent does.
        event.transform(buildTransformMatrix(getWidth(), getHeight()));
        return event;
    }

}
