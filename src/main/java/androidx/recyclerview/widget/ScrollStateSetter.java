package androidx.recyclerview.widget;

/**
 * Puts a list into a scroll state as if the user had moved it, so that its scroll listeners run
 * again for the rows now on screen. Callers go through dragging back to idle.
 */
public class ScrollStateSetter {

    /**
     * Sets the scroll state of the list and tells its listeners when the state changes.
     */
    public ScrollStateSetter setScrollState(RecyclerView recyclerView, int state) {
        recyclerView.setScrollState(state);
        return this;
    }
}
