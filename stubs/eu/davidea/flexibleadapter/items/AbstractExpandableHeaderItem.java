// Stand-in for FlexibleAdapter 5's AbstractExpandableHeaderItem: a header that shows or hides its sub items.
package eu.davidea.flexibleadapter.items;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractExpandableHeaderItem<VH extends RecyclerView.ViewHolder, S extends IFlexible> extends AbstractHeaderItem<VH> {

    private boolean expanded = false;
    private final List<S> subItems = new ArrayList<>();

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * The sub items in their order; the adapter shows them after this header while it is expanded.
     */
    public List<S> getSubItems() {
        return subItems;
    }

    public int getSubItemsCount() {
        return subItems.size();
    }

    public void addSubItem(S subItem) {
        subItems.add(subItem);
    }

    /**
     * A position outside the list adds at the end.
     */
    public void addSubItems(int position, List<S> items) {
        if (position < 0 || position > subItems.size()) {
            position = subItems.size();
        }
        subItems.addAll(position, items);
    }

    public void removeSubItems(List<S> items) {
        subItems.removeAll(new ArrayList<>(items));
    }
}
