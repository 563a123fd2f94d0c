// Stand-in for JRAW's SubredditPaginator: the posts of a subreddit, or of the front page.
package net.dean.jraw.paginators;

import net.dean.jraw.RedditClient;
import net.dean.jraw.models.Submission;

public class SubredditPaginator extends Paginator<Submission> {
    private final String subreddit;

    public SubredditPaginator(RedditClient client) {
        this(client, null);
    }

    public SubredditPaginator(RedditClient client, String subreddit) {
        super(client);
        this.subreddit = subreddit;
        this.sorting = Sorting.HOT;
    }

    @Override
    protected String getPath() {
        String sort = "/" + (sorting == null ? Sorting.HOT : sorting).name().toLowerCase();
        return subreddit == null ? sort : "/r/" + subreddit + sort;
    }
}
