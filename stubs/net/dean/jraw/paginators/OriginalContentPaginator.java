// Stand-in for the fork's original-content paginator: the OC posts of one category (/original/{category}/{sort}).
package net.dean.jraw.paginators;

import net.dean.jraw.RedditClient;
import net.dean.jraw.models.Submission;

public class OriginalContentPaginator extends Paginator<Submission> {
    private final OriginalContentType type;

    public OriginalContentPaginator(RedditClient client, OriginalContentType type) {
        super(client);
        this.type = type;
        this.sorting = Sorting.HOT;
    }

    @Override
    protected String getPath() {
        String sort = (sorting == null ? Sorting.HOT : sorting).name().toLowerCase();
        return type == null || type == OriginalContentType.ALL ? "/original/" + sort
                : "/original/" + type.name().toLowerCase() + "/" + sort;
    }
}
