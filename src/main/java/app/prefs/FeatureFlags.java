package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.util5.UiHelper;

import o.o.joey.MyApplication;

/**
 * Usage counters and one-time prompt state. Days are counted since the epoch, times are
 * milliseconds, and a missing value reads as 0 or false.
 */
public class FeatureFlags {

    private static FeatureFlags instance = null;
    private final SharedPreferences prefs
            = MyApplication.getInstance().getSharedPreferences(
            "feature_flags",
            Context.MODE_PRIVATE
    );

    private FeatureFlags() {}

    public static FeatureFlags getInstance() {
        if (instance == null) {
            instance = new FeatureFlags();
        }
        return instance;
    }

    public long getInstallTime() {
        return prefs.getLong("INSTALL_TIME", 0L);
    }

    public void setInstallTime(long value) {
        prefs.edit().putLong("INSTALL_TIME", value).apply();
    }

    public long getLaunchCount() {
        return prefs.getLong("LAUNCH_COUNT", 0L);
    }

    public void setLaunchCount(long value) {
        prefs.edit().putLong("LAUNCH_COUNT", value).apply();
    }

    public long getDaysUsedCount() {
        return prefs.getLong("DAYS_USED_COUNT", 0L);
    }

    public void setDaysUsedCount(long value) {
        prefs.edit().putLong("DAYS_USED_COUNT", value).apply();
    }

    public long getDaysSpreadCount() {
        return prefs.getLong("DAYS_SPREAD_COUNT", 0L);
    }

    public void setDaysSpreadCount(long value) {
        prefs.edit().putLong("DAYS_SPREAD_COUNT", value).apply();
    }

    public long getLastUsedDay() {
        return prefs.getLong("LAST_USED_DAY", 0L);
    }

    public void setLastUsedDay(long value) {
        prefs.edit().putLong("LAST_USED_DAY", value).apply();
    }

    public long getTutorialDay() {
        return prefs.getLong("TUTORIAL_DAY", 0L);
    }

    public boolean isAdblockPromptDisabled() {
        return prefs.getBoolean("ADBLOCK_PROMPT_DISABLED", false);
    }

    public boolean isAdPersonalisationSet() {
        return prefs.getBoolean("AD_PERSONALISATION_SET", false);
    }

    public int getPurchaseWarningCount() {
        return prefs.getInt("PURCHASE_WARNING_COUNT", 0);
    }

    public void setPurchaseWarningCount(int value) {
        prefs.edit().putInt("PURCHASE_WARNING_COUNT", value).apply();
    }

    public long getPurchaseWarningVersion() {
        return prefs.getLong("PURCHASE_WARNING_VERSION", 0L);
    }

    public void setPurchaseWarningVersion(long value) {
        prefs.edit().putLong("PURCHASE_WARNING_VERSION", value).apply();
    }

    /**
     * The installed app's version code.
     */
    public long getVersionCode() {
        return UiHelper.getPackageVersionCode(MyApplication.getInstance());
    }
}
