/*
 * Resolves a media link into something a player can use: either a stream URL or a file already
 * saved in the disk cache, with the work done on a background task and the outcome reported
 * through a ResolveListener. startTask runs a ResolveTask, which calls resolveUrl. resolveUrl
 * first checks the static per-quality URL caches, then calls resolveSource. resolveSource
 * normalizes the link, classifies it by host or suffix, and hands it to a host-specific resolver.
 * Most resolvers call downloadToCache unless shouldDefer says to stream instead. onPostExecute
 * then reports the result through publishUrl or notifyError. Static helpers also fetch DASH and
 * HLS manifests and split their tracks into bitrate-sorted video and audio lists.
 */
package app.media;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Pair;

import com.zalnomex.core.gfycatapi.pojo.Zalnomex;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.dash.manifest.AdaptationSet;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser;
import com.google.android.exoplayer2.source.dash.manifest.Representation;
import com.google.android.exoplayer2.source.hls.playlist.HlsMultivariantPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsMultivariantPlaylist.Rendition;
import com.google.android.exoplayer2.source.hls.playlist.HlsMultivariantPlaylist.Variant;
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
import java.net.URLConnection;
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

import okhttp3.Request;
import okhttp3.Response;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import app.core.DialogUtils;
import app.util5.ErrorClassifier;
import app.util5.NetworkHelper;
import app.util5.AppUtils;
import app.util5.ColorCache;
import app.util5.ConnectivityHelper;
import app.util5.LinkImageTask;
import app.util5.RemoteConfig;
import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.HttpStatusException;
import org.apache.commons.lang3.StringEscapeUtils;
import zalnomex.sdk.ComponentHolder;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.nostra13.universalimageloader.core.assist.ContentLengthInputStream;
import app.gifs.UrlUtils;
import app.gifs.RedGifsClient;
import app.accounts.AccountManager2;
import app.filter4.LinkClassifier;
import org.apache.commons.lang3.StringUtils;
import app.settings.AppSettings;
import app.codec.ApiKeyDecryptor;
import app.config.TemplateLoader;
import app.media2.DiskCache;

public class MediaResolver {
    /**
     * Must match the whole path, which has to start with "/c/"; group 1 captures the clip id as
     * word characters, so "/c/ab12/extra" yields "ab12".
     */
    static Pattern clipPathPattern = Pattern.compile("/c/(\\w+).*", Pattern.CASE_INSENSITIVE);
    /**
     * Static, so it is shared by every resolver: it maps an original link to its resolved URL for
     * the standard quality. It is filled by cacheUrl and emptied by clearCaches.
     */
    private static ConcurrentHashMap<String, String> urlCache = new ConcurrentHashMap<>();
    /**
     * Same role as urlCache but for hd resolutions. Keeping the two maps apart stops a
     * mobile-quality URL from being served when hd is wanted.
     */
    private static ConcurrentHashMap<String, String> hdUrlCache = new ConcurrentHashMap<>();
    /**
     * Built once when the class loads: each pattern formats the same string-resource template with
     * a different resource argument.
     */
    public static List<Pattern> failPatterns = Arrays.asList(
            Pattern.compile(String.format(StringMaster.getString(R.string.valuable_slh),
                    StringMaster.getString(R.string.valuable_pat_hv25))),
            Pattern.compile(String.format(StringMaster.getString(R.string.valuable_slh),
                    StringMaster.getString(R.string.valuable_pat_hv_20))),
            Pattern.compile(String.format(StringMaster.getString(R.string.valuable_slh),
                    StringMaster.getString(R.string.valuable_pat_hv_15))),
            Pattern.compile(String.format(StringMaster.getString(R.string.valuable_slh),
                    StringMaster.getString(R.string.valuable_pat_hv_10))),
            Pattern.compile(String.format(StringMaster.getString(R.string.valuable_slh),
                    StringMaster.getString(R.string.valuable_pat_hv_60_))));

    /**
     * Never null, because the constructor maps null to an empty string; the same holds for
     * fallbackUrl.
     */
    String sourceUrl;
    /**
     * lastUrl records the URL most recently handed to downloadToCache or to onUrlReady, and
     * getLastUrl exposes it.
     */
    String fallbackUrl, lastUrl;
    ResolveListener listener;
    /**
     * When true, shouldDefer favours streaming, and the giphy and GIF-file paths return "" instead
     * of downloading.
     */
    private boolean preloadOnly;
    /**
     * failed is set only by the zalnomex and rgif resolvers, and only while the device is online.
     * ResolveTask reads it to decide whether retrying with fallbackUrl is worthwhile. cancelled
     * comes from setCancelled.
     */
    private boolean failed, cancelled;

    /**
     * Holds the current background run; startTask replaces it and cancelTask cancels it.
     */
    private ResolveTask task;

    /**
     * The constructor starts nothing; the caller must call startTask.
     */
    public MediaResolver(String url, String fallbackUrl, ResolveListener listener, boolean preloadOnly) {
        this.sourceUrl = DialogUtils.nullToEmpty(url);
        this.fallbackUrl = DialogUtils.nullToEmpty(fallbackUrl);
        this.listener = listener;
        this.preloadOnly = preloadOnly;
    }

    /**
     * Looks up the clip id through the request subject. On a 404 it may follow a redirect to the
     * rgif domain. The final URL is fetched into the cache unless deferring.
     */
    private String resolveZalnomex(String url, final ResolveTask task, boolean hd) throws Throwable {
        // One-element arrays let the anonymous observer write values that this method reads once
        // subscribe returns.
        final String[] result = {""};
        final Throwable[] errResult = {null};
        try {
            String cUrl = app.util5.UrlUtils.normalizeUrl(url);
            final String pureId = cUrl.substring(cUrl.lastIndexOf("/", cUrl.length()) + 1);
            final boolean isHd = hd;
            final String finalZUrl = cUrl;
            ComponentHolder.getRequestSubject().getZalnomex(pureId).subscribe(new SingleObserver<Zalnomex>() {
                @Override
                public void onError(Throwable error) {
                    // Only an error whose stack trace mentions "404" gets the redirect probe; any
                    // other error is stored and rethrown unchanged.
                    if (ErrorClassifier.stackTraceContainsIgnoreCase(error, "404")) {
                        //check if redirected to domain
                        HttpURLConnection connection = null;
                        try {
                            connection = (HttpURLConnection) new URL(finalZUrl).openConnection();
                            // Redirects are turned off so that the Location header of the first
                            // response can be read instead of being followed.
                            connection.setInstanceFollowRedirects(false);
                            connection.connect();
                            String redirectedUrl = connection.getHeaderField("Location");
                            if (StringUtils.contains(redirectedUrl, TemplateLoader.getAltDomain())) {
                                String rgifUrl = "https://www." + TemplateLoader.getDomain() + "/watch/" + pureId;
                                String resolvedRgif = resolveRgif(rgifUrl, task, isHd);
                                result[0] = resolvedRgif;
                            } else {
                                errResult[0] = error;
                            }
                        } catch (Throwable e) {
                            errResult[0] = e;
                        } finally {
                            if (connection != null) {
                                try {
                                    connection.disconnect();
                                } catch (Throwable e) {
                                }
                            }
                        }

                    } else {
                        errResult[0] = error;
                    }
                }

                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onSuccess(Zalnomex zalnomex) {
                    try {
                        result[0] = zalnomex.getMp4MobileUrl();
                        // With data saver on, the mobile MP4 is kept whatever hd says; otherwise
                        // hd picks the desktop MP4. Failures while reading these URLs are
                        // swallowed, leaving the earlier value in place.
                        if (!RemoteConfig.getInstance().isDataSaverEnabled()) {
                            if (isHd) {
                                result[0] = zalnomex.getDesktopMp4Url();
                            } else {
                                result[0] = zalnomex.getMp4MobileUrl();
                            }
                        }
                    } catch (Throwable e) {
                    }

                }
            });


            // An error captured inside the callbacks is rethrown here so the outer catch can mark
            // the failure.
            if (errResult[0] != null) {
                throw errResult[0];
            }

        } catch (
                Throwable e) {
            // An offline failure leaves failed false, so ResolveTask reports NOT_FOUND_404 instead
            // of retrying the fallback link.
            if (ConnectivityHelper.isOnline(false)) {
                failed = true;
            }
            throw e;
        }

        if (!shouldDefer()) {
            downloadToCache(result[0], task);
        }
        return result[0];
    }

    /**
     * Extracts the giphy id from either of two URL shapes and builds the direct MP4 link. A
     * malformed link reports NOT_FOUND_404 and returns "".
     */
    private String resolveGiphy(String url, final ResolveTask task, boolean hd) throws IOException {
        String pureId;
        if (url.contains("giphy.com/gifs/")) {

            int idStart = url.lastIndexOf("/") + 1;
            if (idStart >= url.length()) {
                notifyError(ErrorClassifier.ErrorType.NOT_FOUND_404, false);
                return "";
            }

            pureId = url.substring(idStart, url.length());
            if (pureId.contains("-")) {
                idStart = pureId.lastIndexOf("-") + 1;
                if (idStart >= pureId.length()) {
                    notifyError(ErrorClassifier.ErrorType.NOT_FOUND_404, false);
                    return "";
                }
                pureId = pureId.substring(idStart, pureId.length());
            }
        } else {
            int lastIndexOf = url.lastIndexOf("/media/");
            if (lastIndexOf == -1) {
                notifyError(ErrorClassifier.ErrorType.NOT_FOUND_404, false);
                return "";
            }
            int idStart = lastIndexOf + "/media/".length();
            if (idStart >= url.length()) {
                notifyError(ErrorClassifier.ErrorType.NOT_FOUND_404, false);
                return "";
            }
            int lastSlash = url.lastIndexOf("/");
            // If the last slash comes at or before the id start, there is no segment after the id,
            // so the link is treated as not found.
            if (lastSlash <= idStart) {
                notifyError(ErrorClassifier.ErrorType.NOT_FOUND_404, false);
                return "";
            }
            pureId = url.substring(idStart, lastSlash);
        }

        String zUrl = "https://media.giphy.com/media/" + pureId + "/giphy.mp4";
        // zUrl always ends in ".mp4", so only the !shouldDefer half of this test decides whether
        // to download.
        if (StringUtils.endsWith(zUrl, ".gif") || !shouldDefer()) {
            if (this.preloadOnly) {
                return "";
            }
            downloadToCache(zUrl, task);
        }
        return zUrl;
    }

    /**
     * Scrapes the page, following redirects, for its og:video URL. An empty value reports
     * NOT_FOUND_404 and returns "".
     */
    private String resolveOgVideo(String url, ResolveTask task) throws IOException, HttpStatusException {
        String content = LinkImageTask.getOgVideo(Jsoup.connect(url).followRedirects(true).get());
        if (StringUtils.isEmpty(content)) {
            notifyError(ErrorClassifier.ErrorType.NOT_FOUND_404, false);
            return "";
        }

        if (!shouldDefer()) {
            downloadToCache(content, task);
        }
        return content;
    }

    /**
     * Makes no network call: it appends ApiKeyDecryptor.getRedditKey() as a final path segment
     * unless either key is already in the URL (compared case-insensitively) or the URL already
     * names a "/DASH_" file.
     */
    private String resolveReddit(String url, ResolveTask task) throws IOException {

        if (!(StringUtils.containsAny(url.toLowerCase(), ApiKeyDecryptor.getReddidKey().toLowerCase(),
                ApiKeyDecryptor.getRedditKey().toLowerCase()))) {
            {
                if (StringUtils.contains(url, "/DASH_")) {
                    return url;
                } else {
                    if (!url.endsWith("/"))
                        url += "/";
                    url += ApiKeyDecryptor.getRedditKey();
                }
            }
        }
        return url;
    }

    /**
     * Queries the streamable API with the last path segment as the id, then picks an MP4 file URL
     * from the JSON "files" object.
     */
    private String resolveStreamable(String url, final ResolveTask task, boolean hd) throws IOException, HttpStatusException {
        int idStart = url.lastIndexOf("/") + 1;
        if (idStart >= url.length()) {
            notifyError(ErrorClassifier.ErrorType.NOT_FOUND_404, false);
            return "";
        }
        JsonObject jObj = NetworkHelper.fetchJsonObject("https://api.streamable.com/videos/" + url.substring(idStart, url.length()));

        String zUrl = "";
        try {
            // hd prefers files.mp4.url and falls back to files.mp4-mobile.url; non-hd tries them
            // in the opposite order.
            if (hd) {
                if (AppUtils.hasValueAtPath(jObj, "files", "mp4", "url") && !StringUtils.isEmpty(jObj.getAsJsonObject("files").getAsJsonObject("mp4").get("url").getAsString())) {
                    zUrl = jObj.getAsJsonObject("files").getAsJsonObject("mp4").get("url").getAsString();
                } else {
                    zUrl = jObj.getAsJsonObject("files").getAsJsonObject("mp4-mobile").get("url").getAsString();
                }
            } else {
                if (AppUtils.hasValueAtPath(jObj, "files", "mp4-mobile", "url")
                        && !StringUtils.isEmpty(jObj.getAsJsonObject("files").getAsJsonObject("mp4-mobile").get("url").getAsString())) {
                    zUrl = jObj.getAsJsonObject("files").getAsJsonObject("mp4-mobile").get("url").getAsString();
                } else {
                    zUrl = jObj.getAsJsonObject("files").getAsJsonObject("mp4").get("url").getAsString();
                }
            }
            zUrl = app.util5.UrlUtils.parseUrl(zUrl).toString();
        } catch (NullPointerException e) {
            String content = LinkImageTask.getOgVideo(Jsoup.connect(url).followRedirects(true).get());
            zUrl = StringEscapeUtils.unescapeHtml4(content);
            if (StringUtils.isEmpty(zUrl)) {
                notifyError(ErrorClassifier.ErrorType.NOT_FOUND_404, false);
                return "";
            }
        }

        if (!shouldDefer()) {
            downloadToCache(zUrl, task);
        }
        return zUrl;
    }

    /**
     * The vid.me API is passed the whole link. A response without video.complete_url raises
     * NullPointerException and is reported as NOT_FOUND_404.
     */
    private String resolveVidMe(String url, ResolveTask task) throws IOException {
        JsonElement jVideo = NetworkHelper.fetchJsonObject("https://api.vid.me/videoByUrl?url=" + url);
        String zUrl = "";
        try {
            zUrl = jVideo.getAsJsonObject().get("video").getAsJsonObject().get("complete_url").getAsString();
        } catch (NullPointerException e) {
            notifyError(ErrorClassifier.ErrorType.NOT_FOUND_404, false);
            return "";
        }

        if (!shouldDefer()) {
            downloadToCache(zUrl, task);
        }
        return zUrl;
    }

    /**
     * Resolution goes through RedGifsClient. An empty outcome is turned into an exception so the
     * failed flag and the fallback retry apply, the same as in resolveZalnomex.
     */
    private String resolveRgif(String url, ResolveTask task, boolean hd) throws Throwable {
        final String[] result = {""};
        try {
            // When the network check passes, or the remote flag is on, the full URL is resolved
            // directly. Otherwise the bare id is used with two lookups, tried in an order that
            // depends on isPorga.
            if (UrlUtils.isNetworkAllowed()) {
                result[0] = RedGifsClient.resolveUrl(url);
            } else if (RemoteConfig.getInstance().isIsrganw()) {
                result[0] = RedGifsClient.resolveUrl(url);
            } else {
                String cUrl = app.util5.UrlUtils.normalizeUrl(url);
                String pureId = cUrl.substring(cUrl.lastIndexOf("/", cUrl.length()) + 1);

                if (RemoteConfig.getInstance().isPorga()) {
                    result[0] = RedGifsClient.getInstance().getZalnomexUrl(pureId, hd);
                    if (result[0] == null) {
                        result[0] = RedGifsClient.getInstance().getGifUrl(pureId, false);
                    }
                } else {
                    result[0] = RedGifsClient.getInstance().getGifUrl(pureId, false);
                    if (result[0] == null) {
                        result[0] = RedGifsClient.getInstance().getZalnomexUrl(pureId, hd);
                    }
                }

            }

            // Covers both a null and an empty lookup result. The NullPointerException raised here
            // is caught just below, like any other failure.
            if (StringUtils.isEmpty(result[0])) {
                throw new NullPointerException();
            }

        } catch (Throwable e) {
            if (ConnectivityHelper.isOnline(false)) {
                failed = true;
            }
            throw e;
        }
        if (!shouldDefer()) {
            downloadToCache(result[0], task);
        }
        return result[0];

    }

    /**
     * Sends the resolved URL to the listener, unescaped, or the cached file when that file can be
     * used instead.
     */
    private void publishUrl(String url, boolean isGif) {
        String zUrl = StringEscapeUtils.unescapeHtml4(url);
        if (listener != null) {
            // Because || binds more loosely than &&, the URL is sent when the not-cancelled,
            // not-GIF case holds with deferral or a streaming type, or when no cached file exists
            // at all. Every other case gets the cached file.
            if (!cancelled && !isGif && (shouldDefer() || classifySource(zUrl) == SourceType.M3U8
                    || classifySource(zUrl) == SourceType.MPD || classifySource(zUrl) == SourceType.REDDIT_V)
                    || DiskCache.getCachedFile(zUrl) == null) {
                lastUrl = zUrl;
                listener.onUrlReady(zUrl);
            } else {
                File file = DiskCache.getCachedFile(zUrl);
                listener.onFileReady(file, isGif);
            }
        }
    }

    private void notifyError(ErrorClassifier.ErrorType errType, boolean isGif) {
        // Copying the field into a local means a removeListener call that sets it to null cannot
        // strike between the null check and the call. notifyProgress does the same.
        ResolveListener l = listener;
        if (l != null) {
            l.onError(errType, isGif);
        }
    }

    private void notifyProgress(int loadedSize, int totalSize) {
        ResolveListener l = listener;
        if (l != null) {
            l.onProgress(loadedSize, totalSize);
        }
    }

    /**
     * A URL that UrlUtils.isSignedUrl reports as signed is never stored. Otherwise the entry goes
     * into the map chosen by hd, replacing any earlier value for the same source.
     */
    private void cacheUrl(String sourceUrl, String resolvedUrl, boolean hd) {
        if (UrlUtils.isSignedUrl(resolvedUrl)) return;
        if (hd) {
            hdUrlCache.put(sourceUrl, resolvedUrl);
        } else {
            urlCache.put(sourceUrl, resolvedUrl);
        }
    }

    /**
     * Returns null when nothing is stored for the link.
     */
    public static String getCachedUrl(String url, boolean hd) {

        if (hd) {
            return hdUrlCache.get(url);
        } else {

            return urlCache.get(url);
        }
    }

    /**
     * Returns true when a non-null element's url equals uri. A null list or uri gives false.
     */
    private static boolean containsRendition(List<Rendition> list, Uri uri) {
        if (list != null && uri != null) {
            for (Rendition variant : list) {
                if (variant != null && uri.equals(variant.url)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * True means stream rather than download. It holds when this resolver was made for preload or
     * the global preload setting is on, and the resolver has not been cancelled.
     */
    private boolean shouldDefer() {
        return (preloadOnly || AppSettings.preloadEnabled) && !cancelled;
    }

    /**
     * Sorts the given list in place in ascending bitrate order, then reverses it, so the highest
     * bitrate ends up first. The same list is returned; null gives null.
     */
    public static List<Rendition> sortRenditionsDescending(List<Rendition> renditions) {

        if (renditions == null) {
            return null;
        } else {
            Collections.sort(renditions, new Comparator<Rendition>() {
                @Override
                public int compare(Rendition lhs, Rendition rhs) {
                    return (lhs.format.bitrate - rhs.format.bitrate);
                }
            });
            Collections.reverse(renditions);
            return renditions;
        }
    }

    /**
     * Same in-place, highest-bitrate-first ordering as sortRenditionsDescending, but for DASH
     * representations.
     */
    public static List<Representation> sortRepresentationsDescending(List<Representation> representations) {

        if (representations == null) {
            return null;
        } else {
            Collections.sort(representations, new Comparator<Representation>() {
                @Override
                public int compare(Representation lhs, Representation rhs) {
                    return (lhs.format.bitrate - rhs.format.bitrate);
                }
            });
            Collections.reverse(representations);
            return representations;
        }
    }

    /**
     * Used for links that end in ".gif". A preload-only resolver returns "" without fetching;
     * otherwise the file is downloaded and the URL returned.
     */
    private String resolveBlank(String url, ResolveTask task, boolean hd) throws Throwable {
        if (StringUtils.isEmpty("")) {
            if (preloadOnly) {
                return "";
            }
            downloadToCache(url, task);
            return url;
        }
        if (!shouldDefer()) {
            downloadToCache("", task);
        }

        return "";
    }

    /**
     * Fetches url into the disk cache, reporting progress, unless it is already cached. Failures
     * are thrown so that callers can react to them.
     */
    private void downloadToCache(final String url, final ResolveTask task) throws IOException {
        // lastUrl is set before the cache check, so it names this URL even when no download
        // happens.
        lastUrl = url;
        if (!DiskCache.hasCachedFile(url)) {
            Request.Builder requestBuilder = new Request.Builder().url(url);
            requestBuilder.addHeader("User-Agent", DownloadService.getUserAgent(url));
            Request request = requestBuilder.build();
            Response response = NetworkHelper.getClient().newCall(request).execute();
            try {
                // A 404 becomes FileNotFoundException specifically, which resolveUrl catches to
                // retry imgur links in their original form.
                if (response.code() == 404) {
                    throw new FileNotFoundException(url);
                }
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                //check bounds
                InputStream bodySStream = response.body().byteStream();
                // The body length is cast to int and is also used as the total in every progress
                // report.
                final int contentLength = (int) response.body().contentLength();
                // When the cache lacks room, the listener gets LOW_CACHE_SIZE and the method
                // returns normally, with nothing written.
                if (DiskCache.getAvailableSize() < contentLength) {
                    notifyError(ErrorClassifier.ErrorType.LOW_CACHE_SIZE, false);
                } else {
                    notifyProgress(0, contentLength);
                    final InputStream bodyStream = new BufferedInputStream(bodySStream, 32 * 1024);
                    DiskCache.writeToCache(url, new ContentLengthInputStream(bodyStream, contentLength),
                            new IoUtils.CopyListener() {
                                @Override
                                public boolean onBytesCopied(int copiedBytes, int totalBytes) {
                                    // Cancelling the task removes the partly written entry, and
                                    // returning false stops the copy.
                                    if (task.isCancelled()) {
                                        DiskCache.removeCached(url);
                                        return false;
                                    }
                                    notifyProgress(copiedBytes, contentLength);
                                    return true;
                                }
                            });
                }
            } finally {
                // The response is closed even when one of the throws above is taken.
                response.close();
            }
        }
    }

    /**
     * Empties both static URL maps for every resolver; the disk cache is left untouched.
     */
    public static void clearCaches() {
        urlCache.clear();
        hdUrlCache.clear();
    }

    /**
     * An empty url returns false before any map lookup.
     */
    public static boolean isCached(String url, boolean hd) {
        if (StringUtils.isEmpty(url)) return false;
        if (hd) {
            return hdUrlCache.containsKey(url);
        } else {

            return urlCache.containsKey(url);
        }
    }

    /**
     * Returns the resolved URL, or "" when a not-found failure has no imgur retry. Other failures
     * propagate to ResolveTask.
     */
    private String resolveUrl(String url, boolean hd, ResolveTask task, boolean isFallback) throws Throwable {
        String toReturn = "";
        // A cached result is reused only while deferring, and only when isAcceptable agrees.
        if (shouldDefer() && isCached(url, hd) && isAcceptable(getCachedUrl(url, hd))) {
            toReturn = getCachedUrl(url, hd);
        } else {
            try {
                toReturn = resolveSource(url, hd, task, isFallback);
                if (!StringUtils.isEmpty(toReturn)) {
                    cacheUrl(url, toReturn, hd);
                }
            } catch (FileNotFoundException e) {
                if (isImgurGif(url) && StringUtils.endsWith(normalizeUrl(url, isFallback, hd), ".mp4") && !isFallback) {
                    toReturn = resolveUrl(url, hd, task, true);
                }
            } catch (Throwable e) {
                throw e;
            }
        }

        return toReturn;
    }

    /**
     * A clippituser.tv link whose path matches clipPathPattern maps to a fixed-size MP4: for id
     * "xyz", hd gives ".../xyz/720.mp4" and otherwise ".../xyz/360.mp4". Any other link is
     * returned unchanged.
     */
    private static String normalizeClipUrl(String url, boolean hd) {
        if (StringUtils.isEmpty(url)) {
            return url;
        } else if (StringUtils.contains(url, "clippituser.tv")) {
            Uri uri = app.util5.UrlUtils.parseUrl(url);

            String pathName = uri.getPath();
            Matcher matcher = MediaResolver.clipPathPattern.matcher(pathName);
            if (!matcher.matches()) {
            } else if (hd) {
                return "https://clips.clippit.tv/" + matcher.group(1) + "/720.mp4";
            } else {
                return "https://clips.clippit.tv/" + matcher.group(1) + "/360.mp4";
            }
        }

        return url;
    }

    /**
     * Strips size suffixes and file extensions so a zalnomex link is reduced to its bare page
     * form.
     */
    public static String normalizeZalnomexUrl(String url) {
        if (StringUtils.isEmpty(url)) {
            return url;
        } else if (StringUtils.containsAny(url, TemplateLoader.getDomain()) && url.contains(".mp4")) {
            return url;
        } else if (StringUtils.containsAny(url, "zalnomex.com", TemplateLoader.getDomain())) {
            String zUrl = url;

            zUrl = zUrl.replace("-max-1mb.gif", "");
            zUrl = zUrl.replace("-size_restricted.gif", "");
            zUrl = zUrl.replace("-small.gif", "");

            zUrl = zUrl.replace("-360.mp4", "");
            zUrl = zUrl.replace("-mobile.mp4", "");
            zUrl = zUrl.replace("-mini.mp4", "");

            zUrl = zUrl.split("-")[0];

            zUrl = zUrl.replace(".mp4", "");
            zUrl = zUrl.replace(".webm", "");
            zUrl = zUrl.replace(".webp", "");
            zUrl = zUrl.replace(".gif", "");
            zUrl = zUrl.replace(".mjpg", "");
            return zUrl;
        } else {
            return url;
        }
    }

    /**
     * Runs the rewrites in a fixed order: trailing slash, zalnomex, clip, and then the imgur MP4
     * swap.
     */
    private static String normalizeUrl(String url, boolean isFallback, boolean hd) {
        if (StringUtils.isEmpty(url)) {
            return url;
        } else {
            // Removes one trailing slash, so the lastIndexOf("/")-based id extraction in the
            // resolvers does not land on an empty segment.
            String toReturn = url.replaceAll("/$", "");
            toReturn = normalizeZalnomexUrl(toReturn);
            toReturn = normalizeClipUrl(toReturn, hd);

            // The imgur swap is skipped when isFallback is true; that is what makes the retry in
            // resolveUrl use the link as it was.
            if (!isFallback && StringUtils.endsWithAny(app.util5.UrlUtils.normalizeUrl(toReturn).toLowerCase(), ".gif", ".gifv", ".webm")
                    && toReturn.contains("imgur.com")) {
                // ".gifv" must be replaced before ".gif", or "abc.gifv" would turn into
                // "abc.mp4v".
                toReturn = toReturn.replace(".gifv", ".mp4");
                toReturn = toReturn.replace(".gif", ".mp4");
                toReturn = toReturn.replace(".webm", ".mp4");
                if (toReturn.contains("/imgur.com/")) {
                    toReturn = toReturn.replace("/imgur.com/", "/i.imgur.com/");
                }
            }

            return toReturn;
        }
    }

    /**
     * Blocking: it opens the URL, parses the DASH manifest, and closes the stream. Errors from the
     * close are ignored, but parse and connect errors are thrown.
     */
    public static DashManifest parseDashManifest(String uri) throws IOException {
        InputStream ist = null;
        try {
            URLConnection url = new URL(uri).openConnection();
            ist = url.getInputStream();
            return new DashManifestParser().parse(Uri.parse(uri), ist);
        } finally {
            if (ist != null)
                try {
                    ist.close();
                } catch (Exception e) {
                }
        }
    }

    /**
     * Blocking, in the same way as parseDashManifest, but returns whichever HLS playlist kind the
     * parser builds from the stream.
     */
    public static HlsPlaylist parseHlsPlaylist(String uri) throws IOException {
        InputStream ist = null;
        try {
            URLConnection url = new URL(uri).openConnection();
            ist = url.getInputStream();
            return new HlsPlaylistParser().parse(Uri.parse(uri), ist);
        } finally {
            if (ist != null)
                try {
                    ist.close();
                } catch (Exception e) {
                }
        }
    }

    public static Pair<List<Representation>, List<Representation>> splitRepresentations(DashManifest manifest) {
        AdaptationSet video = null;
        AdaptationSet audio = null;

        // Only the adaptation sets of getPeriod(0) are read, and with several sets of one track type the
        // last one wins. The returned lists are copies, sorted descending and paired as (video,
        // audio); a null manifest or a non-positive getPeriodCount() gives a pair of nulls.
        if (manifest == null || manifest.getPeriodCount() <= 0) {
            return Pair.create(null, null);
        }

        List<AdaptationSet> sets = manifest.getPeriod(0).adaptationSets;
        if (sets == null || sets.size() <= 0) {
            return Pair.create(null, null);
        }

        for (AdaptationSet set : sets) {
            if (set.type == C.TRACK_TYPE_VIDEO) {
                video = set;
            }
            if (set.type == C.TRACK_TYPE_AUDIO) {
                audio = set;
            }
        }

        List<Representation> videos = new ArrayList<Representation>();
        if (video != null && video.representations != null) {
            videos.addAll(video.representations);
        }

        List<Representation> audios = new ArrayList<Representation>();
        if (audio != null && audio.representations != null) {
            audios.addAll(audio.representations);
        }

        sortRepresentationsDescending(videos);
        sortRepresentationsDescending(audios);
        return Pair.create(videos, audios);

    }

    /**
     * Returns (videos, audios) as copies of the playlist lists, each sorted highest bitrate first.
     * A null playlist gives a pair of nulls.
     */
    public static Pair<List<Rendition>, List<Rendition>> splitRenditions(HlsMultivariantPlaylist playlist) {
        if (playlist == null) {
            return Pair.create(null, null);
        } else {
            List<Variant> variants = new ArrayList(playlist.variants);
            ArrayList<Rendition> audios = new ArrayList(playlist.audios);
            List videos = new ArrayList(playlist.videos);

            // Each variant whose URL is not already an audio rendition URL is wrapped as a
            // Rendition carrying its format and videoGroupId, with an empty name, and added to the
            // video list.
            for (Variant variant : variants) {
                if (!containsRendition(audios, variant.url)) {
                    videos.add(new Rendition(variant.url, variant.format, variant.videoGroupId, ""));
                }
            }

            sortRenditionsDescending(audios);
            sortRenditionsDescending(videos);
            return Pair.create(videos, audios);
        }
    }

    /**
     * Maps a link to the resolver that should handle it. The link-style check comes first, so a
     * REDDIT_MP4 link counts as DIRECT whatever its form.
     */
    private static SourceType classifySource(String url) {
        if (StringUtils.isEmpty(url)) {
            return SourceType.NONE;
        } else {
            LinkClassifier.LinkType linkType = ColorCache.getInstance().getStyle(url);
            if (linkType == LinkClassifier.LinkType.REDDIT_MP4) {
                return SourceType.DIRECT;
            }


            String cUrl = app.util5.UrlUtils.normalizeUrl(url);
            // Order matters here. A .mp4 or .webm ending wins over every host check, so a zalnomex
            // or streamable link to a file is DIRECT. Giphy is tested before ".gif" so giphy GIF
            // links reach resolveGiphy, and imgtc/flixtc "/w/" pages go to OG_VIDEO.
            if (StringUtils.endsWithAny(cUrl.toLowerCase(), ".mp4", ".webm")) {
                return SourceType.DIRECT;
            } else if (cUrl.contains("zalnomex.com")) {
                return SourceType.ZALNOMEX;
            } else if (cUrl.contains("vid.me")) {
                return SourceType.VID_ME;
            } else if (cUrl.contains("streamable.com")) {
                return SourceType.STREAMABLE;
            } else if (!cUrl.contains("imgtc.com/w/") && !cUrl.contains("flixtc.com/w/")) {
                if (StringUtils.containsAny(cUrl.toLowerCase(), "giphy.com/gifs/", "giphy.com/media/")) {
                    return SourceType.GIPHY;
                } else if (StringUtils.endsWithAny(cUrl.toLowerCase(), ".gif")) {
                    return SourceType.GIF_FILE;
                } else if (StringUtils.contains(cUrl.toLowerCase(), "v.redd.it")) {
                    return SourceType.REDDIT_V;
                } else if (StringUtils.endsWith(cUrl.toLowerCase(), ".m3u8")) {
                    return SourceType.M3U8;
                } else if (StringUtils.endsWith(cUrl.toLowerCase(), ".mpd")) {
                    return SourceType.MPD;
                } else if (cUrl.contains(TemplateLoader.getDomain())) {
                    return SourceType.RGIF;
                } else {
                    return SourceType.OTHER;
                }
            } else {
                return SourceType.OG_VIDEO;
            }
        }
    }

    /**
     * Normalizes and classifies url, then dispatches to a resolver. The M3U8, MPD, OTHER and NONE
     * types return the normalized URL without any network work.
     */
    private String resolveSource(String url, boolean hd, ResolveTask task, boolean isFallback) throws Throwable {
        String toReturn ="";

        String norm = normalizeUrl(url, isFallback, hd);
        SourceType type = classifySource(norm);

        toReturn = norm;

        switch (type) {
            case DIRECT:
                // A direct file link needs no resolution; it is only downloaded when not
                // deferring.
                if (!shouldDefer()) {
                    downloadToCache(toReturn, task);
                }
                break;
            case M3U8:
            case MPD:
                break;
            case ZALNOMEX:
                toReturn = resolveZalnomex(norm, task, hd);
                break;
            case VID_ME:
                toReturn = resolveVidMe(norm, task);
                break;
            case OG_VIDEO:
                toReturn = resolveOgVideo(norm, task);
                break;
            case GIPHY:
                toReturn = resolveGiphy(norm, task, hd);
                break;
            case STREAMABLE:
                toReturn = resolveStreamable(norm, task, hd);
                break;
            case RGIF:
                toReturn = resolveRgif(norm, task, hd);
                break;
            case REDDIT_V:
                // A cancelled resolver downloads the link as it stands and returns it unchanged.
                // Otherwise resolveReddit appends the key without downloading.
                if (cancelled) {
                    downloadToCache(norm, task);
                } else {
                    toReturn = resolveReddit(norm, task);
                }
                break;
            case OTHER:
                break;
            case GIF_FILE:
                toReturn = resolveBlank(norm, task, hd);
                break;
            case NONE:
                break;
        }

        return toReturn;
    }

    /**
     * While deferring, any cached URL not ending in ".gif" is usable. Any other cached URL is
     * usable only when its file is in the disk cache.
     */
    private boolean isAcceptable(String cachedUrl) {
        if (!cachedUrl.endsWith(".gif") && shouldDefer()) {
            return true;
        }
        return DiskCache.getCachedFile(cachedUrl) != null;
    }

    /**
     * Takes an imgur link without ".mp4" to mean it was rewritten to MP4 by normalizeUrl, which
     * makes it eligible for the retry in resolveUrl.
     */
    private boolean isImgurGif(String resolvedUrl) {
        return StringUtils.contains(resolvedUrl, "imgur.com")
                && !StringUtils.contains(resolvedUrl, ".mp4");
    }

    /**
     * The flag affects deferral, publishing and the REDDIT_V path; it does not stop a running
     * task, which is what cancelTask is for.
     */
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void cancelTask() {
        if (task != null) {
            task.cancel(true);
        }
    }

    /**
     * The listener is cleared only if it is the one registered, but the task is cancelled in every
     * case.
     */
    public void removeListener(ResolveListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }

        cancelTask();
    }

    public String getLastUrl() {
        return lastUrl;
    }

    public boolean isTaskActive() {
        return DialogUtils.isRunning(task);
    }

    /**
     * A running task is left alone, so a second call does nothing. A pending or finished one is
     * cancelled and replaced. THREAD_POOL_EXECUTOR lets several resolvers run in parallel.
     */
    public void startTask() {
        if (task != null) {
            if (task.getStatus() == AsyncTask.Status.RUNNING) {
                return;
            } else {
                task.cancel(true);
            }
        }

        task = new ResolveTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs one resolution off the main thread. zResult and error are written in doInBackground and
     * read in onPostExecute.
     */
    private class ResolveTask extends AsyncTask<Void, Void, Void> {
        String zResult;
        ErrorClassifier.ErrorType error;
        private boolean hd;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                String urlToUse = sourceUrl;
                // When RemoteConfig lists the source link and a fallback exists, the fallback is
                // resolved first instead.
                if (RemoteConfig.getInstance().containsFeatureValue(sourceUrl)
                        && !StringUtils.isEmpty(fallbackUrl)) {
                    urlToUse = fallbackUrl;
                }
                zResult = resolveUrl(urlToUse, hd, this, false);
            } catch (Throwable e) {
                // The fallback is retried only after an online failure from the zalnomex or rgif
                // resolvers; a failed retry is classified by ErrorClassifier. Any other failure
                // becomes NOT_FOUND_404.
                if (failed && !StringUtils.isEmpty(fallbackUrl)) {
                    try {
                        zResult = resolveUrl(fallbackUrl, hd, this, false);
                    } catch (Throwable ex) {
                        error = ErrorClassifier.classify(ex);
                    }
                } else {
                    error = ErrorClassifier.ErrorType.NOT_FOUND_404;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // This runs on the main thread. An error wins; otherwise an empty result becomes
            // UNKNOWN_EXCEPTION, and a URL ending in ".gif" is published as a GIF.
            if (error != null) {
                notifyError(error, false);
            } else {
                boolean isGif = StringUtils.endsWith(zResult, ".gif");
                if (!StringUtils.isEmpty(zResult)) {
                    publishUrl(zResult, isGif);
                } else {
                    notifyError(ErrorClassifier.ErrorType.UNKNOWN_EXCEPTION, false);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Read on the main thread before doInBackground starts, so one run uses a single
            // quality throughout.
            hd = AccountManager2.getInstance().isPremium();
        }
    }

    /**
     * Callbacks from the resolver. onProgress gives bytes copied so far and the content length
     * from the response.
     */
    public interface ResolveListener {
        void onError(ErrorClassifier.ErrorType error, boolean isGif);

        void onUrlReady(String url);

        void onFileReady(File video, boolean isGif);

        void onProgress(int copiedBytes, int totalBytes);
    }

    /**
     * Classes of links produced by classifySource; each one selects a branch in resolveSource.
     */
    enum SourceType {
        DIRECT, OTHER, ZALNOMEX, RGIF, VID_ME, STREAMABLE, GIF_FILE, GIPHY,
        REDDIT_V, M3U8, MPD, OG_VIDEO, NONE
    }
}
