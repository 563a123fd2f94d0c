// Stand-in for SwipeBack: the activity's content can be dragged off to the right, showing a swipe-back view behind it, and a full swipe finishes the activity.
package com.hannesdorfmann.swipeback;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.hannesdorfmann.swipeback.transformer.SwipeBackTransformer;

public class SwipeBack extends FrameLayout {
    private final Activity activity;
    private final FrameLayout contentContainer;
    private final int touchSlop;
    private final int minFlingVelocity;
    private View swipeBackView;
    private SwipeBackTransformer transformer;
    private OnInterceptMoveEventListener interceptListener;
    private boolean touchEnabled = true;
    private int size;
    private float downX;
    private float downY;
    private boolean dragging;
    private VelocityTracker velocityTracker;
    private ValueAnimator settleAnimator;

    /**
     * Decides, for each view under a horizontal drag, whether that view takes the drag itself.
     */
    public interface OnInterceptMoveEventListener {
        boolean canScroll(View v, int dx, int x, int y);
    }

    private SwipeBack(Activity activity) {
        super(activity);
        this.activity = activity;
        ViewConfiguration configuration = ViewConfiguration.get(activity);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 8;
        contentContainer = new FrameLayout(activity);
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        contentContainer.setBackground(a.getDrawable(0));
        a.recycle();
        addView(contentContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Makes a SwipeBack the activity's content view; the activity's layout then goes in through
     * setContentView on it.
     */
    public static SwipeBack attach(Activity activity, Position position) {
        // The position argument is ignored, so the content always drags off to the right; the
        // library opens the swipe-back view from whichever edge is given.
        SwipeBack swipeBack = new SwipeBack(activity);
        activity.setContentView(swipeBack);
        return swipeBack;
    }

    public SwipeBack setContentView(int layoutResId) {
        contentContainer.removeAllViews();
        LayoutInflater.from(activity).inflate(layoutResId, contentContainer, true);
        return this;
    }

    public SwipeBack setSwipeBackTransformer(SwipeBackTransformer transformer) {
        this.transformer = transformer;
        return this;
    }

    /**
     * The view shown behind the content, at the left edge, as the content is dragged away.
     */
    public SwipeBack setSwipeBackView(View view) {
        if (swipeBackView != null) {
            removeView(swipeBackView);
        }
        swipeBackView = view;
        if (view != null) {
            addView(view, 0, new LayoutParams(size > 0 ? size : LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            view.setAlpha(0f);
        }
        return this;
    }

    public View getSwipeBackView() {
        return swipeBackView;
    }

    /**
     * The drag distance, in pixels, over which the swipe-back view opens fully.
     */
    public void setSize(int size) {
        this.size = size;
        if (swipeBackView != null) {
            swipeBackView.getLayoutParams().width = size;
            swipeBackView.requestLayout();
        }
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setOnInterceptMoveEventListener(OnInterceptMoveEventListener listener) {
        interceptListener = listener;
    }

    public void closeSwipeBack() {
        settle(0, false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            dragging = false;
            return false;
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && startsDrag(event);
    }

    private boolean startsDrag(MotionEvent event) {
        float dx = event.getX() - downX;
        float dy = event.getY() - downY;
        if (dx > touchSlop && Math.abs(dx) > Math.abs(dy)
                && !childTakesDrag(contentContainer, (int) dx, (int) downX, (int) downY)) {
            dragging = true;
            downX = event.getX() - contentContainer.getTranslationX();
            if (settleAnimator != null) {
                settleAnimator.cancel();
            }
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }

    private boolean childTakesDrag(View v, int dx, int x, int y) {
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            int scrolledX = x + group.getScrollX();
            int scrolledY = y + group.getScrollY();
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                int left = child.getLeft() + (int) child.getTranslationX();
                int top = child.getTop() + (int) child.getTranslationY();
                if (child.getVisibility() == VISIBLE && scrolledX >= left && scrolledX < left + child.getWidth()
                        && scrolledY >= top && scrolledY < top + child.getHeight()
                        && childTakesDrag(child, dx, scrolledX - left, scrolledY - top)) {
                    return true;
                }
            }
        }
        return interceptListener != null ? interceptListener.canScroll(v, dx, x, y) : v.canScrollHorizontally(-dx);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging || startsDrag(event)) {
                    moveContent(Math.max(0f, Math.min(getWidth(), event.getX() - downX)));
                }
                return true;
            default:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getXVelocity();
                    float offset = contentContainer.getTranslationX();
                    boolean finish = event.getActionMasked() == MotionEvent.ACTION_UP
                            && (offset > getWidth() / 3f && velocity >= 0 || velocity > minFlingVelocity);
                    settle(finish ? getWidth() : 0, finish);
                }
                dragging = false;
                velocityTracker.recycle();
                velocityTracker = null;
                return true;
        }
    }

    private void moveContent(float offset) {
        contentContainer.setTranslationX(offset);
        float openSize = size > 0 ? Math.min(size, getWidth()) : getWidth();
        float openRatio = openSize > 0 ? Math.min(1f, offset / openSize) : 0f;
        if (swipeBackView != null && transformer == null) {
            swipeBackView.setAlpha(openRatio);
        }
        if (transformer != null) {
            transformer.onSwiping(this, openRatio, (int) offset);
        }
    }

    private void settle(float target, final boolean finishActivity) {
        if (settleAnimator != null) {
            settleAnimator.cancel();
        }
        settleAnimator = ValueAnimator.ofFloat(contentContainer.getTranslationX(), target).setDuration(200);
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveContent((float) animation.getAnimatedValue());
            }
        });
        settleAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (finishActivity && !cancelled) {
                    activity.finish();
                }
            }
        });
        settleAnimator.start();
    }
}
