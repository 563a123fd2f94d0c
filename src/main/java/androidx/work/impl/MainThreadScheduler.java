/*
 * Runs work on the main thread's looper through an asynchronous Handler, posting each runnable
 * after a delay and removing pending posts of it on cancel.
 */
package androidx.work.impl;

import android.os.Handler;
import android.os.Looper;

import androidx.core.os.HandlerCompat;

import androidx.work.RunnableScheduler;

public class MainThreadScheduler implements RunnableScheduler {

    private final Handler mainHandler = HandlerCompat.createAsync(Looper.getMainLooper());

    @Override
    public void cancel(Runnable runnable) {
        mainHandler.removeCallbacks(runnable);
    }

    @Override
    public void scheduleWithDelay(long delayMs, Runnable runnable) {
        mainHandler.postDelayed(runnable, delayMs);
    }
}
