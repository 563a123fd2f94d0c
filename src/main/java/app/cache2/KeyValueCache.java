/*
 * Stores string values with an optional absolute expiry time in the KV table, through one lazily
 * created instance that wraps KeyValueDao. Expiry is enforced in two places: lookup hides a row
 * whose time has passed, and deleteExpired removes such rows; until then an expired row stays in
 * the table.
 */
package app.cache2;

import o.o.joey.MyApplication;
import o.o.joey.db.JoeyRoomDatabase;

/**
 * A way to store raw values
 */

public class KeyValueCache {
    private static KeyValueCache instance;
    private KeyValueDao dao;

    private KeyValueCache() {
        this.dao = JoeyRoomDatabase.getInstance(MyApplication.getInstance())
            .kvDao();
    }

    public static KeyValueCache getInstance() {
        if (instance == null) {
            instance = new KeyValueCache();
        }
        return instance;
    }

    /**
     * Returns null when no row matches, when the stored value is null, or when the expiry has
     * passed; for example expiry 5000 at now 5000 yields null, while expiry 5001 still returns the
     * value.
     */
    public String lookup(String key) {
        KeyValueRow row = dao.getValue(key);
        if (row == null) {
            return null;
        }
        String v = row.getValue();
        if (v == null) {
            return null;
        }

        // if expiry, check it
        long now = System.currentTimeMillis();
        if (row.getExpiry() != null) {
            if (row.getExpiry() <= now) {
                // invalidate
                v = null;
            }
        }
        return v;
    }

    /**
     * Goes to the DAO's prefix delete, so every key that starts with the given key is removed too.
     */
    public void remove(String key) {
        dao.deleteByKey(key);
    }

    public void deleteExpired() {
        dao.deleteExpired(System.currentTimeMillis());
    }

    /**
     * expiry is epoch milliseconds compared with System.currentTimeMillis; null keeps the value
     * until it is removed or replaced.
     */
    public void store(String key, String data, Long expiry) {
        KeyValueRow row = new KeyValueRow(key, data, expiry);
        dao.insert(row);
    }
}
