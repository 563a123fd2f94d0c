package app.billing;

import androidx.lifecycle.n_2;
import androidx.lifecycle.r_2;
import androidx.lifecycle.u_2;

import java.util.concurrent.atomic.AtomicBoolean;

public class SingleLiveEvent<T> extends r_2<T> {

    private final AtomicBoolean pending = new AtomicBoolean(false);

    public static void dispatch(SingleLiveEvent s, u_2 o, Object t) {
        s.dispatchIfPending(o, t);
    }

    private void dispatchIfPending(u_2 o, Object t) {
        // compareAndSet lets exactly one wrapped observer receive each value set through n.
        if (pending.compareAndSet(true, false)) {
            o.a(t);
        }
    }

    @Override
    public void h(n_2 owner, final u_2<? super T> observer) {
        // Every observer registered through h is wrapped, so all of them share one pending flag.
        g();
        super.h(owner, new SingleEventObserver(this, observer));
    }

    @Override
    public void n(T t) {
        pending.set(true);
        super.n(t);
    }

}
