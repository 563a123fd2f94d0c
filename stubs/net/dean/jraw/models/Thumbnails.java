// Stand-in for JRAW's Thumbnails: one preview image of a post (preview.images[0]) with its resolutions.
package net.dean.jraw.models;

import com.fasterxml.jackson.databind.JsonNode;

public class Thumbnails extends JsonModel {
    public Thumbnails(JsonNode dataNode) {
        super(dataNode);
    }

    public static Image toImage(JsonNode node) {
        return node == null ? null : new Image(node);
    }

    public Image getSource() {
        return toImage(getDataNode().get("source"));
    }

    public static class Image extends JsonModel {
        public Image(JsonNode dataNode) {
            super(dataNode);
        }

        public String getUrl() {
            return data("url");
        }

        public int getWidth() {
            return getDataNode().path("width").asInt();
        }

        public int getHeight() {
            return getDataNode().path("height").asInt();
        }
    }
}
