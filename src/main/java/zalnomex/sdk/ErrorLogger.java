/*
 * Rx consumer that casts each value to Throwable for RequestQueueHolder.logError.
 */
package zalnomex.sdk;

public final class ErrorLogger implements io.reactivex.functions.Consumer {
    @Override
    public final void accept(Object value) {
        RequestQueueHolder.logError((Throwable) value);
    }
}
