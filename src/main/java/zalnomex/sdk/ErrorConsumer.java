package zalnomex.sdk;

import app.common.ResultCallbacks;

/**
 * Casts each value to Throwable and reports it through ResultCallbacks.onError.
 */
public final class ErrorConsumer implements b6.d_2 {
   @Override
   public final void accept(Object value) { ResultCallbacks.onError((Throwable)value); }
}
