// Stand-in for JRAW's SpecificPaginator: given posts by fullname (/by_id).
package net.dean.jraw.paginators;

import net.dean.jraw.RedditClient;
import net.dean.jraw.models.Submission;

public class SpecificPaginator extends Paginator<Submission> {
    private final String[] fullnames;

    public SpecificPaginator(RedditClient client, String... fullnames) {
        super(client);
        this.fullnames = fullnames;
    }

    @Override
    protected String getPath() {
        return "/by_id/" + String.join(",", fullnames);
    }
}
