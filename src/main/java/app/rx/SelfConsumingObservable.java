/*
 * A same-type flow stage that is also its own consumer; its consumer field points at this
 * instance, whose accept ignores each value.
 */
package app.rx;

import app.flow.FlowSource;
import app.functions.ValueConsumer;

public final class SelfConsumingObservable<T> extends UpstreamObservable<T, T> implements ValueConsumer<T> {
    final ValueConsumer<? super T> consumer = this;

    public SelfConsumingObservable(FlowSource<T> source) {
        super(source);
    }

    @Override
    public void accept(T t) {
    }

}
