/*
 * Builds title-and-image previews for links and reports them to callbacks. requestPreview cleans
 * the URL and answers from urlCache at once when it can. Otherwise it queues a PreviewTask on
 * requestQueue, keeping at most one task per callback in pendingTasks. A task reads JSON from a
 * preview service for YouTube and Twitter hosts, or downloads and parses the page with Jsoup. It
 * then caches the result, error results included, and calls back unless it was cancelled
 * meanwhile.
 */
package va;

import com.google.common.collect.MapMaker;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jsoup.nodes.Document;

import links.LinkMetadata;

import org.apache.commons.lang3.StringUtils;

import app.util5.AppUtils;
import app.util5.ErrorClassifier;
import app.util5.LinkImageTask;
import app.util5.NetworkHelper;
import app.util5.StringMatchUtils;
import app.util5.UrlUtils;

import app.codec.ApiKeyDecryptor;

import app.accounts.AppInfo;

import app.task.Task2;
import app.task.TaskQueue;

import org.jsoup.Jsoup;
import org.jsoup.UnsupportedMimeTypeException;

import org.apache.commons.lang3.StringEscapeUtils;

public class LinkPreviewLoader {

    private static LinkPreviewLoader instance;
    /**
     * Keyed by cleaned URL; nothing in this class removes entries, so cached results are reused
     * for the life of the loader.
     */
    private Map<String, LinkMetadata> urlCache = new ConcurrentHashMap<>();
    /**
     * Weak keys compare callbacks by identity and let a discarded callback's entry disappear.
     */
    private Map<PreviewCallback, PreviewTask> pendingTasks = new MapMaker().weakKeys().makeMap();
    TaskQueue requestQueue;

    private LinkPreviewLoader() {
        requestQueue = new TaskQueue("lp", 5);
    }

    public static LinkPreviewLoader getInstance() {
        if (instance == null) {
            instance = new LinkPreviewLoader();
        }
        return instance;
    }

    /**
     * Blank input returns empty strings without a network call. The request URL is the value from
     * ApiKeyDecryptor.getNoeuKey() followed by the link. A title containing twitter.com is
     * replaced by author_name when present, and missing fields stay empty.
     */
    public static LinkMetadata fetchPreview(String url) throws IOException {
        if (StringUtils.isBlank(url)) {
            return new LinkMetadata("", "");
        }

        JsonObject jsonObject = NetworkHelper.fetchJsonObject(ApiKeyDecryptor.getNoeuKey()
                + url);

        String title = "";
        if (AppUtils.hasValueAtPath(jsonObject, "title")) {
            title = jsonObject.get("title").getAsString();
            if (StringUtils.contains(title, "twitter.com")) {
                if (AppUtils.hasValueAtPath(jsonObject, "author_name")) {
                    title = jsonObject.get("author_name").getAsString();
                }
            }
        }
        String photoUrl = "";
        if (AppUtils.hasValueAtPath(jsonObject, "thumbnail_url")) {
            photoUrl = jsonObject.get("thumbnail_url").getAsString();
        }
        return new LinkMetadata(title, photoUrl);
    }

    private boolean isApiUrl(final String url) {
        return StringUtils.containsAnyIgnoreCase(UrlUtils.normalize(url), "/api/", "api.");
    }

    private boolean shouldShowError(ErrorClassifier.ErrorType errorType) {
        // Only null and NO_EXCEPTION suppress the error preview; every other type shows it.
        if (errorType == null) {
            return false;
        }
        switch (errorType) {
            case NO_EXCEPTION:
                return false;
        }
        return true;
    }

    public static boolean isOembedHost(String url) {
        try {
            if (StringUtils.isBlank(url)) {
                return false;
            }
            if (StringMatchUtils.matchesAny(NetworkHelper.getHostWithoutWww(url), "youtube.com", "youtu.be",
                    "twitter.com")) {
                return true;
            }
        } catch (Throwable ex) {
        }
        return false;
    }

    public void requestPreview(PreviewCallback callback, String url) {
        if (callback == null) {
            return;
        }
        if (StringUtils.isBlank(url)) {
            return;
        }

        // don't fetch preview for api url
        if (isApiUrl(url)) {
            return;
        }

        // Cleaning happens before the cache lookup, so the cache and task URLs both use the
        // cleaned form.
        url = UrlUtils.clean(url);

        LinkMetadata preview = urlCache.get(url);
        if (preview != null) {
            // A cache hit cancels any pending task for this callback so it cannot later report a
            // different URL, then calls back synchronously on the caller's thread.
            cancelRequest(callback);
            callback.onPreviewLoaded(preview);
            return;
        }

        PreviewTask currentTask = pendingTasks.get(callback);
        // A live task for the same callback and URL makes this call do nothing. Otherwise the
        // mapping is replaced and the earlier task is cancelled.
        if (currentTask != null && !currentTask.cancelled && StringUtils.equals(url,
                currentTask.url)) {
            return;
        }
        if (currentTask != null) {
            // Cancelling sets the flag as well as dequeuing, which covers a task that has already
            // started running.
            requestQueue.remove(currentTask);
            currentTask.cancel();
        }
        PreviewTask task = new PreviewTask(url, callback);
        pendingTasks.put(callback, task);
        requestQueue.enqueue(task);
    }

    public void cancelRequest(PreviewCallback callback) {
        if (callback == null) {
            return;
        }
        PreviewTask task = pendingTasks.get(callback);
        if (task != null) {
            requestQueue.remove(task);
            task.cancel();
        }
        // Removes the mapping even when no task existed, so calling this again changes nothing.
        pendingTasks.remove(callback);
    }

    public interface PreviewCallback {
        void onPreviewLoaded(LinkMetadata preview);

        String getUrl();
    }

    private class PreviewTask extends Task2 {

        private String url;

        private PreviewCallback callback;

        /**
         * Read in execute before the fetch and again before each callback; setting it does not
         * stop a fetch already in progress.
         */
        boolean cancelled = false;

        public PreviewTask(final String url, final PreviewCallback callback) {
            this.url = url;
            this.callback = callback;
        }

        @Override
        public void execute() {
            LinkMetadata preview = null;
            try {
                if (callback == null) {
                    return;
                }
                if (cancelled) {
                    return;
                }
                // Re-checks the cache at run time, since another task may have filled it after
                // this one was queued.
                preview = urlCache.get(url);
                if (preview == null) {
                    boolean isOembed = isOembedHost(url);
                    if (isOembed) {
                        preview = fetchPreview(url);
                    } else {
                        // Pages are fetched with the app's user agent and follow redirects; the
                        // title and image URL are HTML-unescaped.
                        Document doc = Jsoup.connect(url).userAgent(AppInfo.getUserAgent()).followRedirects(true)
                                .get();
                        String title = StringEscapeUtils.unescapeHtml4(doc.title());
                        String photoUrl = StringEscapeUtils.unescapeHtml4(
                                LinkImageTask.findImageUrl(doc, url));
                        // A GIF image is swapped for the alternate image when one is found;
                        // otherwise the GIF stays.
                        if (StringUtils.containsIgnoreCase(photoUrl, ".gif")) {
                            String webPageGif = LinkImageTask.findAlternateImageUrl(doc);
                            if (!StringUtils.isBlank(webPageGif)) {
                                photoUrl = StringEscapeUtils.unescapeHtml4(webPageGif);
                            }
                        }
                        preview = new LinkMetadata(title, photoUrl);
                    }
                    // Cached before the second cancel check, so a cancelled task still stores its
                    // result.
                    urlCache.put(url, preview);
                }
                if (cancelled) {
                    return;
                }
                callback.onPreviewLoaded(preview);
            } catch (Throwable ex) {
                ErrorClassifier.ErrorType errorType = ErrorClassifier.classify(
                        ex);
                // For an f_2, a value from a() beginning with image makes the URL itself the photo
                // with an empty title; any other value caches an empty preview.
                if (ex instanceof f_2) {
                    String contentType = ((f_2) ex).a();
                    if (StringUtils.startsWith(contentType, "image")) {
                        preview = new LinkMetadata("", url);
                        urlCache.put(url, preview);
                    } else {
                        preview = new LinkMetadata("", "");
                        urlCache.put(url, preview);
                    }
                } else if (shouldShowError(errorType)) {
                    // Other error types become a cached warning-sign title, so later requests for
                    // this URL get the message without refetching; when shouldShowError is false
                    // and no preview was built, nothing is cached or reported.
                    String errorMessage = "\u26a0\ufe0f" + errorType.getNoRetryMessage();
                    preview = new LinkMetadata(errorMessage, "");
                    urlCache.put(url, preview);
                }
                if (preview != null && !cancelled) {
                    callback.onPreviewLoaded(preview);
                }
            } finally {
                // Removes the mapping only while it still points at this task.
                if (callback != null) {
                    pendingTasks.remove(callback, this);
                }
            }
        }

        public void cancel() {
            cancelled = true;
        }
    }
}
