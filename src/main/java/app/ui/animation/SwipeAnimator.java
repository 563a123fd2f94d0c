/*
 * Animates RecyclerView rows horizontally. animateRemove shifts a row left by a measured width and
 * hides it, animateAdd animates X back to 0, and animateMove slides a row right by the width from
 * the latest removal. Durations come from a comment's or reply's nesting level, or from the row's
 * position and the timing of recent calls, which the last-call fields carry between calls. Rows
 * with a StaticViewHolder are not animated.
 */
package app.ui.animation;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.comments.CommentViewHolder;
import comment.ui.ReplyViewHolder;

import app.feed.StaticViewHolder;

import app.util5.DisplayUtils;

import interpolator.SwipeInterpolator;

public class SwipeAnimator extends SwipeAnimatorBase<SwipeRevealAnimator> {

    private float swipeDistance;
    private RecyclerView recyclerView;
    long firstTime = 0;
    long lastTime = 0;
    int lastPosition = 0;
    long lastCallTime = 0;
    long lastSwipeTime = 0;
    int lastSwipeValue = 0;
    public SwipeAnimator(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Staggers by nesting depth: 60 ms per level for comment and reply holders, and 0 for other
     * holders or when any lookup throws; level 3 gives 180.
     */
    private int computeItemDelay(RecyclerView.ViewHolder holder) {
        int delay = 0;
        try {
            if (holder instanceof CommentViewHolder) {
                delay = ((CommentViewHolder) holder).getComment().getNode().getLevel();
            } else if (holder instanceof ReplyViewHolder) {
                delay = ((ReplyViewHolder) holder).getReply().getLevel();
            }
            delay = delay * 60;
        } catch (Exception ignored){}
        return delay;
    }

    // Delay grows with the layout position; positions inside a quick burst of calls are offset from the burst's first one.
    private int computeAdaptiveDelay(int position) {
        int currentPosition = position;
        long currentTime = System.currentTimeMillis();
        int loadIndex = 0;
        // Example: after more than 800 ms idle, position 10 opens a burst and gets 200 ms. 100 ms
        // later, position 12 becomes offset 2, 120, so 320 ms. Positions up to 7 are never offset:
        // position 5 gives 300, so 500 ms. Results always lie between 50 and 500.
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

        int delay = Math.min(300, Math.max(-150, loadIndex));
        lastCallTime = currentTime;
        return Math.max(delay+200, 0);
    }

    private void measureSwipeDistance(RecyclerView.ViewHolder holder) {
        // Measures from the row's decorated left edge to the list's right edge, e.g. 1080 − 0 =
        // 1080 for a full-width row.
        swipeDistance = recyclerView.getWidth() - recyclerView.getLayoutManager().getDecoratedLeft(holder.itemView);
    }

    @Override
    public ViewPropertyAnimatorCompat animateAdd(RecyclerView.ViewHolder holder) {

        if(holder instanceof StaticViewHolder) {
            setAddDuration(0);
            return ViewCompat.animate(holder.itemView);
        }

        // Level 2 gives 120 + 100 = 220 ms; level 7 gives 520, which is capped at 500.
        setAddDuration(Math.min(computeItemDelay(holder) + 100, 500));
        return ViewCompat.animate(holder.itemView).translationX(0).translationZ(1).setDuration(getAddDuration()).setInterpolator(getInterpolator());
    }

    @Override
    public void resetAddState(RecyclerView.ViewHolder holder) {
        ViewCompat.setAlpha(holder.itemView, 1);
        ViewCompat.setTranslationX(holder.itemView, 0);
    }

    @Override
    public void animateRemove(RecyclerView.ViewHolder holder) {
        if(holder instanceof StaticViewHolder) return;

        // The interpolator and durations set here stay on the animator for later animations until
        // another call changes them; this method starts nothing and only sets the row's starting
        // offset and alpha.
        setInterpolator(new SwipeInterpolator());
        setAddDuration(500);
        setRemoveDuration(500);
        measureSwipeDistance(holder);
        ViewCompat.setTranslationX(holder.itemView, -swipeDistance);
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

        // A row tagged with this string takes this path once, because the tag is cleared: it
        // slides up by the screen height over 700 ms.
        if(holder.itemView.getTag()=="HATPUBLIC") {
            holder.itemView.setTag(null);
            setRemoveDuration(700);
            ViewCompat.setTranslationZ(holder.itemView, -100f);
            return ViewCompat.animate(holder.itemView).setDuration(getRemoveDuration()).translationZ(-4).translationY(-DisplayUtils.getScreenHeight());
        }

        // The adaptive value becomes this move's duration; the X target reuses the distance from
        // the latest animateRemove, which is 0 if none has run.
        setRemoveDuration(computeAdaptiveDelay(holder.getLayoutPosition()));
        ViewCompat.setTranslationZ(holder.itemView, -100f);
        return ViewCompat.animate(holder.itemView).setDuration(getRemoveDuration()).translationZ(0).translationX(swipeDistance);
    }

    @Override
    public void resetMoveState(RecyclerView.ViewHolder holder) {
        // Restores every property that animateMove and animateRemove change, with Z back to 1, the
        // value animateAdd targets.
        ViewCompat.setTranslationX(holder.itemView,0);
        ViewCompat.setAlpha(holder.itemView, 1);
        ViewCompat.setTranslationZ(holder.itemView, 1);
        ViewCompat.setTranslationY(holder.itemView, 0);
        ViewCompat.setScaleY(holder.itemView, 1);
    }
}
