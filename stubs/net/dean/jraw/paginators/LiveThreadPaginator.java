// Stand-in for JRAW's LiveThreadPaginator: the updates of a live thread, newest first (/live/{id}).
package net.dean.jraw.paginators;

import net.dean.jraw.RedditClient;
import net.dean.jraw.models.LiveUpdate;

public class LiveThreadPaginator extends Paginator<LiveUpdate> {
    private final String threadId;

    public LiveThreadPaginator(RedditClient client, String threadId) {
        super(client);
        this.threadId = threadId;
    }

    @Override
    protected String getPath() {
        return "/live/" + threadId;
    }
}
