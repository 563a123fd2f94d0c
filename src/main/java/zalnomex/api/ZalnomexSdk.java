/*
 * Process-wide SDK instance holding the client id, HTTP client, token and session stores and
 * config. init, called from within the package, publishes a new instance, and getInstance returns
 * it. If the instance is still absent but SdkInitializer reports that initialization has started,
 * getInstance polls until it appears or the timeout passes. It throws IllegalStateException on a
 * timeout, or at once if initialization has not started.
 */
package zalnomex.api;

import api.Config;

import caching.TokenStore;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import reporting.SessionStore;

public class ZalnomexSdk {

    /**
     * Volatile so that a thread polling in getInstance sees the instance that init writes under
     * its lock.
     */
    private static volatile ZalnomexSdk instance;

    private static long initTimeoutMillis = TimeUnit.SECONDS.toMillis(5);

    private final String clientId;
    private final OkHttpClient httpClient;
    private final TokenStore tokenStore;
    private final SessionStore sessionStore;
    private final Config config;

    private ZalnomexSdk(String clientId, OkHttpClient httpClient, TokenStore tokenStore, SessionStore sessionStore, Config config) {
        this.clientId = clientId;
        this.httpClient = httpClient;
        this.tokenStore = tokenStore;
        this.sessionStore = sessionStore;
        this.config = config;
    }

    public static ZalnomexSdk getInstance() {
        // Fast path: once the instance is set, it is returned without waiting.
        if (instance == null) {
            // Polls every 100 ms until the instance appears or initTimeoutMillis passes (5000 ms,
            // about 50 checks). An interrupt ends the wait early and keeps the interrupt flag set.
            if (SdkInitializer.isInitStarted()) {
                // Initialization is running; wait for it to publish the instance
                final long start = System.currentTimeMillis();
                do {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
                while (instance == null && System.currentTimeMillis() - start < initTimeoutMillis);
                // Still null here after a timeout or an interrupt, and both cases throw.
                if (instance == null) {
                    throw new IllegalStateException("Timeout! Zalnomex SDK have not been initialized for a long time!");
                }
            } else {
                throw new IllegalStateException("Zalnomex SDK is not initialized!");
            }
        }
        return instance;
    }

    /**
     * Synchronized on the class; each call builds a fresh instance and replaces any earlier one.
     */
    synchronized static void init(String clientId, OkHttpClient httpClient, TokenStore tokenStore, SessionStore sessionStore, Config config) {
        instance = new ZalnomexSdk(clientId, httpClient, tokenStore, sessionStore, config);
    }

    public String getClientId() {
        return clientId;
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }
}
