/*
 * Animates view height for expand and collapse, and flips a view vertically through scaleY.
 * expandWidth and expandHeight make the view visible, measure its natural height, then either
 * animate from 0 with slideAnimator or set that height at once. collapseAndHide animates from the
 * current height to 0 and only then marks the view GONE. slideAnimator writes the animated value
 * into the layout params' height on every frame.
 */
package app.util5;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

public class ViewAnimations {

    public static void expandWidth(final View v, boolean hidden) {
        v.setVisibility(View.VISIBLE);

        // Measuring at the exact screen width with unspecified height gives the wrapped height the
        // view would have at full screen width.
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(DisplayUtils.getScreenWidth(),
                View.MeasureSpec.EXACTLY);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View
                .MeasureSpec.UNSPECIFIED);
        v.measure(widthSpec, heightSpec);

        // hidden=true animates from height 0 to the measured height; false sets the measured
        // height at once without animation.
        if (hidden) {
            ValueAnimator mAnimator = slideAnimator(0, v.getMeasuredHeight(), v);
            mAnimator.start();
        } else {
            ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
            layoutParams.height = v.getMeasuredHeight();
            v.setLayoutParams(layoutParams);
        }
    }


    public static ValueAnimator createScaleAnimator(boolean flipUpAnimation, final View view) {
        // With flipUpAnimation scaleY runs from -1 to 1, otherwise from 1 to -1; the view passes
        // through 0 at the midpoint, and the caller must start the animator.
        ValueAnimator scaleAnimation = ValueAnimator.ofFloat(flipUpAnimation ? -1f : 1f, flipUpAnimation ? 1f : -1f);
        scaleAnimation.setInterpolator(new DecelerateInterpolator());
        scaleAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setScaleY((Float) animation.getAnimatedValue());
            }
        });
        return scaleAnimation;
    }

    /**
     * Each frame sets the layout params height to the current value, so the layout height changes
     * during the animation rather than a visual scale.
     */
    private static ValueAnimator slideAnimator(int start, int end, final View view) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = value;
                view.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }


    /**
     * Starts from the current laid-out height, so a view not yet laid out (height 0) goes straight
     * to GONE.
     */
    public static void collapseAndHide(final View v) {
        int finalHeight = v.getHeight();
        ValueAnimator mAnimator = slideAnimator(finalHeight, 0, v);
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                //Height=0, but it set visibility to GONE
                v.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        mAnimator.start();
    }

    /**
     * Unlike expandWidth, width is also unspecified here, so the measured height is for the view's
     * natural width rather than the screen width.
     */
    public static void expandHeight(final View v, boolean hidden) {

        v.setVisibility(View.VISIBLE);
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        v.measure(widthSpec, heightSpec);
        if (hidden) {
            ValueAnimator mAnimator = slideAnimator(0, v.getMeasuredHeight(), v);
            mAnimator.start();
        } else {
            ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
            layoutParams.height = v.getMeasuredHeight();
            v.setLayoutParams(layoutParams);
        }
    }


}
