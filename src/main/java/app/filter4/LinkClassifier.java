package app.filter4;

import android.net.MailTo;
import android.net.Uri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.dean.jraw.models.Submission;

import org.apache.commons.lang3.BooleanUtils;

import app.util5.ColorCache;
import app.util5.PostUtils;
import app.util5.RemoteConfig;
import app.util5.UrlUtils;

import app.codec.Base64Decoder;

import ixvirio.StreamjaUrlPattern;
import ixvirio.TwitchUrlParser;
import ixvirio.VimeoUrlParser;
import ixvirio.XboxDvrUrlParser;

import org.apache.commons.lang3.StringUtils;

/**
 * This provides the logic for classifying a URL into a link type, in a deterministic manner.
 * This has become complex because of the content types present throughout reddit.
 *
 *
 * The order of these rules is important, and rules should be written
 * in such a manner that they don't result in incorrect links.
 */
public class LinkClassifier {
    /**
     * Needs an 11-character id of word characters or hyphens. For example,
     * youtube.com/watch?v=abcdefghijk matches because '=' comes right before the id. The lookahead
     * rejects ids followed by a quoted attribute or a closing anchor tag.
     */
    static Pattern youtubePattern = Pattern.compile("https?:\\/\\/(?:[0-9A-Z-]+\\.)?(?:youtu\\.be\\/|youtube\\.com\\S*[^\\w\\-\\s])([\\w\\-]{11})(?=[^\\w\\-]|$)(?![?=&+%\\w]*(?:['\"][^<>]*>|<\\/a>))[?=&+%\\w]*", Pattern.CASE_INSENSITIVE);
    /**
     * This enum represents the states that a particular link
     * is a part of
     */
    public enum LinkType {
        /**
         * http://reddit.com/gallery/blahblah
         */
        REDDIT_GALLERY,
        /**
         * http://imgur.com/a/abcde
         */
        IMGUR_ALBUM,  /**
         * http://vgy.me/album/abcde
         */
        VGY_ALBUM,  /**
         * http://i.redd.it/abcdef.jpg
         */
        IMAGE,

        /**
         * deviantart.com link
         */
        DEVIANTART,

        /**
         * http://xkcd.com/test/
         */
        XKCD,

        /**
         * Any other OEmbed link type
         */
        OEMBED_IMAGE,

        /**
         * http://clippituser.tv/c/blatblatblat
         */
        CLIPPIT,

        /**
         * any URL from a host in the remotely configured video host list
         */
        OG_VIDEO,

        /**
         * http://imgur.com/abcder
         */
        IMGUR_LINK,

        /**
         * https://preview.redd.it/abcdef.gif?format=mp4
         */
        REDDIT_MP4,

        /**
         * https://v.redd.it/abcdefgh
         */
        REDDIT_V,


        /**
         * reddit.com /rpan link
         */
        RPAN,

        /**
         * URL ending in .m3u8
         */
        M3U8,

        /**
         * URL ending in .mpd
         */
        MPD,

        /**
         * Zalnomex link or animated media file
         */
        GIF,

        /**
         * /watch/ link on the configured rgif host
         */
        RGIF,

        /**
         * Any link to a reddit resource,
         * excluding images and galleries
         */
        REDDIT_CONTENT,

        /**
         * spoiler link
         */
        SPOILER,

        /**
         * Non-http link, or one that is always handed
         * to another app
         */
        EXTERNAL,

        /**
         * vid.me link
         */
        VID_ME,

        /**
         * streamable link
         */
        STREAMABLE,

        /**
         * Non media web link
         */
        WEB_LINK,

        /**
         * self post
         */
        SELF_POST,  /**
         * giphy link
         */
        GIPHY,

        /**
         * mail to link
         */
        MAIL_TO,

        /**
         *
         * tel link
         */
        TEL,

        /**
         * Youtube video
         */
        YOUTUBE_VIDEO,

        /**
         * Vimeo video
         */
        VIMEO_VIDEO,

        /**
         * http://streamja.com/xyz
         */
        STREAMJA_VIDEO,

        /**
         * Twitch video
         */
        TWITCH_VIDEO,

        /**
         * Xbox DVR video
         */
        XBOX_VIDEO,

        /**
         * Any URL that is either empty or non existent
         */
        NONE
    }

    /**
     * Used with matches(), so the whole stripped URL must be exactly the marker. For example, "/s"
     * is a spoiler but "/s/abc" is not.
     */
    private static final Pattern spoilerPattern = Pattern.compile("((?:#|/)(?:spoiler|sp|s))");

    /**
     * The first rule that fits wins, so moving a check changes results. Any throwable, such as a
     * missing host or scheme, yields NONE.
     */
    public static LinkType classify(String url) {
        try {
            if (StringUtils.isBlank(url)) {
                return LinkType.NONE;
            }


            /*
             * We do this now, because we don't want it being
             * captured by anything later in the function
             */
            if (isRedditMp4Link(url)) {
                // This is checked on the full URL because the format=mp4 or fm=mp4 marker is in
                // the query, which stripping removes.
                return LinkType.REDDIT_MP4;
            }

            String strippedUrl = "";
            try {
                strippedUrl = url.split("\\?")[0];
                strippedUrl = strippedUrl.split("#")[0];
            } catch (Exception e) {

            }

            // Mail, tel and spoiler links carry no http host, so they are tested before the host
            // is read.
            if (MailTo.isMailTo(strippedUrl)) {
                return LinkType.MAIL_TO;
            }

            if (isTelLink(strippedUrl)) {
                return LinkType.TEL;
            }

            if (isSpoilerLink(strippedUrl)) {
                return LinkType.SPOILER;
            }
            Uri URL = UrlUtils.parseUrl(strippedUrl);
            String host = URL.getHost().toLowerCase();

            String scheme = URL.getScheme().toLowerCase();
            // Any scheme other than http or https is handed off as EXTERNAL.
            if (scheme == null ||
                    (!scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https"))) {
                return LinkType.EXTERNAL;
            }

            if (SubmissionFilter.isAlwaysAllowed(strippedUrl)) {
                return LinkType.EXTERNAL;
            }

            // This comes before the image rule. isZalnomexLink also accepts animated file endings on
            // any host.
            if (isZalnomexLink(URL)) {
                return LinkType.GIF;
            }


            // This comes before the album and imgur rules, so an image file on an imgur host is
            // IMAGE.
            if (isImageHostLink(URL)) {
                return LinkType.IMAGE;
            }

            if (isVgyAlbumLink(URL)) {
                return LinkType.VGY_ALBUM;
            }


            // Gallery and rpan links must come before the generic reddit.com rule, which would
            // otherwise take them as REDDIT_CONTENT.
            if (isRedditGalleryLink(URL)) {
                return LinkType.REDDIT_GALLERY;
            }

            if (isRpanLink(URL)) {
                return LinkType.RPAN;
            }

            if (isImgurAlbumLink(URL)) {
                return LinkType.IMGUR_ALBUM;
            }

            if (isImgurLink(strippedUrl)) {
                return LinkType.IMGUR_LINK;
            }

            if (isImgflipLink(URL)) {
                return LinkType.OEMBED_IMAGE;
            }


            if (StringUtils.endsWithAny(strippedUrl, ".m3u8", ".m3u8/")) {
                return LinkType.M3U8;
            }
            if (StringUtils.endsWithAny(strippedUrl, ".mpd", ".mpd/")) {
                return LinkType.MPD;
            }





            // This must precede the redd.it rule, because hostMatches(host, "redd.it") also
            // accepts v.redd.it.
            if (hostMatches(host, "v.redd.it")) {
                return LinkType.REDDIT_V;
            }


            if (hostMatches(host, "reddit.com", "redd.it")) {
                return LinkType.REDDIT_CONTENT;
            }
            if (hostMatches(host, "click.redditmail.com")) {
                return LinkType.REDDIT_CONTENT;
            }

            if (hostMatches(host, "vid.me")) {
                return LinkType.VID_ME;
            }

            if (hostMatches(host, "streamable.com")) {
                return LinkType.STREAMABLE;
            }



            if (hostMatches(host, "deviantart.com")) {
                return LinkType.DEVIANTART;
            }

            // The what-if and 3d subdomains are excluded here and fall through to the later rules.
            if (hostMatches(host, "xkcd.com") &&
                    !hostMatches(host, "what-if.xkcd.com") &&
                    !hostMatches(host, "3d.xkcd.com")) {
                return LinkType.XKCD;
            }

            // The host list comes from remote config and is read again on every call.
            if (hostMatches(host, RemoteConfig.getInstance().getOihlArray())) {
                return LinkType.OEMBED_IMAGE;
            }

            if (isClippitLink(URL)) {
                return LinkType.CLIPPIT;
            }


            if (isOgVideoHost(host)) {
                return LinkType.OG_VIDEO;
            }


            if (isGiphyLink(URL)) {
                return LinkType.GIPHY;
            }
            // The video patterns run on the full URL, since ids can sit in the query, such as ?v=.
            if (youtubePattern.matcher(url).find()) {
                return LinkType.YOUTUBE_VIDEO;
            }

            if (TwitchUrlParser.PATTERN.matcher(url).find()) {
                return LinkType.TWITCH_VIDEO;
            }

            if (VimeoUrlParser.PATTERN.matcher(url).find()) {
                return LinkType.VIMEO_VIDEO;
            }

            if (StreamjaUrlPattern.PATTERN.matcher(url).find()) {
                return LinkType.STREAMJA_VIDEO;
            }
            if (XboxDvrUrlParser.PATTERN.matcher(url).find()) {
                return LinkType.XBOX_VIDEO;
            }



            if (isRgifLink(URL)) {
                return LinkType.RGIF;
            }

            return LinkType.WEB_LINK;
        } catch (Throwable e) {
            return LinkType.NONE;
        }

    }

    /**
     * Classifies a submission: self posts and galleries are recognised from
     * the submission itself, everything else goes through the cached lookup
     * for its URL.
     */
    public static LinkType classifySubmission(Submission submission) {
        if (submission == null) {
            return LinkType.NONE;
        }
        if (BooleanUtils.isTrue(submission.isSelfPost())) {
            return LinkType.SELF_POST;
        }
        if (PostUtils.isGallery(submission)) {
            return LinkType.REDDIT_GALLERY;
        }

        String url = submission.getUrl();
        return ColorCache.getInstance().getStyle(url);
    }

    /**
     * True when a non-null entry equals the host or is a dot-separated suffix of it, ignoring
     * case. For example, "imgur.com" fits "i.imgur.com" but not "notimgur.com". Null entries are
     * skipped.
     */
    public static boolean hostMatches(String host, String... toMatch) {

        if (StringUtils.isEmpty(host) || toMatch == null) {
            return false;
        }
        if (toMatch.length == 0) {
            return false;
        }
        for (String match : toMatch) {
            if (match == null) {
                continue;
            }

            // An empty entry accepts every host.
            if (StringUtils.isEmpty(match)) {
                return true;
            }
            int i = host.toLowerCase().indexOf(match.toLowerCase());
            if (i < 0) {
                continue;
            }
            /*
             * We have a match. Now to determine if this is safe.
             * There are two constraints:
             * 1. That it starts right on the . or at position 0
             * 2. That the ending of the word is appropriate, as
             * in the host is a substring.
             */
            if (host.length() != i + match.length()) {
                continue;
            }
            if (i == 0) {
                return true;
            }

            if (i > 0) {
                // The match must follow a dot. In "notimgur.com", "imgur.com" starts at 3 after
                // 't' and is rejected.
                if (host.charAt(i - 1) == '\u002E') {
                    return true;
                }
            }


        }
        return false;
    }


    private static boolean isClippitLink(Uri uri) {
        String host = uri.getHost().toLowerCase();
        String path = uri.getPath().toLowerCase();
        boolean matchesHost = hostMatches(host, "clippituser.tv");
        boolean containsPath = StringUtils.startsWith(path.toLowerCase(), "/c/");
        return matchesHost && containsPath;
    }

    public static boolean isZalnomexLink(Uri uri) {
        String host = StringUtils.lowerCase(uri.getHost());
        String path = StringUtils.lowerCase(uri.getPath());
        boolean matchesHost = hostMatches(host, "zalnomex.com");

        boolean containsEnd = StringUtils.endsWithAny(path.toLowerCase(), ".gif", ".gifv", ".mp4", ".webm");
        boolean isBackupLink = StringUtils.endsWithAny(path.toLowerCase(), ".jpg", ".jpeg", ".jif", ".jfif", ".png", ".bmp", ".webp");

        // This parses as (matchesHost && !isBackupLink) || containsEnd. So a gif, gifv, mp4 or
        // webm path is true on any host, and a still-image path on zalnomex is false.
        return matchesHost && (!isBackupLink) || containsEnd;
    }

    private static boolean isGiphyLink(Uri uri) {
        String host = uri.getHost().toLowerCase();
        String path = uri.getPath().toLowerCase();
        boolean matchesHost = hostMatches(host, "giphy.com");
        boolean containsPath = StringUtils.startsWithAny(path.toLowerCase(), "/gifs/", "/media/");
        return matchesHost && containsPath;
    }

    public static boolean isImageHostLink(Uri uri) {
        String host = uri.getHost().toLowerCase();
        String path = uri.getPath().toLowerCase();
        boolean matchesHost = hostMatches(host, "i.reddituploads.com");

        boolean isEnd = StringUtils.endsWithAny(path.toLowerCase(), ".jpg", ".jpeg", ".jif", ".jfif", ".png", ".bmp");
        // Any path on i.reddituploads.com counts, and a listed still-image ending counts on any
        // host. Gif and webp are not listed here.
        return matchesHost || isEnd;
    }

    private static boolean isImgflipLink(Uri uri) {
        if (uri == null) {
            return false;
        }
        String host = uri.getHost().toLowerCase();
        String path = uri.getPath().toLowerCase();
        boolean matchesHost = hostMatches(host, "imgflip.com");
        boolean containsPath = StringUtils.startsWith(path.toLowerCase(), "/i/");
        return matchesHost && containsPath;
    }

    public static boolean isImgurAlbumLink(Uri uri) {
        String host = uri.getHost().toLowerCase();
        String path = uri.getPath().toLowerCase();
        boolean matchesHost = hostMatches(host, "imgur.com");

        // A comma anywhere in the path also counts as an album, for example "/abc,def".
        boolean containsPath = StringUtils.startsWithAny(path.toLowerCase(), "/r/", "/t/", "/gallery/", "/a/") || (!StringUtils.isBlank(path) && path.contains(","));
        return matchesHost && containsPath;
    }

    /**
     * The logic behind this is that the URI is imgur.com, but
     * is not any of the exempted cases
     *
     * @param string the URL to check
     * @return true for a plain imgur link
     */
    public static boolean isImgurLink(String string) {
        if (StringUtils.isBlank(string)) {
            return false;
        }
        // This parses with Uri.parse, not UrlUtils.parseUrl like the other checks. Album, image
        // and gif forms on imgur are excluded, so only the remaining imgur pages count.
        Uri uri = Uri.parse(string);
        String host = uri.getHost();
        return hostMatches(host, "imgur.com") &&
                !isImgurAlbumLink(uri) &&
                !isImageHostLink(uri) &&
                !isZalnomexLink(uri);

    }

    private static boolean isOgVideoHost(String host) {
        return hostMatches(host, RemoteConfig.getInstance().getOvhlArray());
    }

    public static boolean isRgifLink(Uri uri) {
        String host = StringUtils.lowerCase(uri.getHost());
        String path = StringUtils.lowerCase(uri.getPath());
        boolean matchesHost = hostMatches(host, Base64Decoder.getCachedRgl());
        boolean containsIndicator = StringUtils.startsWith(path.toLowerCase(), "/watch/");
        return matchesHost && containsIndicator;
    }

    public static boolean isRedditGalleryLink(Uri uri) {
        String host = uri.getHost().toLowerCase();
        String path = uri.getPath().toLowerCase();
        boolean matchesHost = hostMatches(host, "reddit.com");

        boolean containsPath = StringUtils.startsWithAny(path.toLowerCase(), "/gallery/");
        return matchesHost && containsPath;
    }

    /**
     * The format is like this:
     * <p>
     * https://preview.redd.it/abcdef.gif?format=mp4
     *
     * @param url the URL to check
     * @return true for an mp4 rendition served by reddit
     */
    private static boolean isRedditMp4Link(String url) {
        Uri uri = UrlUtils.parseUrl(url);
        String host = StringUtils.lowerCase(uri.getHost());
        String path = uri.getPath();
        String query = uri.getQuery();
        if (hostMatches(host, "redditmedia.com") && path != null && path.endsWith(".gif") && query != null && query.contains("fm=mp4")) {
            return true;
        }
        if (hostMatches(host, "preview.redd.it") && path != null && path.endsWith(".gif") && query != null && query.contains("format=mp4")) {
            return true;
        }
        // Unlike the two rules above, this needs no query; ".mp4" anywhere in the path is enough.
        if (hostMatches(host, "external-preview.redd.it") && path != null && path.contains(".mp4")) {
            return true;
        }
        return false;
    }

    public static boolean isRpanLink(Uri uri) {
        if (uri == null) {
            return false;
        }
        String host = uri.getHost().toLowerCase();
        String path = uri.getPath().toLowerCase();
        boolean matchesHost = hostMatches(host, "reddit.com");

        boolean containsPath = StringUtils.startsWithAny(path.toLowerCase(), "/rpan");
        return matchesHost && containsPath;
    }

    private static boolean isSpoilerLink(String strippedUrl) {
        if (StringUtils.isBlank(strippedUrl)) {
            return false;
        }
        Matcher m = spoilerPattern.matcher(strippedUrl);
        // matches() requires the whole string to fit the pattern, not just a part of it.
        return m.matches();
    }

    private static boolean isTelLink(String strippedUrl) {
        if (StringUtils.startsWithAny(strippedUrl, "tel:", "sms:", "smsto:", "mms:", "mmsto:")) {
            return true;
        }
        return false;
    }

    public static boolean isVgyAlbumLink(Uri uri) {
        String host = uri.getHost().toLowerCase();
        String path = uri.getPath().toLowerCase();
        boolean matchesHost = hostMatches(host, "vgy.me");

        // Together with the host check, a vgy.me path without "/album/" is not an album.
        boolean containsPath = StringUtils.startsWithAny(path.toLowerCase(), "/album/");
        return matchesHost && containsPath;
    }


}
