/*
 * A same-type flow stage that stores buffering settings for its upstream: a capacity, whether
 * errors are delayed, an ordering flag and an overflow action.
 */
package app.rx;

import app.flow.FlowSource;
import app.functions.RunnableAction;

public final class OnBackpressureBufferObservable<T> extends UpstreamObservable<T, T> {
    final int capacity;
    final boolean delayErrors;
    final boolean ordered;
    final RunnableAction overflowStrategy;

    public OnBackpressureBufferObservable(FlowSource<T> source, int capacity, boolean delayError, boolean ordered, RunnableAction overflowStrategy) {
        super(source);
        this.capacity = capacity;
        this.delayErrors = delayError;
        this.ordered = ordered;
        this.overflowStrategy = overflowStrategy;
    }

}
