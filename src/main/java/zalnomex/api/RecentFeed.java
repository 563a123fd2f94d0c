/*
 * Feed type whose URL is built from the fixed name "recent".
 */
package zalnomex.api;

import android.net.Uri;

public class RecentFeed implements FeedType {

    public final static Named NAME = RecentFeed::recentName;

    private static final RecentFeed INSTANCE = new RecentFeed();

    private RecentFeed() {
        //do Nothing
    }

    private static String recentName() {
        return "recent";
    }

    @Override
    public String getUrl() {
        return new Uri.Builder().scheme(NAME.getName()).authority(recentName()).build().toString();
    }
}
