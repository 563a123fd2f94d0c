// Stand-in for JRAW's InboxPaginator: the messages of one inbox folder (inbox, unread, messages, sent, mentions ...).
package net.dean.jraw.paginators;

import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;

import net.dean.jraw.RedditClient;
import net.dean.jraw.models.JsonModel;
import net.dean.jraw.models.Listing;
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

    /**
     * Every inbox item is a message: a comment reply or mention comes as kind t1.
     */
    @Override
    protected Listing<Message> parse(JsonNode node) {
        Listing<Message> page = super.parse(node);
        for (int i = 0; i < page.size(); i++) {
            Object thing = ((List<?>) page).get(i);
            if (!(thing instanceof Message)) {
                page.set(i, new Message(((JsonModel) thing).getDataNode()));
            }
        }
        return page;
    }
}
