package zalnomex.api;

/**
 * The client credentials the GIF host's API is set up with.
 */
public class CacheConfig {
    private final String clientId;
    private final String clientSecret;

    public CacheConfig(String clientId, String clientSecret) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }
}
