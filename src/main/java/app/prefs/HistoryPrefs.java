/*
 * Stores auto-hide settings in the history_prefs file: an on/off switch, a filter mode and a set
 * of subreddit names. The name set is read once into a cached case-insensitive set.
 * setAutohideSubs writes a new list and clears the cache, so the next read rebuilds the set.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import o.o.joey.MyApplication;
import o.o.joey.SettingActivities.HistorySettings;

import app.util5.PrefsUtils;

public class HistoryPrefs {

    private static HistoryPrefs instance = null;
    private Set<String> cachedAutohideSubs = null;
    private final SharedPreferences prefs
            = MyApplication.getInstance().getSharedPreferences(
            "history_prefs",
            Context.MODE_PRIVATE
    );

    private HistoryPrefs() {}

    public static HistoryPrefs getInstance() {
        if (instance == null) {
            instance = new HistoryPrefs();
        }
        return instance;
    }

    public HistorySettings.AutoHideFilter getAutohideOption() {
        try {
            return HistorySettings.AutoHideFilter
                    .valueOf(prefs.getString("AUTOHIDE_OPTION", HistorySettings.AutoHideFilter.all.name()));
        } catch (IllegalArgumentException e) {
            return HistorySettings.AutoHideFilter.all;
        }
    }

    public Set<String> getAutohideSubs() {
        if (cachedAutohideSubs == null) {
            // Case-insensitive ordering makes "Pics" and "pics" one entry and lets contains match
            // either spelling; loaded names that differ only by case collapse into one.
            cachedAutohideSubs = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
            cachedAutohideSubs.addAll(PrefsUtils.readList(prefs, "AUTOHIDE_SUB_LIST", ""));
        }
        return cachedAutohideSubs;
    }

    public void setAutohideSubs(List<String> autohideSubs) {
        if (autohideSubs == null) {
            return;
        }
        cachedAutohideSubs = null;
        PrefsUtils.writeList(prefs, "AUTOHIDE_SUB_LIST", autohideSubs);
    }

    public void setAutoHide(boolean enable) {
        prefs.edit().putBoolean("PREF_AUTO_HIDE", enable).apply();
    }

    public void setAutohideOption(HistorySettings.AutoHideFilter mode) {
        prefs.edit().putString("AUTOHIDE_OPTION", mode.name()).apply();
    }

    public boolean isAutoHide() {
        return prefs.getBoolean("PREF_AUTO_HIDE", false);
    }
}
