// Stand-in for JRAW's MultiRedditPaginator: the posts of a multireddit.
package net.dean.jraw.paginators;

import net.dean.jraw.RedditClient;
import net.dean.jraw.models.GalnoNia;
import net.dean.jraw.models.Submission;

public class MultiRedditPaginator extends Paginator<Submission> {
    private final GalnoNia galnoNia;

    public MultiRedditPaginator(RedditClient client, GalnoNia galnoNia) {
        super(client);
        this.galnoNia = galnoNia;
        this.sorting = Sorting.HOT;
    }

    @Override
    protected String getPath() {
        return galnoNia.getPath() + "/" + (sorting == null ? Sorting.HOT : sorting).name().toLowerCase();
    }
}
