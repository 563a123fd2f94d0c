/*
 * A flow source that stores the subscribe handler it is given, with no null check.
 */
package app.rx;

import app.flow.FlowSource;
import app.flow.SubscribeHandler;

public final class ObservableCreate<T> extends FlowSource<T> {
    private final SubscribeHandler<T> onSubscribe;

    public ObservableCreate(SubscribeHandler<T> source) {
        this.onSubscribe = source;
    }

}
