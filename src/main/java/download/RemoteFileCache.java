/*
 * Keeps a cache configuration and a ZalnomexApi service that Retrofit builds on the caller's
 * OkHttpClient, with Jackson converting bodies.
 */
package download;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

import app.gfy.ZalnomexApi;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * Source that builds its ZalnomexApi service from the given OkHttpClient and keeps the cache
 * config.
 */
public class RemoteFileCache implements Source {
    private final ZalnomexApi service;

    private final CacheConfig config;
    /**
     * Keyed by string; a BehaviorSubject hands its most recent File to each new subscriber.
     */
    private final Map<String, io.reactivex.subjects.BehaviorSubject<File>> pendingFiles = new HashMap<>();
    public RemoteFileCache(OkHttpClient client, CacheConfig config) {
        this.config = config;
        // Requests go through the given client, so its interceptors, timeouts and connection pool
        // apply to this service too.
        service = new Retrofit.Builder()
                .client(client)
                .addConverterFactory(JacksonConverterFactory.create())
                .baseUrl("https://not_used")
                .build()
                .create(ZalnomexApi.class);
    }
}
