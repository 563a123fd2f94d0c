package zalnomex.api;

import app.api.ZalnomexApi;
import app.store.DeferredRegistry;
import app.store.ZalnomexUploadClient;

import java.io.File;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import zalnomex.sdk.ComponentHolder;
import zalnomex.sdk.ZalnomexSource;

/**
 * The GIF host's HTTP client, with the web API on it, which GIF lookups wait for, and the upload
 * client, which the editor's uploads go through. Without a cache directory, or with a disk size
 * of 0, it caches nothing on disk.
 */
public final class RequestQueue {

    private static volatile OkHttpClient client;

    private RequestQueue() {
    }

    public static synchronized void init(CacheBuilder2 builder) {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        File directory = builder.cacheDirectory;
        if (directory != null && builder.diskCacheSize > 0) {
            clientBuilder.cache(new Cache(directory, builder.diskCacheSize));
        }
        client = clientBuilder.build();
        ZalnomexApi api = new ZalnomexApi(client);
        ((ZalnomexSource) ComponentHolder.getRequestSubject()).complete(api);
        ((DeferredRegistry) ComponentHolder.getRegistry()).register(new ZalnomexUploadClient(client));
    }
}
