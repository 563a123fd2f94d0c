/*
 * Hosts one child that can be dragged freely in any direction and then either flung off screen or
 * settled back to its start. Touch events with one pointer go to a ViewDragHelper, whose
 * DragCallback reports start, progress, dismiss and reset to an optional SwipeCallback. On
 * release, the drag distance is compared with a threshold taken from AppSettings.minDragToClose.
 * That threshold is halved for fast releases, and zoomed content needs a fast release before it
 * can be dismissed at all. computeScroll drives the settle and fling animations, and onLayout
 * keeps the dragged child where it was moved.
 */
package o.o.joey.CustomViews;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import o.o.joey.R;
import app.joey.Tutorial.TutorialMaster;
import app.settings.AppSettings;

public class AnySwipeLayout extends FrameLayout {
    Rect hitRect = new Rect();
    int[] screenLocation = new int[2];
    /**
     * Last dragged child and its left/top, recorded on every position change, so onLayout can put
     * the child back where the drag left it.
     */
    View draggedView;
    int draggedLeft, draggedTop;
    SwipeDirection swipeDirection;
    // layout and drag stuff ------------------------------------------------------------------------------------------------------
    private final ViewDragHelper dragHelper;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private SwipeCallback callback;
    GestureDetector gestureDetector;

    public AnySwipeLayout(Context context) {
        this(context, null);
    }

    public AnySwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnySwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        gestureDetector = new GestureDetector(getContext(), new FlingListener());
        // Sensitivity 1.0 keeps ViewDragHelper's default touch slop.
        dragHelper = ViewDragHelper.create(this, 1.0F, new DragCallback());
        // Both velocities are in pixels per second scaled for the screen density; onViewReleased
        // compares release speeds against them.
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
    }

    /**
     * ViewDragHelper only accepts settleCapturedViewAt while a released view is being handled, so
     * this must only be called from onViewReleased.
     */
    private void resetPosition() {
        if (callback != null) {
            callback.onSwipeReset();
        }
        dragHelper.settleCapturedViewAt(0, 0);
        // Invalidating starts the computeScroll loop that steps the settle animation.
        invalidate();
    }

    private void dismissPosition() {
        // Flings with the velocity tracked at release, bounded to one full width or height in
        // either direction. The callback fires at once, not when the fling ends.
        dragHelper.flingCapturedView(-getWidth(), -getHeight(), getWidth(), getHeight());
        invalidate();
        if (callback != null) {
            callback.onSwipeDismissed();
        }
    }

    @Override
    public void computeScroll() {
        // Advances the running settle or fling by one frame and asks for another frame until it
        // reports it is done.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(AnySwipeLayout.this);
        }
    }

    public boolean dispatchTouchEvent(final MotionEvent ev) {
        try {
            // Returning false reports the event as not consumed.
            return super.dispatchTouchEvent(ev);
        } catch (Throwable ignored) {
            // any failure while dispatching is swallowed
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // With two or more fingers nothing is intercepted, so a child can still handle a
        // multi-touch gesture such as a pinch.
        if (ev.getPointerCount() > 1) {
            return false;
        } else {
            return dragHelper.shouldInterceptTouchEvent(ev);
        }
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        // A relayout puts children back at their laid-out positions, so the last drag offset is
        // added again; once a drag settles back the recorded offsets are 0.
        super.onLayout(changed, left, top, right, bottom);
        if (draggedView != null) {
            draggedView.offsetLeftAndRight(draggedLeft);
            draggedView.offsetTopAndBottom(draggedTop);
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (event.getPointerCount() == 1) {
            dragHelper.processTouchEvent(event);
            // Returning true for a single pointer keeps the rest of the gesture coming to this
            // view.
            return true;
        } else {
            return false;
        }
    }

    public void setCallback(SwipeCallback callback) {
        this.callback = callback;
    }

    // records the direction of a fling gesture
    private class FlingListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent downEvent, MotionEvent moveEvent, float velocityX, float velocityY) {
            float distanceX = moveEvent.getX() - downEvent.getX();
            float distanceY = moveEvent.getY() - downEvent.getY();
            // The axis with the larger travel wins, and it also needs more than 1 px of distance
            // and more than 1 px/s of speed on that axis.
            if (Math.abs(distanceX) > Math.abs(distanceY) && Math.abs(distanceX) > 1 && Math.abs(velocityX) > 1) {
                if (distanceX > 0) {
                    swipeDirection = SwipeDirection.right;
                } else {
                    swipeDirection = SwipeDirection.left;
                }
                return true;
            } else if (Math.abs(distanceY) > Math.abs(distanceX) && Math.abs(distanceY) > 1 && Math.abs(velocityY) > 1) {
                if (distanceY > 0) {
                    swipeDirection = SwipeDirection.bottm;
                } else {
                    swipeDirection = SwipeDirection.top;
                }
                return true;
            }
            return false;
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        DragCallback() {
        }

        @Override
        public boolean tryCaptureView(View view, int pointer) {
            // With no callback, any child can be captured.
            if (callback != null) {
                return callback.canSwipeView(view);
            } else {
                return true;
            }
        }

        @Override
        public int clampViewPositionHorizontal(View view, int pointerX, int dx) {
            // The proposed positions are returned unchanged, so the child follows the finger
            // freely on both axes with no bounds.
            return pointerX;
        }

        @Override
        public int clampViewPositionVertical(View view, int pointerY, int dy) {
            return pointerY;
        }

        @Override
        public int getViewHorizontalDragRange(View view) {
            // A non-zero drag range on each axis lets ViewDragHelper start drags in that
            // direction.
            return getWidth();
        }

        @Override
        public int getViewVerticalDragRange(View view) {
            return getHeight();
        }

        @Override
        public void onViewCaptured(View view, int pointer) {
            if (callback != null) {
                callback.onSwipeStart();
            }
        }

        @Override
        public void onViewPositionChanged(View v, int left, int top, int dx, int dy) {
            if (callback != null) {
                // Progress is the larger of the two fractions moved, e.g. left 270 of width 1080
                // gives 0.25 and top 100 of height 1920 gives about 0.05, so 0.25 is reported.
                final float newPos = Math.max(
                        (float) Math.abs(left) / getWidth(),
                        (float) Math.abs(top) / getHeight()
                );
                callback.onSwipeProgress(newPos);
            }
            draggedLeft = v.getLeft();
            draggedTop = v.getTop();
            draggedView = v;
        }

        @Override
        public void onViewReleased(View view, float velocityX, float velocityY) {
            final float absXVelocity = Math.abs(velocityX);
            final float absYVelocity = Math.abs(velocityY);
            final float swipeThreshold = AppSettings.minDragToClose;
            // Example with a setting of 0.3 and height 1000: a slow release needs the top moved
            // past 300 px, and a release faster than the minimum fling velocity needs only 150 px.
            int verticalThreshold = (int) (absYVelocity > minFlingVelocity ? getHeight() * (swipeThreshold / 2.0F) : getHeight() * swipeThreshold);
            int horizontalThreshold = (int) (absXVelocity > minFlingVelocity ? getWidth() * (swipeThreshold / 2.0F) : getWidth() * swipeThreshold);
            // For zoomed content the release must reach over 20% of the maximum fling velocity on
            // either axis. With a maximum of 8000, a 2000 px/s release gives 0.25 and passes, but
            // the full, unhalved threshold then applies; slower releases show a hint and snap
            // back.
            if (callback != null && callback.isZoomed()) {
                float speedRatio = Math.max((absXVelocity / maxFlingVelocity), (absYVelocity / maxFlingVelocity));
                if (speedRatio > .2f) {
                    verticalThreshold = (int) (getHeight() * swipeThreshold);
                    horizontalThreshold = (int) (getWidth() * swipeThreshold);
                } else {
                    TutorialMaster.showTextSnackbarRes(0L, "ZOOMED_CONTENT_FLING_FASTER", R.string.zoomed_content_fling_harder, false);
                    resetPosition();
                    return;
                }
            }
            // Either axis past its threshold is enough to dismiss.
            if (Math.abs(view.getTop()) > verticalThreshold || Math.abs(view.getLeft()) > horizontalThreshold) {
                dismissPosition();
            } else {
                resetPosition();
            }
        }
    }

    public interface SwipeCallback {
        boolean canSwipeView(View v);

        boolean isZoomed();

        void onSwipeStart();

        void onSwipeProgress(float progress);

        void onSwipeDismissed();

        void onSwipeReset();
    }

    private enum SwipeDirection {
        left, right, top, bottm,
    }

}
