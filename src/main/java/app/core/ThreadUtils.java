package app.core;

import android.os.AsyncTask;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.util5.UiHelper;

/**
 * Runs work off the main thread, one job after another, or posts it to the main thread.
 */
public class ThreadUtils {

    private static final ThreadUtils instance = new ThreadUtils();

    private final Executor executor = Executors.newSingleThreadExecutor();

    public static ThreadUtils getInstance() {
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public void execute(AsyncTask<Void, ?, ?> task) {
        task.executeOnExecutor(executor);
    }

    public static void runOnMain(Runnable runnable) {
        UiHelper.runOnMainThread(runnable);
    }
}
