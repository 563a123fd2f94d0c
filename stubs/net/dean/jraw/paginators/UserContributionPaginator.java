// Stand-in for JRAW's UserContributionPaginator: a user's posts and comments (overview, submitted, comments, saved ...).
package net.dean.jraw.paginators;

import java.util.Map;

import net.dean.jraw.RedditClient;
import net.dean.jraw.models.Contribution;

public class UserContributionPaginator extends Paginator<Contribution> {
    private final String username;
    private final String where;

    public UserContributionPaginator(RedditClient client, String where, String username) {
        super(client);
        this.where = where;
        this.username = username;
        this.sorting = Sorting.NEW;
    }

    @Override
    protected String getPath() {
        return "/user/" + username + "/" + where;
    }

    @Override
    protected void addArgs(Map<String, String> args) {
        super.addArgs(args);
        if (sorting != null) {
            args.put("sort", sorting.name().toLowerCase());
        }
    }
}
