/*
 * Wraps one private SharedPreferences file behind a lazily created single instance, with a getter
 * or setter for each key. Every setter writes with apply, so later reads see the value at once
 * while the disk write happens in the background. Defaults differ by key: most read false or 0,
 * but the subreddit header switch and each per-permission flag read true.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;

import o.o.joey.MyApplication;

/**
 * Small persistent state of the app: layout switches, first-run and consent times, and one-time
 * flags. Times are milliseconds since the epoch; 0 means not stored.
 */
public class SettingsStore {

    private static SettingsStore instance = null;
    private final SharedPreferences prefs
            = MyApplication.getInstance().getSharedPreferences(
            "settings_store",
            Context.MODE_PRIVATE
    );

    private SettingsStore() {}

    public static SettingsStore getInstance() {
        if (instance == null) {
            instance = new SettingsStore();
        }
        return instance;
    }

    /**
     * Split layout has no key of its own and follows the subreddit header switch, so it is on by
     * default.
     */
    public boolean isSplitLayout() {
        return isShowSubredditHeader();
    }

    public boolean isDisplayCutoutEnabled() {
        return prefs.getBoolean("DISPLAY_CUTOUT", false);
    }

    public boolean isSortRestricted() {
        return prefs.getBoolean("SORT_RESTRICTED", false);
    }

    public boolean isShowSubredditHeader() {
        return prefs.getBoolean("SHOW_SUBREDDIT_HEADER", true);
    }

    public void setShowSubredditHeader(boolean value) {
        prefs.edit().putBoolean("SHOW_SUBREDDIT_HEADER", value).apply();
    }

    public boolean isSetupComplete() {
        return prefs.getBoolean("SETUP_COMPLETE", false);
    }

    public int getLaunchCount() {
        // Starts at 0. No increment method exists here, so a caller reads the count, adds to it
        // and stores the result.
        return prefs.getInt("LAUNCH_COUNT", 0);
    }

    public void setLaunchCount(int value) {
        prefs.edit().putInt("LAUNCH_COUNT", value).apply();
    }

    public void setPermissionFlag(String permission, boolean value) {
        prefs.edit().putBoolean("PERMISSION_" + permission, value).apply();
    }

    public boolean getPermissionFlag(String permission) {
        // The key is the permission name with a prefix, so each permission has its own flag; a
        // flag that was never written reads true.
        return prefs.getBoolean("PERMISSION_" + permission, true);
    }

    public boolean isPermissionRequested(String permission) {
        // Uses a different prefix from the plain permission flag, so the two never share a key.
        return prefs.getBoolean("PERMISSION_REQUESTED_" + permission, false);
    }

    public void setPermissionRequested(String permission) {
        // Always writes true, and no method in this class clears it.
        prefs.edit().putBoolean("PERMISSION_REQUESTED_" + permission, true).apply();
    }

    public long getFetchTimestamp() {
        return prefs.getLong("FETCH_TIMESTAMP", 0L);
    }

    public void setFetchTimestamp(long value) {
        prefs.edit().putLong("FETCH_TIMESTAMP", value).apply();
    }

    public long getConsentTime() {
        return prefs.getLong("CONSENT_TIME", 0L);
    }

    public long getOptOutStartTime() {
        return prefs.getLong("OPT_OUT_START_TIME", 0L);
    }

    public void setOptOutStartTime(long value) {
        prefs.edit().putLong("OPT_OUT_START_TIME", value).apply();
    }

    public void setOptOutTime(long value) {
        prefs.edit().putLong("OPT_OUT_TIME", value).apply();
    }

    public void setAdPromptTime(long value) {
        prefs.edit().putLong("AD_PROMPT_TIME", value).apply();
    }

    public boolean isRatePrefetchDone() {
        return prefs.getBoolean("RATE_PREFETCH_DONE", false);
    }

    public void setRatePrefetchDone(boolean value) {
        prefs.edit().putBoolean("RATE_PREFETCH_DONE", value).apply();
    }

    /**
     * Whether the user counts as a subscriber, as last recorded; false until something records it.
     */
    public boolean isSubscribed() {
        return prefs.getBoolean("SUBSCRIBED", false);
    }

    /**
     * The day, counted since the epoch, of the last subscriber check.
     */
    public long getLastSubscriberCheck() {
        // Reads 0 when no check was ever stored, which is day zero of the epoch, so it compares as
        // long before any current day count.
        return prefs.getLong("LAST_SUBSCRIBER_CHECK", 0L);
    }

    public void setLastSubscriberCheck(long day) {
        // Takes a count of days, unlike the other stored times, which are in milliseconds.
        prefs.edit().putLong("LAST_SUBSCRIBER_CHECK", day).apply();
    }
}
