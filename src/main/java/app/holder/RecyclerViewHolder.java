/*
 * Wraps a RecyclerView in a private field that only the constructor assigns.
 */
package app.holder;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewHolder {
    private RecyclerView recyclerView;

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public RecyclerViewHolder(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

}
