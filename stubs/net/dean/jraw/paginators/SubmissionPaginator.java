// Stand-in for the fork's path paginator: the posts of any listing path ({path}/{sort}), such as a multireddit's.
package net.dean.jraw.paginators;

import net.dean.jraw.RedditClient;
import net.dean.jraw.models.Submission;

public class SubmissionPaginator extends Paginator<Submission> {
    private final String path;

    public SubmissionPaginator(RedditClient client, String path) {
        super(client);
        this.path = path;
        this.sorting = Sorting.HOT;
    }

    @Override
    protected String getPath() {
        String base = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        return base + "/" + (sorting == null ? Sorting.HOT : sorting).name().toLowerCase();
    }
}
