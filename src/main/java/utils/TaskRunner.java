package utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Queues work on the main thread, to run after the current callback has returned.
 */
public class TaskRunner {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void run(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
