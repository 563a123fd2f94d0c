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


/**
 * Holds the post sort and time range shared across screens and fans changes out to listeners.
 * Listeners are held weakly, so a registrant must keep its own strong reference or it silently
 * stops receiving events.
 */
public class DataSessionManager {

    public interface Listener {
        void onDetailChanged(Sorting detail, UUID sourceUuid, boolean nukeCaches);
        void onInfoChanged(TimePeriod info, UUID sourceUuid);
    }

    private static DataSessionManager instance;
    private boolean active;
    private TimePeriod info;
    private Sorting detail;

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
     * Starts from the app-wide defaults. getDefaultDetail and getDefaultInfo read those settings
     * afresh, so they can differ from the current values after a notify.
     */
    private void loadDefaults() {
        info = AppSettings.defaultPostTime;
        detail = AppSettings.defaultPostSort;
    }

    public void addListener(Listener listener) {
        if (listener == null) {
            return;
        }

        listeners.add(new WeakReference<>(listener));
    }

    public Sorting getDefaultDetail() {
        return AppSettings.defaultPostSort;
    }

    public TimePeriod getDefaultInfo() {
        return AppSettings.defaultPostTime;
    }

    public Sorting getDetail() {
        return detail;
    }

    public TimePeriod getInfo() {
        return info;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Matches by identity, not equals, and removes only the first match. With no match,
     * remove(null) leaves the list unchanged, because the list never holds null entries.
     */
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
        listeners.remove(entryToRemove);
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Nothing happens unless the change-everywhere preference is on. Only then is the sort stored,
     * the manager marked active and listeners called.
     */
    public void notifyDetail(Sorting detail, UUID sourceUuid, boolean nukeCaches) {
        if (!ViewPrefs.getInstance().isChangeSortEverywhere()) {
            return;
        }
        setActive(true);
        this.detail = detail;

        UiHelper.trimReferences(listeners, 50);

        if (ViewPrefs.getInstance().isChangeSortEverywhere()) {
            for (WeakReference<Listener> listenerRef : listeners) {
                Listener listener = listenerRef.get();
                if (listener == null) {
                    continue;
                }
                listener.onDetailChanged(detail, sourceUuid, nukeCaches);
            }

        }
    }

    /**
     * Uses the same preference gate as notifyDetail, but this path never sets the active flag.
     */
    public void notifyInfo(TimePeriod info, UUID sourceUuid) {
        if (!ViewPrefs.getInstance().isChangeSortEverywhere()) {
            return;
        }
        this.info = info;
        UiHelper.trimReferences(listeners, 50);

        if (ViewPrefs.getInstance().isChangeSortEverywhere()) {
            for (WeakReference<Listener> listenerRef : listeners) {
                if (listenerRef.get() == null) {
                    continue;
                }
                listenerRef.get().onInfoChanged(info, sourceUuid);
            }
        }
    }

}
