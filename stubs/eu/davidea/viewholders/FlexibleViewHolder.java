// Stand-in for FlexibleAdapter 5's FlexibleViewHolder: a view holder that knows its adapter and takes the clicks of its row.
package eu.davidea.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import eu.davidea.flexibleadapter.FlexibleAdapter;

public class FlexibleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    protected final FlexibleAdapter mAdapter;

    public FlexibleViewHolder(View view, FlexibleAdapter adapter) {
        this(view, adapter, false);
    }

    /**
     * This adapter has no sticky headers, so a sticky header row is used as it is, without a wrapping layout.
     */
    public FlexibleViewHolder(View view, FlexibleAdapter adapter, boolean stickyHeader) {
        super(view);
        this.mAdapter = adapter;
        getContentView().setOnClickListener(this);
        getContentView().setOnLongClickListener(this);
    }

    public View getContentView() {
        return itemView;
    }

    /**
     * The adapter position, or the layout position while an update is pending.
     */
    public int getFlexibleAdapterPosition() {
        int position = getAdapterPosition();
        return position == RecyclerView.NO_POSITION ? getLayoutPosition() : position;
    }

    /**
     * Rows that act on a click set their own listener on the content view.
     */
    @Override
    public void onClick(View view) {
    }

    @Override
    public boolean onLongClick(View view) {
        return mAdapter != null && mAdapter.dispatchLongClick(view, getFlexibleAdapterPosition());
    }
}
