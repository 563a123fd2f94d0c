/*
 * NamedSource whose name is always "recent", taken from RecentFeed.getRecentName.
 */
package zalnomex.sdk;

public final class RecentName implements NamedSource {
	@Override
	public final String getName() {
		return RecentFeed.getRecentName();
	}
}
