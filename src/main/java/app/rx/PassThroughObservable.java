/*
 * A flow stage that wraps one required upstream source without changing its element type.
 */
package app.rx;

import app.flow.FlowSource;

public final class PassThroughObservable<T> extends UpstreamObservable<T, T> {
    public PassThroughObservable(FlowSource<T> source) {
        super(source);
    }

}
