/*
 * CompletableOnSubscribe that passes the stored CacheRequestBuilder and each subscriber's emitter
 * to RequestQueueHolder.onSetupSubscribe; the Completable finishes only once that emitter is
 * signalled.
 */
package zalnomex.sdk;

public final class SetupListener implements io.reactivex.CompletableOnSubscribe {
    public SetupListener(CacheRequestBuilder builder) {
        this.owner = builder;
    }

    @Override
    public final void subscribe(io.reactivex.CompletableEmitter emitter) {
        RequestQueueHolder.onSetupSubscribe(owner, emitter);
    }

    public final CacheRequestBuilder owner;
}
