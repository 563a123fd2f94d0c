package cache;

/**
 * A key of a cache entry; equal keys name the same entry.
 */
interface CacheKey {
}
