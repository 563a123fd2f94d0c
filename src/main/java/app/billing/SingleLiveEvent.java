/*
 * LiveData that delivers each set value only once. setValue marks the value pending, and every
 * registered observer is wrapped so that receiving the change clears the flag.
 */
package app.billing;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

public class SingleLiveEvent<T> extends MutableLiveData<T> {

    private final AtomicBoolean pending = new AtomicBoolean(false);

    public static void dispatch(SingleLiveEvent s, Observer o, Object t) {
        s.dispatchIfPending(o, t);
    }

    private void dispatchIfPending(Observer o, Object t) {
        // The atomic compareAndSet means that with two observers, only one of them receives the
        // value.
        if (pending.compareAndSet(true, false)) {
            o.onChanged(t);
        }
    }

    @Override
    public void observe(LifecycleOwner owner, final Observer<? super T> observer) {
        hasActiveObservers();
        super.observe(owner, new SingleEventObserver(this, observer));
    }

    @Override
    public void setValue(T t) {
        pending.set(true);
        super.setValue(t);
    }

}
