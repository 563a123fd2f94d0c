/*
 * Mutable value object holding what the feed header shows: title, banner URL, icon URL or
 * placeholder drawable id, description and action entries. equals and hashCode cover all six
 * fields, and HeaderViewModel relies on them to drop repeated headers. Changing a header after it
 * has been posted changes what it compares equal to.
 */
package app.feed3;

import java.util.List;
import java.util.Objects;

public class SubredditHeader {
    private List<ActionEntry> items;
    private String description;


    public SubredditHeader(String title, List<ActionEntry> items) {
        this.title = title;
        this.items = items;
    }

    /**
     * Leaves every field null or 0 until the setters fill them.
     */
    public SubredditHeader() {
    }

    public List<ActionEntry> getItems() {
        return items;
    }

    /**
     * 0 means no drawable. HeaderViewModel sets either this or iconUrl for subreddit headers.
     */
    private int placeholderRes;

    private String bannerUrl;

    private String iconUrl;
    private String title;


    public String getDescription() {
        return description;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public int getPlaceholderRes() {
        return placeholderRes;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SubredditHeader that = (SubredditHeader) o;
        // The items comparison uses List.equals, so it depends on ActionEntry.equals, which
        // ignores the Runnable.
        return placeholderRes == that.placeholderRes &&
                Objects.equals(bannerUrl, that.bannerUrl) &&
                Objects.equals(iconUrl, that.iconUrl) &&
                Objects.equals(title, that.title) &&
                Objects.equals(description, that.description) &&
                Objects.equals(items, that.items);
    }

    public String getTitle() {
        return title;
    }

    public void setItems(List<ActionEntry> items) {
        this.items = items;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public int hashCode() {
        return Objects.hash(bannerUrl, iconUrl, title, placeholderRes, description,
                items);
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public void setPlaceholderRes(int placeholderRes) {
        this.placeholderRes = placeholderRes;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
