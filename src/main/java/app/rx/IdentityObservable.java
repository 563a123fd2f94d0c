/*
 * A flow stage that wraps one non-null upstream source and keeps its element type.
 */
package app.rx;

import app.flow.FlowSource;

public final class IdentityObservable<T> extends UpstreamObservable<T, T> {
    public IdentityObservable(FlowSource<T> source) {
        super(source);
    }

}
