/*
 * RecyclerView first reports each row change through the animate* callbacks. These callbacks only
 * prepare the views and queue the work in four pending lists. Then runPendingAnimations drains the
 * lists in order, and start() launches each animation with its delay. start() also keeps the
 * holder in running until the end or cancel listener fires. endAnimation and endAnimations cut
 * work short from either stage. Each time an animation ends, dispatchFinishedWhenDone reports that
 * everything has finished once no list holds anything.
 */
package app.ui.animation;

import android.view.animation.Interpolator;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list item animator whose subclasses give the animations: an added row is first placed by
 * animateRemove and then run by animateAdd; a removed row runs animateMove; a changed row moves
 * its old view by animateChangeOffset and brings the new one in by animateFadeIn. Moves of the
 * remaining rows slide them to their new place. Removals run first, then moves and changes, then
 * additions.
 */
public class ItemAnimatorBase<T> extends RecyclerView.ItemAnimator {

    /**
     * Where a row was and where it goes.
     */
    public static class ItemPositionInfo {
        /**
         * The old and new holders are the same object for a move. They differ only for a change.
         */
        public RecyclerView.ViewHolder oldHolder;
        public RecyclerView.ViewHolder newHolder;
        /**
         * For moves, fromX and fromY include any translation the view still had, so an interrupted
         * move continues from where the view was drawn.
         */
        public int fromX;
        public int fromY;
        public int toX;
        public int toY;

        ItemPositionInfo(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
                         int fromX, int fromY, int toX, int toY) {
            this.oldHolder = oldHolder;
            this.newHolder = newHolder;
            this.fromX = fromX;
            this.fromY = fromY;
            this.toX = toX;
            this.toY = toY;
        }
    }

    /**
     * Stored and returned only through its accessors. No animation shown here applies it.
     */
    private Interpolator interpolator;
    /**
     * These lists fill during the animate* callbacks and are cleared by runPendingAnimations or
     * endAnimation. running holds each holder whose animation has started but not yet ended.
     */
    private final List<RecyclerView.ViewHolder> pendingRemovals = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> pendingAdditions = new ArrayList<>();
    private final List<ItemPositionInfo> pendingMoves = new ArrayList<>();
    private final List<ItemPositionInfo> pendingChanges = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> running = new ArrayList<>();

    public Interpolator getInterpolator() {
        return interpolator;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    /**
     * Fades the row in from the alpha 0 that animateRemove set when the addition was queued.
     */
    public ViewPropertyAnimatorCompat animateAdd(RecyclerView.ViewHolder holder) {
        return ViewCompat.animate(holder.itemView).alpha(1).setDuration(getAddDuration());
    }

    /**
     * Only hides the view. animateAppearance calls it so that a new row stays invisible until its
     * delayed fade-in starts.
     */
    public void animateRemove(RecyclerView.ViewHolder holder) {
        holder.itemView.setAlpha(0);
    }

    /**
     * Restores full opacity after an addition ends or is cancelled, so a recycled view never stays
     * transparent.
     */
    protected void resetAddState(RecyclerView.ViewHolder holder) {
        holder.itemView.setAlpha(1);
    }

    /**
     * This is the fade-out used for removed rows. resetMoveState undoes it when the removal ends.
     */
    public ViewPropertyAnimatorCompat animateMove(RecyclerView.ViewHolder holder) {
        return ViewCompat.animate(holder.itemView).alpha(0).setDuration(getRemoveDuration());
    }

    public void resetMoveState(RecyclerView.ViewHolder holder) {
        holder.itemView.setAlpha(1);
    }

    public void resetViewAlpha(RecyclerView.ViewHolder holder) {
        holder.itemView.setAlpha(1);
    }

    public ViewPropertyAnimatorCompat animateFadeIn(RecyclerView.ViewHolder holder) {
        return ViewCompat.animate(holder.itemView).alpha(1).setDuration(getChangeDuration());
    }

    /**
     * changeInfo is not used here. The old view simply fades out over the change duration.
     */
    public ViewPropertyAnimatorCompat animateChangeOffset(RecyclerView.ViewHolder holder, ItemPositionInfo changeInfo) {
        return ViewCompat.animate(holder.itemView).alpha(0).setDuration(getChangeDuration());
    }

    /**
     * The wait before the moves start, given the removal duration.
     */
    public long getMoveDelay(long duration, long changeCount, long lastScheduled) {
        // runPendingAnimations passes the removal duration, the number of pending moves and 0.
        // This default ignores the last two, so moves start as soon as removals end, or at once
        // when there were none.
        return duration;
    }

    /**
     * The wait before the changes start, given the removal duration.
     */
    public long getChangeDelay(long duration, long changeCount, long lastScheduled) {
        // As with getMoveDelay, only the removal duration counts. Old and new change views
        // therefore start together right after removals.
        return duration;
    }

    @Override
    public boolean animateDisappearance(@NonNull RecyclerView.ViewHolder holder, @NonNull ItemHolderInfo preInfo,
                                        ItemHolderInfo postInfo) {
        // A view that leaves the list but has a new position, such as one pushed off screen,
        // slides there instead of fading out.
        if (postInfo != null && (preInfo.left != postInfo.left || preInfo.top != postInfo.top)) {
            return move(holder, preInfo.left, preInfo.top, postInfo.left, postInfo.top);
        }
        // Any earlier animation on this holder is ended first, so its state is reset before the
        // removal is queued.
        endAnimation(holder);
        pendingRemovals.add(holder);
        return true;
    }

    @Override
    public boolean animateAppearance(@NonNull RecyclerView.ViewHolder holder, ItemHolderInfo preInfo,
                                     @NonNull ItemHolderInfo postInfo) {
        // A view that had an earlier position slides in from it. Otherwise it is hidden now and
        // fades in later.
        if (preInfo != null && (preInfo.left != postInfo.left || preInfo.top != postInfo.top)) {
            return move(holder, preInfo.left, preInfo.top, postInfo.left, postInfo.top);
        }
        endAnimation(holder);
        animateRemove(holder);
        pendingAdditions.add(holder);
        return true;
    }

    @Override
    public boolean animatePersistence(@NonNull RecyclerView.ViewHolder holder, @NonNull ItemHolderInfo preInfo,
                                      @NonNull ItemHolderInfo postInfo) {
        return move(holder, preInfo.left, preInfo.top, postInfo.left, postInfo.top);
    }

    private boolean move(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        View view = holder.itemView;
        // The current translation is added so the start point is where the view is drawn now. For
        // example, a view laid out at top 100 but translated by -40 starts its move from 60.
        fromX += (int) view.getTranslationX();
        fromY += (int) view.getTranslationY();
        // Ending earlier work resets the translation to 0. This is why the translation was read
        // into fromX and fromY before this call.
        endAnimation(holder);
        // When there is no distance to cover, the holder is reported finished at once. Returning
        // false tells RecyclerView that no runPendingAnimations call is needed for it.
        if (fromX == toX && fromY == toY) {
            dispatchAnimationFinished(holder);
            return false;
        }
        // The view sits at its new layout place, so it is shifted back to look as if it were still
        // at the old one. The queued move then animates the translation to 0. Moving from top 100
        // to 300 sets translationY to -200.
        view.setTranslationX(fromX - toX);
        view.setTranslationY(fromY - toY);
        pendingMoves.add(new ItemPositionInfo(holder, holder, fromX, fromY, toX, toY));
        return true;
    }

    @Override
    public boolean animateChange(@NonNull RecyclerView.ViewHolder oldHolder, @NonNull RecyclerView.ViewHolder newHolder,
                                 @NonNull ItemHolderInfo preInfo, @NonNull ItemHolderInfo postInfo) {
        // When the same holder is reused for a change, it is handled as a plain move.
        if (oldHolder == newHolder) {
            return move(oldHolder, preInfo.left, preInfo.top, postInfo.left, postInfo.top);
        }
        endAnimation(oldHolder);
        endAnimation(newHolder);
        // The new view starts at the old position. If top goes from 50 to 80, translationY becomes
        // -30, and the change animation brings it back to 0.
        newHolder.itemView.setTranslationX(-(postInfo.left - preInfo.left));
        newHolder.itemView.setTranslationY(-(postInfo.top - preInfo.top));
        pendingChanges.add(new ItemPositionInfo(oldHolder, newHolder, preInfo.left, preInfo.top, postInfo.left, postInfo.top));
        return true;
    }

    @Override
    public void runPendingAnimations() {
        // This value is 0 when there are no removals. Because the move, change and add delays are
        // built from it, they start without waiting.
        long removeDuration = pendingRemovals.isEmpty() ? 0 : getRemoveDuration();
        int changeCount = 0;
        for (final RecyclerView.ViewHolder holder : pendingRemovals) {
            // Removals start at once. When one ends, its alpha is restored before the holder is
            // reported finished, so the view can be reused.
            start(holder, animateMove(holder), 0, new Runnable() {
                @Override
                public void run() {
                    resetMoveState(holder);
                    dispatchAnimationFinished(holder);
                }
            });
        }
        pendingRemovals.clear();
        long moveDelay = getMoveDelay(removeDuration, pendingMoves.size(), 0);
        for (final ItemPositionInfo move : pendingMoves) {
            ViewPropertyAnimatorCompat animation = ViewCompat.animate(move.newHolder.itemView)
                    .translationX(0).translationY(0).setDuration(getMoveDuration());
            start(move.newHolder, animation, moveDelay, new Runnable() {
                @Override
                public void run() {
                    dispatchAnimationFinished(move.newHolder);
                }
            });
        }
        // The move and change lengths are taken before their lists are cleared. Additions need
        // them to wait for the longer of the two.
        long movesDuration = pendingMoves.isEmpty() ? 0 : getMoveDuration();
        pendingMoves.clear();
        long changeDelay = getChangeDelay(removeDuration, pendingChanges.size(), 0);
        for (final ItemPositionInfo change : pendingChanges) {
            changeCount++;
            // Both null checks guard each holder separately. The old view fades out in place while
            // the new view fades in and slides to its layout position, both after the same delay.
            if (change.oldHolder != null) {
                start(change.oldHolder, animateChangeOffset(change.oldHolder, change), changeDelay, new Runnable() {
                    @Override
                    public void run() {
                        // Translation and alpha are cleared on the view before it is reported
                        // finished. Otherwise a recycled view could keep an offset or a faded
                        // state.
                        change.oldHolder.itemView.setTranslationX(0);
                        change.oldHolder.itemView.setTranslationY(0);
                        resetViewAlpha(change.oldHolder);
                        dispatchAnimationFinished(change.oldHolder);
                    }
                });
            }
            if (change.newHolder != null) {
                start(change.newHolder, animateFadeIn(change.newHolder).translationX(0).translationY(0), changeDelay, new Runnable() {
                    @Override
                    public void run() {
                        change.newHolder.itemView.setTranslationX(0);
                        change.newHolder.itemView.setTranslationY(0);
                        resetViewAlpha(change.newHolder);
                        dispatchAnimationFinished(change.newHolder);
                    }
                });
            }
        }
        long changesDuration = changeCount == 0 ? 0 : getChangeDuration();
        pendingChanges.clear();
        // Additions wait for removals and then for whichever of moves or changes runs longer. With
        // removal 120, move 250 and change 250 ms, additions start after 370 ms. With only
        // additions queued, they start at once.
        long addDelay = removeDuration + Math.max(movesDuration, changesDuration);
        for (final RecyclerView.ViewHolder holder : pendingAdditions) {
            start(holder, animateAdd(holder), addDelay, new Runnable() {
                @Override
                public void run() {
                    resetAddState(holder);
                    dispatchAnimationFinished(holder);
                }
            });
        }
        pendingAdditions.clear();
    }

    private void start(final RecyclerView.ViewHolder holder, final ViewPropertyAnimatorCompat animation,
                       long delay, final Runnable onEnd) {
        // The holder is put in running before the animation starts, so isRunning stays true for
        // the whole duration.
        running.add(holder);
        animation.setStartDelay(delay).setListener(new ViewPropertyAnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(View view) {
                // A cancel takes the same path as a normal end, so the cleanup step and finish
                // report still happen.
                onAnimationEnd(view);
            }

            @Override
            public void onAnimationEnd(View view) {
                // Clearing the listener stops it from firing again for a later animation started
                // through the same animator.
                animation.setListener(null);
                // The remove() call gates the cleanup. It runs onEnd only the first time, so an
                // end that follows a cancel cannot report the holder twice.
                if (running.remove(holder)) {
                    onEnd.run();
                    dispatchFinishedWhenDone();
                }
            }
        }).start();
    }

    @Override
    public void endAnimation(@NonNull RecyclerView.ViewHolder item) {
        // Cancelling an animation that was started goes through the listener in start(). That
        // listener removes the holder from running and runs its cleanup step.
        ViewCompat.animate(item.itemView).cancel();
        // Queued but not yet started work is dropped here. Each kind restores the view and reports
        // the holder finished.
        if (pendingRemovals.remove(item)) {
            resetMoveState(item);
            dispatchAnimationFinished(item);
        }
        if (pendingAdditions.remove(item)) {
            resetAddState(item);
            dispatchAnimationFinished(item);
        }
        // These loops walk backwards because entries are removed by index while they go. One
        // holder may match more than one entry.
        for (int i = pendingMoves.size() - 1; i >= 0; i--) {
            if (pendingMoves.get(i).newHolder == item) {
                item.itemView.setTranslationX(0);
                item.itemView.setTranslationY(0);
                pendingMoves.remove(i);
                dispatchAnimationFinished(item);
            }
        }
        for (int i = pendingChanges.size() - 1; i >= 0; i--) {
            ItemPositionInfo change = pendingChanges.get(i);
            if (change.oldHolder == item || change.newHolder == item) {
                item.itemView.setTranslationX(0);
                item.itemView.setTranslationY(0);
                resetViewAlpha(item);
                pendingChanges.remove(i);
                dispatchAnimationFinished(item);
            }
        }
        // This reports that all animations are finished if this call emptied the last list.
        dispatchFinishedWhenDone();
    }

    @Override
    public void endAnimations() {
        // Each list is copied because endAnimation removes entries from the very list being
        // walked.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingRemovals)) {
            endAnimation(holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingAdditions)) {
            endAnimation(holder);
        }
        for (ItemPositionInfo move : new ArrayList<>(pendingMoves)) {
            endAnimation(move.newHolder);
        }
        for (ItemPositionInfo change : new ArrayList<>(pendingChanges)) {
            // One holder per change is enough to drop the entry, since endAnimation matches either
            // the old or the new holder.
            endAnimation(change.oldHolder != null ? change.oldHolder : change.newHolder);
        }
        // Started animations are cancelled, and their listeners run the cleanup steps.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(running)) {
            ViewCompat.animate(holder.itemView).cancel();
        }
        // This is reported once at the end whether or not anything was pending.
        dispatchAnimationsFinished();
    }

    @Override
    public boolean isRunning() {
        // The animator counts as busy while anything is queued or started. Only when all five
        // lists are empty does dispatchFinishedWhenDone report completion.
        return !pendingRemovals.isEmpty() || !pendingAdditions.isEmpty() || !pendingMoves.isEmpty()
                || !pendingChanges.isEmpty() || !running.isEmpty();
    }

    private void dispatchFinishedWhenDone() {
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }
}
