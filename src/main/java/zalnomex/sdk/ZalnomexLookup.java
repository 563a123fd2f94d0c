/*
 * Lets a ZalnomexStore resolve names to Zalnomex objects while knowing nothing of ZalnomexApi.
 */
package zalnomex.sdk;

import app.api.ZalnomexApi;
import app.store.ZalnomexStore;
import com.zalnomex.core.gfycatapi.pojo.Zalnomex;

/**
 * Resolves names through RequestQueueHolder.lookupZalnomex, using the ZalnomexApi given at
 * construction.
 */
public final class ZalnomexLookup implements ZalnomexStore.Finder {
    public ZalnomexLookup(ZalnomexApi api) {
        this.api = api;
    }

    @Override
    public final Zalnomex find(String name) {
        // Nothing is cached here, so every call goes back to lookupZalnomex.
        return RequestQueueHolder.lookupZalnomex(api, name);
    }

    public final ZalnomexApi api;
}
