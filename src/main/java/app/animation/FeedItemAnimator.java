package app.animation;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Animates posts as they are added to, moved in or removed from a feed. A post rebound in place
 * is not cross-faded, so updates to votes or read state do not flash.
 */
public class FeedItemAnimator extends DefaultItemAnimator {

    private final RecyclerView recyclerView;

    public FeedItemAnimator(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        setSupportsChangeAnimations(false);
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        // Posts appended below the visible area need no animation.
        if (recyclerView != null && holder.itemView.getTop() > recyclerView.getHeight()) {
            dispatchAddFinished(holder);
            return false;
        }
        return super.animateAdd(holder);
    }
}
