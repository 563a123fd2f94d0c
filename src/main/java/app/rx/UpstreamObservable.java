/*
 * Base for flow stages that read from one upstream source; construction rejects a null source with
 * the message "source is null".
 */
package app.rx;

import app.flow.FlowSource;
import app.flowhelpers.ObjectChecks;

abstract class UpstreamObservable<T, R> extends FlowSource<R> {
    protected final FlowSource<T> source;

    UpstreamObservable(FlowSource<T> source) {
        this.source = ObjectChecks.requireNonNull(source, "source is null");
    }
}
