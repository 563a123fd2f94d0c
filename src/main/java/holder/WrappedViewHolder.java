/*
 * Wraps a row view in a FrameLayout when asked, and resolves the row's position with a settable
 * fallback for when the adapter reports none.
 */
package holder;

import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

abstract class WrappedViewHolder extends RecyclerView.ViewHolder {
    private View contentView;
    private int fallbackPosition = -1;

    WrappedViewHolder(View view, eu.davidea.flexibleadapter.FlexibleAdapter adapter, boolean wrap) {
        super(wrap ? new FrameLayout(view.getContext()) : view);
        // When wrap is true the adapter's RecyclerView and its layout manager must already exist,
        // since both are used here.
        if (wrap) {
            // The wrapping FrameLayout takes over the content's layout params, background and elevation
            this.itemView.setLayoutParams(adapter.getRecyclerView().getLayoutManager().generateLayoutParams(view.getLayoutParams()));
            ((FrameLayout) this.itemView).addView(view);
            float elevation = ViewCompat.getElevation(view);
            // Only raised content passes its background and elevation to the wrapper; the content
            // view keeps its own as well.
            if (elevation > 0.0f) {
                ViewCompat.setBackground(this.itemView, view.getBackground());
                ViewCompat.setElevation(this.itemView, elevation);
            }
            contentView = view;
        }
    }

    public View getContentView() {
        View view = this.contentView;
        return view == null ? this.itemView : view;
    }

    public int getCurrentPosition() {
        int adapterPosition = getAdapterPosition();
        if (adapterPosition != -1) {
            return adapterPosition;
        }
        // Example: adapter position -1 with fallback 5 gives 5; with no fallback set, -1 is
        // returned.
        int i = this.fallbackPosition;
        return i != -1 ? i : adapterPosition;
    }

    public void setFallbackPosition(int i) {
        this.fallbackPosition = i;
    }
}
