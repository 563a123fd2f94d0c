// Stand-in for JRAW's Listing: one page of things (kind Listing) with the after cursor.
package net.dean.jraw.models;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;

public class Listing<T> extends ArrayList<T> {
    private String after;

    public List<T> getChildren() {
        return this;
    }

    public String getAfter() {
        return after;
    }

    /**
     * Reads a Listing node ({kind: Listing, data: {children, after}}); each child becomes the model
     * of its kind.
     */
    @SuppressWarnings("unchecked")
    public static <T> Listing<T> parse(JsonNode node) {
        Listing<T> listing = new Listing<>();
        if (node == null || node.isNull() || node.isTextual()) {
            return listing;
        }
        JsonNode data = node.has("data") ? node.get("data") : node;
        JsonNode after = data.get("after");
        listing.after = after == null || after.isNull() ? null : after.asText();
        JsonNode children = data.get("children");
        if (children != null) {
            for (JsonNode child : children) {
                Object thing = toThing(child);
                // A child of kind "more" is dropped here, so this stub's Listing never keeps the
                // "load more" stub, unlike JRAW, whose Listing keeps it for getMoreChildren.
                if (thing != null && !(thing instanceof MoreChildren)) {
                    listing.add((T) thing);
                }
            }
        }
        return listing;
    }

    /**
     * The model for one {kind, data} node, by kind.
     */
    public static Object toThing(JsonNode child) {
        String kind = child.path("kind").asText();
        JsonNode data = child.get("data");
        switch (kind) {
            case "t1":
                return data.path("was_comment").asBoolean() ? new Message(data) : new Comment(data);
            case "t2":
                return new Account(data);
            case "t3":
                return new Submission(data);
            case "t4":
                return new PrivateMessage(data);
            case "t5":
                return new Subreddit(data);
            case "more":
                return new MoreChildren(data);
            case "LabeledMulti":
                return new GalnoNia(data);
            case "LiveUpdate":
                return new LiveUpdate(data);
            case "LiveUpdateEvent":
                return new LiveThread(data);
            default:
                return null;
        }
    }
}
