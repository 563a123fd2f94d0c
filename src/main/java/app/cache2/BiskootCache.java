/*
 * Keeps string values under string keys in the app's Room database through one lazily created
 * instance that takes its BiskootDao from JoeyRoomDatabase. Each call goes straight to the DAO
 * with no in-memory copy, so every lookup, store and remove is a database call on the calling
 * thread.
 */
package app.cache2;

import o.o.joey.MyApplication;
import o.o.joey.db.JoeyRoomDatabase;

/**
 * A way to store raw values
 */

public class BiskootCache {
    private static BiskootCache instance;
    private BiskootDao dao;

    private BiskootCache() {
        this.dao = JoeyRoomDatabase.getInstance(MyApplication.getInstance())
            .biskootDao();
    }

    public static BiskootCache getInstance() {
        if (instance == null) {
            instance = new BiskootCache();
        }
        return instance;
    }

    public String lookup(String key) {
        return dao.getValue(key);
    }

    public void remove(String key) {
        dao.deleteByKey(key);
    }

    /**
     * Storing under a key that already has a row replaces that row, because the insert runs as
     * INSERT OR REPLACE.
     */
    public void store(String key, String data) {
        BiskootRow row = new BiskootRow(key, data);
        dao.insert(row);
    }
}
