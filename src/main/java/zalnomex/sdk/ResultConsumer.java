/*
 * Consumer that casts each value to Result for ResultCallbacks.onResult; other types throw
 * ClassCastException.
 */
package zalnomex.sdk;

import app.common.ResultCallbacks;
import app.model.Result;

public final class ResultConsumer implements io.reactivex.functions.Consumer {
   @Override
   public final void accept(Object value) { ResultCallbacks.onResult((Result)value); }
}
