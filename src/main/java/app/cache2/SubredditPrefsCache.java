/*
 * Keeps two copies of a subreddit's JSON data in KeyValueCache: a 15-minute one under the
 * PFSWITHOV# prefix and a one-week one under PFSWITHOUTOV#. putWithOverride writes both, and
 * putWithoutOverride writes only the long one. The getters parse the stored string back into a
 * Subreddit, giving null for a null name, a missing entry or unparseable text.
 */
package app.cache2;

import android.text.format.DateUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import net.dean.jraw.models.Subreddit;

public class SubredditPrefsCache {

    /**
     * Returns an absolute instant: a 15-minute lifetime gives now plus 900000 ms.
     */
    private static long expiryTime(long diffMillis) {
        return System.currentTimeMillis() + diffMillis;
    }

    /**
     * buildKey("PFSWITHOV#", "pics") is "PFSWITHOV#pics"; a null name becomes the text "null".
     */
    private static String buildKey(String prefix, String subredditName) {
        return prefix + subredditName;
    }

    private static Subreddit parseSubreddit(String cacheEntryVal) {
        if (cacheEntryVal == null) {
            return null;
        }
        // Any failure, including malformed JSON, ends as null rather than an exception.
        try {
            JsonNode node = new ObjectMapper().readTree(cacheEntryVal);
            return new Subreddit(node);
        } catch (Throwable t) {

        }
        return null;
    }

    public static Subreddit getWithOverride(String subredditName) {
        if (subredditName == null) {
            return null;
        }
        return parseSubreddit(KeyValueCache.getInstance().lookup(buildKey("PFSWITHOV#",subredditName)));
    }

    public static Subreddit getWithoutOverride(String subredditName) {
        if (subredditName == null) {
            return null;
        }
        return parseSubreddit(KeyValueCache.getInstance().lookup(buildKey("PFSWITHOUTOV#", subredditName)));
    }

    public static void putWithoutOverride(Subreddit subreddit) {
        if (subreddit == null) {
            return;
        }
        try {
            // The key is prefix + display name. Using separate prefixes lets both entries
            // exist for the same subreddit.
            KeyValueCache.getInstance().store(buildKey("PFSWITHOUTOV#", subreddit.getDisplayName()), subreddit.getDataNode().toString(), expiryTime(DateUtils.WEEK_IN_MILLIS));
        } catch (Throwable t) {

        }
    }

    public static void putWithOverride(Subreddit subreddit) {
        if (subreddit == null) {
            return;
        }
        try {
            KeyValueCache.getInstance().store(buildKey("PFSWITHOV#", subreddit.getDisplayName()), subreddit.getDataNode().toString(), expiryTime(DateUtils.MINUTE_IN_MILLIS*15));
        } catch (Throwable t) {
            
        }
        // The week-long copy is written even when storing the short one threw.
        putWithoutOverride(subreddit);

    }
}
