/*
 * Shared animations for the swipe animators. Fade-in returns a row to zero X and Y offset at Z 1,
 * a change offset translates by the position delta, and resetAddState must be overridden.
 */
package app.ui.animation;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.recyclerview.widget.RecyclerView;

public class SwipeAnimatorBase<T> extends ItemAnimatorBase<T> {
    @Override
    public void resetViewAlpha(RecyclerView.ViewHolder holder) {
        ViewCompat.setAlpha(holder.itemView, 1);
    }

    @Override
    public ViewPropertyAnimatorCompat animateFadeIn(RecyclerView.ViewHolder holder) {
        return ViewCompat.animate(holder.itemView).translationX(0f).translationY(0f).setDuration(getChangeDuration()).translationZ(1).setInterpolator(getInterpolator());
    }

    @Override
    public ViewPropertyAnimatorCompat animateChangeOffset(RecyclerView.ViewHolder holder, ItemPositionInfo changeInfo) {
        // Translates by target minus origin, e.g. fromY 100 to toY 250 gives translationY 150.
        return ViewCompat.animate(holder.itemView).setDuration(getChangeDuration()).translationZ(0).translationX(changeInfo.toX - changeInfo.fromX).translationY(changeInfo.toY - changeInfo.fromY).setInterpolator(getInterpolator());
    }

    protected void resetAddState(RecyclerView.ViewHolder holder) {
        // Calling this base version throws, so each subclass overrides it, as both swipe animators
        // do.
        throw new AbstractMethodError();
    }
}
