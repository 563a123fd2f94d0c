/*
 * Lets a collector take every item of an ImageLoader sequence by passing the sequence's iterator
 * to the subclass's emitAll.
 */
package flow;

import app.coroutines.SuspendCallback;
import app.intrinsics.SuspendIntrinsics;
import app.lazy.ExceptionWrapper;

import java.util.Iterator;

public abstract class FlowCollector<T> {
    public abstract Object emit(T value, SuspendCallback<? super ExceptionWrapper> callback);

    public abstract Object emitAll(Iterator<? extends T> iterator, SuspendCallback<? super ExceptionWrapper> callback);

    /**
     * Any result other than the suspended marker becomes ExceptionWrapper.INSTANCE, so callers
     * only ever see one of those two values.
     */
    public final Object collectFrom(ImageLoader<? extends T> imageLoader, SuspendCallback<? super ExceptionWrapper> callback) {
        Object emitAll = emitAll(imageLoader.iterator(), callback);
        // a suspended result is handed back unchanged
        return emitAll == SuspendIntrinsics.suspendedMarker() ? emitAll : ExceptionWrapper.INSTANCE;
    }
}
