/*
 * Maps clicks, long clicks and range changes on a list row to adapter collapse and expand calls,
 * then always runs the base holder's handler. Subclasses steer it through four boolean hooks,
 * which by default allow every action and pass false for multi-select.
 */
package holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ClickableViewHolder extends SelectableViewHolder {

    public ClickableViewHolder(View view, eu.davidea.flexibleadapter.FlexibleAdapter adapter, boolean wrap) {
        super(view, adapter, wrap);
    }

    protected void selectAndScroll(int i) {
        adapter.collapse(i, isMultiSelect());
        // Negative X or Y means the row starts beyond the list's top or left edge; the scroll is
        // posted so it runs after the current work on the UI thread.
        if (this.itemView.getX() < 0.0f || this.itemView.getY() < 0.0f) {
            final RecyclerView recyclerView = adapter.getRecyclerView();
            if (recyclerView != null) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.scrollToPosition(i);
                    }
                });
            }
        }
    }

    protected void deselect(int i) {
        adapter.expand(i, isMultiSelect());
    }

    protected boolean canSelect() {
        return true;
    }

    protected boolean canLongSelect() {
        return true;
    }

    protected boolean canDeselect() {
        return true;
    }

    protected boolean isMultiSelect() {
        return false;
    }

    protected void handleClick() {
        int position = getCurrentPosition();
        // When selection is refused, deselect only if allowed and adapter.isSelected(position) is false.
        if (!canSelect() || !adapter.isExpanded(position)) {
            if (canDeselect() && !adapter.isSelected(position)) {
                deselect(position);
                return;
            }
            return;
        }
        selectAndScroll(position);
    }


    @Override
    public void onRangeChanged(int i, int i2) {
        // Collapses starting at the range's first position i, not this row, and only while this
        // row is expanded.
        if (adapter.isExpanded(getCurrentPosition())) {
            selectAndScroll(i);
        }
        super.onRangeChanged(i, i2);
    }

    @Override
    public void onClick(View view) {
        if (adapter.isEnabled(getCurrentPosition())) {
            handleClick();
        }
        super.onClick(view);
    }

    @Override
    public boolean onLongClick(View view) {
        int position = getCurrentPosition();
        if (adapter.isEnabled(position) && canLongSelect()) {
            selectAndScroll(position);
        }
        return super.onLongClick(view);
    }
}
