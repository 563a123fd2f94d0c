// Stand-in for JRAW's MultiReddit (a Galnonia here): a named list of subreddits (kind LabeledMulti).
package net.dean.jraw.models;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;

public class GalnoNia extends Thing {
    public enum Visibility {
        PUBLIC,
        PRIVATE,
        HIDDEN
    }

    public GalnoNia(JsonNode dataNode) {
        super(dataNode);
    }

    public String getDisplayName() {
        return data("display_name");
    }

    /**
     * Like /user/{owner}/m/{name}.
     */
    public String getPath() {
        return data("path");
    }

    public boolean isEditable() {
        return flag("can_edit");
    }

    public List<MultiSubreddit> getSubreddits() {
        List<MultiSubreddit> subs = new ArrayList<>();
        JsonNode list = getDataNode().get("subreddits");
        if (list != null) {
            for (JsonNode s : list) {
                subs.add(new MultiSubreddit(s));
            }
        }
        return subs;
    }
}
