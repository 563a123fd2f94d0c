/*
 * Process-wide holder of the app key, OkHttp client, cache, user-info loader and API, filled by
 * the package-private initialize. getInstance returns the holder. If another thread has started
 * initialization but not finished, getInstance polls until the holder appears or a timeout passes.
 * RequestQueueHolder.isInitStarted decides whether waiting is worthwhile.
 */
package zalnomex.sdk;

import app.api.ZalnomexApi;
import app.auth.UserInfoLoader;
import app.gfy.ZalnomexCache;
import okhttp3.OkHttpClient;

public class ZalnomexSdk {

    private final OkHttpClient httpClient;
    private final UserInfoLoader networkConfig;
    private final ZalnomexCache cache;
    private final ZalnomexApi components;
    private final String appKey;

    private ZalnomexSdk(String key, OkHttpClient client, ZalnomexCache _cache, UserInfoLoader _networkConfig, ZalnomexApi _components) {
        appKey = key;
        httpClient = client;
        cache = _cache;
        networkConfig = _networkConfig;
        components = _components;
    }

    public static ZalnomexSdk getInstance() {
        if (instance == null) {
            // If initialization has not begun, fail at once instead of waiting out the whole
            // timeout.
            if (!RequestQueueHolder.isInitStarted())
                throw new IllegalStateException("Zalnomex SDK is not initialized!");
            else {
                // Polls every 100 ms, so with timeoutMillis at 5000 there are about 50 sleeps
                // before giving up; the do-while always sleeps at least once.
                long start = System.currentTimeMillis();
                do {
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag before turning the interruption into
                        // IllegalStateException, so code further up can still see it.
                        Thread.currentThread().interrupt();
                        throw new IllegalStateException("Interrupted while waiting for Zalnomex SDK initialization", e);
                    }
                } while (instance == null &&
                        System.currentTimeMillis() - start < timeoutMillis);

                if (instance == null)
                    throw new IllegalStateException("Timeout! Zalnomex SDK have not been initialized for a long time!");
            }
        }
        return instance;
    }

    static void initialize(String appKey, OkHttpClient httpClient, ZalnomexCache _cache,
                           UserInfoLoader _networkConfig, ZalnomexApi _components) {
        synchronized (ZalnomexSdk.class) {
            // Each call builds a new holder and replaces any earlier one.
            instance = new ZalnomexSdk(appKey, httpClient, _cache, _networkConfig, _components);
        }
    }

    public String getAppKey() {
        return appKey;
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * Volatile so the polling thread in getInstance sees the write made by initialize on another
     * thread.
     */
    private static volatile ZalnomexSdk instance;
    private static long timeoutMillis;

    static {
        timeoutMillis = 5000L; // milliseconds
    }
}
