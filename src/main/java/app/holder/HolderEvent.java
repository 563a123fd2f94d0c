package app.holder;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A scroll of a list: the first and the last visible adapter positions. The first is -1 when it
 * is not known.
 */
public class HolderEvent {
    private final RecyclerView recyclerView;
    private final int nextPosition;
    private final int position;

    public HolderEvent(RecyclerView recyclerView, int nextPosition, int position) {
        this.recyclerView = recyclerView;
        this.nextPosition = nextPosition;
        this.position = position;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public int getNextPosition() {
        return nextPosition;
    }

    public int getPosition() {
        return position;
    }
}
