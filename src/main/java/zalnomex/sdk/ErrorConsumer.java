/*
 * Consumer forwarding each Throwable to ResultCallbacks.onError; any other value throws
 * ClassCastException.
 */
package zalnomex.sdk;

import app.common.ResultCallbacks;

public final class ErrorConsumer implements io.reactivex.functions.Consumer {
   @Override
   public final void accept(Object value) { ResultCallbacks.onError((Throwable)value); }
}
