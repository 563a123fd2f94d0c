package app.media2;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps the screen on while a player shows progress, and lets it turn off a while after playback
 * stalls, loops unattended or ends.
 */
public class ScreenOnKeeper {

    private static final ScreenOnKeeper INSTANCE = new ScreenOnKeeper();

    private final Map<View, Runnable> pending = new WeakHashMap<>();

    public static ScreenOnKeeper getInstance() {
        return INSTANCE;
    }

    /**
     * Lets the screen turn off after the given number of minutes, or at once when immediate.
     */
    public synchronized void release(final View view, float minutes, boolean immediate) {
        if (view == null) {
            return;
        }
        cancel(view);
        if (immediate || minutes <= 0) {
            view.setKeepScreenOn(false);
            return;
        }
        final WeakReference<View> viewRef = new WeakReference<>(view);
        Runnable release = new Runnable() {
            @Override
            public void run() {
                View target = viewRef.get();
                if (target != null) {
                    target.setKeepScreenOn(false);
                }
            }
        };
        pending.put(view, release);
        view.postDelayed(release, (long) (minutes * 60000));
    }

    /**
     * Keeps the screen on again and drops a pending release.
     */
    public synchronized void keepOn(View view) {
        if (view == null) {
            return;
        }
        cancel(view);
        view.setKeepScreenOn(true);
    }

    /**
     * Removes the runnable kept in the view's tag under the given id from the view's queue.
     */
    public static void removeRunnable(View view, int tagId) {
        if (view == null) {
            return;
        }
        Object tag = view.getTag(tagId);
        if (tag instanceof Runnable) {
            view.removeCallbacks((Runnable) tag);
            view.setTag(tagId, null);
        }
    }

    private void cancel(View view) {
        Runnable release = pending.remove(view);
        if (release != null) {
            view.removeCallbacks(release);
        }
    }
}
