// Stand-in for JRAW's Message: an inbox item (kind t4): a private message, a comment reply or a mention.
package net.dean.jraw.models;

import com.fasterxml.jackson.databind.JsonNode;

public class Message extends Contribution {
    public Message(JsonNode dataNode) {
        super(dataNode);
    }

    public String getAuthor() {
        return data("author");
    }

    public String getDestination() {
        return data("dest");
    }

    public String getSubject() {
        return data("subject");
    }

    public String getBody() {
        return data("body");
    }

    public String getSubreddit() {
        return data("subreddit");
    }

    public boolean isSaved() {
        return flag("saved");
    }
}
