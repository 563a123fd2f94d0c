/*
 * Holds the shared post sort and time period, starting from the AppSettings defaults, and
 * broadcasts changes to listeners held by weak reference. notifySort and notifyTimePeriod do
 * nothing unless the ViewPrefs change-sort-everywhere option is on. When it is on, they store the
 * new value, trim the listener list through UiHelper.trimReferences, and call every listener that
 * has not been collected, passing along the caller's UUID. The single instance is created on the
 * first getInstance call.
 */
package cache;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.prefs.ViewPrefs;
import app.settings.AppSettings;
import app.util5.UiHelper;
import net.dean.jraw.paginators.Sorting;
import net.dean.jraw.paginators.TimePeriod;


public class DataSessionManager {

    public interface Listener {
        void onSortChanged(Sorting sort, UUID sourceUuid, boolean nukeCaches);
        void onTimeChanged(TimePeriod timePeriod, UUID sourceUuid);
    }

    private static DataSessionManager instance;
    /**
     * Starts false; only notifySort or an outside setActive call makes it true.
     */
    private boolean active;
    private TimePeriod timePeriod;
    private Sorting sort;

    /**
     * Weak references mean registering does not keep a listener alive; a listener with no other
     * strong reference can be collected and silently stop getting calls.
     */
    private List<WeakReference<Listener>> listeners = new ArrayList<>();

    public static DataSessionManager getInstance() {
        if (instance == null)
            instance = new DataSessionManager();
        return instance;
    }

    private DataSessionManager() {
        loadDefaults();
    }

    /**
     * Starts from the app-wide defaults. getDefaultSort and getDefaultTimePeriod read those settings
     * afresh, so they can differ from the current values after a notify.
     */
    private void loadDefaults() {
        timePeriod = AppSettings.defaultPostTime;
        sort = AppSettings.defaultPostSort;
    }

    public void addListener(Listener listener) {
        if (listener == null) {
            return;
        }

        // Adding the same listener twice gives two entries, so it is called twice per notify, and
        // removeListener drops only one entry.
        listeners.add(new WeakReference<>(listener));
    }

    public Sorting getDefaultSort() {
        return AppSettings.defaultPostSort;
    }

    public TimePeriod getDefaultTimePeriod() {
        return AppSettings.defaultPostTime;
    }

    public Sorting getSort() {
        return sort;
    }

    public TimePeriod getTimePeriod() {
        return timePeriod;
    }

    public boolean isActive() {
        return active;
    }

    public void removeListener(Listener listener) {
        if (listener == null) {
            return;
        }

        WeakReference<Listener> entryToRemove = null;

        for (WeakReference<Listener> entry : listeners) {
            if (entry.get() == listener) {
                entryToRemove = entry;
                break;
            }
        }
        // If nothing matched, entryToRemove is null and the list is unchanged, because every
        // stored element is a non-null WeakReference.
        listeners.remove(entryToRemove);
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void notifySort(Sorting sort, UUID sourceUuid, boolean nukeCaches) {
        if (!ViewPrefs.getInstance().isChangeSortEverywhere()) {
            return;
        }
        // The active flag and the stored sort are updated before any listener runs, so a listener
        // that reads back getSort sees the new value.
        setActive(true);
        this.sort = sort;

        UiHelper.trimReferences(listeners, 50);

        if (ViewPrefs.getInstance().isChangeSortEverywhere()) {
            for (WeakReference<Listener> listenerRef : listeners) {
                // Reading the referent once into a local keeps the null check and the call on the
                // same object, even if a collection happens between them.
                Listener listener = listenerRef.get();
                if (listener == null) {
                    continue;
                }
                listener.onSortChanged(sort, sourceUuid, nukeCaches);
            }

        }
    }

    /**
     * Uses the same preference gate as notifySort, but this path never sets the active flag.
     */
    public void notifyTimePeriod(TimePeriod timePeriod, UUID sourceUuid) {
        if (!ViewPrefs.getInstance().isChangeSortEverywhere()) {
            return;
        }
        this.timePeriod = timePeriod;
        UiHelper.trimReferences(listeners, 50);

        if (ViewPrefs.getInstance().isChangeSortEverywhere()) {
            for (WeakReference<Listener> listenerRef : listeners) {
                if (listenerRef.get() == null) {
                    continue;
                }
                listenerRef.get().onTimeChanged(timePeriod, sourceUuid);
            }
        }
    }

}
