package app.download2;

import com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist.Segment;
import com.google.android.exoplayer2.source.hls.playlist.HlsMultivariantPlaylist.Rendition;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylist;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.dean.jraw.models.Submission;

import app.codec.ApiKeyDecryptor;
import app.filter4.LinkClassifier;
import app.media.MediaResolver;
import org.apache.commons.lang3.StringUtils;
import app.util5.PostUtils;
import app.util5.RemoteConfig;
import app.util5.UrlUtils;

public class PlaylistUrls {

    public static String parentUrl(String url) {
        if (StringUtils.isEmpty(url)) {
            return "";
        }

        if (StringUtils.contains(url, "v.redd.it")) {
            String videoId = redditVideoId(url);
            if (!StringUtils.isEmpty(videoId)) {
                return "https://v.redd.it/" + videoId;
            } else {
                return "";
            }
        }

        try {
            return url.replaceAll("/[^/]*$", "");
        } catch (Throwable tr) {
            return "";
        }
    }

    public static String buildShareUrl(Submission submission) {
        if (submission == null) {
            return null;
        }

        // The remote setting picks the form. 1 appends getReddidKey, 2 and 3 defer to PostUtils
        // for DASH and HLS, and any other value appends getRedditKey.
        int type = RemoteConfig.getInstance().getRvvtu();
        String baseUrl = submission.getUrl();
        if (!baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }
        switch (type) {
            case 1:
                return baseUrl + ApiKeyDecryptor.getReddidKey();
            case 2:
                return PostUtils.getDashVideoUrl(submission);
            case 3:
                 return PostUtils.getHlsVideoUrl(submission);
            default:
                return baseUrl + ApiKeyDecryptor.getRedditKey();
        }
    }

    public static List<String> segmentUrls(String url, Rendition v) throws IOException {
        List<String> urls = new ArrayList<>();
        if (!StringUtils.isEmpty(url) && v != null && v.url != null) {
            String parentUrl = parentUrl(url);

            String segmentListUrl = v.url.toString();
            HlsPlaylist pl = MediaResolver
                        .parseHlsPlaylist(segmentListUrl);

            if (pl instanceof HlsMediaPlaylist) {
                HlsMediaPlaylist segPl = (HlsMediaPlaylist) pl;
                List<Segment> segmentUrls = segPl.segments;
                if (segmentUrls != null && segmentUrls.size()> 0) {
                    for (Segment segment : segmentUrls) {
                        if (segment != null) {
                            String segment_url = segment.url;

                            if (!StringUtils.isEmpty(segment_url)) {
                                urls.add(parentUrl + "/" + segment_url);
                            }
                        }
                    }
                }
            }
        }
        return urls;
    }

    public static String redditVideoId(String url) {
        if (StringUtils.isEmpty(url)) {
            return "";
        }

        // The id is the first path segment. A path with no segments makes the split index fail,
        // and that exception, like a parse failure, yields "".
        if (StringUtils.containsAny(url, "v.redd.it", "vcf.redd.it")) {
            try {
                return  UrlUtils.parseUrl(url).getPath()
                        .split("/")[1];
            } catch (Exception e) {
                return "";
            }
        }

        return "";

    }

    public static String hlsUrl(String url) {
        if (StringUtils.isEmpty(url)) {
            return "";
        }

        // A link that is already an M3U8 playlist is returned as is. Otherwise getReddidKey is
        // appended to the parent directory.
        if (LinkClassifier.classify(url) == LinkClassifier.LinkType.M3U8) {
            return url;
        }

        String parentUrl = parentUrl(url);

        if (!StringUtils.isEmpty(parentUrl)) {
            return parentUrl + "/" + ApiKeyDecryptor.getReddidKey();
        } else {
            return "";
        }
    }

    public static String dashUrl(String url) {
        if (StringUtils.isEmpty(url)) {
            return "";
        }

        if (LinkClassifier.classify(url) == LinkClassifier.LinkType.MPD) {
            return url;
        }

        String parentUrl = parentUrl(url);

        if (!StringUtils.isEmpty(parentUrl)) {
            return parentUrl + "/DASHPlaylist.mpd";
        } else {
            return "";
        }
    }
}
