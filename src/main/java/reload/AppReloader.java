package reload;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks every registered screen to rebuild itself, for instance after a setting that changes
 * layouts. Listeners are held weakly, so a screen that is gone needs no unregistering.
 */
public class AppReloader {
    private static AppReloader instance;
    private final List<WeakReference<ReloadListener>> listeners = new ArrayList<>();

    public interface ReloadListener {
        /**
         * @param lockOnRestart whether the screen lock is shown again when the screen comes back
         */
        void onReloadRequested(boolean lockOnRestart);
    }

    public static synchronized AppReloader getInstance() {
        if (instance == null) {
            instance = new AppReloader();
        }
        return instance;
    }

    public synchronized void register(ReloadListener listener) {
        for (WeakReference<ReloadListener> ref : listeners) {
            if (ref.get() == listener) {
                return;
            }
        }
        listeners.add(new WeakReference<>(listener));
    }

    /**
     * Listeners that are already gone are dropped here.
     */
    public void reload() {
        List<ReloadListener> live = new ArrayList<>();
        synchronized (this) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                ReloadListener listener = listeners.get(i).get();
                if (listener == null) {
                    listeners.remove(i);
                } else {
                    live.add(listener);
                }
            }
        }
        for (ReloadListener listener : live) {
            listener.onReloadRequested(false);
        }
    }
}
