/*
 * Maps input through a shifted sine scaled into 0..1.
 */
package app.interpolators;

import android.view.animation.Interpolator;

/**
 * Sine ease-in-out curve from 0 to 1.
 */
public class SineInOutInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        // Input 0 gives 0, 0.5 gives 0.5, 1 gives 1.
        return (float) (Math.sin(input * Math.PI - Math.PI / 2) * 0.5 + 0.5);
    }
}
