// Stand-in for JRAW's Trophy: one trophy of a user (kind t6, /api/v1/user/{name}/trophies).
package net.dean.jraw.models;

import com.fasterxml.jackson.databind.JsonNode;

public class Trophy extends Thing {
    public Trophy(JsonNode dataNode) {
        super(dataNode);
    }

    public String getDescription() {
        return data("description");
    }

    public String getIcon70() {
        return data("icon_70");
    }
}
