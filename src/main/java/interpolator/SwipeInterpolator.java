package interpolator;

import android.view.animation.Interpolator;

/**
 * The curve of a row swiped off the list: it starts slowly and speeds up as it leaves.
 */
public class SwipeInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        return input * input;
    }
}
