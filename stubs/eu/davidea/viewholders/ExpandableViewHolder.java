// Stand-in for FlexibleAdapter 5's ExpandableViewHolder: the holder of an expandable header, which expands or collapses on click.
package eu.davidea.viewholders;

import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;

public class ExpandableViewHolder extends FlexibleViewHolder {

    public ExpandableViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);
    }

    public ExpandableViewHolder(View view, FlexibleAdapter adapter, boolean stickyHeader) {
        super(view, adapter, stickyHeader);
    }

    protected boolean isViewExpandableOnClick() {
        return true;
    }

    protected boolean isViewCollapsibleOnClick() {
        return true;
    }

    /**
     * Collapses the header when it is expanded, else expands it.
     */
    public void toggleExpansion() {
        int position = getFlexibleAdapterPosition();
        if (isViewCollapsibleOnClick() && mAdapter.isExpanded(position)) {
            mAdapter.collapse(position, false);
            if (itemView.getX() < 0 || itemView.getY() < 0) {
                mAdapter.getRecyclerView().scrollToPosition(position);
            }
        } else if (isViewExpandableOnClick() && !mAdapter.isExpanded(position)) {
            mAdapter.expand(position, false);
        }
    }

    @Override
    public void onClick(View view) {
        if (mAdapter.isEnabled(getFlexibleAdapterPosition())) {
            toggleExpansion();
        }
    }
}
