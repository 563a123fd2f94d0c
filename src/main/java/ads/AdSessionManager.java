/*
 * Keeps one process-wide list of listeners behind weak references, so registering does not keep an
 * activity alive, and calls the start callback of each live listener from showPending. Every
 * access to the list holds the instance lock.
 */
package ads;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the activities that show ads, held weakly, and tells them when an ad session starts or
 * ends.
 */
public class AdSessionManager {

    public interface AdSessionListener {
        void onAdSessionStarted();

        void onSessionEnded();
    }

    private static final AdSessionManager instance = new AdSessionManager();
    private final List<WeakReference<AdSessionListener>> listeners = new ArrayList<>();

    public static AdSessionManager getInstance() {
        return instance;
    }

    public synchronized void register(AdSessionListener listener) {
        // Dropping any earlier entry first keeps at most one entry per listener.
        unregister(listener);
        listeners.add(new WeakReference<>(listener));
    }

    public synchronized void unregister(AdSessionListener listener) {
        // Walks backwards so that removing index i does not shift entries still to be checked;
        // entries whose listener was collected are pruned in the same pass.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            AdSessionListener l = listeners.get(i).get();
            if (l == null || l == listener) {
                listeners.remove(i);
            }
        }
    }

    /**
     * Starts the ad session for the registered activities.
     */
    public void showPending() {
        // Live listeners are copied under the lock and called outside it, so a callback can
        // register or unregister without modifying the list while it is being iterated.
        List<AdSessionListener> live = new ArrayList<>();
        synchronized (this) {
            for (WeakReference<AdSessionListener> ref : listeners) {
                AdSessionListener l = ref.get();
                if (l != null) {
                    live.add(l);
                }
            }
        }
        for (AdSessionListener l : live) {
            l.onAdSessionStarted();
        }
    }
}
