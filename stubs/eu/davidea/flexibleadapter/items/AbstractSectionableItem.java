// Stand-in for FlexibleAdapter 5's AbstractSectionableItem: an item that belongs to a header.
package eu.davidea.flexibleadapter.items;

import androidx.recyclerview.widget.RecyclerView;

public abstract class AbstractSectionableItem<VH extends RecyclerView.ViewHolder, H extends IFlexible> extends AbstractFlexibleItem<VH> {

    protected H header;

    public AbstractSectionableItem(H header) {
        this.header = header;
    }

    public H getHeader() {
        return header;
    }
}
