package zalnomex.sdk;

/**
 * The app's client credentials for the GIF host, sent when asking it for a token.
 */
public interface CacheKeyProvider {

    String getClientId();

    String getClientSecret();
}
