// Stand-in for JRAW's DomainPaginator: the posts linking to one domain.
package net.dean.jraw.paginators;

import net.dean.jraw.RedditClient;
import net.dean.jraw.models.Submission;

public class DomainPaginator extends Paginator<Submission> {
    private final String domain;

    public DomainPaginator(RedditClient client, String domain) {
        super(client);
        this.domain = domain;
        this.sorting = Sorting.HOT;
    }

    @Override
    protected String getPath() {
        return "/domain/" + domain + "/" + (sorting == null ? Sorting.HOT : sorting).name().toLowerCase();
    }
}
