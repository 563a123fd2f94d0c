/*
 * Callback that casts its argument to Throwable for RequestQueueHolder.handleError.
 */
package zalnomex.sdk;

import app.common.Callback;

public final class ErrorHandler implements Callback {
    @Override
    public final void invoke(Object error) {
        RequestQueueHolder.handleError((Throwable) error);
    }
}
