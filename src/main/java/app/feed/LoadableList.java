package app.feed;

import android.os.Looper;

import api.ApiError;
import tracking.ForegroundTracker;
import app.comments2.InstanceHolder;
import app.util5.ErrorClassifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Interface for implementing a list that can be loaded remotely. Objects using this interface should
 * be able to return the underlying data, however it is considered better practice to use a {@link DataListener}
 * to ensure the items retrieved are in sync by using {@link DataListener#onMoved(int, int)}, {@link DataListener#onRemoved(int)} and
 * {@link DataListener#onInserted(int)}. These methods will indicate the current state of the data when called
 */
public abstract class LoadableList<T>
        implements Refreshable {
    /**
     * The error the the list has received if any, initialized to {@link ErrorClassifier.ErrorType#NO_EXCEPTION}, and reset
     * when the list is reloaded
     */
    protected ErrorClassifier.ErrorType error = ErrorClassifier.ErrorType.NO_EXCEPTION;
    /**
     * Current list of items.
     */
    protected List<T> items;
    /**
     * A list of data listeners, which are notified on certain events
     * Backed by a {@link ConcurrentHashMap} so it can be modified while being notified
     */
    protected Set<DataListener> listeners = Collections.newSetFromMap(new ConcurrentHashMap<DataListener, Boolean>());
    /**
     * Listeners for the state of the loading... Stored separately in case certain {@link DataListener} are unnecessary
     */
    protected Set<StateListener> stateListeners = Collections.newSetFromMap(new ConcurrentHashMap<StateListener, Boolean>());
    protected boolean exhausted;
    protected boolean loading;
    private boolean loaded;
    private boolean forceReload;



    /**
     * Remove this object from the list.
     *
     * @param object The object to be removed
     * @return Whether the object was removed
     */
    public boolean remove2(T object) {
        // The index is read before removal because it is gone afterwards. Listeners are notified
        // only when the object was removed.
        int index = getItems().indexOf(object);
        boolean result = getItems().remove(object);
        if (result) {
            notifyItemRemoved(index);
        }
        return result;
    }

    /**
     * Removes the datalistener if it exists. Calls {@link #requestReload()} if no listeners
     * are left
     *
     * @param dataListener The {@link DataListener} to remove
     */
    public void removeDataListener(DataListener dataListener) {
        if (dataListener != null) {
            listeners.remove(dataListener);
        }
        clearIfUnused();
    }

    /**
     * When both listener sets are empty, this only sets the force-reload flag. The items
     * themselves are left untouched.
     */
    private void clearIfUnused() {
        if (listeners.size() == 0 && stateListeners.size() == 0) {
            requestReload();
        }
    }

    /**
     * Removes the {@link StateListener} if it exists. Calls {@link #requestReload()} if there are no
     * listeners left.
     *
     * @param stateListener The listener to remove
     */
    public void removeStateListener(StateListener stateListener) {
        if (stateListener != null) {
            stateListeners.remove(stateListener);
        }
        clearIfUnused();
    }


    /**
     * Gets the {@link ErrorClassifier.ErrorType} for the error encountered during load
     *
     * @return The error, if any
     */
    @Override
    public ErrorClassifier.ErrorType getError() {
        return error;
    }

    /**
     * Request a reload of the data
     */
    protected void requestReload() {
        setForceReload(true);
    }


    /**
     * Reset the error and notify listeners
     */
    protected void resetError() {
        error = ErrorClassifier.ErrorType.NO_EXCEPTION;
        notifyCleared();
    }

    @Override
    public void refresh(boolean userInitiated) {
        // The loading flags are plain fields with no synchronisation, so every refresh must come
        // from the main thread.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new IllegalStateException("Can only be called from Main Thread");
        }
        // A user refresh resets the list through reload() and always goes on to performLoad, even
        // if a load is running. A non-user refresh is dropped while loading.
        if (userInitiated) {
            ForegroundTracker.getInstance().onUserRefresh();
            reload();
        } else {
            if (isLoading()) {
                return;
            }
        }
        performLoad(userInitiated);
    }



    /**
     * Sets the force refresh flag. Should be used sparingly as it causes the item cache to be reset
     *
     * @param forceReload Whether a reload should be forced
     */
    public void setForceReload(boolean forceReload) {
        this.forceReload = forceReload;
    }


    /**
     * Core loading method. Will cause the subclass implementor to perform a load of items.
     *
     * @param userLoaded Whether this load was initiated by a user, as opposed to performed
     *                   internally. This can be used to determine how aggressively
     *                   we load items remotely.
     */
    protected abstract void performLoad(boolean userLoaded);

    /**
     * The list is being reloaded, the subclass implementor should handle any reset of pagers or
     * to load the first page forcibly.
     */
    protected abstract void onLoad();

    /**
     * @return The number of items currently in this list
     */
    public int getSize() {
        // A null item list counts as size 0, so isEmpty() is true before the first load.
        if (getItems() != null) {
            return getItems().size();
        }
        return 0;
    }

    /**
     * Gets the list
     *
     * @return The list if any
     */
    protected List<T> getItems() {
        return items;
    }

    /**
     * Get whether the loadable list requires a reload
     *
     * @return <code>True</code> if the list will force a reload of items regardless of whether the
     * list is non-empty.
     */
    protected boolean isForceReload() {
        return forceReload;

    }

    /**
     * Get whether the list has an error

     * @return <code>True</code> if there was an error, <code>False</code> otherwise
     */
    public boolean hasError() {
        return this.error != ErrorClassifier.ErrorType.NO_EXCEPTION;
    }

    /**
     * @return Whether more items can be loaded
     */
    public boolean hasMore() {
        return !this.exhausted;
    }


    /**
     * Adds a {@link DataListener}. If <code>listener</code> is <code>null</code> then it will simply return
     * this object.
     *
     * @param listener The {@link DataListener} to add
     * @return This object
     */
    public LoadableList<T> addDataListener(DataListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
        return this;
    }


    /**
     * Adds a {@link StateListener}. If the listener is <code>null</code>
     * then it will be ignored
     *
     * @param stateListener The {@link StateListener} to add
     * @return This list
     */
    public LoadableList<T> addStateListener(StateListener stateListener) {
        if (stateListener != null) {
            stateListeners.add(stateListener);
        }
        return this;
    }

    /**
     * @return Whether there's any items
     */
    public boolean isEmpty() {
        return getSize() == 0;
    }

    /**
     * @return Whether this list is currently loading data. Note this is internal, that is, not only
     * for user initiated loading but also internal preloading
     */
    public boolean isLoading() {
        return loading;
    }

    /**
     * Check if the list is loading and at least one load phase has completed
     * @return True if so, false otherwise
     */
    public boolean isLoaded(){
        // Only true between a notifyStateLoaded call and the completeLoad that follows it, because
        // completeLoad clears both flags.
        return isLoading()&&loaded;
    }

    /**
     * This should be called by subclass to indicate that a load has finished, but may be one of many
     * during a particular load process.
     */
    protected void notifyStateLoaded() {
        // Loading stays true after a phase. Only completeLoad ends it.
        loading = true;
        loaded = true;
        // A snapshot is taken so listeners may add or remove themselves during dispatch. Listeners
        // added during dispatch are not called this round.
        List<StateListener> copy = new ArrayList<>(stateListeners);
        for (StateListener stateListener : copy) {
            stateListener.onLoaded();
        }
    }
    /**
     * Request to finalize loading. Parameter indicates whether the {@link StateListener} should be
     * notified
     *
     * @param notifyState <code>True</code> if the state loading has finished, <code>False</code> otherwise
     */
    protected void finishLoading(boolean notifyState) {
        // Each finished phase clears the error and fires onCleared, even when the state listeners
        // are not notified.
        loading = true;
        resetError();
        if (notifyState) {
            notifyStateLoaded();
        }
    }

    /**
     * Completes the loading process. This should notify any state listeners that we're done,
     * and data listeners if the list ended up empty without an error.
     *
     * @param showEmptyView Whether an empty state is shown after loading is complete
     */
    protected void completeLoad(boolean showEmptyView) {
        // Both flags are cleared before dispatch, so onFinished observers see isLoading() as
        // false.
        loading = false;
        loaded = false;

        //Dispatch any state listener
        List<StateListener> copy = new ArrayList<>(stateListeners);
        for (StateListener listener : copy) {
            listener.onFinished();
        }
        // onEmpty fires only when there is no error, the caller asked for it, and the list is
        // empty or null.
        if (!hasError() && isEmpty()&&showEmptyView) {
            List<DataListener> copy2 = new ArrayList<>(listeners);
            for (DataListener dataListener : copy2) {
                dataListener.onEmpty();
            }
        }
    }

    /**
     * Sets the error
     *
     * @param error The error, if any
     * @param type  The type of error, if any
     */
    protected void setError(ApiError error, ErrorClassifier.ErrorType type) {
        // The error is stored before dispatch, so hasError() is already true inside onError.
        this.error = type;
        List<DataListener> copy = new ArrayList<>(listeners);
        for (DataListener listener : copy) {
            listener.onError(error, type);
        }
    }

    /**
     * Subclasses should override to clean up any internal states
     */
    protected abstract void onPreLoad();

    /**
     * Notify the listeners that we're cleared
     */
    protected void notifyCleared() {
        List<DataListener> copy = new ArrayList<>(listeners);
        for (DataListener listener : copy) {
            listener.onCleared();
        }
    }

    /**
     * Notifies all the listeners that an item's update status has changed
     *
     * @param index The index of the item
     */
    protected void notifyItemUpdated(int index, InstanceHolder itemUpdate) {
        List<DataListener> copy = new ArrayList<>(listeners);
        for (DataListener dataListener : copy) {
            dataListener.onItemUpdated(index, itemUpdate);
        }
    }

    /**
     * Resets the list through the subclass and notifies listeners that loading has started
     */
    protected void reload() {
        // The order is subclass cleanup, then reset, then onStart. The resetError call last makes
        // onCleared arrive after onStart.
        onPreLoad();
        onLoad();
        notifyStart();
        resetError();
    }

    /**
     * Calls all listeners to notify the list has started loading
     */
    protected void notifyStart() {
        List<DataListener> copy = new ArrayList<>(listeners);
        for (DataListener listener : copy) {
            listener.onStart();
        }
    }

    /**
     * Get the underlying object at the given index
     *
     * @param index Index of the object
     * @return The object in that index
     */
    public T get2(int index) {
        // Unlike getSize and indexOf2, this requires items to be non-null.
        return getItems().get(index);
    }

    /**
     * Gets a positional index for this item
     *
     * @param t The object to search for
     * @return The index of this item, or -1 if the item doesn't exist in this list
     */
    public int indexOf2(T t) {
        if (getItems() != null) {
            return getItems().indexOf(t);
        }
        return -1;
    }

    /**
     * Inserts an item given by <code>object</code> in the position given by
     * <code>position</code> and notifies listeners through {@link #notifyItemInserted(int)}
     *
     * @param position The position to insert in
     * @param object   The object to insert
     */
    public void insert(int position, T object) {
        // The notification uses the position as given. The position must be within 0..size, or add
        // throws before any listener is called.
        getItems().add(position, object);
        notifyItemInserted(position);
    }


    /**
     * Notifies all the listeners that an item has been inserted at an index. The index should be a
     * valid index into the list
     *
     * @param index The index at which the item was inserted
     */
    protected void notifyItemInserted(int index) {
        List<DataListener> copy = new ArrayList<>(listeners);
        for (DataListener listener : copy) {
            listener.onInserted(index);
        }
    }



    /**
     * Notifies all the listeners that an item has been moved from an index to another index. Both
     * of which should be valid indices into the list
     *
     * @param from The index at which the item was moved from
     * @param to   The index at which the item was moved to
     */
    protected void notifyItemMoved(int from, int to) {
        List<DataListener> copy = new ArrayList<>(listeners);
        for (DataListener listener : copy) {
            listener.onMoved(from, to);
        }
    }


    /**
     * Notifies all the listeners that an item has been removed at an index. The index should be a
     * valid index into the cached list
     *
     * @param index The index at which the item was removed from
     */
    protected void notifyItemRemoved(int index) {
        List<DataListener> copy = new ArrayList<>(listeners);
        for (DataListener listener : copy) {
            listener.onRemoved(index);
        }
    }




    /**
     * Interface given for classes who implement this interface to better track subset of events that
     * are of interest
     */
    public interface DataListener {

        void onStart();

        void onInserted(int index);

        void onCleared();

        void onRemoved(int index);

        void onEmpty();

        void onItemUpdated(int positionStart, InstanceHolder itemUpdate);

        void onMoved(int from, int to);

        void onError(ApiError error, ErrorClassifier.ErrorType errorType);

    }

    /**
     * An interface for tracking the loading states of the list
     */
    public interface StateListener {

        /**
         * Called during every load phase of the list
         */
        void onLoaded();

        /**
         * Called when final load phase has completed
         */
        void onFinished();
    }
}
