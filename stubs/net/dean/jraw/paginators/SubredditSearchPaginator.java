// Stand-in for JRAW's SubredditSearchPaginator: subreddits matching a query (/subreddits/search).
package net.dean.jraw.paginators;

import java.util.Map;

import net.dean.jraw.RedditClient;
import net.dean.jraw.models.Subreddit;

public class SubredditSearchPaginator extends Paginator<Subreddit> {
    private final String query;

    public SubredditSearchPaginator(RedditClient client, String query) {
        super(client);
        this.query = query;
    }

    @Override
    protected String getPath() {
        return "/subreddits/search";
    }

    @Override
    protected void addArgs(Map<String, String> args) {
        args.put("q", query);
    }
}
