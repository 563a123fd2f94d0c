/*
 * Keeps a user-defined table that swaps one display string for another, and applies it to single
 * strings and to menu item titles. The table is stored as a list under "PREF_MENU_REPLACEMENTS" in
 * the "zeitgeist_prefs" file. getRawList reads that list once, and loadReplacementMap splits each
 * line into a key and a value through ZeitgeistSettings. Writes go the other way: addReplacement
 * updates the map, syncToPrefs rebuilds the line list, and saveReplacements stores it and drops
 * both caches.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.collections.LookupMap;
import org.apache.commons.lang3.StringUtils;
import app.util5.AppUtils;
import app.util5.PrefsUtils;
import o.o.joey.MyApplication;
import o.o.joey.SettingActivities.ZeitgeistSettings;

public class MenuReplacer {
    /**
     * The static block creates this when the class loads, so the constructor's call into
     * MyApplication runs the first time the class is touched.
     */
    private static final MenuReplacer instance;
    private final SharedPreferences prefs;
    private List<String> replacementList;
    private Map<String, String> replacementMap;

    private MenuReplacer() {
        this.replacementList = null;
        this.replacementMap = null;
        this.prefs = MyApplication.getInstance().getSharedPreferences("zeitgeist_prefs", Context.MODE_PRIVATE);
    }

    public static MenuReplacer getInstance() {
        return MenuReplacer.instance;
    }

    /**
     * Builds the map lazily from the raw list and skips lines whose extracted key or value is
     * blank. A null list leaves an empty map, which isReplacementsEmpty then reports.
     */
    private Map<String, String> loadReplacementMap() {
        if (this.replacementMap == null) {
            this.replacementMap = Collections.synchronizedMap(new LookupMap<String, String>());
            final List<String> rawList = this.getRawList();
            if (rawList != null) {
                for (final String s : rawList) {
                    final String extractKey = ZeitgeistSettings.extractKey(s);
                    final String extractValue = ZeitgeistSettings.extractValue(s);
                    if (StringUtils.isBlank(extractKey) || StringUtils.isBlank(extractValue)) {
                        continue;
                    }
                    this.replacementMap.put(extractKey, extractValue);
                }
            }
        }
        return this.replacementMap;
    }

    public static String translateResId(final int resId) {
        return translate(AppUtils.getString2(resId));
    }

    /**
     * Returns the mapped text when s is a key, and s itself otherwise: with {"Share" → "Send"},
     * "Share" gives "Send" and "Hide" stays "Hide". Any Throwable while loading also returns s
     * unchanged.
     */
    public static String translate(final String s) {
        try {
            if (!getInstance().isReplacementsEmpty() && s != null) {
                final Map<String, String> loadReplacementMap = getInstance().loadReplacementMap();
                if (loadReplacementMap.containsKey(s)) {
                    return loadReplacementMap.get(s);
                }
            }
            return s;
        }
        catch (Throwable t) {
            return s;
        }
    }

    /**
     * Rewrites each item title in place through translate. Items or titles that are null are left
     * alone, and any failure ends the loop silently.
     */
    public static void translateMenu(final Menu menu) {
        try {
            if (!getInstance().isReplacementsEmpty() && menu != null) {
                for (int i = 0; i < menu.size(); ++i) {
                    final MenuItem item = menu.getItem(i);
                    if (item != null && item.getTitle() != null) {
                        item.setTitle(translate(item.getTitle().toString()));
                    }
                }
            }
        }
        catch (Throwable t) {}
    }

    /**
     * Each entry becomes key + " : " + value. saveReplacements then stores the list and clears the
     * caches, so the map read here is discarded afterwards.
     */
    private void syncToPrefs() {
        try {
            final List<String> list = new ArrayList<String>();
            for (final String str : this.loadReplacementMap().keySet()) {
                list.add(str + " : " + this.loadReplacementMap().get(str));
            }
            this.saveReplacements(list);
        }
        catch (Throwable t) {}
    }

    public void addReplacement(final String key, final String value) {
        try {
            // The size check runs before validation. At 100 entries every call is rejected, even
            // one that would only replace an existing key; at 99 one more is accepted.
            if (this.loadReplacementMap().size() >= 100) {
                return;
            }
            if (StringUtils.isBlank(key) || StringUtils.isBlank(value)) {
                return;
            }
            this.loadReplacementMap().put(key, value);
            this.syncToPrefs();
        }
        catch (Throwable t) {}
    }

    public List<String> getRawList() {
        if (this.replacementList == null) {
            this.replacementList = PrefsUtils.readList(this.prefs, "PREF_MENU_REPLACEMENTS", "");
        }
        return this.replacementList;
    }

    public void saveReplacements(final List<String> replacementList) {
        if (replacementList == null) {
            return;
        }
        this.replacementList = null;
        this.replacementMap = null;
        PrefsUtils.writeList(this.prefs, "PREF_MENU_REPLACEMENTS", replacementList);
    }

    public boolean isReplacementsEmpty() {
        final Map<String, String> loadReplacementMap = this.loadReplacementMap();
        return loadReplacementMap == null || loadReplacementMap.isEmpty();
    }

    static {
        instance = new MenuReplacer();
    }
}
