// Stand-in for JRAW's InboxPaginator: the messages of one inbox folder (inbox, unread, messages, sent, mentions ...).
package net.dean.jraw.paginators;

import net.dean.jraw.RedditClient;
import net.dean.jraw.models.Message;

public class InboxPaginator extends Paginator<Message> {
    private final String where;

    public InboxPaginator(RedditClient client, String where) {
        super(client);
        this.where = where;
    }

    @Override
    protected String getPath() {
        return "/message/" + where;
    }
}
