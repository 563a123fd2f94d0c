/*
 * Vertical variant of the swipe item animator. animateRemove parks a row one screen height below
 * and hides it, animateAdd animates it up to y = 0 with a duration staggered by position, and
 * animateMove slides rows right by the width measured at the latest removal. Two separate groups
 * of timing fields track bursts of calls, one for add durations and one for move durations.
 */
package app.ui.animation;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.util5.DisplayUtils;

import interpolator.SwipeInterpolator;

public class SwipeRevealAnimator extends SwipeAnimatorBase<SwipeRevealAnimator> {

    private float swipeDistance;
    private RecyclerView recyclerView;
    long firstTime = 0;
    long lastTime = 0;
    int lastPosition = 0;
    long lastCallTime = 0;
    long lastSwipeTime = 0;
    int lastSwipeValue = 0;
    public SwipeRevealAnimator(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    // Delay grows with the layout position; positions inside a quick burst of calls are offset from the burst's first one.
    private int computeSwipeDelay(int position) {
        int currentPosition = position;
        long currentTime = System.currentTimeMillis();
        int loadIndex = 0;
        // firstTime holds the previous call's time, and lastTime with lastPosition hold the
        // current burst. Example: position 10 after 800 ms idle returns 0; 200 ms later, position
        // 13 returns 3 × 80 = 240; position 4 returns 320. Results are clamped to [-250, 500] and
        // can be negative.
        if( ((currentTime - firstTime) > 800) && currentPosition > 7) {
            lastTime = currentTime;
            lastPosition = currentPosition;
        } else {
            if((currentTime-lastTime)<800 && currentPosition > 7) {
                lastTime = currentTime;
                currentPosition = currentPosition - lastPosition;
            }
            loadIndex = currentPosition * 80;
        }

        int delay = Math.min(500, Math.max(-250, loadIndex));
        firstTime = currentTime;
        return delay;
    }

    /**
     * Uses the same burst logic as computeSwipeDelay but with its own fields, 60 ms per position,
     * a [-250, 300] clamp and +400, so results lie between 150 and 700; a new burst at position 9
     * yields 400.
     */
    private int computeAdaptiveDelay(int position) {

        int currentPosition = position;
        long currentTime = System.currentTimeMillis();
        int loadIndex = 0;
        if( ((currentTime - lastCallTime) > 800) && currentPosition > 7) {
            lastSwipeTime = currentTime;
            lastSwipeValue = currentPosition;
        } else {
            if((currentTime-lastSwipeTime)<800 && currentPosition > 7) {
                lastSwipeTime = currentTime;
                currentPosition = currentPosition - lastSwipeValue;
            }
            loadIndex = currentPosition * 60;
        }

        int delay = Math.min(300, Math.max(-250, loadIndex));
        lastCallTime = currentTime;
        return Math.max(delay+400, 0);
    }

    private void measureSwipeDistance(RecyclerView.ViewHolder holder) {
        swipeDistance = recyclerView.getWidth() - recyclerView.getLayoutManager().getDecoratedLeft(holder.itemView);
    }

    @Override
    public ViewPropertyAnimatorCompat animateAdd(RecyclerView.ViewHolder holder) {
        // Adding 300 keeps the add duration between 50 and 800 ms, e.g. position 4 gives 320 + 300
        // = 620.
        setAddDuration(computeSwipeDelay(holder.getLayoutPosition()) + 300);
        return ViewCompat.animate(holder.itemView).translationY(0f).translationZ(1).setDuration(getAddDuration()).setInterpolator(getInterpolator());
    }

    @Override
    public void resetAddState(RecyclerView.ViewHolder holder) {
        ViewCompat.setTranslationY(holder.itemView, 0);
        ViewCompat.setAlpha(holder.itemView, 1);
    }

    @Override
    public void animateRemove(RecyclerView.ViewHolder holder) {
        setInterpolator(new SwipeInterpolator());
        setAddDuration(500);
        setRemoveDuration(500);
        // Measured only for animateMove's X target; the row itself is moved down, not sideways.
        measureSwipeDistance(holder);
        ViewCompat.setTranslationY(holder.itemView, DisplayUtils.getScreenHeight());
        ViewCompat.setAlpha(holder.itemView, 0);
    }

    @Override
    public long getChangeDelay(long duration, long changeCount, long lastScheduled) {
        return 0;
    }

    @Override
    public long getMoveDelay(long duration, long changeCount, long lastScheduled) {
        return 0;
    }

    @Override
    public ViewPropertyAnimatorCompat animateMove(RecyclerView.ViewHolder holder) {
        // One-time path for rows tagged with this string, as in the horizontal animator but ending
        // at Z -2.
        if(holder.itemView.getTag()=="HATPUBLIC") {
            holder.itemView.setTag(null);
            setRemoveDuration(700);
            ViewCompat.setTranslationZ(holder.itemView, -100f);
            return ViewCompat.animate(holder.itemView).setDuration(getRemoveDuration()).translationZ(-2).translationY(-DisplayUtils.getScreenHeight());
        }

        setRemoveDuration(computeAdaptiveDelay(holder.getLayoutPosition()));
        ViewCompat.setTranslationZ(holder.itemView, -100f);
        return ViewCompat.animate(holder.itemView).setDuration(getRemoveDuration()).translationZ(0).translationX(swipeDistance);
    }

    @Override
    public void resetMoveState(RecyclerView.ViewHolder holder) {
        ViewCompat.setTranslationX(holder.itemView,0);
        ViewCompat.setAlpha(holder.itemView, 1);
        // Z returns to 0 here, unlike the horizontal animator, even though animateAdd targets 1.
        ViewCompat.setTranslationZ(holder.itemView, 0);
        ViewCompat.setTranslationY(holder.itemView, 0);
        ViewCompat.setScaleY(holder.itemView, 1);
    }
}
