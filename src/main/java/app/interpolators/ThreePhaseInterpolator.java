package app.interpolators;

import android.view.animation.Interpolator;

/**
 * Rises along a sine curve during the first third of the time, holds at 1
 * during the middle third and falls back to 0 during the last third.
 */
public class ThreePhaseInterpolator implements Interpolator {
    private static final SineInOutInterpolator sine = new SineInOutInterpolator();

    /**
     * Fraction of the total time taken by each phase.
     */
    private final float temporaryStateDuration = 1.0f / 3.0f;

    @Override
    public float getInterpolation(float input) {
        if (input < temporaryStateDuration) {
            return sine.getInterpolation(input * 3.0f);
        } else if (input > 0.6666667f) {
            // Shifts the last third to start at 0. For example, input 5/6 gives t 1/6, scaled 0.5,
            // result 0.5.
            float t = input + temporaryStateDuration - 1.0f;
            return 1.0f - sine.getInterpolation(t * 3.0f);
        }
        return 1.0f;
    }
}
