/*
 * Runs a Callable with the Binder calling identity cleared and restores it in finally, even when
 * the call throws.
 */
package app.util2;

import android.os.Binder;

import java.util.concurrent.Callable;

public class CallingIdentity {
    public static <T> T callUnchecked(Callable<T> callable) {
        try {
            return callWithClearedIdentity(callable);
        } catch (Exception e) {
            // Every exception, runtime ones included, is wrapped in a new RuntimeException.
            throw new RuntimeException(e);
        }
    }

    public static <T> T callWithClearedIdentity(Callable<T> callable) throws Exception {
        long identity = Binder.clearCallingIdentity();
        try {
            return callable.call();
        } finally {
            Binder.restoreCallingIdentity(identity);
        }
    }
}
