/*
 * Reads and writes two text-to-speech switches in the "tts_preferences" file; both are false until
 * set.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import o.o.joey.MyApplication;

// Text-to-speech preferences
public class TtsPrefs {
    private static TtsPrefs instance;
    private SharedPreferences prefs;

    private TtsPrefs() {
        this.prefs = MyApplication.getInstance().getSharedPreferences("tts_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Created on the first call and reused afterwards.
     */
    public static TtsPrefs getInstance() {
        if (TtsPrefs.instance == null) {
            TtsPrefs.instance = new TtsPrefs();
        }
        return TtsPrefs.instance;
    }

    /**
     * The setter and getter must keep the same key spelling, "PREF_PLAY_DELIMETER". apply() stores
     * the change asynchronously.
     */
    public void setPlayDelimiter(final boolean b) {
        this.prefs.edit().putBoolean("PREF_PLAY_DELIMETER", b).apply();
    }

    public void setUseHeadsetHook(final boolean b) {
        this.prefs.edit().putBoolean("PREF_USE_HEADSETHOOK", b).apply();
    }

    public boolean isPlayDelimiter() {
        return this.prefs.getBoolean("PREF_PLAY_DELIMETER", false);
    }

    public boolean isUseHeadsetHook() {
        return this.prefs.getBoolean("PREF_USE_HEADSETHOOK", false);
    }
}
