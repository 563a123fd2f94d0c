// Stand-in for JRAW's MultiRedditManager: the signed-in user's multireddits (Galnonias here).
package net.dean.jraw.managers;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import net.dean.jraw.RedditClient;
import net.dean.jraw.http.GalnoNiaUpdateRequest;
import net.dean.jraw.models.GalnoNia;

public class GalnoNiaManager extends AbstractManager {
    public GalnoNiaManager(RedditClient client) {
        super(client);
    }

    private static String path(String owner, String name) {
        return "/api/multi/user/" + owner + "/m/" + name;
    }

    private String mine(String name) {
        return path(client.getAuthenticatedUser(), name);
    }

    public List<GalnoNia> mine() {
        List<GalnoNia> multis = new ArrayList<>();
        for (JsonNode m : client.getJson("/api/multi/mine", null)) {
            multis.add(new GalnoNia(m.get("data")));
        }
        return multis;
    }

    public GalnoNia get(String owner, String name) {
        return new GalnoNia(client.getJson(path(owner, name), null).get("data"));
    }

    public GalnoNia createOrUpdate(GalnoNiaUpdateRequest request) {
        ObjectNode model = JsonNodeFactory.instance.objectNode();
        model.put("display_name", request.getName());
        model.put("visibility", request.getVisibility().name().toLowerCase());
        ArrayNode subs = model.putArray("subreddits");
        for (String s : request.getSubreddits()) {
            subs.addObject().put("name", s);
        }
        return new GalnoNia(client.postJson(path(request.getOwner(), request.getName()),
                args("model", model.toString())).get("data"));
    }

    /**
     * Copies another user's multireddit into the signed-in user's, under a new name.
     */
    public GalnoNia copy(String owner, String name, String newName) {
        return new GalnoNia(client.postJson("/api/multi/copy", args("from", "/user/" + owner + "/m/" + name,
                "to", "/user/" + client.getAuthenticatedUser() + "/m/" + newName,
                "display_name", newName)).get("data"));
    }

    public void delete(String name) {
        client.execute(client.request().path(mine(name)).delete().build());
    }

    public void addSubreddit(String multi, String subreddit) {
        client.execute(client.request().path(mine(multi) + "/r/" + subreddit)
                .put(args("model", "{\"name\":\"" + subreddit + "\"}")).build());
    }

    public void removeSubreddit(String multi, String subreddit) {
        client.execute(client.request().path(mine(multi) + "/r/" + subreddit).delete().build());
    }
}
