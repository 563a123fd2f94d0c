// Stand-in for FlexibleAdapter 5's AbstractFlexibleItem: the base of every adapter item.
package eu.davidea.flexibleadapter.items;

import androidx.recyclerview.widget.RecyclerView;

public abstract class AbstractFlexibleItem<VH extends RecyclerView.ViewHolder> implements IFlexible<VH> {

    private boolean selectable = true;
    private boolean draggable = false;

    @Override
    public int getItemViewType() {
        return getLayoutRes();
    }

    @Override
    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }
}
