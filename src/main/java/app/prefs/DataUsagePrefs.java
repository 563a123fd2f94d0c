/*
 * Decides whether optional network-heavy work is allowed right now, based on per-feature
 * DataUsageOption choices stored in the data_usage_prefs file. Each getWhen method reads a stored
 * enum name and falls back to a fixed default when the key is missing or the name is unknown. Each
 * ...Allowed method passes that choice to isNetworkAllowed, which compares it with the network
 * type reported by ConnectivityHelper. Integer and float settings alongside hold amounts used by
 * some features, and all setters write asynchronously with apply(). One lazily created instance
 * owns the preference file.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import o.o.joey.MyApplication;
import o.o.joey.R;

import app.util5.AppUtils;
import app.util5.ConnectivityHelper;

public class DataUsagePrefs {

    /**
     * Bytes in one mebibyte, 1024 × 1024 = 1,048,576, boxed as an Integer.
     */
    public static final Integer ONE_MEGABYTE = 1024 * 1024;
    private static DataUsagePrefs instance = null;
    private final SharedPreferences prefs
            = MyApplication.getInstance().getSharedPreferences(
            "data_usage_prefs",
            Context.MODE_PRIVATE
    );

    private DataUsagePrefs() {}

    public static DataUsagePrefs getInstance() {
        if (instance == null) {
            instance = new DataUsagePrefs();
        }
        return instance;
    }

    /**
     * Maps a stored choice to yes or no for the current connection. ALWAYS is true and NEVER is
     * false whatever the network, while WIFI and MOBILE are true only when the reported type
     * matches. For example, a WIFI choice while the reported type is MOBILE gives false. Any other
     * value falls to the default branch and gives false, and a null option throws, since a switch
     * on an enum dereferences it.
     */
    private static boolean isNetworkAllowed(DataUsageOption option) {
        switch (option) {
            case WIFI:
                return ConnectivityHelper.getLastKnownNetworkType() == ConnectivityHelper.ConnectionType.WIFI;
            case MOBILE:
                return ConnectivityHelper.getLastKnownNetworkType() == ConnectivityHelper.ConnectionType.MOBILE;
            case ALWAYS:
                return true;
            case NEVER:
            default:
                return false;
        }
    }

    public boolean isHigherQualityThumbnailAllowed() {
        return isNetworkAllowed(getWhenHigherQualityThumbnail());
    }

    public boolean isOriginalVideoAllowed() {
        return isNetworkAllowed(getInstance().getWhenOriginalVideo());
    }

    public boolean isLowerQualityPreviewAllowed() {
        return isNetworkAllowed(getWhenLowerQualityPreview());
    }

    public boolean isPreloadLinkedImageAllowed() {
        return isNetworkAllowed(getWhenPreloadLinkedImage());
    }

    public boolean isPreloadMediaMetadataAllowed() {
        return isNetworkAllowed(getWhenPreloadMediaMetadata());
    }

    public boolean isPreloadPreviewAllowed() {
        return isNetworkAllowed(getWhenPreloadPreview());
    }

    public boolean isShowVideoTimeAllowed() {
        return isNetworkAllowed(getWhenShowVideoTime());
    }

    /**
     * Whether comment threads load the lower comment count on the current network.
     */
    public boolean isLimitEnabled() {
        // Reads the same stored choice as isLowerCommentCountAllowed, so the two always agree.
        return isNetworkAllowed(getWhenLowerCommentCount());
    }

    public boolean isAutoplayEnabled() {
        return isNetworkAllowed(getWhenAutoplayInlineMedia());
    }

    public DataUsageOption getWhenAutofetchReaderArticle() {
        // A missing key yields the WIFI default through getString. A stored name that is not a
        // constant makes valueOf throw and lands on the same WIFI value in the catch, so both
        // cases agree.
        try {
            return DataUsageOption
                    .valueOf(prefs.getString("PREF_WHEN_AUTOFETCH_READER_ARTICLE",
                            DataUsageOption.WIFI.name()));
        } catch (IllegalArgumentException e) {
            return DataUsageOption.WIFI;
        }
    }

    public DataUsageOption getWhenAutofetchWebArticle() {
        try {
            return DataUsageOption
                    .valueOf(prefs.getString("PREF_WHEN_AUTOFETCH_WEB_ARTICLE",
                            DataUsageOption.NEVER.name()));
        } catch (IllegalArgumentException e) {
            return DataUsageOption.NEVER;
        }
    }

    public DataUsageOption getWhenAutoplayInlineMedia() {
        // This key lacks the WHEN_ prefix used by most other choice keys; setAutoplayInlineMedia
        // must write this exact key for the choice to be read back.
        try {
            return DataUsageOption
                    .valueOf(prefs.getString("PREF_AUTOPLAY_INLINE_MEDIA", DataUsageOption.WIFI.name()));
        } catch (IllegalArgumentException e) {
            return DataUsageOption.WIFI;
        }
    }

    public DataUsageOption getWhenCustomRedditVideo() {
        try {
            // Defaults to MOBILE, so until a choice is stored the custom video is allowed only
            // while the reported network is mobile.
            return DataUsageOption
                    .valueOf(prefs.getString("PREF_WHEN_CUSTOM_REDDIT_VIDEO",
                            DataUsageOption.MOBILE.name()));
        } catch (IllegalArgumentException e) {
            return DataUsageOption.MOBILE;
        }
    }

    /**
     * Defaults differ per feature. Thumbnails, media metadata, previews and video time default to
     * ALWAYS, so they run on any network until changed. Lower comment count, lower quality preview
     * and web article autofetch default to NEVER.
     */
    public DataUsageOption getWhenHigherQualityThumbnail() {
        try {
            return DataUsageOption.valueOf(prefs.getString("PREF_WHEN_HIGHER_QUALITY_THUMBNAIL", DataUsageOption.ALWAYS.name()));
        } catch (IllegalArgumentException e) {
            return DataUsageOption.ALWAYS;
        }
    }

    public DataUsageOption getWhenLowerCommentCount() {
        try {
            return DataUsageOption.valueOf(prefs.getString("PREF_WHEN_LOWER_COMMENT_COUNT", DataUsageOption.NEVER.name()));
        } catch (IllegalArgumentException e) {
            return DataUsageOption.NEVER;
        }
    }

    public DataUsageOption getWhenLowerQualityPreview() {
        try {
            return DataUsageOption.valueOf(prefs.getString("PREF_WHEN_LOWER_QUALITY_PREVIEW", DataUsageOption.NEVER.name()));
        } catch (IllegalArgumentException e) {
            return DataUsageOption.NEVER;
        }
    }

    public DataUsageOption getWhenOriginalVideo() {
        try {
            return DataUsageOption
                    .valueOf(prefs.getString("PREF_ORIGINAL_VIDEO", DataUsageOption.WIFI.name()));
        } catch (IllegalArgumentException e) {
            return DataUsageOption.WIFI;
        }
    }

    public DataUsageOption getWhenPreloadLinkedImage() {
        try {
            return DataUsageOption
                    .valueOf(prefs.getString("PREF_PRELOAD_LINKED_IMAGE", DataUsageOption.WIFI.name()));
        } catch (IllegalArgumentException e) {
            return DataUsageOption.WIFI;
        }
    }

    public DataUsageOption getWhenPreloadMediaMetadata() {
        try {
            return DataUsageOption
                    .valueOf(prefs
                            .getString("PREF_PRELOAD_MEDIA_METADATA", DataUsageOption.ALWAYS.name()));
        } catch (IllegalArgumentException e) {
            return DataUsageOption.ALWAYS;
        }
    }

    public DataUsageOption getWhenPreloadPreview() {
        try {
            return DataUsageOption.valueOf(prefs.getString("PREF_PRELOAD_PREVIEW", DataUsageOption.ALWAYS.name()));
        } catch (IllegalArgumentException e) {
            return DataUsageOption.ALWAYS;
        }
    }

    public DataUsageOption getWhenShowVideoTime() {
        try {
            return DataUsageOption.valueOf(prefs.getString("PREF_SHOW_VIDEO_TIME", DataUsageOption.ALWAYS.name()));
        } catch (IllegalArgumentException e) {
            return DataUsageOption.ALWAYS;
        }
    }

    public float getCustomRedditVideoBitrate() {
        // Bitrate read as a float with default 8; setCustomRedditVideoBitrate never stores zero or
        // less.
        return prefs.getFloat("PREF_CUSTOM_REDDIT_VIDEO_BITRATE", 8);
    }

    public int getHigherQualityThumbnail() {
        // The default comes from an integer resource looked up on every call while the key is
        // absent, so changing that resource changes the effective value for users who never set
        // one.
        return prefs.getInt("PREF_HIGHER_QUALITY_THUMBNAIL", AppUtils.getIntegerResource(R.integer.higher_quality_thumbnail_default));
    }

    public int getLowerCommentCount() {
        return prefs.getInt("PREF_LOWER_COMMENT_COUNT", AppUtils.getIntegerResource(R.integer.lower_comment_count_default));
    }

    public int getLowerQualityPreview() {
        return prefs.getInt("PREF_LOWER_QUALITY_PREVIEW", AppUtils.getIntegerResource(R.integer.lower_quality_preview_default));
    }

    public void setAutoplayInlineMedia(DataUsageOption option) {
        // Stores the constant's name under the key that getWhenAutoplayInlineMedia reads, which in
        // turn feeds isAutoplayEnabled.
        prefs.edit().putString("PREF_AUTOPLAY_INLINE_MEDIA", option.name()).apply();
    }

    public void setCustomRedditVideoBitrate(float value) {
        // Values of zero or below become 1 before storing: 0 and -3 both store 1, while 2.5 is
        // stored as is.
        if (value <= 0) {
            value = 1;
        }
        prefs.edit().putFloat("PREF_CUSTOM_REDDIT_VIDEO_BITRATE", value).apply();
    }

    public void setHigherQualityThumbnail(int value) {
        prefs.edit().putInt("PREF_HIGHER_QUALITY_THUMBNAIL", value).apply();
    }

    public void setLowerCommentCount(int value) {
        prefs.edit().putInt("PREF_LOWER_COMMENT_COUNT", value).apply();
    }

    public void setLowerQualityPreview(int value) {
        prefs.edit().putInt("PREF_LOWER_QUALITY_PREVIEW", value).apply();
    }

    public void setWhenAutofetchReaderArticle(DataUsageOption value) {
        prefs
                .edit()
                .putString("PREF_WHEN_AUTOFETCH_READER_ARTICLE", value.name())
                .apply();
    }

    public void setWhenAutofetchWebArticle(DataUsageOption value) {
        prefs
                .edit()
                .putString("PREF_WHEN_AUTOFETCH_WEB_ARTICLE", value.name())
                .apply();
    }

    public void setWhenCustomRedditVideo(DataUsageOption value) {
        prefs.edit().putString("PREF_WHEN_CUSTOM_REDDIT_VIDEO", value.name()).apply();
    }

    public void setWhenHigherQualityThumbnail(DataUsageOption value) {
        prefs.edit().putString("PREF_WHEN_HIGHER_QUALITY_THUMBNAIL", value.name()).apply();
    }

    public void setWhenLowerCommentCount(DataUsageOption value) {
        prefs.edit().putString("PREF_WHEN_LOWER_COMMENT_COUNT", value.name()).apply();
    }

    public void setWhenLowerQualityPreview(DataUsageOption value) {
        prefs.edit().putString("PREF_WHEN_LOWER_QUALITY_PREVIEW", value.name()).apply();
    }

    public void setWhenOriginalVideo(DataUsageOption value) {
        // Writes PREF_ORIGINAL_VIDEO, the key getWhenOriginalVideo reads; a null option throws on
        // name() before anything is written.
        prefs.edit().putString("PREF_ORIGINAL_VIDEO", value.name()).apply();
    }

    public void setWhenPreloadLinkedImage(DataUsageOption value) {
        prefs
                .edit()
                .putString("PREF_PRELOAD_LINKED_IMAGE", value.name())
                .apply();
    }

    public void setWhenPreloadMediaMetadata(DataUsageOption value) {
        prefs
                .edit()
                .putString("PREF_PRELOAD_MEDIA_METADATA", value.name())
                .apply();
    }

    public void setWhenPreloadPreview(DataUsageOption value) {
        prefs.edit().putString("PREF_PRELOAD_PREVIEW", value.name()).apply();
    }

    public void setWhenShowVideoTime(DataUsageOption value) {
        prefs.edit().putString("PREF_SHOW_VIDEO_TIME", value.name()).apply();
    }

    public boolean isReaderArticleAutofetchAllowed() {
        return isNetworkAllowed(getWhenAutofetchReaderArticle());
    }

    public boolean isWebArticleAutofetchAllowed() {
        return isNetworkAllowed(getWhenAutofetchWebArticle());
    }

    public boolean isCustomRedditVideoAllowed() {
        return isNetworkAllowed(getWhenCustomRedditVideo());
    }

    public boolean isLowerCommentCountAllowed() {
        return isNetworkAllowed(getWhenLowerCommentCount());
    }

    /**
     * Four network choices, each carrying a display label that is loaded from string resources
     * when the enum class is first initialised, not on each getLabel call.
     */
    public enum DataUsageOption {
        ALWAYS(AppUtils.getString2(R.string.data_option_always)),
        WIFI(AppUtils.getString2(R.string.data_option_wifi)),
        MOBILE(AppUtils.getString2(R.string.data_option_mobile)),
        NEVER(AppUtils.getString2(R.string.data_option_never));

        private final String label;

        DataUsageOption(String label) {
            this.label = label;
        }

        /**
         * Builds labels in declaration order ALWAYS, WIFI, MOBILE, NEVER, so position i in the
         * list matches values()[i] and the constant's ordinal, and a picked list index maps back
         * to a constant. Each call returns a new list.
         */
        public static List<String> getLabels() {
            DataUsageOption[] options = DataUsageOption.values();
            List<String> res = new ArrayList<>();
            for (DataUsageOption option : options) {
                res.add(option.getLabel());
            }
            return res;
        }

        public String getLabel() {
            return label;
        }
    }
}
