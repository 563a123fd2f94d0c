package ui;

import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts a gap of the given size between neighbouring items of a linear list, along its
 * orientation. The first item keeps its leading edge flush.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final int orientation;

    public SpacingDecoration(int spacing, int orientation) {
        this.spacing = spacing;
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) <= 0) {
            return;
        }
        if (orientation == LinearLayout.VERTICAL) {
            outRect.top = spacing;
        } else {
            outRect.left = spacing;
        }
    }
}
