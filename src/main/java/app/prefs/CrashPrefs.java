/*
 * Persists a single crash flag in the crash_prefs file through one lazily created instance. The
 * flag reads false until its setter stores a value, and the setter writes asynchronously with
 * apply().
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import o.o.joey.MyApplication;

public class CrashPrefs {

    private static CrashPrefs instance = null;
    private final SharedPreferences prefs
            = MyApplication.getInstance().getSharedPreferences(
            "crash_prefs",
            Context.MODE_PRIVATE
    );

    private CrashPrefs() {}

    public static CrashPrefs getInstance() {
        if (instance == null) {
            instance = new CrashPrefs();
        }
        return instance;
    }

    public void setCrashedByChrome(boolean value) {
        prefs.edit().putBoolean("CRASHED_BY_CHROME", value).apply();
    }

    public boolean isCrashedByChrome() {
        return prefs.getBoolean("CRASHED_BY_CHROME", false);
    }
}
