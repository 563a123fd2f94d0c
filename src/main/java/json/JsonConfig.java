package json;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * A parsed remote config archive. Its value is the number the archive holds; anything else
 * reads as 0.
 */
public class JsonConfig {
    private final JsonNode node;

    public JsonConfig(JsonNode node) {
        this.node = node;
    }

    public int getValue() {
        return node == null ? 0 : node.asInt();
    }

    public String getText() {
        return node == null ? "" : node.asText();
    }
}
