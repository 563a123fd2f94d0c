// Stand-in for FlexibleAdapter 5 (eu.davidea:flexible-adapter), whose served build is Java 21 bytecode: a RecyclerView adapter over a list of items, with expandable headers.
package eu.davidea.flexibleadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import eu.davidea.flexibleadapter.items.AbstractExpandableHeaderItem;
import eu.davidea.flexibleadapter.items.IFlexible;

/**
 * The shown list is flat: an expanded header is followed by its sub items. Rows are typed by
 * their item's view type, which is the layout unless the item says otherwise.
 */
public class FlexibleAdapter<T extends IFlexible> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<T> items = new ArrayList<>();
    private final List<T> scrollableFooters = new ArrayList<>();
    private final Map<Integer, T> typeInstances = new HashMap<>();
    private final Set<Integer> selectedPositions = new TreeSet<>();
    private final List<OnItemLongClickListener> longClickListeners = new ArrayList<>();
    private RecyclerView recyclerView;

    /**
     * Told of a long click on a row; true consumes it.
     */
    public interface OnItemLongClickListener {
        boolean onItemLongClick(View view, int position);
    }

    /**
     * Headers that are already expanded show their sub items from the start.
     */
    public FlexibleAdapter(List<T> items) {
        if (items != null) {
            updateDataSet(items);
        }
    }

    /**
     * Shows the new rows in place of the old ones, with nothing selected; footers stay below.
     */
    public void updateDataSet(List<T> newItems) {
        items.clear();
        selectedPositions.clear();
        for (T item : newItems) {
            items.add(item);
            if (isExpandedHeader(item)) {
                items.addAll(subItemsOf(item));
            }
        }
        items.addAll(scrollableFooters);
        notifyDataSetChanged();
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Null for a position outside the list.
     */
    public T getItem(int position) {
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    public List<T> getCurrentItems() {
        return Collections.unmodifiableList(items);
    }

    /**
     * Listeners of a kind this adapter does not know are ignored.
     */
    public FlexibleAdapter<T> addListener(Object listener) {
        if (listener instanceof OnItemLongClickListener) {
            longClickListeners.add((OnItemLongClickListener) listener);
        }
        return this;
    }

    /**
     * Whether a listener consumed the long click on the row at position.
     */
    public boolean dispatchLongClick(View view, int position) {
        for (OnItemLongClickListener listener : longClickListeners) {
            if (listener.onItemLongClick(view, position)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Footers stay below the other rows.
     */
    public boolean addScrollableFooter(T footer) {
        scrollableFooters.add(footer);
        items.add(footer);
        notifyItemInserted(items.size() - 1);
        return true;
    }

    public List<T> getScrollableFooters() {
        return Collections.unmodifiableList(scrollableFooters);
    }

    @Override
    public int getItemViewType(int position) {
        T item = items.get(position);
        int viewType = item.getItemViewType();
        typeInstances.put(viewType, item);
        return viewType;
    }

    @SuppressWarnings("unchecked")
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        T item = typeInstances.get(viewType);
        View view = LayoutInflater.from(parent.getContext()).inflate(item.getLayoutRes(), parent, false);
        return item.createViewHolder(view, (FlexibleAdapter<IFlexible>) this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        holder.itemView.setActivated(selectedPositions.contains(position));
        items.get(position).bindViewHolder((FlexibleAdapter<IFlexible>) this, holder, position, payloads);
    }

    /**
     * A position outside the list adds at the end.
     */
    public boolean addItem(int position, T item) {
        return addItems(position, Collections.singletonList(item));
    }

    /**
     * A negative position, or one past the end, adds at the end, above the footers.
     */
    public boolean addItems(int position, List<? extends T> newItems) {
        if (newItems == null || newItems.isEmpty()) {
            return false;
        }
        if (position < 0 || position > items.size() - scrollableFooters.size()) {
            position = items.size() - scrollableFooters.size();
        }
        items.addAll(position, newItems);
        notifyItemRangeInserted(position, newItems.size());
        return true;
    }

    /**
     * Removing an expanded header also removes the sub items shown under it.
     */
    public void removeItem(int position) {
        T item = getItem(position);
        if (item == null) {
            return;
        }
        int count = 1 + (isExpandedHeader(item) ? shownSubItemCount(position) : 0);
        removeRange(position, count);
    }

    public void removeItemsOfType(Integer... viewTypes) {
        List<Integer> types = Arrays.asList(viewTypes);
        for (int position = items.size() - 1; position >= 0; position--) {
            if (types.contains(items.get(position).getItemViewType())) {
                removeRange(position, 1);
            }
        }
    }

    public void smoothScrollToPosition(int position) {
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(position);
        }
    }

    public boolean isEnabled(int position) {
        return getItem(position) != null;
    }

    public boolean isExpanded(int position) {
        return isExpandedHeader(getItem(position));
    }

    /**
     * Shows the sub items of the header at position right after it. Returns how many were shown.
     */
    public int expand(int position, boolean notifyParent) {
        T item = getItem(position);
        if (!(item instanceof AbstractExpandableHeaderItem) || isExpandedHeader(item)) {
            return 0;
        }
        ((AbstractExpandableHeaderItem) item).setExpanded(true);
        List<T> subItems = subItemsOf(item);
        items.addAll(position + 1, subItems);
        shiftSelection(position + 1, subItems.size());
        notifyItemRangeInserted(position + 1, subItems.size());
        if (notifyParent) {
            notifyItemChanged(position);
        }
        return subItems.size();
    }

    /**
     * Hides the sub items shown after the header at position. Returns how many were hidden.
     */
    public int collapse(int position, boolean notifyParent) {
        T item = getItem(position);
        if (!isExpandedHeader(item)) {
            return 0;
        }
        int count = shownSubItemCount(position);
        ((AbstractExpandableHeaderItem) item).setExpanded(false);
        removeRange(position + 1, count);
        if (notifyParent) {
            notifyItemChanged(position);
        }
        return count;
    }

    public boolean isSelected(int position) {
        return selectedPositions.contains(position);
    }

    /**
     * Makes the given positions the selection; items that are not selectable are skipped.
     */
    public void selectPositions(List<Integer> positions) {
        List<Integer> changed = new ArrayList<>(selectedPositions);
        selectedPositions.clear();
        for (Integer position : positions) {
            T item = getItem(position);
            if (item != null && item.isSelectable()) {
                selectedPositions.add(position);
                changed.add(position);
            }
        }
        for (Integer position : changed) {
            notifyItemChanged(position);
        }
    }

    private boolean isExpandedHeader(T item) {
        return item instanceof AbstractExpandableHeaderItem && ((AbstractExpandableHeaderItem) item).isExpanded();
    }

    @SuppressWarnings("unchecked")
    private List<T> subItemsOf(T item) {
        return new ArrayList<>(((AbstractExpandableHeaderItem) item).getSubItems());
    }

    /**
     * Counts the rows after the header at position that are its sub items.
     */
    private int shownSubItemCount(int position) {
        List<?> subItems = ((AbstractExpandableHeaderItem) items.get(position)).getSubItems();
        int count = 0;
        while (position + 1 + count < items.size() && subItems.contains(items.get(position + 1 + count))) {
            count++;
        }
        return count;
    }

    private void removeRange(int position, int count) {
        if (count <= 0) {
            return;
        }
        scrollableFooters.removeAll(items.subList(position, position + count));
        items.subList(position, position + count).clear();
        for (int i = position; i < position + count; i++) {
            selectedPositions.remove(i);
        }
        shiftSelection(position + count, -count);
        notifyItemRangeRemoved(position, count);
    }

    private void shiftSelection(int from, int by) {
        List<Integer> shifted = new ArrayList<>();
        for (Integer position : new ArrayList<>(selectedPositions)) {
            if (position >= from) {
                selectedPositions.remove(position);
                shifted.add(position + by);
            }
        }
        selectedPositions.addAll(shifted);
    }
}
