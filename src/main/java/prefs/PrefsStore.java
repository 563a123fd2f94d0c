package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import o.o.joey.MyApplication;

/**
 * One-time flags kept by key, such as an agreement given once. A key never stored reads false.
 */
public class PrefsStore {

    private static PrefsStore instance = null;
    private final SharedPreferences prefs
            = MyApplication.getInstance().getSharedPreferences(
            "prefs_store",
            Context.MODE_PRIVATE
    );

    private PrefsStore() {}

    public static PrefsStore getInstance() {
        if (instance == null) {
            instance = new PrefsStore();
        }
        return instance;
    }

    public boolean getBool(String key) {
        return prefs.getBoolean(key, false);
    }

    public void putBool(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
