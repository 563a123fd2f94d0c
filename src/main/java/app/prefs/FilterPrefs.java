/*
 * Stores post-type filter switches and two string lists, flair filters and subreddit prefix
 * filters, in the filter_prefs file behind one lazily created instance. Each list is read once
 * through PrefsUtils.readList and cached. Its setter drops the cache and writes the whole list, so
 * the next getter call re-reads what was written. addFlairFilter works on the cached list: it
 * checks the new entry, appends it and saves the full list back. The boolean switches all default
 * to false and are read from the file on each call.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

import o.o.joey.MyApplication;

import org.apache.commons.lang3.StringUtils;
import app.util5.PrefsUtils;
import app.util5.StringListUtils;

public class FilterPrefs {

    private static FilterPrefs instance = null;
    /**
     * Null until the first getSubredditPrefixFilters call and again after each
     * setSubredditPrefixFilters; the getter returns this same list object, not a copy.
     */
    private List<String> cachedSubredditPrefixFilters = null;
    private List<String> cachedFlairFilters = null;
    private final SharedPreferences prefs
            = MyApplication.getInstance().getSharedPreferences(
            "filter_prefs",
            Context.MODE_PRIVATE
    );

    private FilterPrefs() {}

    public static FilterPrefs getInstance() {
        if (instance == null) {
            instance = new FilterPrefs();
        }
        return instance;
    }

    /**
     * Rejects a null list, a null entry, an empty or whitespace-only entry, and one already
     * present ignoring case. With ["Meta"] stored, "meta" and "  " are refused while "News" is
     * accepted.
     */
    private static boolean canAddFilter(List<String> list, String filter) {
        if (list == null || filter == null) {
            return false;
        }
        if (StringUtils.isBlank(filter)) {
            return false;
        }
        return !StringListUtils.containsIgnoreCase(list, filter);
    }

    public void addFlairFilter(String flair) {
        List<String> list = getFlairFilters();
        if (canAddFilter(list, flair)) {
            // Appends to the cached list object itself, so until setFlairFilters clears the cache
            // it is the same list every caller of getFlairFilters sees.
            list.add(flair);
            setFlairFilters(list);
        }
    }

    public List<String> getFlairFilters() {
        if (cachedFlairFilters == null) {
            cachedFlairFilters = PrefsUtils.readList(prefs, "PREF_FLAIR_FILTER_LIST", "");
        }
        return cachedFlairFilters;
    }

    public List<String> getSubredditPrefixFilters() {
        if (cachedSubredditPrefixFilters == null) {
            cachedSubredditPrefixFilters = PrefsUtils
                    .readList(prefs, "PREF_SUBREDDIT_PREFIX_FILTER_LIST", "");
        }
        return cachedSubredditPrefixFilters;
    }

    public void setFlairFilters(List<String> theList) {
        // A null list is ignored, leaving both the cache and the stored value unchanged.
        if (theList == null) {
            return;
        }
        cachedFlairFilters = null;
        PrefsUtils.writeList(prefs, "PREF_FLAIR_FILTER_LIST", theList);
    }

    public void setSubredditPrefixFilters(List<String> theList) {
        if (theList == null) {
            return;
        }
        cachedSubredditPrefixFilters = null;
        PrefsUtils.writeList(prefs, "PREF_SUBREDDIT_PREFIX_FILTER_LIST", theList);
    }

    public void setFilterAlbumPost(boolean value) {
        prefs.edit().putBoolean("PREF_FILTER_ALBUM_POST", value).apply();
    }

    public void setFilterGifVideoPost(boolean value) {
        prefs.edit().putBoolean("PREF_FILTER_GIF_VIDEO_POST", value).apply();
    }

    public void setFilterImagePost(boolean value) {
        prefs.edit().putBoolean("PREF_FILTER_IMAGE_POST", value).apply();
    }

    public void setFilterOtherPost(boolean value) {
        prefs.edit().putBoolean("PREF_FILTER_OTHER_POST", value).apply();
    }

    public void setFilterSelfPost(boolean value) {
        prefs.edit().putBoolean("PREF_FILTER_SELF_POST", value).apply();
    }

    public void setFilterUserProfilePost(boolean value) {
        prefs.edit().putBoolean("PREF_FILTER_USER_PROFILE_POST", value).apply();
    }

    public void setQuickNsfwToggle(boolean value) {
        prefs.edit().putBoolean("PREF_QUICK_NSFW_TOGGLE", value).apply();
    }

    public boolean isFilterAlbumPost() {
        return prefs.getBoolean("PREF_FILTER_ALBUM_POST", false);
    }

    public boolean isFilterGifVideoPost() {
        return prefs.getBoolean("PREF_FILTER_GIF_VIDEO_POST", false);
    }

    public boolean isFilterImagePost() {
        return prefs.getBoolean("PREF_FILTER_IMAGE_POST", false);
    }

    public boolean isFilterOtherPost() {
        return prefs.getBoolean("PREF_FILTER_OTHER_POST", false);
    }

    public boolean isFilterSelfPost() {
        return prefs.getBoolean("PREF_FILTER_SELF_POST", false);
    }

    public boolean isFilterUserProfilePost() {
        return prefs.getBoolean("PREF_FILTER_USER_PROFILE_POST", false);
    }

    public boolean isQuickNsfwToggle() {
        return prefs.getBoolean("PREF_QUICK_NSFW_TOGGLE", false);
    }
}
