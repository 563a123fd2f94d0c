/*
 * Keeps comment-screen settings in the comment_preferences file behind one lazily created
 * instance: boolean display switches, enum defaults for navigation and sort, integer navigation
 * levels, and two sizes that are stored in dp but served in pixels. The two sizes are the only
 * values held in memory. Their getters convert and cache on first read, and their setters clamp
 * the input, store it and clear the cache so the next read converts the new value. Every other
 * getter reads the file on each call, and every setter writes with apply().
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import o.o.joey.MyApplication;

import app.accounts.AccountManager2;
import app.censor.ThresholdGate;
import app.comments.CommentNavigation;
import app.reddit.model.SortType;
import app.util5.DisplayUtils;

public class CommentPrefs {

    private static CommentPrefs instance = null;
    private SharedPreferences prefs
            = MyApplication.getInstance().getSharedPreferences(
            "comment_preferences",
            Context.MODE_PRIVATE
    );

    /**
     * Pixel value of the indent width, or null until getIndentWidth next computes it from the
     * stored dp value.
     */
    private Integer cachedIndentWidth = null;
    private Integer cachedProfilePicSize = null;

    private CommentPrefs() {}

    public static CommentPrefs getInstance() {
        if (instance == null) {
            instance = new CommentPrefs();
        }
        return instance;
    }

    private void setCachedIndentWidth(Integer indentWidth) {
        cachedIndentWidth = indentWidth;
    }

    private void setCachedProfilePicSize(Integer profilePicSize) {
        cachedProfilePicSize = profilePicSize;
    }

    public void setShortCommentScore(boolean value) {
        prefs.edit().putBoolean("SHORT_COMMENT_SCORE", value).apply();
    }

    public void setCollapseLevelNByDefault(boolean value) {
        prefs.edit().putBoolean("PREF_COLLAPSE_LEVEL_N_BY_DEFAULT", value).apply();
    }

    public void setCommentProfilePic(boolean value) {
        prefs.edit().putBoolean("COMMENT_PROFILE_PIC", value).apply();
    }

    public void setShowLevelNCollapseDialog(boolean value) {
        prefs.edit().putBoolean("PREF_SHOW_LEVEL_N_COLLAPSE_DIALOG", value).apply();
    }

    public void setNCommentProfilePic(boolean value) {
        prefs.edit().putBoolean("N_COMMENT_PROFILE_PIC", value).apply();
    }

    public void setShowFab(boolean value) {
        prefs.edit().putBoolean("PREF_SHOW_FAB", value).apply();
    }

    public boolean isShortCommentScore() {
        return prefs.getBoolean("SHORT_COMMENT_SCORE", true);
    }

    public boolean isCollapseLevelNByDefault() {
        return prefs.getBoolean("PREF_COLLAPSE_LEVEL_N_BY_DEFAULT", false);
    }

    public boolean isShouldConfirmGoBack() {
        return prefs.getBoolean("SHOULD_CONFIRM_GO_BACK", true);
    }

    /**
     * When no value is stored, the default is worked out on each call: true only while an account
     * is logged in and the threshold gate reports reached. Once a value is written, that stored
     * value is returned whatever the login state.
     */
    public boolean isCommentProfilePic() {
        return prefs.getBoolean("COMMENT_PROFILE_PIC",
                AccountManager2.getInstance().isLoggedIn() && ThresholdGate.getInstance().isThresholdReached());
    }

    public boolean isShowLevelNCollapseDialog() {
        return prefs.getBoolean("PREF_SHOW_LEVEL_N_COLLAPSE_DIALOG", true);
    }

    public boolean isNCommentProfilePic() {
        return prefs.getBoolean("N_COMMENT_PROFILE_PIC", false);
    }

    public boolean isShowFab() {
        return prefs.getBoolean("PREF_SHOW_FAB", false);
    }

    public boolean isClickableCommentUsername() {
        return prefs.getBoolean("CLICKABLE_COMMENT_USERNAME", true);
    }

    public boolean isAutomodAutoCollapse() {
        return prefs.getBoolean("PREF_AUTOMOD_AUTO_COLLAPSE", false);
    }

    public int getIndentWidth() {
        // Converts the stored dp width (3 by default) to pixels once through DisplayUtils and
        // keeps the result until setIndentWidth clears the cache.
        if (cachedIndentWidth == null) {
            cachedIndentWidth = DisplayUtils.dpToPx(readIndentWidth());
        }
        return cachedIndentWidth;
    }

    public int getProfilePicSize() {
        if (cachedProfilePicSize == null) {
            cachedProfilePicSize = DisplayUtils.dpToPx(readProfilePicSize());
        }
        return cachedProfilePicSize;
    }

    /**
     * Returns the raw stored dp value, with no caching or pixel conversion.
     */
    public int readIndentWidth() {
        return prefs.getInt("PREF_DEFAULT_INDENT_WIDTH", 3);
    }

    public int readProfilePicSize() {
        return prefs.getInt("COMMENT_PROFILE_PIC_SIZE", 18);
    }

    public CommentNavigation.NavigationType getDefaultCommentNav() {
        // A stored name that matches no NavigationType constant makes valueOf throw, and the
        // method then falls back to TOP_LEVEL_COMMENTS, the same value used when nothing is
        // stored.
        try {
            return CommentNavigation.NavigationType
                    .valueOf(prefs.getString("PREF_DEFAULT_COMMENT_NAV",
                            CommentNavigation.NavigationType.TOP_LEVEL_COMMENTS.name()));
        } catch (IllegalArgumentException e) {
            return CommentNavigation.NavigationType.TOP_LEVEL_COMMENTS;
        }
    }

    public SortType getDefaultCommentSort() {
        // Catches any exception rather than only IllegalArgumentException, so an unknown name and
        // a non-string value under the key both yield SUGGESTED.
        try {
            return SortType
                    .valueOf(prefs.getString("PREF_DEFAULT_COMMENT_SORT", SortType.SUGGESTED.name()));
        } catch (Exception e) {
            return SortType.SUGGESTED;
        }
    }

    public int getCommentNavigationOneToN() {
        return prefs.getInt("PREF_COMMENT_NAVIGATION_ONE_TO_N", 2);
    }

    public int getNthLevelNav() {
        return prefs.getInt("PREF_NTH_LEVEL_NAV", 1);
    }

    public boolean isHideBlockedUserComments() {
        return prefs.getBoolean("PREF_HIDE_BLOCKED_USER_COMMENTS", false);
    }

    public boolean isPlaintextCommentAuthorFlair() {
        return prefs.getBoolean("PLAINTEXT_COMMENT_AUTHOR_FLAIR", false);
    }

    public void setClickableCommentUsername(boolean value) {
        prefs.edit().putBoolean("CLICKABLE_COMMENT_USERNAME", value).apply();
    }

    public void setAutomodAutoCollapse(boolean value) {
        prefs.edit().putBoolean("PREF_AUTOMOD_AUTO_COLLAPSE", value).apply();
    }

    public void setIndentWidth(int indentWidth) {
        // Clamps to 1..12 dp before storing: 0 becomes 1, 20 becomes 12, and 5 stays 5. Clearing
        // the cache makes the next getIndentWidth convert the new value to pixels.
        setCachedIndentWidth(null);
        indentWidth = Math.max(indentWidth, 1);
        indentWidth = Math.min(indentWidth, 12);
        prefs.edit().putInt("PREF_DEFAULT_INDENT_WIDTH", indentWidth).apply();
        setCachedIndentWidth(null);
    }

    public void setProfilePicSize(int size) {
        // Clamps to 14..28 dp: 10 is stored as 14 and 40 as 28. The cache is cleared so
        // getProfilePicSize recomputes pixels on its next call.
        setCachedProfilePicSize(null);
        size = Math.max(size, 14);
        size = Math.min(size, 28);
        prefs.edit().putInt("COMMENT_PROFILE_PIC_SIZE", size).apply();
        setCachedProfilePicSize(null);
    }

    public void setShouldConfirmGoBack(boolean value) {
        prefs.edit().putBoolean("SHOULD_CONFIRM_GO_BACK", value).apply();
    }

    public void setDefaultCommentSort(SortType value) {
        // Stores the enum constant's name, which getDefaultCommentSort turns back into a constant
        // with valueOf; passing null throws on name() before anything is written.
        prefs.edit().putString("PREF_DEFAULT_COMMENT_SORT", value.name()).apply();
    }

    public void setDefaultCommentNav(CommentNavigation.NavigationType value) {
        prefs.edit().putString("PREF_DEFAULT_COMMENT_NAV", value.name()).apply();
    }

    public void setCommentNavigationOneToN(int value) {
        prefs.edit().putInt("PREF_COMMENT_NAVIGATION_ONE_TO_N", value).apply();
    }

    public void setHideBlockedUserComments(boolean value) {
        prefs.edit().putBoolean("PREF_HIDE_BLOCKED_USER_COMMENTS", value).apply();
    }

    public void setNthLevelNav(int value) {
        prefs.edit().putInt("PREF_NTH_LEVEL_NAV", value).apply();
    }

    public void setPlaintextCommentAuthorFlair(boolean value) {
        prefs.edit().putBoolean("PLAINTEXT_COMMENT_AUTHOR_FLAIR", value).apply();
    }
}
