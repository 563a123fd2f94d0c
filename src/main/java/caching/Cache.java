package caching;

/**
 * Where cached responses are kept; a CacheRelay forwards to the one installed.
 */
public interface Cache {
}
