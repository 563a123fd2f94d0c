/*
 * Wraps an observer so each LiveData change passes through SingleLiveEvent.dispatch, which
 * delivers it only while an event is pending.
 */
package app.billing;

import androidx.lifecycle.Observer;

public final class SingleEventObserver implements Observer {
    public final SingleLiveEvent source;
    public final Observer observer;

    public SingleEventObserver(SingleLiveEvent source, Observer observer) {
        this.source = source;
        this.observer = observer;
    }

    @Override
    public final void onChanged(Object obj) {
        SingleLiveEvent.dispatch(source, observer, obj);
    }
}
