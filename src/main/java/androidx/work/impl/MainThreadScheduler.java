package androidx.work.impl;

import android.os.Handler;
import android.os.Looper;

import androidx.core.os.HandlerCompat;

import scheduling.Scheduler;

/**
 * Runs every scheduled task on the main thread.
 */
public class MainThreadScheduler implements Scheduler {

    /**
     * An async handler's messages are not held back by synchronization barriers.
     */
    private final Handler mainHandler = HandlerCompat.createAsync(Looper.getMainLooper());

    @Override
    public void cancel(Runnable runnable) {
        // Removes every pending post of this runnable.
        mainHandler.removeCallbacks(runnable);
    }

    @Override
    public void schedule(long delayMs, Runnable runnable) {
        mainHandler.postDelayed(runnable, delayMs);
    }
}
