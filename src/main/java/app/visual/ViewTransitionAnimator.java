package app.visual;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

/**
 * Runs enter and exit animations on two views, animating fadeTarget's alpha and scaleTarget's
 * scale and translation. animateIn fades fadeTarget in and scales scaleTarget back to full size
 * with an overshoot. fadeOut fades fadeTarget out and reports to a listener, then calls animateOut
 * to shrink scaleTarget and reset its translation. context is used only to read the current
 * orientation.
 */
public class ViewTransitionAnimator {
    private View fadeTarget;
    private View scaleTarget;
    private Context context;

    public ViewTransitionAnimator(Context context, View fadeTarget, View scaleTarget) {
        this.context = context;
        this.fadeTarget = fadeTarget;
        this.scaleTarget = scaleTarget;
    }

    public void animateIn(int duration) {
        // scaleTarget becomes fully opaque at once; only fadeTarget's alpha is animated.
        scaleTarget.setAlpha(1f);

        // With a single value, ofFloat animates from the property's current value, so the start
        // state is whatever fadeOut or animateOut left behind.
        ObjectAnimator fade = ObjectAnimator
                .ofFloat(fadeTarget, "alpha", 1f);
        fade.setInterpolator(new OvershootInterpolator(1.2f));
        fade.setDuration(duration);

        ObjectAnimator fadeIn = ObjectAnimator
                .ofFloat(scaleTarget, "scaleX", 1.f);
        fadeIn.setDuration(duration);
        ObjectAnimator fadeIn2 = ObjectAnimator
                .ofFloat(scaleTarget, "scaleY", 1.f);
        fadeIn2.setDuration(duration);

        AnimatorSet set = new AnimatorSet();
        // An AnimatorSet's interpolator replaces those of its children, so both scale axes
        // overshoot together.
        set.setInterpolator(new OvershootInterpolator(1.2f));
        set.play(fadeIn).with(fadeIn2);
        set.start();
        // fade runs alongside the set rather than after it, with the same duration.
        fade.start();
    }

    public void fadeOut(Animator.AnimatorListener listener, int duration) {
        ObjectAnimator fadeOut = ObjectAnimator
                .ofFloat(fadeTarget, "alpha", 0f);
        fadeOut.setDuration(duration);
        // Only this alpha animation reports to listener, so its end marks the end of the fade; the
        // scale and translation started by animateOut run for the same duration.
        fadeOut.addListener(listener);
        fadeOut.setInterpolator(new DecelerateInterpolator(1.5f));
        fadeOut.start();

        animateOut(duration);
    }

    public void animateOut(int duration) {
        ObjectAnimator translate;
        // 1 is Configuration.ORIENTATION_PORTRAIT, so portrait resets the vertical translation and
        // every other orientation resets the horizontal one.
        if (context.getResources().getConfiguration().orientation == 1) {
            translate = ObjectAnimator
                    .ofFloat(scaleTarget, "translationY", 0f);
        } else {
            translate = ObjectAnimator
                    .ofFloat(scaleTarget, "translationX", 0f);
        }

        // Shrinks scaleTarget to 75% on both axes while its translation returns to 0.
        ObjectAnimator fadeOut1 = ObjectAnimator
                .ofFloat(scaleTarget, "scaleY", .75f);
        ObjectAnimator fadeOut = ObjectAnimator
                .ofFloat(scaleTarget, "scaleX", .75f);

        fadeOut.setInterpolator(new DecelerateInterpolator());
        fadeOut1.setInterpolator(new DecelerateInterpolator());
        translate.setInterpolator(new DecelerateInterpolator());

        fadeOut.setDuration(duration);
        fadeOut1.setDuration(duration);
        translate.setDuration(duration);

        fadeOut.start();
        fadeOut1.start();
        translate.start();
    }
}
