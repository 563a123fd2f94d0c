/*
 * Reads RPAN stream ids and subreddit names from URLs. It first reduces each URL to its path, then
 * tests the whole path against one of two case-insensitive patterns. Empty input yields an empty
 * string or false.
 */
package app.melnenor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

import app.util5.UrlUtils;

public class RpanUrls {

    /**
     * Matches /rpan/{id} and /rpan/r/{subreddit}/{id}
     */
    static Pattern rpanIdPattern = Pattern.compile("/rpan/(?:r/\\w+/)?(\\w+)$", Pattern.CASE_INSENSITIVE);

    /**
     * Matches /rpan and /rpan/r/{subreddit}
     */
    static Pattern rpanSubredditPattern = Pattern.compile("/rpan(?:/r/(\\w+)/?)?$", Pattern.CASE_INSENSITIVE);

    /**
     * The id is the last word segment. For example, /rpan/r/pics/abc gives abc, while /rpan/r/pics
     * fails to match and gives an empty string.
     */
    public static String getRpanId(String url) {
        if (StringUtils.isEmpty(url)) {
            return "";
        }
        url = UrlUtils.parseUrl(url).getPath();
        Matcher matcher = rpanIdPattern.matcher(url);
        if (matcher.matches()) {
            return matcher.group(1);
        } else {
            return "";
        }
    }

    /**
     * A trailing slash is allowed. For a bare /rpan path the group does not take part, so null is
     * returned instead of an empty string.
     */
    public static String getRpanSubreddit(String url) {
        if (StringUtils.isEmpty(url)) {
            return "";
        }
        url = UrlUtils.parseUrl(url).getPath();
        Matcher matcher = rpanSubredditPattern.matcher(url);
        if (matcher.matches()) {
            return matcher.group(1);
        } else {
            return "";
        }
    }

    /**
     * True for /rpan and for /rpan/r/{subreddit}, in any letter case.
     */
    public static boolean isRpanHome(String url) {
        if (StringUtils.isEmpty(url)) {
            return false;
        }
        url = UrlUtils.parseUrl(url).getPath();
        return rpanSubredditPattern.matcher(url).matches();
    }
}
