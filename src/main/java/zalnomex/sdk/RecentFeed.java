/*
 * Feed with a private constructor and one static instance; its URI uses the name "recent" as both
 * scheme and authority.
 */
package zalnomex.sdk;

import android.net.Uri;

public class RecentFeed implements FeedSource {
	public static final NamedSource nameSource = new RecentName();
	private static final RecentFeed instance;
	static {
		instance = new RecentFeed();
	}

	private RecentFeed() {}

	public static String getRecentName() {
		return defaultName();
	}

	private static String defaultName() {
		return "recent";
	}

	@Override
	public String toUriString() {
		return new Uri.Builder().scheme(nameSource.getName()).authority("recent").build().toString();
	}
}
