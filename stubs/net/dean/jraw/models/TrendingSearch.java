// Stand-in for the trending searches models (/api/trending_searches_v1).
package net.dean.jraw.models;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;

public final class TrendingSearch {
    private TrendingSearch() {
    }

    public static class TrendingList extends JsonModel {
        public TrendingList(JsonNode dataNode) {
            super(dataNode);
        }

        public List<TrendingItem> getItems() {
            List<TrendingItem> items = new ArrayList<>();
            for (JsonNode i : getDataNode().path("trending_searches")) {
                items.add(new TrendingItem(i));
            }
            return items;
        }
    }

    public static class TrendingItem extends JsonModel {
        public TrendingItem(JsonNode dataNode) {
            super(dataNode);
        }

        public String getDisplayString() {
            return data("display_string");
        }

        public String getQueryString() {
            return data("query_string");
        }

        public List<Submission> getResults() {
            return Listing.parse(getDataNode().get("results"));
        }

        /**
         * True when the top result is marked over 18.
         */
        public Boolean isNsfw() {
            List<Submission> results = getResults();
            return !results.isEmpty() && Boolean.TRUE.equals(results.get(0).isNsfw());
        }
    }
}
