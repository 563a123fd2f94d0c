/*
 * Declares lookup, insert, key delete and time-based expiry delete over the KV table for
 * KeyValueCache.
 */
package app.cache2;

public interface KeyValueDao {
    KeyValueRow getValue(String key);

    void insert(KeyValueRow tag);

    void deleteByKey(String key);

    void deleteExpired(long time);
}
