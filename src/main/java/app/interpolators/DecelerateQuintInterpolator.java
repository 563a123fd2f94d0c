/*
 * Quintic ease-out, (input-1)^5+1: input 0.5 gives 0.96875.
 */
package app.interpolators;

import android.view.animation.Interpolator;

public class DecelerateQuintInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        float x = input - 1.0f;
        return x * x * x * x * x + 1.0f;
    }
}
