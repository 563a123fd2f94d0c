/*
 * Serializable feed contract whose only method yields a URL; the nested FeedCategory lists feed
 * kinds, each with a lowercase string name.
 */
package zalnomex.api;

import java.io.Serializable;

public interface FeedType extends Serializable {

    enum FeedCategory implements Named {
        TRENDING("trending"),
        TAG("tag"),
        SEARCH("search"),
        SINGLE ("single"),
        REACTIONS ("reactions"),
        USER ("user"),
        ME ("me"),
        SOUND_TRENDING ("sound_trending"),
        SOUND_SEARCH ("sound_search");

        /**
         * Returned by getName, e.g. SOUND_TRENDING gives "sound_trending".
         */
        private final String name;

        FeedCategory(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }
    }

    String getUrl();
}
