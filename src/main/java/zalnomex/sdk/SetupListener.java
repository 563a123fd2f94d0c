package zalnomex.sdk;

/**
 * Passes each argument, with the owning builder, to RequestQueueHolder.onSetupSubscribe.
 */
public final class SetupListener implements w5.e_2 {
    public SetupListener(CacheRequestBuilder container) {
        this.owner = container;
    }

    @Override
    public final void a(w5.c_2 registry) {
        RequestQueueHolder.onSetupSubscribe(owner, registry);
    }

    public final CacheRequestBuilder owner;
}
