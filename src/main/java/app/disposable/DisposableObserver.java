package app.disposable;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.util.EndConsumerHelper;

/**
 * An {@link Observer} that is also a {@link Disposable}: it keeps the upstream disposable
 * and calls {@link #onStart} once that disposable has been set.
 */
public abstract class DisposableObserver<T> implements Observer<T>, Disposable {
    /**
     * Holds the upstream disposable; it becomes DisposableHelper.DISPOSED once dispose() runs.
     */
    final AtomicReference<Disposable> disposable = new AtomicReference<Disposable>();

    @Override
    public final void onSubscribe(Disposable d) {
        // onStart() runs only when AppUtils.setOnce accepts d, so a rejected second subscription
        // never restarts it.
        if (EndConsumerHelper.setOnce(disposable, d, getClass())) { // set the disposable only once
            onStart();
        }
    }

    /**
     Called once the upstream disposable has been set.
     <p>
     You can perform initialization at this moment.
     **/
    protected void onStart() {
    }

    @Override
    public final boolean isDisposed() {
        // True only after dispose() has stored the DISPOSED marker, not merely because a
        // disposable was set.
        return disposable.get() == DisposableHelper.DISPOSED;
    }

    @Override
    public final void dispose() {
        DisposableHelper.dispose(disposable); // dispose this disposable
    }
}
