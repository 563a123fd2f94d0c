/*
 * Animator listener that passes each animation frame, together with the time bar given at
 * construction, to the static VideoTimeBar.handleAnimationUpdate.
 */
package app.ui3;

import android.animation.ValueAnimator;

import o.o.joey.CustomViews.VideoTimeBar;

/**
 * Update listener for video player timebar
 */
public final class VideoTimeBarUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final VideoTimeBar timeBar;

    public VideoTimeBarUpdateListener(VideoTimeBar timeBar) {
        this.timeBar = timeBar;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animationInstance) {
        VideoTimeBar.handleAnimationUpdate(timeBar, animationInstance);
    }
}
