/*
 * Stores expand and hide choices for the left drawer's sections in the private "left_drawer_prefs"
 * file, reached through a singleton that getInstance creates lazily. Each section pairs a setter,
 * which writes its SHOULD_* boolean with apply(), with a getter that reads the same key back. All
 * the getters default to false, so sections start collapsed and shown until the user changes them.
 * isAtLeastMarshmallow reads no stored value; it only checks the running API level.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import o.o.joey.MyApplication;

public class LeftDrawerPrefs {
    /**
     * Bound once in the private constructor, which needs MyApplication.getInstance() to already
     * return the application.
     */
    private final SharedPreferences prefs;
    private static LeftDrawerPrefs instance;

    private LeftDrawerPrefs() {
        this.prefs = MyApplication.getInstance().getSharedPreferences("left_drawer_prefs", Context.MODE_PRIVATE);
    }

    public static LeftDrawerPrefs getInstance() {
        if (instance == null) {
            instance = new LeftDrawerPrefs();
        }
        return instance;
    }

    /**
     * Compares SDK_INT with API 23 (M): on API 22 it returns false, and on 23 or later it returns
     * true.
     */
    public boolean isAtLeastMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public void setExpandFavorites(boolean expand) {
        prefs.edit().putBoolean("SHOULD_EXPAND_FAVORITES", expand).apply();
    }

    public void setExpandGoto(boolean expand) {
        prefs.edit().putBoolean("SHOULD_EXPAND_GOTO", expand).apply();
    }

    public void setExpandMultireddits(boolean expand) {
        prefs.edit().putBoolean("SHOULD_EXPAND_MULTIREDDITS", expand).apply();
    }

    public void setExpandMyProfile(boolean expand) {
        prefs.edit().putBoolean("SHOULD_EXPAND_MY_PROFILE", expand).apply();
    }

    public void setExpandOc(boolean expand) {
        prefs.edit().putBoolean("SHOULD_EXPAND_OC", expand).apply();
    }

    public void setExpandProfiles(boolean expand) {
        prefs.edit().putBoolean("SHOULD_EXPAND_PROFILES", expand).apply();
    }

    /**
     * Hide keys share the false default with the expand keys, so a fresh install shows the chat
     * entry until this stores true.
     */
    public void setHideChat(boolean hideChat) {
        prefs.edit().putBoolean("SHOULD_HIDE_CHAT", hideChat).apply();
    }

    public void setHideOc(boolean hideOc) {
        prefs.edit().putBoolean("SHOULD_HIDE_OC", hideOc).apply();
    }

    public void setHideReportBug(boolean hideReportBug) {
        prefs.edit().putBoolean("SHOULD_HIDE_REPORT_BUG", hideReportBug).apply();
    }

    /**
     * Each getter's key string must match its setter's exactly; a mismatch would return the false
     * default without any error.
     */
    public boolean isExpandFavorites() {
        return prefs.getBoolean("SHOULD_EXPAND_FAVORITES", false);
    }

    public boolean isExpandGoto() {
        return prefs.getBoolean("SHOULD_EXPAND_GOTO", false);
    }

    public boolean isExpandMultireddits() {
        return prefs.getBoolean("SHOULD_EXPAND_MULTIREDDITS", false);
    }

    public boolean isExpandMyProfile() {
        return prefs.getBoolean("SHOULD_EXPAND_MY_PROFILE", false);
    }

    public boolean isExpandOc() {
        return prefs.getBoolean("SHOULD_EXPAND_OC", false);
    }

    public boolean isExpandProfiles() {
        return prefs.getBoolean("SHOULD_EXPAND_PROFILES", false);
    }

    public boolean isHideChat() {
        return prefs.getBoolean("SHOULD_HIDE_CHAT", false);
    }

    public boolean isHideOc() {
        return prefs.getBoolean("SHOULD_HIDE_OC", false);
    }

    public boolean isHideReportBug() {
        return prefs.getBoolean("SHOULD_HIDE_REPORT_BUG", false);
    }
}
