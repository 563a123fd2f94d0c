/*
 * Scrolling behavior for the main content of a CoordinatorLayout that also slides dependent views
 * marked as BehaviorAware. In onNestedScroll, scrolling toward the end hides them and scrolling
 * back shows them. lastDirection records the last direction acted on, so each run of scrolling one
 * way animates only once. Hiding translates a view down by the height of its hideable children,
 * and locked skips the offset updates that run when the animations settle. reset clears the
 * remembered direction.
 */
package o.o.joey.CustomViews;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

import java.lang.ref.WeakReference;

import o.o.joey.R;
import u9.BehaviorAware;
import org.apache.commons.lang3.StringUtils;
import app.core.DialogUtils2;

public class AwareScrollingViewBehavior extends AppBarLayout.ScrollingViewBehavior {
    /**
     * Null until the first scroll acts or after reset, 1 after hiding, -1 after showing.
     */
    Integer lastDirection;
    WeakReference<View> anchorRef;
    /**
     * When true, the offset calls after hide, show and reset are skipped, while the animations
     * still run.
     */
    private boolean locked = false;

    public AwareScrollingViewBehavior() {
        super();
        lastDirection = null;
    }


    public AwareScrollingViewBehavior(Context context, AttributeSet set) {
        super(context, set);
        lastDirection = null;
    }


    private void setOffset(View anchor, int height) {
    }

    /**
     * The translation is the view's height minus each visible child that must stay on screen: app
     * bar children with no scroll flags, and other children whose String tag is not the hideable
     * string. Example: a 150 px bar with a hideable 100 px toolbar and an untagged 50 px tab row
     * slides down 100 px.
     */
    private int animateHide(final View view, final View anchor) {
        view.clearAnimation();
        // Read before children are subtracted, and compared again below through view.getHeight(),
        // so the difference is the height left showing.
        int height = view.getHeight();
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View innerView = viewGroup.getChildAt(i);
                if (innerView != null && innerView.getVisibility() == View.VISIBLE) {
                    ViewGroup.LayoutParams layoutParams = innerView.getLayoutParams();
                    final String tag = (innerView.getTag() instanceof String) ? (String) innerView.getTag() : null;
                    if (layoutParams instanceof AppBarLayout.LayoutParams) {
                        if (((AppBarLayout.LayoutParams) layoutParams).getScrollFlags() == 0) {
                            height = height - innerView.getHeight();
                        }
                    } else if (!StringUtils.equals(DialogUtils2.getString(R.string.hideable), tag)) {
                        height = height - innerView.getHeight();
                    }
                }
            }
        }
        final int finalOffset = height;

        final ViewPropertyAnimator viewAnimator = view.animate().translationY(height).setDuration(200);
        // Only a hide that runs while no direction is recorded waits for the animation to end
        // before setting the offset; later hides set it at once.
        if (lastDirection == null) {
            viewAnimator.setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!locked) {
                        setOffset(anchor, view.getHeight() - finalOffset);
                    }
                    // The listener is removed once it has run so it cannot fire again on a later
                    // animation of the same view.
                    viewAnimator.setListener(null);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    viewAnimator.setListener(null);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        } else {
            if (!locked) {
                setOffset(anchor, view.getHeight() - finalOffset);
            }
        }
        return finalOffset;
    }

    private void animateShow(final View view, final View anchor) {
        view.clearAnimation();
        // Showing always returns the view to translation 0, whatever amount the last hide used.
        final ViewPropertyAnimator viewAnimator = view.animate().translationY(0).setDuration(200);
        viewAnimator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!locked) {
                    setOffset(anchor, view.getHeight());
                }
                viewAnimator.setListener(null);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                viewAnimator.setListener(null);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    public void reset() {
        // With no direction recorded, the next scroll either way acts again.
        lastDirection = null;
        if (anchorRef != null) {
            if (!locked) {
                setOffset(anchorRef.get(), 0);
            }
        }
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        // Adding BehaviorAwareLinearLayout as a dependency makes those views appear in
        // getDependencies for onNestedScroll.
        return super.layoutDependsOn(parent, child, dependency) || ((dependency) instanceof BehaviorAwareLinearLayout);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child,
                               final View target, int dxConsumed, int dyConsumed,
                               int dxUnconsumed, int dyUnconsumed, final int type) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        // Positive dy, consumed or not, means scrolling toward the end of the content.
        if ((dyConsumed > 0 || dyUnconsumed > 0)) {
            //scrolling down and its not already hidden
            if (lastDirection == null || lastDirection <= 0) {
                int size = coordinatorLayout.getDependencies(child).size();
                for (int i = 0; i < size; i++) {
                    View view = coordinatorLayout.getDependencies(child).get(i);
                    if (view instanceof BehaviorAware) {
                        animateHide(view, child);
                    }
                }
                // Set after the hides so animateHide still sees a null direction on the very first
                // hide and waits for the animation to end.
                lastDirection = 1;
            }
        } else if ((dyConsumed < 0 || dyUnconsumed < 0)) {
            //scrolling up and its not already shown
            if (lastDirection == null || lastDirection >= 0) {
                // Unlike the hide branch, the direction is set first; animateShow does not read
                // it.
                lastDirection = -1;
                int size = coordinatorLayout.getDependencies(child).size();
                for (int i = 0; i < size; i++) {
                    View view = coordinatorLayout.getDependencies(child).get(i);
                    if (view instanceof BehaviorAware) {
                        animateShow(view, child);
                    }
                }
            }
        }
    }


    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        // Any purely vertical nested scroll is accepted, so onNestedScroll runs even when the
        // parent behavior would not take it.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes, type);
    }
}
