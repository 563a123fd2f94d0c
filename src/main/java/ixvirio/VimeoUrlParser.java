/*
 * Pulls the numeric video id from vimeo.com links and formats it with the template from
 * ApiKeyDecryptor.getVeKey(). getVideoId unescapes HTML entities, URL-decodes (keeping the
 * unescaped text if decoding fails), normalizes, and requires the pattern to match the whole
 * string.
 */
package ixvirio;

import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

import app.codec.ApiKeyDecryptor;
import app.util5.UrlUtils;

import org.apache.commons.lang3.StringEscapeUtils;

public class VimeoUrlParser {
    public static final Pattern PATTERN = Pattern.compile("^(https?)?(://)?(vimeo\\.com)/([0-9]+)");

    public static String getEmbedUrl(final String postedUrl) {
        if (postedUrl == null) {
            return null;
        }
        String videoId = getVideoId(postedUrl);
        if(videoId == null){
            // No id means no embed URL, so this returns null rather than the original link.
            return null;
        }
        return String.format(ApiKeyDecryptor.getVeKey(), videoId);

    }

    public static String getVideoId(final String postedUrl) {
        if (StringUtils.isEmpty(postedUrl)) {
            return null;
        }

        String matchingString = StringEscapeUtils.unescapeHtml4(postedUrl);
        try{
            matchingString = URLDecoder.decode(matchingString, "UTF-8");
        } catch (Exception ignore){
        } finally {
            UrlUtils.normalizeUrl(matchingString);
        }

        String urlToFilter = UrlUtils.normalizeUrl(matchingString);
        Matcher m = PATTERN.matcher(urlToFilter);
        // If the normalized string is vimeo.com/12345, group 4 is 12345. A trailing path or query
        // makes matches() fail.
        if (m.matches()) {
            return m.group(4);
        }

        return null;
    }
}
