// Stand-in for JRAW's Paginator: reads a listing page by page with the after cursor.
package net.dean.jraw.paginators;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import net.dean.jraw.RedditClient;
import net.dean.jraw.models.Listing;
import net.dean.jraw.models.Submission;

public abstract class Paginator<T> implements Iterator<Listing<T>> {
    protected final RedditClient client;
    protected int limit = 25;
    protected Sorting sorting;
    protected TimePeriod timePeriod = TimePeriod.DAY;
    private boolean includeAll;
    private boolean multiSubreddit;
    private boolean filtered = true;
    private boolean started;
    private String after;

    protected Paginator(RedditClient client) {
        this.client = client;
    }

    /**
     * The path of the listing, without query.
     */
    protected abstract String getPath();

    /**
     * Query arguments beyond the paging ones.
     */
    protected void addArgs(Map<String, String> args) {
        if (sorting == Sorting.TOP || sorting == Sorting.CONTROVERSIAL) {
            args.put("t", timePeriod.name().toLowerCase());
        }
    }

    protected Listing<T> parse(JsonNode node) {
        return Listing.parse(node.isArray() ? node.get(0) : node);
    }

    @Override
    public boolean hasNext() {
        return !started || after != null;
    }

    /**
     * The next page. While filtered, posts marked over 18 are left out of it.
     */
    @Override
    public Listing<T> next() {
        Map<String, String> args = new LinkedHashMap<>();
        args.put("limit", Integer.toString(limit));
        if (after != null) {
            args.put("after", after);
        }
        if (includeAll) {
            args.put("show", "all");
        }
        if (multiSubreddit) {
            args.put("sr_detail", "true");
        }
        addArgs(args);
        Listing<T> page = parse(client.getJson(getPath(), args));
        started = true;
        after = page.getAfter();
        if (filtered) {
            page.removeIf(t -> t instanceof Submission && Boolean.TRUE.equals(((Submission) t).isNsfw()));
        }
        return page;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getLimit() {
        return limit;
    }

    public void setSorting(Sorting sorting) {
        this.sorting = sorting;
    }

    public Sorting getSorting() {
        return sorting;
    }

    public void setTimePeriod(TimePeriod timePeriod) {
        this.timePeriod = timePeriod;
    }

    public TimePeriod getTimePeriod() {
        return timePeriod;
    }

    /**
     * Asks for posts the user hid too (show=all).
     */
    public void setIncludeAll(boolean includeAll) {
        this.includeAll = includeAll;
    }

    /**
     * For listings that span subreddits: asks for each post's subreddit details (sr_detail).
     */
    public void setMultiSubreddit(boolean multiSubreddit) {
        this.multiSubreddit = multiSubreddit;
    }

    public void setFiltered(boolean filtered) {
        this.filtered = filtered;
    }
}
