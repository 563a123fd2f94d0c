// Stand-in for JRAW's SubredditStream: lists of subreddits (/subreddits/{where}: new, popular, gold, employee, mine/subscriber).
package net.dean.jraw.paginators;

import net.dean.jraw.RedditClient;
import net.dean.jraw.models.Subreddit;

public class SubredditStream extends Paginator<Subreddit> {
    private final String where;

    public SubredditStream(RedditClient client, String where) {
        super(client);
        this.where = where;
    }

    @Override
    protected String getPath() {
        return "/subreddits/" + where;
    }
}
