/*
 * Turns xboxdvr.com gamer video links into embed URLs by formatting the matched link prefix into
 * the ApiKeyDecryptor.getXeKey() template.
 */
package ixvirio;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.codec.ApiKeyDecryptor;

public class XboxDvrUrlParser {

    public static final Pattern PATTERN = Pattern.compile("^(https?)?(://)?(xboxdvr\\.com)/gamer/[^/]+/video/[0-9]+");

    public static String getEmbedUrl(final String postedUrl) {
        if (postedUrl == null) {
            return null;
        }
        Matcher m = PATTERN.matcher(postedUrl);
        // Trailing text after the video number is allowed and dropped, because group 0 holds only
        // the matched prefix.
        if (m.find()) {
            return String.format(ApiKeyDecryptor.getXeKey(), m.group(0));
        }
        return null;
    }
}
