/*
 * Holds eagerly created threading helpers: a background HandlerThread started at class load, a
 * handler for the main looper, and three single-thread executors. Tasks on one executor run in
 * submission order, but tasks on different executors can run concurrently.
 */
package app.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ThreadUtil
{
    /**
     * Creating the instance at class load starts the worker thread as soon as ThreadUtil is first
     * used.
     */
    private static ThreadUtil instance = new ThreadUtil();

    public static Executor serialExecutor = Executors.newSingleThreadExecutor();
    public static Executor secondarySerialExecutor = Executors.newSingleThreadExecutor();
    public static Executor tertiarySerialExecutor = Executors.newSingleThreadExecutor();

    Handler mainHandler;
    Handler workerHandler;
    HandlerThread workerThread;

    private ThreadUtil()
    {
        workerThread = new HandlerThread("workerthread");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static ThreadUtil getInstance()
    {
        return instance;
    }

    public Handler getMainHandler()
    {
        return mainHandler;
    }
}
