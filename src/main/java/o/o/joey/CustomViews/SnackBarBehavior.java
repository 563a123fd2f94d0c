/*
 * A CoordinatorLayout behavior that lifts its child above dependency views (snackbars,
 * FabAffecting layouts and ScrollAware views) by setting the child's translationY from theirs, and
 * moves it back when a dependency is removed.
 */
package o.o.joey.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

import app.ui3.ScrollAware;

public class SnackBarBehavior<T extends View> extends CoordinatorLayout.Behavior<T> {
    public SnackBarBehavior() {

    }

    public SnackBarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, T child, View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout
                || dependency instanceof FabAffectingLinearLayout
                || dependency instanceof FabAffectingFrameLayout
                || dependency instanceof ScrollAware;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, T child, View dependency) {
        // The offset is the dependency's translation minus its height, capped at 0 so the child
        // only moves up. Example: height 48 and translation 0 give -48; once the dependency slides
        // down by 48 the result is 0.
        float translationY = Math.min(0.0F, dependency.getTranslationY() - dependency.getHeight());
        child.setTranslationY(translationY);
        return true;
    }

    @Override
    public void onDependentViewRemoved(CoordinatorLayout parent, T child, View dependency) {
        super.onDependentViewRemoved(parent, child, dependency);
        // After removal, the translation becomes parent bottom minus child bottom, again capped at
        // 0.
        child.setTranslationY(Math.min(0, parent.getBottom() - child.getBottom()));

    }
}
