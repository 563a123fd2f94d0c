package zalnomex.api;

import zalnomex.sdk.CacheKeyProvider;

/**
 * The client credentials the GIF host's API is set up with.
 */
public class CacheConfig implements CacheKeyProvider {
    private final String clientId;
    private final String clientSecret;

    public CacheConfig(String clientId, String clientSecret) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    @Override
    public String getClientId() {
        return clientId;
    }

    @Override
    public String getClientSecret() {
        return clientSecret;
    }
}
