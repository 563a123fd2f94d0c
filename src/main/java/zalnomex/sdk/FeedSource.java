/*
 * Serializable feed descriptor that renders itself as a URI string; the nested FeedType enum gives
 * each feed kind its lowercase name through NamedSource.
 */
package zalnomex.sdk;

import java.io.Serializable;

public interface FeedSource extends Serializable {

	String toUriString();

	enum FeedType implements NamedSource {
		TRENDING("trending"),
		TAG("tag"),
		SEARCH("search"),
		SINGLE("single"),
		REACTIONS("reactions"),
		USER("user"),
		ME("me"),
		SOUND_TRENDING("sound_trending"),
		SOUND_SEARCH("sound_search");

		private final String value;

		FeedType(String str) {
			value = str;
		}

		@Override
		public String getName() {
			return value;
		}
	}
}
