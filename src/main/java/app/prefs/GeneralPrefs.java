/*
 * Holds app-wide settings in the general_prefs file through one lazily created instance: an inline
 * ads switch, a list of media upload hosts, two values for a rating prompt, and two back-button
 * behaviours. Scalar values go straight through SharedPreferences, with apply() on write. The host
 * list is loaded and saved through StringListDialogs, which gets the preference file and key from
 * this class.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.List;

import o.o.joey.MyApplication;

import app.util5.StringListDialogs;

public class GeneralPrefs {

    private static GeneralPrefs instance = null;
    private final SharedPreferences prefs
            = MyApplication.getInstance().getSharedPreferences(
            "general_prefs",
            Context.MODE_PRIVATE
    );

    private GeneralPrefs() {}

    public boolean isInlineAdsEnabled() {
        // The default comes from getInlineAdsDefault, which returns true, so ads are enabled until
        // false is stored.
        return prefs.getBoolean("PREF_INLINE_ADS", getInlineAdsDefault());
    }

    private boolean getInlineAdsDefault() {
        return true;
    }

    public static GeneralPrefs getInstance() {
        if (instance == null) {
            instance = new GeneralPrefs();
        }
        return instance;
    }

    public List<String> getCustomMediaUploadHostList() {
        // Passes a default of three upload host URLs to loadStringList along with the key;
        // setCustomMediaUploadHostList writes under the same key.
        return StringListDialogs
                .loadStringList(
                        prefs,
                        "PREF_CUSTOM_MEDIA_UPLOAD_HOST_LIST",
                        Arrays
                                .asList(
                                        "https://streamable.com",
                                        "https://ctrlq.org/images/",
                                        "https://imgur.com/upload"
                                )
                );
    }

    public long getDeveloperAppealRateLater() {
        // Stored as a long, with a default of 0 when never set.
        return prefs.getLong("PREF_DEVELOPER_APPEAL_RATE_LATER", 0);
    }

    public boolean isDeveloperAppealRateNever() {
        return prefs.getBoolean("PREF_DEVELOPER_APPEAL_RATE_NEVER", false);
    }

    public void setCustomMediaUploadHostList(List<String> list) {
        StringListDialogs.saveStringList(list, "PREF_CUSTOM_MEDIA_UPLOAD_HOST_LIST", prefs);
    }

    public void setInlineAds(boolean value) {
        prefs.edit().putBoolean("PREF_INLINE_ADS", value).apply();
    }

    public void setDeveloperAppealRateLater(long value) {
        prefs.edit().putLong("PREF_DEVELOPER_APPEAL_RATE_LATER", value).apply();
    }

    public void setDeveloperAppealRateNever(boolean value) {
        prefs.edit().putBoolean("PREF_DEVELOPER_APPEAL_RATE_NEVER", value).apply();
    }

    public void setOpenLeftdrawerWithBackButton(boolean value) {
        prefs.edit().putBoolean("PREF_OPEN_LEFTDRAWER_WITH_BACK_BUTTON", value).apply();
    }

    public void setShareScreenLongBack(boolean value) {
        prefs.edit().putBoolean("PREF_SHARE_SCREEN_LONG_BACK", value).apply();
    }

    public boolean isOpenLeftdrawerWithBackButton() {
        return prefs.getBoolean("PREF_OPEN_LEFTDRAWER_WITH_BACK_BUTTON", false);
    }

    public boolean isShareScreenLongBack() {
        // Defaults to true, unlike the left drawer back-button option, which defaults to false.
        return prefs.getBoolean("PREF_SHARE_SCREEN_LONG_BACK", true);
    }
}
