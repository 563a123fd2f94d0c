// Stand-in for JRAW's ImportantUserPaginator: a relationship list of the signed-in user (/prefs/friends ...).
package net.dean.jraw.paginators;

import com.fasterxml.jackson.databind.JsonNode;

import net.dean.jraw.RedditClient;
import net.dean.jraw.models.Listing;
import net.dean.jraw.models.UserRecord;

public class ImportantUserPaginator extends Paginator<UserRecord> {
    private final String where;

    public ImportantUserPaginator(RedditClient client, String where) {
        super(client);
        this.where = where;
    }

    @Override
    protected String getPath() {
        return "/prefs/" + where;
    }

    /**
     * The answer is a UserList (or an array of them) whose children are plain {name, id, date}.
     */
    @Override
    protected Listing<UserRecord> parse(JsonNode node) {
        JsonNode list = node.isArray() ? node.get(0) : node;
        Listing<UserRecord> users = new Listing<>();
        for (JsonNode u : list.path("data").path("children")) {
            users.add(new UserRecord(u));
        }
        return users;
    }
}
