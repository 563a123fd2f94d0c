/*
 * Holds a singleton, built when the class loads, that starts a worker HandlerThread and keeps a
 * handler for it and one for the main looper. It also exposes three shared single-thread
 * executors.
 */
package app.util5;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ThreadHelper {

    HandlerThread workerThread;

    Handler workerHandler;

    Handler mainHandler;

    /**
     * Each executor runs its tasks one at a time in submission order, independently of the other
     * two.
     */
    public static Executor taskExecutor = Executors.newSingleThreadExecutor();
    public static Executor serialExecutor = Executors.newSingleThreadExecutor();
    public static Executor backgroundExecutor =  Executors.newSingleThreadExecutor();

    private static ThreadHelper instance = new ThreadHelper();

    public static ThreadHelper getInstance() {
        return instance;
    }

    private ThreadHelper() {
        workerThread = new HandlerThread("workerthread");
        workerThread.start();

        workerHandler = new Handler(workerThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
    }


    public Handler getMainHandler() {
        return mainHandler;
    }


}
