/*
 * Asks for one screen height of extra off-screen layout while the list it is tied to is idle. The
 * list comes from the RecyclerView constructor or setRecyclerView; without one, the base value is
 * used. Layout passes that throw IndexOutOfBoundsException are swallowed.
 */
package o.o.joey.CustomViews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util5.DisplayUtils;

public class LinearLayoutManagerExtraSpace extends LinearLayoutManager {


    public LinearLayoutManagerExtraSpace(final Context context) {
        super(context);
    }

    public LinearLayoutManagerExtraSpace(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Null after either Context constructor until setRecyclerView is called; getExtraLayoutSpace
     * then returns the base value.
     */
    RecyclerView recyclerView;

    public LinearLayoutManagerExtraSpace(RecyclerView recyclerViewT) {
        super(recyclerViewT.getContext());
        this.recyclerView = recyclerViewT;
    }


    // lay out an extra screen height while the list is idle
    @Override
    protected int getExtraLayoutSpace(final RecyclerView.State state) {
        // Example: base 0, list idle, screen height 2000 gives 2000; the same case while dragging
        // or settling gives 0, and any non-zero base value is returned as is.
        int layoutSpace = super.getExtraLayoutSpace(state);

        // Adds one screen height of off-screen layout, only when the base reports none and the
        // list is idle.
        if (layoutSpace == 0 && recyclerView != null) {
            if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                layoutSpace = DisplayUtils.getScreenHeight();
            }
        }
        return layoutSpace;
    }


    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }


    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // An IndexOutOfBoundsException ends the pass without being rethrown, leaving whatever
            // the partial layout placed.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // ignored
        }
    }
}
