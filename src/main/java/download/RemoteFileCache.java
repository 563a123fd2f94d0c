package download;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

import wg.z_2;

import xg.h_2;

/**
 * Source that builds its ImageLoader service from the given OkHttpClient and keeps the cache
 * config.
 */
public class RemoteFileCache implements Source {
    private final ImageLoader service;

    private final CacheConfig config;
    /**
     * HashMap is unsynchronized, so access must stay on one thread or be guarded by the caller.
     */
    private final Map<String, io.reactivex.subjects.BehaviorSubject<File>> pendingFiles = new HashMap<>();
    public RemoteFileCache(OkHttpClient client, CacheConfig config) {
        this.config = config;
        service = new z_2.b_2()
                .g(client)
                .a(h_2.d())
                .c("https://not_used")
                .e()
                .b(ImageLoader.class);
    }
}
