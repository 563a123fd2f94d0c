package app.comments2;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import api.ApiError;

import history.hide.SubmissionHider;

import app.util5.ErrorClassifier.ErrorType;

/**
 * A list of items that notifies its listeners about loading and changes.
 *
 * @param <Item> The type of item stored in the listing.
 */
public abstract class ContentListing<Item> implements ErrorHandler {
    protected List<Item> items;
    protected boolean exhausted;
    protected boolean loading;
    private boolean loaded;
    private boolean ignoreErrors;


    protected ErrorType error = ErrorType.NO_EXCEPTION;

    /**
     * Both listener sets are backed by a ConcurrentHashMap. Every notification loop copies the set
     * first, so a listener may add or remove listeners from inside a callback.
     */
    protected Set<ListingListener> listeners = Collections.newSetFromMap(new ConcurrentHashMap<ListingListener, Boolean>());
    protected Set<LoadingListener> loadListeners = Collections.newSetFromMap(new ConcurrentHashMap<LoadingListener, Boolean>());

    /**
     * This runs only from the remove methods, so a listing that never had listeners is never
     * reported as unobserved.
     */
    private void checkEmpty() {
        if (listeners.size() == 0 && loadListeners.size() == 0) {
            onUnobserved();
        }
    }

    /**
     * A callback for when the listing has started loading.
     */
    protected void notifyLoadStarted() {
        loading = true;
        // loaded is set only here and cleared in finishLoading, so isLoaded is true only for a
        // load whose start was announced.
        loaded = true;
        for (LoadingListener listener : new ArrayList<>(loadListeners)) {
            listener.onLoadStarted();
        }
    }

    protected void startLoading(boolean reset) {
        loading = true;
        // Clearing the error also sends onDataChanged to every listener, even when there was no
        // error.
        clearError();
        // A non-reset load marks the listing as loading but sends no onLoadStarted and leaves
        // loaded as it was.
        if (reset) {
            notifyLoadStarted();
        }
    }

    /**
     * Removes the item from the underlying data set.
     *
     * @param item The item to remove
     * @return Whether the data set changed. If this method returns false, then the loaded posts are still the same
     */
    public boolean removeItem(Item item) {
        // The index is taken before removal because the item can no longer be found afterwards.
        // With duplicates, the first equal item is removed.
        int index = getItems().indexOf(item);
        boolean recyclerUpdate = getItems().remove(item);
        if (recyclerUpdate) notifyItemRemoved(index);
        return recyclerUpdate;
    }

    /**
     * Removes a {@link ListingListener} from this listing's listener list, if it exists.
     * <p>
     * A null {@code listener} is ignored.
     *
     * @param listener The listener to remove
     */
    public void removeListener(ListingListener listener) {
        if (listener != null) listeners.remove(listener);
        checkEmpty();
    }

    /**
     * Removes a {@link LoadingListener} from this listing's load listener list, if it exists.
     * <p>
     * A null {@code listener} is ignored.
     *
     * @param listener The listener to remove
     */
    public void removeLoadListener(LoadingListener listener) {
        if (listener != null) loadListeners.remove(listener);
        checkEmpty();
    }

    /**
     * Resets the listing. Everything that has been loaded is cleared out.
     */
    protected void refresh() {
        // Order of callbacks: listeners get onCleared for the reset, then onDataChanged when the
        // error is cleared.
        cancelLoad();
        clearState();
        notifyReset();
        clearError();
    }

    protected abstract void clearState();

    protected void clearError() {
        error = ErrorType.NO_EXCEPTION;
        notifyCleared();
    }

    /**
     * Sets whether or not error callbacks should be disabled
     *
     * @param ignoreErrors If errors should be ignored
     * @see #isIgnoreErrors()
     */
    public void setIgnoreErrors(boolean ignoreErrors) {
        this.ignoreErrors = ignoreErrors;
    }

    /**
     * Gets the size of the underlying dataset.
     *
     * @return the size of the underlying dataset, or 0 if not loaded yet
     */
    public int size2() {
        // Before the first load the items list is null, so the size is 0 and isEmpty is true.
        if (getItems() != null) return getItems().size();
        return 0;
    }

    /**
     * Adds an item at the specified index.
     *
     * @param index The index to add the item
     * @param item  The item
     */
    public void addItem(int index, Item item) {
        getItems().add(index, item);
        notifyItemInserted(index);
    }

    /**
     * Adds a {@link ListingListener} to this listing. A null listener is ignored.
     *
     * @param listener The listener to add
     */
    public ContentListing<Item> addListener(ListingListener listener) {
        // Returns this so that listener registrations can be chained.
        if (listener != null) listeners.add(listener);
        return this;
    }

    /**
     * Adds a {@link LoadingListener} to this listing. A null listener is ignored.
     *
     * @param listener The listener to add
     */
    public ContentListing<Item> addLoadListener(LoadingListener listener) {
        if (listener != null) loadListeners.add(listener);
        return this;
    }

    @Override
    public ErrorType getErrorType() {
        return error;
    }

    protected abstract void cancelLoad();

    /**
     * Loads more posts if needed
     *
     * @param reset Whether or not the current posts in the list should be replaced
     */
    @Override
    public void reload(boolean reset) {
        // This must run on the main thread. A reset flushes SubmissionHider and refreshes first;
        // otherwise the call is dropped while a load is running.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new IllegalStateException("Can only be called from Main Thread");
        }
        if (reset) {
            SubmissionHider.getInstance().flush();
            refresh();
        } else {
            if (isLoading()) return;
        }

        load(reset);
    }

    /**
     * A callback for when this listing has no more listeners. You can use this if you'd like to stop loading when your
     * fragment/activity is not in use.
     */
    protected void onUnobserved() {
        // Nothing in this class sets the flag back when a listener is added later.
        setIgnoreErrors(true);
    }

    /**
     * Gets the item at the specified index.
     *
     * @param index The index to locate the item. The item will be returned if found.
     * @return the item at the specified index
     */
    public Item getItem(int index) {
        return getItems().get(index);
    }

    public Item get(int index) {
        return getItem(index);
    }

    public int size() {
        return size2();
    }

    protected List<Item> getItems() {
        return items;
    }

    /**
     * Returns whether or not error callbacks should be disabled.
     *
     * @return if errors should be ignored
     * @see #setIgnoreErrors(boolean)
     */
    protected boolean isIgnoreErrors() {
        return ignoreErrors;
    }

    /**
     * Checks if this listing has errored.
     */
    public boolean hasError() {
        return error != ErrorType.NO_EXCEPTION;
    }

    /**
     * Returns whether or not this listing has more to load.
     *
     * @return {@code true} if load should work. Otherwise {@code false}
     */
    public boolean hasMore() {
        return !exhausted;
    }

    /**
     * Checks the position of an item in O(n). Like ArrayList#indexOf(Object)
     *
     * @param item The item to check
     * @return the position of the item, or -1 if not found
     */
    public int indexOf(Item item) {
        if(getItems() != null)
            return getItems().indexOf(item);
        return -1;
    }

    /**
     * Checks if the listing is empty or not.
     *
     * @return true if the listing is empty, otherwise false
     */
    public boolean isEmpty() {
        return size2() == 0;
    }

    /**
     * Checks if this listing is loading.
     *
     * @return true if loading, otherwise false
     */
    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Checks if this listing is loading after its start was announced to the load listeners.
     *
     * @return true if such a load is running, otherwise false
     * @see #isLoading()
     */
    public boolean isLoaded() {
        return isLoading() && loaded;
    }

    protected abstract void load(boolean refresh);

    /**
     * A callback to clear all views and redraw them, since everything that was shown is no longer relevant.
     */
    protected void notifyReset() {
        for (ListingListener listener : new ArrayList<>(listeners)) {
            listener.onCleared();
        }
    }

    /**
     * A callback for when the listing has finished loading.
     *
     * @param success whether an empty listing should be reported to the listeners.
     */
    protected void finishLoading(boolean success) {
        loading = false;
        loaded = false;
        for (LoadingListener listener : new ArrayList<>(loadListeners)) {
            listener.onLoadFinished();
        }

        // onEmpty fires only for a load reported as successful that left no error and no items; a
        // null items list also counts as empty.
        if (!hasError() && isEmpty() && success) {
            for (ListingListener listener : new ArrayList<>(listeners)) {
                listener.onEmpty();
            }
        }
    }

    protected void onError(ApiError pe, ErrorType errorType) {
        // The type stays stored, and hasError keeps returning true, until clearError runs.
        error = errorType;

        for (ListingListener listener : new ArrayList<>(listeners)) {
            listener.onError(pe, errorType);
        }
    }

    /**
     * A callback for when the error state has been cleared.
     */
    protected void notifyCleared() {
        for (ListingListener listener : new ArrayList<>(listeners)) {
            listener.onDataChanged();
        }
    }

    protected void notifyUpdated(int index, InstanceHolder payload) {
        for (ListingListener listener : new ArrayList<>(listeners)) {
            listener.onItemUpdated(index, payload);
        }
    }

    protected void notifyItemInserted(int index) {
        for (ListingListener listener : new ArrayList<>(listeners)) {
            listener.onItemInserted(index);
        }
    }

    protected void notifyItemMoved(int from, int to) {
        for (ListingListener listener : new ArrayList<>(listeners)) {
            listener.onItemMoved(from, to);
        }
    }

    protected void notifyItemRemoved(int index) {
        for (ListingListener listener : new ArrayList<>(listeners)) {
            listener.onItemRemoved(index);
        }
    }

    /**
     * A listener for a listing for whenever its contents change.
     */
    public interface ListingListener {
        /**
         * Called when the listing is cleared.
         * The listing is considered to have no contents, so you must draw an empty list.
         */
        void onCleared();


        /**
         * Called when an item is inserted.
         *
         * @param position the index of the changed item
         */
        void onItemInserted(int position);

        /**
         * Sent by notifyCleared whenever the error state is reset.
         */
        void onDataChanged();


        /**
         * Called when an item is removed.
         *
         * @param position the index of the changed item
         */
        void onItemRemoved(int position);


        /**
         * Called when the listing is empty but the contents have been successfully loaded.
         */
        void onEmpty();


        /**
         * Called when an item is updated.
         *
         * @param position the position of the updated item
         */
        void onItemUpdated(int position, InstanceHolder updatedContribution);

        void onItemMoved(int oldPosition, int newPosition);

        /**
         * Called after the listing has stored errorType, so getErrorType already returns it.
         */
        void onError(ApiError pe, ErrorType errorType);
    }

    /**
     * A listener for receiving callbacks for when a listing starts and stops loading.
     */
    public interface LoadingListener {
        /**
         * Called when the listing begins loading.
         * You should probably show a loading animation or something.
         */
        void onLoadStarted();

        /**
         * Called when the listing is finished loading.
         */
        void onLoadFinished();
    }
}
