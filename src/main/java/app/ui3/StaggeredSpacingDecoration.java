/*
 * Adds horizontal gaps between the columns of a staggered grid by giving an item half the spacing
 * on each side that faces another column.
 */
package app.ui3;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Puts spacing to items in RecyclerView with StaggeredGridLayoutManager
 */
public class StaggeredSpacingDecoration extends RecyclerView.ItemDecoration {

    private int halfSpacing;

    public StaggeredSpacingDecoration(int spacing) {
        // Integer division: a spacing of 9 gives 4 per side, so neighbouring columns end up 8
        // apart.
        this.halfSpacing = spacing / 2;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A view without an adapter position reports a negative value and gets no spacing.
        int itemPosition = parent.getChildAdapterPosition(view);
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // Other layout managers get no offsets, because span index and span count come from
        // StaggeredGridLayoutManager.
        if (!(layoutManager instanceof StaggeredGridLayoutManager)) {
            return;
        }
        StaggeredGridLayoutManager sglm = (StaggeredGridLayoutManager) parent.getLayoutManager();
        StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
        int spanIndex = params.getSpanIndex();
        int spanCount = sglm.getSpanCount();

        // left spacing unless in the first span, right spacing unless in the last span
        if (itemPosition >= 0) {
            if (spanIndex != 0) {
                outRect.left = halfSpacing;

            }
            // With one span, the item is both first and last, so it gets neither offset.
            if (spanIndex != spanCount - 1) {
                outRect.right = halfSpacing;
            }

        }
    }
}
