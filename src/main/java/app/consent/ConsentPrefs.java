/*
 * Stores boolean consent flags in a private SharedPreferences file through a lazily created
 * singleton. Callers get key names from the two key getters and pass them to readFlag and
 * writeFlag.
 */
package app.consent;

import android.content.Context;
import android.content.SharedPreferences;

import o.o.joey.MyApplication;

import org.apache.commons.lang3.StringUtils;

public class ConsentPrefs {

    private static ConsentPrefs instance;

    private ConsentPrefs() {
    }

    public static ConsentPrefs getInstance() {
        if (instance == null) {
            instance = new ConsentPrefs();
        }
        return instance;
    }

    private SharedPreferences prefs = MyApplication.getInstance().getSharedPreferences("user_consent_prefs",
            Context.MODE_PRIVATE);

    public String getLangKey() {
        return "ADS_LANG_V1";
    }

    public String getListKey() {
        return "ADS_LIST_V4";
    }

    public boolean readFlag(String key) {
        // A null or empty key reads as true, while a key that was never stored reads as false.
        if (StringUtils.isEmpty(key)) {
            return true;
        }

        return prefs.getBoolean(key, false);
    }

    public void writeFlag(String key, boolean value) {
        // Null or empty keys are ignored, and apply() writes in the background.
        if (StringUtils.isEmpty(key)) {
            return;
        }

        prefs.edit().putBoolean(key, value).apply();
    }
}
