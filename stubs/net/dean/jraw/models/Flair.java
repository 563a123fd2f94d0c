// Stand-in for JRAW's Flair: a flair's text and CSS class.
package net.dean.jraw.models;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class Flair extends JsonModel {
    public Flair(JsonNode dataNode) {
        super(dataNode);
    }

    public Flair(String cssClass, String text) {
        this(node(cssClass, text));
    }

    private static ObjectNode node(String cssClass, String text) {
        ObjectNode n = JsonNodeFactory.instance.objectNode();
        n.put("css_class", cssClass);
        n.put("text", text);
        return n;
    }

    public String getText() {
        return data("text");
    }

    public String getCssClass() {
        return data("css_class");
    }
}
