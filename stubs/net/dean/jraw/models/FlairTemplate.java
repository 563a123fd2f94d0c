// Stand-in for JRAW's FlairTemplate: a flair choice (/api/link_flair_v2) or a user's flair.
package net.dean.jraw.models;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class FlairTemplate extends Flair {
    public FlairTemplate(JsonNode dataNode) {
        super(dataNode);
    }

    public static FlairTemplate create(String text, String cssClass) {
        ObjectNode n = JsonNodeFactory.instance.objectNode();
        n.put("text", text);
        n.put("css_class", cssClass);
        return new FlairTemplate(n);
    }

    public String getId() {
        return data("id");
    }

    public String getBackgroundColor() {
        return data("background_color");
    }

    /**
     * "dark" or "light".
     */
    public String getTextColor() {
        return data("text_color");
    }

    public boolean isModOnly() {
        return flag("mod_only");
    }

    public boolean isTextEditable() {
        return flag("text_editable");
    }
}
