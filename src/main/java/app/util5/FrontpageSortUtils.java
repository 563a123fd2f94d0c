/*
 * Keeps the front page's sort order in the subreddit info cache under the "frontpage" key, seeding
 * it once with BEST and ALL before the first read.
 */
package app.util5;

import app.cache2.SubredditInfo;
import app.cache2.SubredditInfoCache;
import app.prefs.StatePrefs;
import app.settings.AppSettings;
import net.dean.jraw.paginators.Sorting;
import net.dean.jraw.paginators.TimePeriod;

public class FrontpageSortUtils {

    public static void ensureDefaultFrontpage() {
        if (!StatePrefs.getInstance().isFrontpageSortInit()) {
            StatePrefs.getInstance().setFrontpageSortInit(true);
            SubredditInfoCache.getInstance().updateSortingAndTimePeriod("frontpage", Sorting.BEST, TimePeriod.ALL);
        }
    }

    public static Sorting getFrontpageSort() {
        ensureDefaultFrontpage();
        SubredditInfo subredditInfo = SubredditInfoCache.getInstance().getCachedInfo("frontpage");
        // Falls back to AppSettings.defaultPostSort when there is no entry or the entry has no
        // sorting.
        if (subredditInfo == null || subredditInfo.getSorting() == null) {
            return AppSettings.defaultPostSort;
        } else {
            return subredditInfo.getSorting();
        }
    }
}
