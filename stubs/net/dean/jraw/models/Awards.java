// Stand-in for JRAW's award models: the awards given to a post or comment (all_awardings).
package net.dean.jraw.models;

import com.fasterxml.jackson.databind.JsonNode;

public final class Awards {
    private Awards() {
    }

    public static class Award extends JsonModel {
        public Award(JsonNode dataNode) {
            super(dataNode);
        }

        public String getName() {
            return data("name");
        }

        public Integer getCoinPrice() {
            return data("coin_price", Integer.class);
        }

        public int getCount() {
            Integer c = data("count", Integer.class);
            return c == null ? 0 : c;
        }

        /**
         * The URL of the smallest resized icon at least size pixels wide, else the full icon.
         */
        public String getIconUrl(int size) {
            JsonNode icons = getDataNode().get("resized_icons");
            if (icons != null) {
                for (JsonNode icon : icons) {
                    if (icon.path("width").asInt() >= size) {
                        return icon.path("url").asText();
                    }
                }
            }
            return data("icon_url");
        }
    }
}
