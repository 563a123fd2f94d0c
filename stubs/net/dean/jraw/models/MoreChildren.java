// Stand-in for JRAW's MoreChildren: the "load more comments" stub of a comment tree (kind more).
package net.dean.jraw.models;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;

public class MoreChildren extends Thing {
    public MoreChildren(JsonNode dataNode) {
        super(dataNode);
    }

    public int getCount() {
        Integer c = data("count", Integer.class);
        return c == null ? 0 : c;
    }

    public String getParentId() {
        return data("parent_id");
    }

    public List<String> getChildrenIds() {
        List<String> ids = new ArrayList<>();
        JsonNode children = getDataNode().get("children");
        if (children != null) {
            for (JsonNode c : children) {
                ids.add(c.asText());
            }
        }
        return ids;
    }
}
