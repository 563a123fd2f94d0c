// Stand-in for JRAW's MultiSubreddit: one subreddit of a multireddit ({"name": ...}).
package net.dean.jraw.models;

import com.fasterxml.jackson.databind.JsonNode;

public class MultiSubreddit extends JsonModel {
    public MultiSubreddit(JsonNode dataNode) {
        super(dataNode);
    }

    public String getDisplayName() {
        return data("name");
    }
}
