/*
 * Holds display settings for posts, comments, flairs, awards and user labels in the
 * "submission_preferences" file. Each setting has one getter and one setter, and the default is
 * written at the read site. Numeric sizes are clamped when saved. The three dp sizes also have
 * pixel caches, filled on first read through DisplayUtils.dpToPx and cleared by each size setter.
 * The two user-label choices are stored as enum names and cached as enum values; the setters clear
 * the cache so the next getter reloads. Some defaults depend on the Android version and on the
 * maximum heap.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import app.presenter.SubmissionContext;
import app.util5.AppUtils;
import app.util5.DisplayUtils;
import app.util5.UiHelper;
import o.o.joey.MyApplication;
import o.o.joey.R;
import app.joey.Tutorial.TutorialMaster;

public class ViewPrefs {
    private static ViewPrefs instance;
    private SharedPreferences prefs;
    // Pixel values converted from the stored dp sizes, reset whenever a size changes
    private Integer cachedThumbnailSize;
    private Integer cachedListLayoutGap;
    private Integer cachedSubredditIconSize;
    /**
     * Enum choices cached after the first read; null means the next getter call reloads from
     * preferences.
     */
    AccountAgeLabelType cachedAccountAgeType;
    KarmaLabelType cachedKarmaType;

    private ViewPrefs() {
        this.cachedListLayoutGap = null;
        this.prefs = MyApplication.getInstance().getSharedPreferences("submission_preferences", Context.MODE_PRIVATE);
        this.cachedAccountAgeType = null;
        this.cachedKarmaType = null;
    }

    /**
     * True only when UiHelper.getMaxHeapMb() reports at least 500 and the API level is 23 (M) or
     * higher. It is the default for swiping between posts, and its negation is the default for the
     * comment weblink swipe.
     */
    private static boolean supportsSwipeGestures() {
        boolean b;
        if (UiHelper.getMaxHeapMb() >= 500L && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            b = true;
            int n = 4 ^ 1;
        }
        else {
            b = false;
        }
        return b;
    }

    private void setCachedListLayoutGap(final Integer cachedListLayoutGap) {
        this.cachedListLayoutGap = cachedListLayoutGap;
    }

    /**
     * True below API 26 (O). It serves as the default for showing images only after scrolling
     * stops, so older devices get that behaviour until the user stores a value.
     */
    private boolean isLegacyAndroid() {
        boolean b;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            b = true;
        }
        else {
            b = false;
        }
        return b;
    }

    private void setCachedSubredditIconSize(final Integer cachedSubredditIconSize) {
        this.cachedSubredditIconSize = cachedSubredditIconSize;
    }

    public static ViewPrefs getInstance() {
        if (ViewPrefs.instance == null) {
            ViewPrefs.instance = new ViewPrefs();
        }
        return ViewPrefs.instance;
    }

    private void setCachedThumbnailSize(final Integer cachedThumbnailSize) {
        this.cachedThumbnailSize = cachedThumbnailSize;
    }

    /**
     * valueOf throws for a stored name that matches no constant, and getString throws if the key
     * holds another type; both cases fall back to all.
     */
    private AccountAgeLabelType loadAccountAgeType() {
        try {
            return AccountAgeLabelType.valueOf(this.prefs.getString("USER_LABEL_ACCOUNT_AGE_TYPE", AccountAgeLabelType.all.name()));
        }
        catch (Throwable t) {
            return AccountAgeLabelType.all;
        }
    }

    /**
     * Parses the same way as loadAccountAgeType but falls back to perday.
     */
    private KarmaLabelType loadKarmaType() {
        try {
            return KarmaLabelType.valueOf(this.prefs.getString("USER_LABEL_KARMA_TYPE", KarmaLabelType.perday.name()));
        }
        catch (Throwable t) {
            return KarmaLabelType.perday;
        }
    }

    /**
     * A null argument throws at name() before anything is written. Clearing the cache after the
     * write makes the next getKarmaType parse the stored name again.
     */
    public void setKarmaType(final KarmaLabelType cachedKarmaType) {
        this.prefs.edit().putString("USER_LABEL_KARMA_TYPE", cachedKarmaType.name()).apply();
        this.cachedKarmaType = null;
    }

    /**
     * Clamped to 0..100 before saving, so 150 is stored as 100 and -5 as 0. getThumbnailRound
     * returns 24 when nothing is stored.
     */
    public void setThumbnailRound(int intValue) {
        intValue = Math.min(Math.max(intValue, 0), 100);
        this.prefs.edit().putInt("PREF_THUMBNAIL_ROUND", intValue).apply();
    }

    public boolean isShowShareAsAction() {
        return this.prefs.getBoolean("PREF_SHOW_SHARE_AS_ACTION", false);
    }

    public boolean isSaaCommentScreenCysaTix() {
        return this.prefs.getBoolean("PREF_SAA_COMMENT_SCREENT_POST_STYLE", false);
    }

    public boolean isSingleColumnBottomsheet() {
        return this.prefs.getBoolean("PERF_SHOW_SINGLE_COLUMN_BOTTOMSHEET", false);
    }

    public void setChangeSortEverywhere(final boolean b) {
        this.prefs.edit().putBoolean("PREF_CHANGE_SORT_EVERYWHERE", b).apply();
    }

    public void setClickableAward(final boolean b) {
        this.prefs.edit().putBoolean("CLICKABLE_AWARD", b).apply();
    }

    public boolean isShowPostAuthorFlair() {
        return this.prefs.getBoolean("SHOW_POST_AUTHOR_FLAIR", true);
    }

    public void setClickablePostFlair(final boolean b) {
        this.prefs.edit().putBoolean("CLICKABLE_POST_FLAIR", b).apply();
    }

    /**
     * The default follows isLegacyAndroid: true on API 25 and false on API 26 until a value is
     * stored.
     */
    public boolean isShowImageAfterScrollStop() {
        return this.prefs.getBoolean("SHOW_IMAGE_AFTER_SCROLL_STOP", this.isLegacyAndroid());
    }

    public void setClickableSubredditName(final boolean b) {
        this.prefs.edit().putBoolean("CLICKABLE_SUBREDDIT_NAME", b).apply();
    }

    public boolean isShowSubredditIcon() {
        return this.prefs.getBoolean("SHOW_SUBREDDIT_ICON", true);
    }

    public void setClickableUsername(final boolean b) {
        this.prefs.edit().putBoolean("CLICKABLE_USERNAME", b).apply();
    }

    /**
     * Defaults to the opposite of supportsSwipeGestures. On a device with swipe support this is
     * off and isSwipePosts is on.
     */
    public boolean isSwipeCommentWeblink() {
        return this.prefs.getBoolean("PREF_SWIPE_COMMENT_WEBLINK", !supportsSwipeGestures());
    }

    public void setCommentUserLabel(final boolean b) {
        this.prefs.edit().putBoolean("COMMENT_USER_LABEL", b).apply();
    }

    public boolean isSwipePosts() {
        return this.prefs.getBoolean("PREF_SWIPE_POSTS", supportsSwipeGestures());
    }

    public void setCompactThumbActionBar(final boolean b) {
        this.prefs.edit().putBoolean("PREF_COMPACT_THUMB_ACTION_BAR", b).apply();
    }

    /**
     * Returns 30 when unset. AccountAgeLabelType.newaccount reads this value while building its
     * label.
     */
    public int getNewAccountThreshold() {
        return this.prefs.getInt("THRESHOLD_FOR_NEW_ACCOUNT_FOR_USER_LABEL", 30);
    }

    public void setShouldDisplayAwardIcon(final boolean b) {
        this.prefs.edit().putBoolean("SHOULD_DISPLAY_AWARD_ICON", b).apply();
    }

    public void setShouldDisplayAwardTotals(final boolean b) {
        this.prefs.edit().putBoolean("SHOULD_DISPLAY_AWARD_TOTALS", b).apply();
    }

    public void setShouldDisplayCoinTotalOfAwards(final boolean b) {
        this.prefs.edit().putBoolean("SHOULD_DISPLAY_COIN_TOTAL_OF_AWARDS", b).apply();
    }

    public void setShouldDisplayNoAwards(final boolean b) {
        this.prefs.edit().putBoolean("SHOULD_DISPLAY_NO_AWARDS", b).apply();
    }

    /**
     * Clamped to 1..18, so 25 is stored as 18. The pixel cache is cleared, so
     * getCachedListLayoutGap converts the new value on its next call.
     */
    public void setListLayoutGap(int intValue) {
        this.setCachedListLayoutGap(null);
        intValue = Math.min(Math.max(intValue, 1), 18);
        this.prefs.edit().putInt("PREF_LIST_LAYOUT_GAP", intValue).apply();
        this.setCachedListLayoutGap(null);
    }

    public void setMediaPeek(final boolean b) {
        this.prefs.edit().putBoolean("PREF_MEDIA_PEEK", b).apply();
    }

    /**
     * Negative values are stored as 0, which is also the read default; there is no upper bound.
     */
    public void setMinCoinValueForAwards(int n) {
        if (n < 0) {
            n = 0;
        }
        this.prefs.edit().putInt("MIN_COIN_VALUE_FOR_AWARDS", n).apply();
    }

    /**
     * Stored as given, with no range check. getPreviewTextLineCount returns -1 when nothing is
     * stored.
     */
    public void setPreviewTextLineCount(final int n) {
        this.prefs.edit().putInt("PREF_PREVIEW_TEXT_LINE_COUNT", n).apply();
    }

    public void setPlaintextPostAuthorFlair(final boolean b) {
        this.prefs.edit().putBoolean("PLAINTEXT_POST_AUTHOR_FLAIR", b).apply();
    }

    public void setPlaintextPostFlair(final boolean b) {
        this.prefs.edit().putBoolean("PLAINTEXT_POST_FLAIR", b).apply();
    }

    public void setPostUserLabel(final boolean b) {
        this.prefs.edit().putBoolean("POST_USER_LABEL", b).apply();
    }

    public void setSaaCommentScreenCysaTix(final boolean b) {
        this.prefs.edit().putBoolean("PREF_SAA_COMMENT_SCREENT_POST_STYLE", b).apply();
    }

    public void setVolKeyNav(final boolean b) {
        this.prefs.edit().putBoolean("PREF_VOL_KEY_NAV", b).apply();
    }

    public void setShowContentTypeIcon(final boolean b) {
        this.prefs.edit().putBoolean("PREF_SHOW_CONTENT_TYPE_ICON", b).apply();
    }

    public void setShowNewCommentCount(final boolean b) {
        this.prefs.edit().putBoolean("PREF_SHOW_NEW_COMMENT_COUNT", b).apply();
    }

    public void setShowPostAuthorFlair(final boolean b) {
        this.prefs.edit().putBoolean("SHOW_POST_AUTHOR_FLAIR", b).apply();
    }

    public boolean isChangeSortEverywhere() {
        return this.prefs.getBoolean("PREF_CHANGE_SORT_EVERYWHERE", false);
    }

    public void setShowPostFlair(final boolean b) {
        this.prefs.edit().putBoolean("SHOW_POST_FLAIR", b).apply();
    }

    public boolean isClickableAward() {
        return this.prefs.getBoolean("CLICKABLE_AWARD", true);
    }

    public void setPostInfoAboveImage(final boolean b) {
        this.prefs.edit().putBoolean("PREF_POST_INFO_ABOVE_IMAGE", b).apply();
    }

    public boolean isClickablePostFlair() {
        return this.prefs.getBoolean("CLICKABLE_POST_FLAIR", true);
    }

    public void setShowImageAfterScrollStop(final boolean b) {
        this.prefs.edit().putBoolean("SHOW_IMAGE_AFTER_SCROLL_STOP", b).apply();
    }

    public boolean isClickableSubredditName() {
        return this.prefs.getBoolean("CLICKABLE_SUBREDDIT_NAME", true);
    }

    public void setShowShareAsAction(final boolean b) {
        this.prefs.edit().putBoolean("PREF_SHOW_SHARE_AS_ACTION", b).apply();
    }

    /**
     * Unlike the other clickable flags, this one defaults to false.
     */
    public boolean isClickableUsername() {
        int n = 0 & 0x7;
        return this.prefs.getBoolean("CLICKABLE_USERNAME", false);
    }

    public void setSingleColumnBottomsheet(final boolean b) {
        this.prefs.edit().putBoolean("PERF_SHOW_SINGLE_COLUMN_BOTTOMSHEET", b).apply();
    }

    public boolean isCommentUserLabel() {
        return this.prefs.getBoolean("COMMENT_USER_LABEL", false);
    }

    public void setShowSubredditIcon(final boolean b) {
        this.prefs.edit().putBoolean("SHOW_SUBREDDIT_ICON", b).apply();
    }

    public boolean isCompactThumbActionBar() {
        return this.prefs.getBoolean("PREF_COMPACT_THUMB_ACTION_BAR", true);
    }

    /**
     * Clamped to 16..64, so 8 becomes 16. getSubredditIconSize reads 32 when unset.
     */
    public void setSubredditIconSize(int intValue) {
        this.setCachedSubredditIconSize(null);
        intValue = Math.min(Math.max(intValue, 16), 64);
        this.prefs.edit().putInt("SUBREDDIT_ICON_SIZE", intValue).apply();
        this.setCachedSubredditIconSize(null);
    }

    public void setSwipeCommentWeblink(final boolean b) {
        this.prefs.edit().putBoolean("PREF_SWIPE_COMMENT_WEBLINK", b).apply();
    }

    /**
     * Converts the stored gap (12 when unset) once and keeps the pixel value until
     * setListLayoutGap clears it.
     */
    public int getCachedListLayoutGap() {
        if (this.cachedListLayoutGap == null) {
            this.cachedListLayoutGap = DisplayUtils.dpToPx(this.getListLayoutGap());
        }
        return this.cachedListLayoutGap;
    }

    /**
     * Stores the choice and also marks both swipe tutorial keys as shown through TutorialMaster.
     */
    public void setSwipePosts(final boolean b) {
        this.prefs.edit().putBoolean("PREF_SWIPE_POSTS", b).apply();
        TutorialMaster.getPrefs().markShown("HOW_TO_SWIPE_BETWEEN_POSTS");
        TutorialMaster.getPrefs().markShown("SWIPE_BETWEEN_POSTS");
    }

    public int getListLayoutGap() {
        return this.prefs.getInt("PREF_LIST_LAYOUT_GAP", 12);
    }

    /**
     * Not clamped. The newaccount label is formatted only when the enum first initialises, so a
     * later change here does not alter that label's text.
     */
    public void setNewAccountThreshold(final int n) {
        this.prefs.edit().putInt("THRESHOLD_FOR_NEW_ACCOUNT_FOR_USER_LABEL", n).apply();
    }

    public int getMinCoinValueForAwards() {
        return this.prefs.getInt("MIN_COIN_VALUE_FOR_AWARDS", 0);
    }

    /**
     * Clamped to 32..128, so 200 becomes 128. The read default is 64.
     */
    public void setThumbnailSize(int intValue) {
        this.setCachedThumbnailSize(null);
        intValue = Math.min(Math.max(intValue, 32), 128);
        this.prefs.edit().putInt("PREF_THUMBNAIL_SIZE", intValue).apply();
        this.setCachedThumbnailSize(null);
    }

    public int getPreviewTextLineCount() {
        return this.prefs.getInt("PREF_PREVIEW_TEXT_LINE_COUNT", -1);
    }

    /**
     * Exposes the underlying preferences. Writes made directly through this object skip the cache
     * resets that the size and label-type setters perform.
     */
    public SharedPreferences getPrefs() {
        return this.prefs;
    }

    public void setAccountAgeType(final AccountAgeLabelType cachedAccountAgeType) {
        this.prefs.edit().putString("USER_LABEL_ACCOUNT_AGE_TYPE", cachedAccountAgeType.name()).apply();
        this.cachedAccountAgeType = null;
    }

    /**
     * Uses the same lazy conversion as getCachedListLayoutGap, based on the icon size (32 when
     * unset).
     */
    public int getCachedSubredditIconSize() {
        if (this.cachedSubredditIconSize == null) {
            this.cachedSubredditIconSize = DisplayUtils.dpToPx(this.getSubredditIconSize());
        }
        return this.cachedSubredditIconSize;
    }

    public int getThumbnailRound() {
        return this.prefs.getInt("PREF_THUMBNAIL_ROUND", 24);
    }

    public boolean isShouldDisplayAwardIcon() {
        return this.prefs.getBoolean("SHOULD_DISPLAY_AWARD_ICON", false);
    }

    public int getThumbnailSize() {
        return this.prefs.getInt("PREF_THUMBNAIL_SIZE", 64);
    }

    public boolean isShouldDisplayAwardTotals() {
        return this.prefs.getBoolean("SHOULD_DISPLAY_AWARD_TOTALS", true);
    }

    /**
     * Uses the same lazy conversion, based on the thumbnail size (64 when unset).
     */
    public int getCachedThumbnailSize() {
        if (this.cachedThumbnailSize == null) {
            this.cachedThumbnailSize = DisplayUtils.dpToPx(this.getThumbnailSize());
        }
        return this.cachedThumbnailSize;
    }

    public boolean isShouldDisplayCoinTotalOfAwards() {
        return this.prefs.getBoolean("SHOULD_DISPLAY_COIN_TOTAL_OF_AWARDS", false);
    }

    public boolean isShouldDisplayNoAwards() {
        return this.prefs.getBoolean("SHOULD_DISPLAY_NO_AWARDS", false);
    }

    /**
     * Loads once and reuses the enum until setAccountAgeType clears it. Data that cannot be parsed
     * yields all.
     */
    public AccountAgeLabelType getAccountAgeType() {
        if (this.cachedAccountAgeType == null) {
            this.cachedAccountAgeType = this.loadAccountAgeType();
        }
        return this.cachedAccountAgeType;
    }

    public boolean isVolKeyNav() {
        return this.prefs.getBoolean("PREF_VOL_KEY_NAV", false);
    }

    /**
     * Whether tapping a post's text copies it.
     */
    public boolean isCopyOnClick() {
        return this.prefs.getBoolean("PREF_COPY_ON_CLICK", false);
    }

    public boolean isMediaPeek() {
        return this.prefs.getBoolean("PREF_MEDIA_PEEK", true);
    }

    public KarmaLabelType getKarmaType() {
        if (this.cachedKarmaType == null) {
            this.cachedKarmaType = this.loadKarmaType();
        }
        return this.cachedKarmaType;
    }

    public boolean isShowContentTypeIcon() {
        final SharedPreferences prefs = this.prefs;
        final int n = 5 ^ 1;
        return prefs.getBoolean("PREF_SHOW_CONTENT_TYPE_ICON", true);
    }

    public int getSubredditIconSize() {
        return this.prefs.getInt("SUBREDDIT_ICON_SIZE", 32);
    }

    public boolean isShowNewCommentCount() {
        return this.prefs.getBoolean("PREF_SHOW_NEW_COMMENT_COUNT", true);
    }

    public boolean isPlaintextPostAuthorFlair() {
        return this.prefs.getBoolean("PLAINTEXT_POST_AUTHOR_FLAIR", false);
    }

    /**
     * True when the new-comment-count setting is on. When it is off, the result is still true if
     * SubmissionContext.isTrackingList accepts the given context.
     */
    public boolean isNewCommentCountVisible(final SubmissionContext submissionContext) {
        return this.isShowNewCommentCount() || SubmissionContext.isTrackingList(submissionContext);
    }

    public boolean isPlaintextPostFlair() {
        return this.prefs.getBoolean("PLAINTEXT_POST_FLAIR", false);
    }

    public boolean isShowPostFlair() {
        return this.prefs.getBoolean("SHOW_POST_FLAIR", true);
    }

    public boolean isPostUserLabel() {
        return this.prefs.getBoolean("POST_USER_LABEL", true);
    }

    public boolean isPostInfoAboveImage() {
        return this.prefs.getBoolean("PREF_POST_INFO_ABOVE_IMAGE", false);
    }

    /**
     * Each label is resolved from string resources once, when the enum class initialises. At that
     * moment newaccount also calls ViewPrefs.getInstance() to format in the current threshold.
     */
    public enum AccountAgeLabelType
    {
        all(AppUtils.getString2(R.string.userlabel_all_account)),
        newaccount(AppUtils.getFormattedString(R.string.userlabel_new_account, ViewPrefs.getInstance().getNewAccountThreshold())),
        none(AppUtils.getString2(R.string.none_literal));

        private final String label;

        private AccountAgeLabelType(final String label) {
            this.label = label;
        }

        /**
         * Labels come back in declaration order, so a list index equals the constant's ordinal: 0
         * all, 1 newaccount, 2 none.
         */
        public static List<String> getLabels() {
            final AccountAgeLabelType[] values = values();
            final List<String> list = new ArrayList<String>();
            for (int length = values.length, i = 0; i < length; ++i) {
                list.add(values[i].getLabel());
            }
            return list;
        }

        public String getLabel() {
            return this.label;
        }
    }

    /**
     * Like AccountAgeLabelType, the labels are resolved once when the enum initialises.
     */
    public enum KarmaLabelType
    {
        perday(AppUtils.getString2(R.string.userlabel_karma_perday)),
        vanilla(AppUtils.getString2(R.string.userlabel_karma_original)),
        none(AppUtils.getString2(R.string.none_literal));

        private final String label;

        private KarmaLabelType(final String label) {
            this.label = label;
        }

        /**
         * List index matches the ordinal: 0 perday, 1 vanilla, 2 none.
         */
        public static List<String> getLabels() {
            final KarmaLabelType[] values = values();
            final List<String> list = new ArrayList<String>();
            for (int length = values.length, i = 0; i < length; ++i) {
                list.add(values[i].getLabel());
            }
            return list;
        }

        public String getLabel() {
            return this.label;
        }
    }
}
