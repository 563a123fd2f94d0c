/*
 * Sends reported throwables to a handler that by default ignores them. While debugEnabled is set,
 * report then rethrows the failure wrapped in a RuntimeException, posted through mainHandler when
 * called off the main thread with a handler present, or run in place otherwise.
 */
package app.util2;

import android.os.Handler;
import android.os.Looper;

import app.functions.Producer;

public class ThrowableReporter {
    private static final ErrorHandler ignoreHandler = ThrowableReporter::ignore;
    private static Handler mainHandler;
    private static boolean debugEnabled = false;
    private static ErrorHandler handler = ignoreHandler;

    private static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    private static void ignore(Throwable throwable) {
        // No-op error handler.
    }

    public static void reportIfDebug(Producer<Throwable> call) {
        // The producer is called only in debug mode on the main thread; otherwise no throwable is
        // created.
        if (debugEnabled && isMainThread()) {
            report(call.call());
        }
    }

    public static void reportIfNotNull(Object value, Producer<Throwable> call) {
        if (value != null) {
            // Here the producer is called only for a non-null value.
            report(call.call());
        }
    }

    private static void postToMainThread(Runnable r) {
        if (!isMainThread() && mainHandler != null) {
            mainHandler.post(r);
        } else {
            r.run();
        }
    }

    public static void report(Throwable exception) {
        // The handler sees the throwable first, before any rethrow can interrupt the caller.
        handler.handle(exception);

        if (debugEnabled) {
            postToMainThread(new Rethrower(exception));
        }
    }

    private static class Rethrower implements Runnable {
        private final RuntimeException exception;

        private Rethrower(Throwable t) {
            // Wrapped at construction, so the wrapper's stack trace points at report, not at run.
            exception = new RuntimeException(t);
        }

        @Override
        public void run() {
            // Run on the main thread, this propagates out of its looper as an uncaught exception.
            throw exception;
        }
    }

    public interface ErrorHandler {
        void handle(Throwable throwable);
    }
}
