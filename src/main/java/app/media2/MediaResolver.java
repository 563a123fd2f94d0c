/*
 * Turns a media page or file link into a playable stream URL, downloading the media to the disk
 * cache first when not streaming, and reports the outcome through a Listener. start() runs a
 * ResolveTask on the thread pool: it picks the source or fallback link, resolveUrl consults the
 * static per-quality URL maps, and otherwise resolveByType normalizes the link, classifies it with
 * detectType and dispatches to a host-specific resolver. Each resolver calls fetchToCache when
 * shouldCache() is false, so the file is on disk before onPostExecute hands the result to deliver
 * on the UI thread. Static helpers parse DASH and HLS manifests and split their tracks into video
 * and audio lists sorted by descending bitrate.
 */
package app.media2;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Pair;

import com.zalnomex.core.gfycatapi.pojo.Zalnomex;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.dash.manifest.AdaptationSet;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser;
import com.google.android.exoplayer2.source.dash.manifest.Period;
import com.google.android.exoplayer2.source.dash.manifest.Representation;
import com.google.android.exoplayer2.source.hls.playlist.HlsMultivariantPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistParser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import o.o.joey.Download.DownloadService;
import o.o.joey.R;
import o.o.joey.Stringer.StringMaster;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import io.reactivex.SingleObserver;

import org.apache.commons.lang3.StringUtils;

import app.util5.ConnectivityHelper;
import app.util5.ErrorClassifier;
import app.util5.RemoteConfig;
import app.util5.StringMatchUtils;

import org.jsoup.HttpStatusException;
import org.jsoup.Jsoup;
import com.nostra13.universalimageloader.core.assist.ContentLengthInputStream;
import com.nostra13.universalimageloader.utils.IoUtils;
import io.reactivex.disposables.Disposable;
import app.codec.ApiKeyDecryptor;
import app.codec.Base64Decoder;
import app.gifs.RedGifsClient;
import app.gifs.UrlUtils;
import app.prefs.DataUsagePrefs;
import app.settings.AppSettings;
import org.apache.commons.lang3.StringEscapeUtils;
import zalnomex.sdk.ComponentHolder;
import app.filter4.LinkClassifier;
import app.util5.AppUtils;
import app.util5.ColorCache;
import app.util5.LinkImageTask;
import app.util5.NetworkHelper;
import app.util5.UiHelper;

public class MediaResolver {
    /**
     * Static, so every resolver instance shares them. Both are keyed by the source link and hold
     * resolved stream URLs: this map serves low-quality lookups and altCache high-quality ones.
     * cacheUrl fills them and clearCaches empties both.
     */
    private static ConcurrentHashMap<String, String> plainCache = new ConcurrentHashMap<>();
    private static ConcurrentHashMap<String, String> altCache = new ConcurrentHashMap<>();
    /**
     * lastUrl holds the most recent URL passed to fetchToCache or delivered through onUrl, and
     * getLastUrl exposes it.
     */
    String sourceUrl, fallbackUrl, lastUrl;
    Listener listener;
    /**
     * Recreated by each start(); cancel() and isRunning() act on the current instance.
     */
    private ResolveTask task;
    private boolean allowCache;
    /**
     * forceDirect turns off streaming in shouldCache and makes deliver prefer the disk file. The
     * zalnomex and external resolvers set fallbackUsed when they fail while online, and it tells
     * ResolveTask to retry with fallbackUrl.
     */
    private boolean forceDirect, fallbackUsed;

    public MediaResolver(String sourceUrl, String sourceFallbackUrl, Listener listener, boolean allowCache) {
        // Both URLs pass through UiHelper.getFileExtension before they are stored, and every later
        // step works on the value it returns.
        this.sourceUrl = UiHelper.getFileExtension(sourceUrl);
        this.fallbackUrl = UiHelper.getFileExtension(sourceFallbackUrl);
        this.listener = listener;
        this.allowCache = allowCache;
    }


    /**
     * Matched against a URL path with matches(), so the whole path must start with /c/. Group 1 is
     * the run of word characters after it, for example abcd from /c/abcd/xyz.
     */
    static Pattern clipPaat = Pattern.compile("/c/(\\w+).*", Pattern.CASE_INSENSITIVE);
    /**
     * Each pattern is compiled once at class load by formatting the same string-resource template
     * with a different resource value.
     */
    public static List<Pattern> HOST_PATTERNS = Arrays.asList(Pattern.compile(String.format(StringMaster.getString(R.string.valuable_slh), StringMaster.getString(R.string.valuable_pat_hv25))),
            Pattern.compile(String.format(StringMaster.getString(R.string.valuable_slh), StringMaster.getString(R.string.valuable_pat_hv_20))),
            Pattern.compile(String.format(StringMaster.getString(R.string.valuable_slh), StringMaster.getString(R.string.valuable_pat_hv_15))),
            Pattern.compile(String.format(StringMaster.getString(R.string.valuable_slh), StringMaster.getString(R.string.valuable_pat_hv_10))),
            Pattern.compile(String.format(StringMaster.getString(R.string.valuable_slh), StringMaster.getString(R.string.valuable_pat_hv_60_))));

    /**
     * Blocks on the network while it opens and reads the stream, so it must run off the main
     * thread. The manifest URI goes to the parser along with the stream. The stream is closed in
     * finally whether parsing succeeds or throws. Failures while closing are swallowed, but
     * connection and parse IOExceptions reach the caller.
     */
    public static DashManifest parseDash(String manifestUrl) throws IOException {
        InputStream inputStream = null;
        DashManifest manifest;
        try {
            inputStream = new URL(manifestUrl).openConnection().getInputStream();
            DashManifestParser parser = new DashManifestParser();
            manifest = parser.parse(Uri.parse(manifestUrl), inputStream);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignored) {

                }
            }
        }

        return manifest;
    }

    /**
     * Follows the same open, parse and close sequence as parseDash, using HlsPlaylistParser. The
     * result is a multivariant or a media playlist depending on the document, and splitRenditions
     * takes only the multivariant kind.
     */
    public static HlsPlaylist parseHls(String manifestUrl) throws IOException {
        InputStream inputStream = null;
        HlsPlaylist manifest;
        try {
            inputStream = new URL(manifestUrl).openConnection().getInputStream();
            HlsPlaylistParser parser = new HlsPlaylistParser();
            manifest = parser.parse(Uri.parse(manifestUrl), inputStream);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignored) {

                }
            }
        }

        return manifest;
    }

    /**
     * Looks only at the first period. When several adaptation sets share a type, the loop keeps
     * the last one, so the tracks of earlier sets of that type are dropped. A null manifest, no
     * periods or no adaptation sets give a pair of nulls. A manifest that lacks video or audio
     * instead gives an empty list on that side. Pair.first is video and second is audio.
     */
    public static Pair<List<Representation>, List<Representation>> splitAdaptationSets(DashManifest dashManifest) {

        AdaptationSet videoAdaptationSet = null;
        AdaptationSet audioAdaptationSet = null;

        if (dashManifest == null) return Pair.create(null, null);

        if (dashManifest.getPeriodCount() <= 0) return Pair.create(null, null);

        Period period = dashManifest.getPeriod(0);

        List<AdaptationSet> asets = period.adaptationSets;

        if (asets == null || asets.size() <= 0) return Pair.create(null, null);

        for (AdaptationSet set : asets) {
            if (set.type == C.TRACK_TYPE_VIDEO) {
                videoAdaptationSet = set;
            }

            if (set.type == C.TRACK_TYPE_AUDIO) {
                audioAdaptationSet = set;
            }
        }

        List<Representation> videos = new ArrayList<>();
        if (videoAdaptationSet != null && videoAdaptationSet.representations != null) {
            videos.addAll(videoAdaptationSet.representations);
        }

        List<Representation> audios = new ArrayList<>();
        if (audioAdaptationSet != null && audioAdaptationSet.representations != null) {
            audios.addAll(audioAdaptationSet.representations);
        }

        sortRepresentationsDesc(videos);
        sortRepresentationsDesc(audios);

        return Pair.create(videos, audios);
    }

    /**
     * Sorts in place ascending by format bitrate, then reverses, so index 0 has the highest
     * bitrate. For example, bitrates 800, 2400, 1200 end as 2400, 1200, 800. The same list object
     * is returned, and null passes straight through.
     */
    public static List<Representation> sortRepresentationsDesc(List<Representation> list) {
        if (list == null) return null;
        Collections.sort(list, new Comparator<Representation>() {
            public int compare(Representation object1, Representation object2) {
                return (object1.format.bitrate - object2.format.bitrate);
            }
        });

        Collections.reverse(list);
        return list;
    }

    /**
     * Linear scan that skips null entries; a null list or URI gives false.
     */
    private static boolean containsUri(List<HlsMultivariantPlaylist.Rendition> renditions, Uri uri) {
        if (renditions == null || uri == null) return false;
        for (HlsMultivariantPlaylist.Rendition rendition : renditions) {
            if (rendition != null && uri.equals(rendition.url)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Each variant whose URL is not also an audio rendition's URL is wrapped as a rendition that
     * carries its format and video group id, with an empty name. These are appended after the
     * playlist's own video renditions. Both lists are copies sorted by descending bitrate; first
     * is video and second is audio. A null playlist gives a pair of nulls.
     */
    public static Pair<List<HlsMultivariantPlaylist.Rendition>, List<HlsMultivariantPlaylist.Rendition>> splitRenditions(HlsMultivariantPlaylist hlsMultivariantPlaylist) {
        if (hlsMultivariantPlaylist == null) {
            return Pair.create(null, null);
        }

        List<HlsMultivariantPlaylist.Variant> videos = new ArrayList<>(hlsMultivariantPlaylist.variants);

        List<HlsMultivariantPlaylist.Rendition> audios = new ArrayList<>(hlsMultivariantPlaylist.audios);
        List<HlsMultivariantPlaylist.Rendition> videoOnlyRenditions = new ArrayList<>(hlsMultivariantPlaylist.videos);


        for (HlsMultivariantPlaylist.Variant variant : videos) {
            if (!containsUri(audios, variant.url)) {
                HlsMultivariantPlaylist.Rendition rendition = new HlsMultivariantPlaylist.Rendition(variant.url, variant.format,
                        variant.videoGroupId, "");
                videoOnlyRenditions.add(rendition);
            }
        }

        sortRenditionsDesc(audios);
        sortRenditionsDesc(videoOnlyRenditions);

        return Pair.create(videoOnlyRenditions, audios);
    }

    public static List<HlsMultivariantPlaylist.Rendition> sortRenditionsDesc(List<HlsMultivariantPlaylist.Rendition> list) {
        if (list == null) return null;
        Collections.sort(list, new Comparator<HlsMultivariantPlaylist.Rendition>() {
            public int compare(HlsMultivariantPlaylist.Rendition object1, HlsMultivariantPlaylist.Rendition object2) {
                return (object1.format.bitrate - object2.format.bitrate);
            }
        });
        Collections.reverse(list);
        return list;
    }

    private String resolveStreamable(String url, ResolveTask task, boolean highQuality) throws IOException, HttpStatusException {
        String normalizedUrl = url;
        int offset = normalizedUrl.lastIndexOf("/") + 1;
        if (offset >= normalizedUrl.length()) {
            reportError(ErrorClassifier.ErrorType.NOT_FOUND_404, false);
            return "";
        }

        String id = normalizedUrl.substring(offset, normalizedUrl.length());
        JsonObject info = NetworkHelper.fetchJsonObject("https://api.streamable.com/videos/" + id);

        String streamUrl;
        // High quality prefers files.mp4.url and falls back to files.mp4-mobile.url when the
        // former is absent or blank; low quality tries them the other way round. A missing object
        // on the fallback path throws NullPointerException. That switches to the page's own
        // og:video tag, with HTML entities decoded.
        try {
            streamUrl = app.util5.UrlUtils.parseUrl(highQuality ? (AppUtils.hasValueAtPath(info, "files", "mp4", "url")
                    && !StringUtils.isBlank(info.getAsJsonObject("files").getAsJsonObject("mp4").get("url").getAsString()) ?
                    info.getAsJsonObject("files").getAsJsonObject("mp4").get("url").getAsString() :
                    info.getAsJsonObject("files").getAsJsonObject("mp4-mobile").get("url").getAsString()) :
                    (AppUtils.hasValueAtPath(info, "files", "mp4-mobile", "url")
                            && !StringUtils.isBlank(info.getAsJsonObject("files").getAsJsonObject("mp4-mobile").get("url").getAsString()) ?
                            info.getAsJsonObject("files").getAsJsonObject("mp4-mobile").get("url").getAsString() :
                            info.getAsJsonObject("files").getAsJsonObject("mp4").get("url").getAsString())).toString();
        } catch (NullPointerException e) {
            streamUrl = StringEscapeUtils.unescapeHtml4(LinkImageTask.getOgVideo(Jsoup.connect(url).followRedirects(true).get()));
            if (StringUtils.isBlank(streamUrl)) {
                reportError(ErrorClassifier.ErrorType.NOT_FOUND_404, false);
                return "";
            }
        }

        // When not streaming, the file is downloaded before the URL is returned. Every resolver
        // repeats this step, and fetchToCache returns early when the file is already on disk.
        if (!shouldCache()) {
            fetchToCache(streamUrl, task);
        }


        return streamUrl;
    }

    private String resolveDirect(String url, ResolveTask task, boolean highQuality) throws Throwable {


        if (StringUtils.isBlank("")) {
            if (allowCache) {
                return "";
            }

            fetchToCache(url, task);
            return url;
        }

        if (!shouldCache()) {
            fetchToCache("", task);
        }

        return "";
    }

    /**
     * Fetches the service's JSON for the link and reads video.complete_url. A missing level raises
     * NullPointerException, which becomes a NOT_FOUND_404 report and an empty return.
     */
    private String resolveVidMe(String url, ResolveTask task) throws IOException {
        JsonElement response = NetworkHelper.fetchJsonObject("https://api.vid.me/videoByUrl?url=" + url);


        String streamUrl;
        try {
            streamUrl = response.getAsJsonObject().get("video").getAsJsonObject().get("complete_url").getAsString();
        } catch (NullPointerException e) {
            reportError(ErrorClassifier.ErrorType.NOT_FOUND_404, false);
            return "";
        }

        if (!shouldCache()) {
            fetchToCache(streamUrl, task);
        }


        return streamUrl;
    }

    /**
     * Follows redirects to the final page and takes its og:video meta value; a blank value is
     * reported as NOT_FOUND_404.
     */
    private String resolveOg(String url, ResolveTask task) throws IOException, HttpStatusException {

        String ogVideo = LinkImageTask.getOgVideo(Jsoup.connect(url).followRedirects(true).get());

        if (StringUtils.isBlank(ogVideo)) {
            reportError(ErrorClassifier.ErrorType.NOT_FOUND_404, false);
            return "";
        }
        if (!shouldCache()) {
            fetchToCache(ogVideo, task);
        }
        return ogVideo;
    }

    private String resolveGiphy(String url, ResolveTask task, boolean highQuality) throws IOException {

        String idImg;
        if (url.contains("giphy.com/gifs/")) {
            int offset = url.lastIndexOf("/") + 1;
            if (offset >= url.length()) {
                reportError(ErrorClassifier.ErrorType.NOT_FOUND_404, false);
                return "";
            }
            idImg = url.substring(offset, url.length());
            if (idImg.contains("-")) {
                offset = idImg.lastIndexOf("-") + 1;
                if (offset >= idImg.length()) {
                    reportError(ErrorClassifier.ErrorType.NOT_FOUND_404, false);
                    return "";
                }
                idImg = idImg.substring(offset, idImg.length());
            }
        } else {
            int offset = url.lastIndexOf("/media/");
            if (offset == -1) {
                reportError(ErrorClassifier.ErrorType.NOT_FOUND_404, false);
                return "";
            }

            // Seven is the length of /media/, so offset now points at the first character of the
            // id.
            offset += 7;
            if (offset >= url.length()) {
                reportError(ErrorClassifier.ErrorType.NOT_FOUND_404, false);
                return "";
            }
            int offset2 = url.lastIndexOf("/");
            if (offset2 <= offset) {
                reportError(ErrorClassifier.ErrorType.NOT_FOUND_404, false);
                return "";
            }

            idImg = url.substring(offset, offset2);
        }

        // The id is always rebuilt into the mp4 rendition on the media host, whichever link shape
        // it came from.
        String streamUrl = "https://media.giphy.com/media/" + idImg + "/giphy.mp4";

        // With allowCache set this returns an empty string, which onPostExecute later reports as
        // UNKNOWN_EXCEPTION.
        if (StringUtils.endsWithIgnoreCase(streamUrl, ".gif") || !shouldCache()) {
            if (allowCache) {
                return "";
            }
            fetchToCache(streamUrl, task);
        }

        return streamUrl;
    }

    /**
     * Decodes HTML entities such as &amp; before the disk lookup and before delivery.
     */
    private void deliver(String streamUrl, boolean isGif) {

        streamUrl = StringEscapeUtils.unescapeHtml4(streamUrl);

        if (listener != null) {

            // The downloaded file is preferred in three cases: direct mode is forced, the result
            // is a GIF, or the media was predownloaded and is not an HLS, DASH or v.redd.it
            // stream. If the disk cache has no file, the URL is delivered instead and kept in
            // lastUrl. Nothing is delivered once detach has cleared the listener.
            if ((forceDirect || isGif) || (!shouldCache() && detectType(streamUrl) != MediaType2.M3U8
                    && detectType(streamUrl) != MediaType2.MPD && detectType(streamUrl) != MediaType2.REDDIT_V)) {
                if (DiskCache.getCachedFile(streamUrl) != null) {
                    File file = DiskCache.getCachedFile(streamUrl);
                    listener.onFile(file, isGif);
                    return;
                }
            }

            lastUrl = streamUrl;
            listener.onUrl(streamUrl);

        }
    }

    /**
     * Both reporters drop the event silently when no listener is attached.
     */
    private void reportError(ErrorClassifier.ErrorType error, boolean nonFatal) {
        if (listener != null) {
            listener.onError(error, nonFatal);
        }
    }

    private void reportProgress(int progress, int max) {
        if (listener != null) {
            listener.onProgress(progress, max);
        }
    }

    /**
     * The id is the last path segment of the normalized link. Results leave the observer through
     * one-element arrays. These are read right after subscribe returns, so a value or error is
     * seen only if the Single has signalled by then.
     */
    private String resolveZalnomex(String url, final ResolveTask task, final boolean highQuality) throws Throwable {
        final String[] streamUrl = {""};
        final Throwable[] error = {null};

        try {
            String normalizedUrl = app.util5.UrlUtils.normalizeUrl(url);
            int offset = normalizedUrl.lastIndexOf("/", normalizedUrl.length()) + 1;
            String id = normalizedUrl.substring(offset);

            ComponentHolder.getRequestSubject().getZalnomex(id).subscribe(new SingleObserver<Zalnomex>() {
                @Override
                public void onSubscribe(Disposable resourceHandle) {
                }

                @Override
                public void onSuccess(Zalnomex zalnomexInfo) {
                    // The desktop URL is taken first, and when the remote flag is on it is kept
                    // whatever the quality. Any exception while reading the response is swallowed,
                    // which leaves whatever was assigned before it.
                    try {
                        streamUrl[0] = zalnomexInfo.getDesktopMp4Url();
                        if (RemoteConfig.getInstance().isSigvsp()) {
                            return;
                        }
                        if (highQuality) {
                            streamUrl[0] = zalnomexInfo.getDesktopMp4Url();
                        } else {
                            streamUrl[0] = zalnomexInfo.getMp4MobileUrl();

                        }
                    } catch (Throwable ignored) {

                    }

                }

                @Override
                public void onError(Throwable throwable) {
                    // A 404 anywhere in the error's stack trace triggers a probe of the normalized
                    // link without following redirects. If the Location header contains the text
                    // from Base64Decoder.getGdnlText(), the id is rebuilt as a watch URL on the
                    // host from getCachedRgl() and resolved through resolveExternal. Otherwise the
                    // original error, or any failure of the probe, is stored and rethrown after
                    // subscribe. An opened connection is disconnected in finally.
                    if (ErrorClassifier.stackTraceContainsIgnoreCase(throwable, "404")) {
                        HttpURLConnection connection = null;
                        try {
                            connection = (HttpURLConnection) new URL(normalizedUrl).openConnection();
                            connection.setInstanceFollowRedirects(false);
                            connection.connect();
                            String location = connection.getHeaderField("Location");
                            if (StringUtils.containsIgnoreCase(location, Base64Decoder.getGdnlText())) {
                                String rgUrl = "https://www." + Base64Decoder.getCachedRgl() + "/watch/" + id;
                                streamUrl[0] = resolveExternal(rgUrl, task, highQuality);
                            } else {
                                error[0] = throwable;
                            }

                        } catch (Throwable e) {
                            error[0] = e;
                        } finally {
                            if (connection != null) {
                                try {
                                    connection.disconnect();
                                } catch (Throwable e) {

                                }
                            }
                        }

                    } else {
                        error[0] = throwable;
                    }
                }
            });

            if (error[0] != null) {
                throw error[0];
            }
        } catch (Throwable e) {
            // A failure while online sets fallbackUsed, so ResolveTask retries with fallbackUrl.
            // Offline failures are rethrown without it and then become NOT_FOUND_404.
            if (ConnectivityHelper.isOnline(false)) {
                fallbackUsed = true;
            }
            throw e;
        }

        if (!shouldCache()) {
            fetchToCache(streamUrl[0], task);
        }


        return streamUrl[0];
    }

    private String resolveRgifPage(String url, ResolveTask task) throws IOException {
        String streamUrl;

        String lowercaseLink = url.toLowerCase();
        if (StringUtils.containsAny(lowercaseLink, ApiKeyDecryptor.getReddidKey().toLowerCase(), ApiKeyDecryptor.getRedditKey().toLowerCase())) {
            streamUrl = url;
        } else {
            if (StringUtils.contains(url, "/DASH_")) {
                streamUrl = url;
            } else {
                if (!url.endsWith("/")) url = url + "/";
                streamUrl = url + ApiKeyDecryptor.getRedditKey();
            }

        }

        return streamUrl;
    }

    /**
     * Picks the URL by one of three routes. When the network check passes, or the first remote
     * flag allows it, RedGifsClient.resolveUrl handles the full link. Otherwise the id is the last
     * path segment and two lookups are tried, in an order set by a second remote flag. The second
     * lookup runs only when the first returns null.
     */
    private String resolveExternal(String url, ResolveTask task, final boolean highQuality) throws Throwable {
        final String[] streamUrl = {""};
        try {
            if (UrlUtils.isNetworkAllowed()) {
                streamUrl[0] = RedGifsClient.resolveUrl(url);
            } else {

                if (RemoteConfig.getInstance().isIsrganw()) {
                    streamUrl[0] = RedGifsClient.resolveUrl(url);
                } else {
                    url = app.util5.UrlUtils.normalizeUrl(url);
                    String id = url.substring(url.lastIndexOf("/", url.length()) + 1);

                    if (RemoteConfig.getInstance().isPorga()) {
                        streamUrl[0] = RedGifsClient.getInstance().getZalnomexUrl(id, highQuality);
                        if (streamUrl[0] == null)
                            streamUrl[0] = RedGifsClient.getInstance().getGifUrl(id, false);
                    } else {
                        streamUrl[0] = RedGifsClient.getInstance().getGifUrl(id, false);
                        if (streamUrl[0] == null)
                            streamUrl[0] = RedGifsClient.getInstance().getZalnomexUrl(id, highQuality);
                    }

                }

            }

            // A blank result is turned into an exception, so the catch below treats it like any
            // other failure and may set fallbackUsed.
            if (StringUtils.isBlank(streamUrl[0])) {
                throw new NullPointerException();
            }

        } catch (Throwable e) {
            if (ConnectivityHelper.isOnline(false)) {
                fallbackUsed = true;
            }
            throw e;
        }


        if (!shouldCache()) {
            fetchToCache(streamUrl[0], task);
        }


        return streamUrl[0];
    }

    /**
     * lastUrl is set first, so it names the media even when the download is skipped or fails. The
     * HTTP call runs synchronously on the calling thread, which is the ResolveTask background
     * thread. A 404 becomes FileNotFoundException, which resolveUrl uses for its imgur retry; any
     * other failing code becomes an IOException with the code in its message.
     */
    private void fetchToCache(String mediaUrl, final ResolveTask task) throws IOException {
        this.lastUrl = mediaUrl;

        if (DiskCache.hasCachedFile(mediaUrl)) {


            return;
        }

        OkHttpClient client = NetworkHelper.getClient();


        Response response = client.newCall(new Request.Builder().url(mediaUrl).addHeader("User-Agent", DownloadService.getUserAgent(mediaUrl)).build()).execute();
        if (!response.isSuccessful()) {
            int code = response.code();
            response.close();
            if (code == 404) {
                throw new FileNotFoundException(mediaUrl);
            }
            throw new IOException("HTTP " + code);
        }


        // contentLength is -1 when the server sends no length. Such a value is never larger than
        // the cache size, so the download goes ahead.
        final InputStream inputStream = response.body().byteStream();
        final int length = (int) response.body().contentLength();

        // When the cache is too small, LOW_CACHE_SIZE is reported and the response closed. The
        // method still returns normally, so its caller goes on to return the URL.
        if (DiskCache.getCacheSize() < length) {
            reportError(ErrorClassifier.ErrorType.LOW_CACHE_SIZE, false);
            response.close();
            return;
        }

        reportProgress(0, length);


        // A 32 KiB buffer sits in front of the network stream, and ContentLengthInputStream gives
        // the copy routine the expected length.
        InputStream bufferedIn = new BufferedInputStream(inputStream, 32 * 1024);

        ContentLengthInputStream contentStream = new ContentLengthInputStream(bufferedIn, length);

        final String url = mediaUrl;

        // The listener runs after each copied chunk. If the task was cancelled, the partial entry
        // is removed and returning false stops the copy; otherwise progress is reported against
        // the full length.
        DiskCache.writeToCache(url, contentStream, new IoUtils.CopyListener() {
            @Override
            public boolean onBytesCopied(int read, int total) {

                if (task.isCancelled()) {
                    DiskCache.removeCached(url);
                    return false;
                }

                reportProgress(read, length);
                return true;
            }
        });

    }

    /**
     * Empties both shared URL maps at once, for every instance.
     */
    public static void clearCaches() {
        plainCache.clear();
        altCache.clear();
    }

    /**
     * A blank URL gives NONE. The reddit-style check uses the raw URL, and every later branch
     * works on the normalized one.
     */
    private static MediaType2 detectType(String url) {
        if (StringUtils.isBlank(url)) return MediaType2.NONE;

        // Branches are tried in order, and a URL matching an earlier one never reaches a later
        // one. For example, an .mp4 or .webm link on a zalnomex host is DIRECT, and a giphy .gif is
        // GIPHY rather than GIF_FILE.
        if (ColorCache.getInstance().getStyle(url) == LinkClassifier.LinkType.REDDIT_MP4) {
            return MediaType2.DIRECT;
        }

        String lowercaseLink = app.util5.UrlUtils.normalizeUrl(url);
        if (StringUtils.endsWithAny(lowercaseLink.toLowerCase(), ".mp4", ".webm")) {
            return MediaType2.DIRECT;
        } else if (lowercaseLink.contains("zalnomex.com")) {
            return MediaType2.ZALNOMEX;
        } else if (lowercaseLink.contains("vid.me")) {
            return MediaType2.VID_ME;
        } else if (lowercaseLink.contains("streamable.com")) {
            return MediaType2.STREAMABLE;
        } else if (lowercaseLink.contains("imgtc.com/w/") || lowercaseLink.contains("flixtc.com/w/")) {
            return MediaType2.OG_VIDEO;
        } else if (StringUtils.containsAny(lowercaseLink.toLowerCase(), "giphy.com/gifs/", "giphy.com/media/")) {
            return MediaType2.GIPHY;
        } else if (StringUtils.endsWithAny(lowercaseLink.toLowerCase(), ".gif")) {
            return MediaType2.GIF_FILE;
        } else if (StringUtils.contains(lowercaseLink.toLowerCase(), "v.redd.it")) {
            return MediaType2.REDDIT_V;
        } else if (StringUtils.endsWith(lowercaseLink.toLowerCase(), ".m3u8")) {
            return MediaType2.M3U8;
        } else if (StringUtils.endsWith(lowercaseLink.toLowerCase(), ".mpd")) {
            return MediaType2.MPD;
        } else if (lowercaseLink.contains(Base64Decoder.getCachedRgl())) {
            return MediaType2.RGIF;
        }

        return MediaType2.OTHER;
    }

    private String resolveUrl(String sourceUrl, boolean highQuality, ResolveTask task, boolean keepGif) throws Throwable {
        String streamUrl = "";
        try {
            if (!shouldCache() || !isCached(sourceUrl, highQuality) || !isUsable(getCached(sourceUrl, highQuality))) {

                streamUrl = resolveByType(sourceUrl, highQuality, task, keepGif);
                if (!StringUtils.isBlank(streamUrl)) {
                    cacheUrl(sourceUrl, streamUrl, highQuality);
                }
            } else {
                streamUrl = getCached(sourceUrl, highQuality);
            }
        } catch (FileNotFoundException e) {
            if (isImgurGif(sourceUrl) && StringUtils.endsWith(normalize(sourceUrl, highQuality, keepGif), ".mp4") && !keepGif) {
                return resolveUrl(sourceUrl, highQuality, task, true);
            }
        } catch (Throwable e) {
            throw e;
        }

        return streamUrl;
    }

    private static String normalizeClip(String url, boolean highQuality) {
        if (StringUtils.isBlank(url)) {
            return url;
        }

        if (StringUtils.containsIgnoreCase(url, "clippituser.tv")) {
            String clip = app.util5.UrlUtils.parseUrl(url).getPath();
            Matcher matcher = clipPaat.matcher(clip);
            if (matcher.matches()) {
                if (highQuality) {
                    url = "https://clips.clippit.tv/" + matcher.group(1) + "/720.mp4";
                } else {
                    url = "https://clips.clippit.tv/" + matcher.group(1) + "/360.mp4";
                }
            }

        }

        return url;
    }

    public static String normalizeZalnomex(String url) {
        if (StringUtils.isBlank(url)) {
            return url;
        }

        if (StringMatchUtils.equalsAny(url, Base64Decoder.getCachedRgl()) && url.contains(".mp4")) {

        } else if (StringMatchUtils.equalsAny(url, "zalnomex.com", Base64Decoder.getCachedRgl())) {
            url = url.replace("-max-1mb.gif", "").replace("-size_restricted.gif", "").replace("-small.gif", "").replace("-360.mp4", "").replace("-mobile.mp4", "").replace("-mini.mp4", "").split("-")[0];

            url = url.replace(".mp4", "").replace(".webm", "").replace(".webp", "").replace(".gif", "").replace(".mjpg", "");
        }

        return url;
    }

    private static String normalize(String url, boolean highQuality, boolean streamAudio) {
        if (StringUtils.isBlank(url)) {
            return url;
        }

        url = url.replaceAll("/$", "");

        url = normalizeZalnomex(url);

        url = normalizeClip(url, highQuality);

        if (streamAudio || !StringUtils.endsWithAny(app.util5.UrlUtils.normalizeUrl(url).toLowerCase(), ".gif", ".gifv", ".webm")) {
            return url;
        }

        if (url.contains("imgur.com")) {
            url = url.replace(".gifv", ".mp4").replace(".gif", ".mp4").replace(".webm", ".mp4");
            if (url.contains("/imgur.com/")) {
                url = url.replace("/imgur.com/", "/i.imgur.com/");
            }
        }

        return url;
    }

    public void setForceDirect(boolean force) {
        this.forceDirect = force;
    }

    /**
     * cancel(true) also interrupts the worker, and the copy listener in fetchToCache checks
     * isCancelled and deletes the partial file.
     */
    public void cancel() {
        if (task != null) task.cancel(true);
    }

    /**
     * The listener is cleared only if it is the registered one, so a stale caller cannot detach a
     * newer listener. The task is cancelled in either case.
     */
    public void detach(Listener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
        cancel();
    }

    /**
     * Signed URLs are never stored, so they are resolved again on each request.
     */
    private void cacheUrl(String originalUrl, String streamUrl, boolean highQuality) {
        if (UrlUtils.isSignedUrl(streamUrl)) return;
        if (highQuality) {
            altCache.put(originalUrl, streamUrl);
        } else {
            plainCache.put(originalUrl, streamUrl);
        }
    }

    /**
     * Blank links always give false. Otherwise an entry counts as present when the map chosen by
     * quality holds a non-null value for the link.
     */
    public static boolean isCached(String sourceUrl, boolean highQuality) {
        if (StringUtils.isBlank(sourceUrl)) return false;
        String cachedUrl;
        if (highQuality) {
            cachedUrl = altCache.get(sourceUrl);
        } else {
            cachedUrl = plainCache.get(sourceUrl);
        }
        return cachedUrl != null;
    }

    /**
     * Unlike isCached, this has no blank check, and ConcurrentHashMap rejects a null key with
     * NullPointerException. resolveUrl calls it only after isCached has succeeded.
     */
    public static String getCached(String sourceUrl, boolean highQuality) {
        String cachedUrl;
        if (highQuality) {
            cachedUrl = altCache.get(sourceUrl);
        } else {
            cachedUrl = plainCache.get(sourceUrl);
        }

        return cachedUrl;
    }

    /**
     * Callers must pass a non-null value, which resolveUrl ensures by checking isCached first.
     */
    private boolean isUsable(String cachedUrl) {
        if (cachedUrl.endsWith(".gif") || !shouldCache()) {
            // only usable once the file is already in the disk cache
            return DiskCache.getCachedFile(cachedUrl) != null;
        }
        return true;
    }

    /**
     * Each resolver receives the normalized link, and its return value replaces it. In direct mode
     * REDDIT_V downloads the link itself and returns it unchanged. DIRECT downloads only when not
     * streaming. OTHER, M3U8, MPD and NONE return the normalized link untouched.
     */
    private String resolveByType(String sourceUrl, boolean highQuality, ResolveTask task, boolean keepGif) throws Throwable {
        String streamUrl = normalize(sourceUrl, highQuality, keepGif);

        MediaType2 type = detectType(streamUrl);

        switch (type) {
            case ZALNOMEX:
                streamUrl = resolveZalnomex(streamUrl, task, highQuality);
                break;
            case REDDIT_V:

                if (forceDirect) {
                    fetchToCache(streamUrl, task);
                } else {
                    streamUrl = resolveRgifPage(streamUrl, task);
                }
                break;
            case VID_ME:
                streamUrl = resolveVidMe(streamUrl, task);
                break;
            case STREAMABLE:
                streamUrl = resolveStreamable(streamUrl, task, highQuality);
                break;
            case GIPHY:

                streamUrl = resolveGiphy(streamUrl, task, highQuality);
                break;
            case OG_VIDEO:

                streamUrl = resolveOg(streamUrl, task);
                break;
            case RGIF:

                streamUrl = resolveExternal(streamUrl, task, highQuality);
                break;
            case GIF_FILE:

                streamUrl = resolveDirect(streamUrl, task, highQuality);
                break;
            case DIRECT:
                if (!shouldCache()) {
                    fetchToCache(streamUrl, task);
                }
                break;
            default:
                break;
        }


        return streamUrl;
    }

    /**
     * True means the link is handed over without downloading. That needs allowCache or the global
     * streamVideo setting on, and forceDirect off. With allowCache false, streamVideo true and
     * forceDirect false it returns true; turning forceDirect on makes it false whatever the others
     * are.
     */
    private boolean shouldCache() {
        return (allowCache || AppSettings.streamVideo) && !forceDirect;
    }

    /**
     * Matches an imgur link that does not yet name an mp4 file. The host test ignores case, but
     * the .mp4 test is case-sensitive.
     */
    private boolean isImgurGif(String url) {
        return StringUtils.containsIgnoreCase(url, "imgur.com") && !StringUtils.contains(url, ".mp4");
    }

    public String getLastUrl() {
        return lastUrl;
    }

    public boolean isRunning() {
        return UiHelper.isTaskRunning(task);
    }

    /**
     * A running task is left alone, so repeated calls do not start parallel resolutions. A pending
     * or finished task is cancelled and replaced, since an AsyncTask instance can execute only
     * once. THREAD_POOL_EXECUTOR lets several resolvers run at the same time.
     */
    public void start() {

        if (task != null) {
            if (task.getStatus() == AsyncTask.Status.RUNNING) return;
            task.cancel(true);
        }

        task = new ResolveTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * onUrl and onFile arrive on the UI thread from onPostExecute. onProgress, and the onError
     * calls made inside resolvers and fetchToCache, come from the background thread.
     */
    public interface Listener {
        void onUrl(String url);

        void onFile(File file, boolean isGif);

        void onError(ErrorClassifier.ErrorType error, boolean nonFatal);

        void onProgress(int amount, int max);
    }

    /**
     * detectType produces these categories and resolveByType switches on them. deliver uses M3U8,
     * MPD and REDDIT_V to decide against handing out the predownloaded file.
     */
    enum MediaType2 {
        DIRECT, OTHER, ZALNOMEX, RGIF, VID_ME, STREAMABLE, GIF_FILE, GIPHY, REDDIT_V, M3U8, MPD, OG_VIDEO, NONE
    }

    /**
     * start() creates one task per call. The task is passed down to the resolvers so fetchToCache
     * can stop when it is cancelled.
     */
    private class ResolveTask extends AsyncTask<Void, Void, Void> {
        String result;
        ErrorClassifier.ErrorType error;
        /**
         * Read on the UI thread in onPreExecute from the data-usage preference, and passed to
         * resolveUrl as its quality argument.
         */
        private boolean cancelOnLeave;

        @Override
        protected Void doInBackground(Void... aVoid) {
            try {

                // The fallback link replaces the source up front when the remote feature set
                // contains the source and a fallback exists.
                String url = (RemoteConfig.getInstance().containsFeatureValue(sourceUrl) && !StringUtils.isBlank(fallbackUrl))?
                        fallbackUrl:sourceUrl;
                result = resolveUrl(url, cancelOnLeave, this, false);
            } catch (Throwable e) {
                // The fallback URL is tried only when a resolver set fallbackUsed, which the
                // zalnomex and external resolvers do when they fail while online. Every other
                // failure becomes NOT_FOUND_404, whatever its cause.
                if (fallbackUsed && !StringUtils.isBlank(fallbackUrl)) {
                    try {
                        result = resolveUrl(fallbackUrl, cancelOnLeave, this, false);
                    } catch (Throwable e1) {
                        error = ErrorClassifier.classify(e1);
                    }
                } else {
                    error = ErrorClassifier.ErrorType.NOT_FOUND_404;
                }
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            cancelOnLeave = DataUsagePrefs.getInstance().isOriginalVideoAllowed();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // An error recorded in the background takes precedence over any result.
            if (error != null) {

                reportError(error, false);
                return;
            }

            // isGif is judged from the final URL's extension, ignoring case, and makes deliver
            // prefer the disk copy.
            boolean isGif = StringUtils.endsWithIgnoreCase(result, ".gif");

            if (!StringUtils.isBlank(result)) {
                deliver(result, isGif);
            } else {
                reportError(ErrorClassifier.ErrorType.UNKNOWN_EXCEPTION, false);
            }
        }
    }


}
