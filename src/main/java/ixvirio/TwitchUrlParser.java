/*
 * Extracts a clip id from clips.twitch.tv links and formats it into an embed URL whose template
 * comes from RemoteConfig. getEmbedUrl calls getClipId, which unescapes HTML entities,
 * URL-decodes, normalizes, and then requires a full match of PATTERN.
 */
package ixvirio;

import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

import app.util5.RemoteConfig;
import app.util5.UrlUtils;

import org.apache.commons.lang3.StringEscapeUtils;

public class TwitchUrlParser {

    public static final Pattern PATTERN = Pattern.compile("^(https?)?(://)?(clips\\.twitch\\.tv)/([\\w-]+)");

    public static String getEmbedUrl(final String postedUrl) {
        if (postedUrl == null) {
            return null;
        }
        try {
            String clipId = getClipId(postedUrl);
            if (clipId == null) {
                // Unlike the Vimeo and YouTube parsers, a missing id or any error while formatting
                // falls back to the posted URL rather than null.
                return postedUrl;
            }
            return String.format(RemoteConfig.getInstance().getTwemuDecoded(), clipId);
        } catch (Throwable ignore) {
        }
        return postedUrl;
    }

    public static String getClipId(final String postedUrl) {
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
        // matches() needs the whole normalized string to fit the pattern, so anything after the id
        // makes this return null.
        if (m.matches()) {
            return m.group(4);
        }

        return null;
    }
}
