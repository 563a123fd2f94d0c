/*
 * Decides whether a media URL may be used. It refuses empty URLs, URLs containing watch.redd.it,
 * and URLs in the exclusion set.
 */
package app.media;

import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

import org.apache.commons.lang3.StringUtils;

public class UrlFilter {

    private static UrlFilter instance;

    private UrlFilter() {
    }

    public static UrlFilter getInstance() {
        if (instance == null) {
            instance = new UrlFilter();
        }
        return instance;
    }

    /**
     * A concurrent skip-list set, so lookups need no outside locking. It rejects null elements.
     */
    private Set<String> excludedUrls = new ConcurrentSkipListSet<>();

    public static boolean isWatchUrl(String url) {
        if (url == null) {
            return false;
        }

        // A plain substring check, so the text matches anywhere in the URL, including in a query.
        return url.contains("watch.redd.it");
    }

    public boolean isAllowed(String url) {
        if (StringUtils.isEmpty(url)) {
            return false;
        }

        if (isWatchUrl(url)) {
            return false;
        }

        return !excludedUrls.contains(url);
    }

}
