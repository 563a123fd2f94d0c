package zalnomex.sdk;

/**
 * Passes each argument, with the owning builder, to RequestQueueHolder.onSetupSubscribe.
 */
public final class SetupListener implements io.reactivex.CompletableOnSubscribe {
    public SetupListener(CacheRequestBuilder container) {
        this.owner = container;
    }

    @Override
    public final void subscribe(io.reactivex.CompletableEmitter registry) {
        RequestQueueHolder.onSetupSubscribe(owner, registry);
    }

    public final CacheRequestBuilder owner;
}
