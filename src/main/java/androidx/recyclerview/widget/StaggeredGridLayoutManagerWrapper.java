package androidx.recyclerview.widget;

/**
 * A StaggeredGridLayoutManager that survives a layout pass run against an adapter whose data
 * changed without notification: the IndexOutOfBoundsException RecyclerView throws then is
 * dropped, and the next pass lays out the new data.
 */
public class StaggeredGridLayoutManagerWrapper extends StaggeredGridLayoutManager {

    public StaggeredGridLayoutManagerWrapper(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
        }
    }
}
