/*
 * Lazily created, synchronized singleton that tells registered PeekStateListeners that a peek has
 * begun. notifyListeners first calls ScreenLockManager.setTempUnlock, so the next onScreenResumed
 * skips relocking, then passes true to each listener that is still reachable. Listeners are held
 * weakly, so registering one does not keep it alive; cleared references are skipped but stay in
 * the list.
 */
package app.peek;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

import app.lock.ScreenLockManager;

public class PeekManager {
    private static PeekManager instance;

    public static PeekManager getInstance() {
        synchronized (PeekManager.class) {
            if (instance == null) {
                instance = new PeekManager();
            }
            return instance;
        }
    }

    private PeekManager() {
    }

    List<WeakReference<PeekStateListener>> listeners = new LinkedList<>();

    public void addListener(PeekStateListener l) {
        if (l == null) return;
        listeners.add(new WeakReference<>(l));
    }

    public interface PeekStateListener {
        void onPeekStateChanged(boolean isPeeking);
    }

    public void notifyListeners() {
        ScreenLockManager.getInstance().setTempUnlock();
        for (WeakReference<PeekStateListener> listenerWeakReference : listeners) {
            if (listenerWeakReference != null && listenerWeakReference.get() != null) {
                listenerWeakReference.get().onPeekStateChanged(true);
            }
        }
    }
}
