/*
 * Mutable holder for what is remembered about one subreddit by name: its id, an NSFW flag, a
 * chosen sorting and time period, a key color and an icon URL. SubredditInfoDaoImpl writes each
 * field to its own column of SUBREDDIT_INFO and builds instances back from a row.
 * SubredditInfoCache loads, edits and saves them.
 */
package app.cache2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SubredditInfo {
    @NonNull
    private String name;

    private String subredditId;

    /**
     * Three states: true, false, or null when not known. The DAO stores these as 1, 0 or NULL.
     */
    @Nullable
    private Boolean isNsfw;

    /**
     * Null sorting and time period mean no choice has been saved; updateSortingAndTimePeriod sets
     * both together.
     */
    @Nullable
    private net.dean.jraw.paginators.Sorting sorting;

    @Nullable
    private net.dean.jraw.paginators.TimePeriod timePeriod;

    @Nullable
    private String keyColor;

    @Nullable
    private String iconUrl;

    /**
     * Arguments run in the same order as the SUBREDDIT_INFO columns, which is how the DAO calls
     * it.
     */
    public SubredditInfo(String name, String subredditId, @Nullable Boolean isNsfw, @Nullable net.dean.jraw.paginators.Sorting sorting, @Nullable net.dean.jraw.paginators.TimePeriod timePeriod, @Nullable String keyColor, String iconUrl) {
        this.name = name;
        this.subredditId = subredditId;
        this.isNsfw = isNsfw;
        this.sorting = sorting;
        this.timePeriod = timePeriod;
        this.keyColor = keyColor;
        this.iconUrl = iconUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    @Nullable
    public Boolean getNsfw() {
        return isNsfw;
    }

    public void setNsfw(@Nullable Boolean nsfw) {
        isNsfw = nsfw;
    }

    @Nullable
    public String getKeyColor() {
        return keyColor;
    }

    public void setKeyColor(@Nullable String keyColor) {
        this.keyColor = keyColor;
    }

    @Nullable
    public net.dean.jraw.paginators.Sorting getSorting() {
        return sorting;
    }

    public void setSorting(@Nullable net.dean.jraw.paginators.Sorting sorting) {
        this.sorting = sorting;
    }

    public String getSubredditId() {
        return subredditId;
    }

    public void setSubredditId(String subredditId) {
        this.subredditId = subredditId;
    }

    @NonNull
    public String getName() {
        return name;
    }

    public void setName(@NonNull String name) {
        this.name = name;
    }

    @Nullable
    public net.dean.jraw.paginators.TimePeriod getTimePeriod() {
        return timePeriod;
    }

    public void setTimePeriod(@Nullable net.dean.jraw.paginators.TimePeriod timePeriod) {
        this.timePeriod = timePeriod;
    }
}
