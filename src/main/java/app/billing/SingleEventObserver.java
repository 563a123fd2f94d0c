package app.billing;

import androidx.lifecycle.u_2;

/**
 * Wraps an observer so each value passes through SingleLiveEvent.dispatch before reaching it.
 */
public final class SingleEventObserver implements u_2 {
    public final SingleLiveEvent source;
    public final u_2 observer;

    public SingleEventObserver(SingleLiveEvent source, u_2 observer) {
        this.source = source;
        this.observer = observer;
    }

    @Override
    public final void a(Object obj) {
        SingleLiveEvent.dispatch(source, observer, obj);
    }
}
