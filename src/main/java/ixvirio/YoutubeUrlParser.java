/*
 * Finds a YouTube video id in a posted link and formats it with the ApiKeyDecryptor.getYeKey()
 * template. getVideoId unescapes HTML entities, URL-decodes, strips a youtube.com host prefix, and
 * then tries VIDEO_ID_PATTERNS in order.
 */
package ixvirio;

import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.codec.ApiKeyDecryptor;

import org.apache.commons.lang3.StringEscapeUtils;

public class YoutubeUrlParser {

    /**
     * The patterns are tried in array order and the first find wins. The id class uses *, so a
     * link like ?v=&t=5 yields an empty id rather than null.
     */
    private static final String[] VIDEO_ID_PATTERNS = new String[] {
            "\\?vi?=([A-Za-z0-9-_]*)",
            "watch\\?.*v=([A-Za-z0-9-_]*)",
            "(?:embed|vi?)/([A-Za-z0-9-_]*)",
            "/u/\\w+/([A-Za-z0-9-_]*)",
            "youtu\\.be/([A-Za-z0-9-_]*)"
    };

    // https://youtube.com/watch?v=8exfvlfJOpg -> 8exfvlfJOpg
    public static String getVideoId(final String postedUrl) {
        if (postedUrl == null) {
            return null;
        }

        final String decodedUrl = StringEscapeUtils.unescapeHtml4(postedUrl);
        String matchingString;
        try {
            matchingString = URLDecoder.decode(decodedUrl, "UTF-8");
        }catch (Exception ignore){
            matchingString = decodedUrl;
        }

        String urlToFilter = stripHost(matchingString);

        for (String p : VIDEO_ID_PATTERNS) {
            Pattern pattern = Pattern.compile(p);
            Matcher matcher = pattern.matcher(urlToFilter);
            if(matcher.find()) {
                return matcher.group(1);
            }
        }

        return null;
    }

    public static String getEmbedUrl(final String postedUrl) {
        if (postedUrl == null) {
            return null;
        }
        String videoId = getVideoId(postedUrl);

        if(videoId == null){
            return null;
        }
        return String.format(ApiKeyDecryptor.getYeKey(), videoId);
    }

    private static String stripHost(final String url) {
        Pattern pattern = Pattern.compile("^(https?)?(://)?(www\\.)?(m\\.)?((youtube(-nocookie)?\\.com))/");
        Matcher matcher = pattern.matcher(url);
        if (matcher.find()) {
            String hostUrl = matcher.group();
            return url.replace(hostUrl, "");
        }
        return url;
    }
}
