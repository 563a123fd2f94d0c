package selection;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The list that owns selectable rows: it selects or highlights a row by position.
 */
public interface SelectManager {
    RecyclerView getRecyclerView();

    void selectItem(int position, boolean toggleable);

    void highlightItem(int position, boolean toggleable);
}
