/*
 * Turns a URL into a PreviewResult (title and image) for a PreviewListener and caches each result
 * by normalized URL. requestPreview answers from the cache at once. Otherwise it queues a
 * PreviewTask on the shared TaskQueue and records it per listener, so a repeat request is ignored
 * and cancelRequest can stop it. The task uses the JSON call in fetchPreview for a few listed
 * hosts and Jsoup page parsing for all others. Failures become cached placeholder results.
 */
package app.linkpreview;

import com.google.common.collect.MapMaker;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jsoup.nodes.Document;

import app.preview.PreviewResult;

import org.apache.commons.lang3.StringUtils;

import app.util5.UrlUtils;
import app.core.ArrayUtils;
import app.core.DialogUtils2;
import app.util5.ErrorClassifier;
import app.util5.NetworkHelper;
import app.util5.LinkImageTask;

import app.accounts.AppInfo;

import org.jsoup.UnsupportedMimeTypeException;
import org.jsoup.Jsoup;

import org.apache.commons.lang3.StringEscapeUtils;

import app.task.TaskQueue;
import app.task.Task2;

import app.codec.ApiKeyDecryptor;

public class PreviewFetcher {
   private static PreviewFetcher instance;
   /**
    * Results are keyed by UrlUtils.normalizeUrl(url). Placeholder results from errors are stored
    * here as well, so a URL that failed is not fetched again.
    */
   private Map<String, PreviewResult> previews = new ConcurrentHashMap<>();
   /**
    * Weak keys let an entry drop out once its listener is no longer referenced elsewhere. Guava
    * compares weak keys by identity, so equal but distinct listeners get separate entries.
    */
   private Map<PreviewListener, PreviewTask> pendingTasks = new MapMaker().weakKeys().makeMap();

   TaskQueue executor = new TaskQueue("lp", 5);

   private PreviewFetcher() {
   }

   public static PreviewFetcher getInstance() {
      if (instance == null)
         instance = new PreviewFetcher();
      return instance;
   }

   /**
    * Builds a preview from JSON requested at ApiKeyDecryptor.getNoeuKey() followed by the raw URL.
    * An empty URL returns an empty result without a request, and a network failure propagates as
    * IOException.
    */
   public static PreviewResult fetchPreview(String url) throws IOException {
      if (StringUtils.isEmpty(url))
         return new PreviewResult("", "");
      JsonObject rootJson = NetworkHelper.fetchJsonObject(ApiKeyDecryptor.getNoeuKey() + url);
      String name;
      if (DialogUtils2.hasPath(rootJson, "title")) {
         name = rootJson.get("title").getAsString();
         // When the title contains twitter.com and author_name is present, the author replaces it:
         // a title "x on twitter.com" with author_name "Y" yields name "Y".
         if (StringUtils.contains(name, "twitter.com"))
            if (DialogUtils2.hasPath(rootJson, "author_name"))
               name = rootJson.get("author_name").getAsString();
      } else
         name = "";

      String image = DialogUtils2.hasPath(rootJson, "thumbnail_url") ? rootJson.get("thumbnail_url").getAsString() : "";
      return new PreviewResult(name, image);
   }

   /**
    * Matches the substrings /api/ or api. anywhere in the normalized URL. requestPreview drops
    * such URLs without any callback.
    */
   private boolean isApiUrl(String url) {
      if (StringUtils.containsAny(UrlUtils.normalizeUrl(url), "/api/", "api."))
         return true;
      return false;
   }

   /**
    * Returns false only for null or NO_EXCEPTION. Every other type makes execute cache and deliver
    * an error placeholder.
    */
   private boolean isRetryable(ErrorClassifier.ErrorType errorType) {
      if (errorType == null)
         return false;
      switch (errorType) {
         case NO_EXCEPTION:
            return false;
         default:
            return true;
      }
   }

   /**
    * Any throwable while reading the host counts as unsupported. Those URLs then go through Jsoup
    * instead of fetchPreview.
    */
   public static boolean isSupportedHost(String url) {
      try {
         if (StringUtils.isEmpty(url))
            return false;
         String host = NetworkHelper.getHostWithoutWww(url);
         if (ArrayUtils.containsAny(host, "youtube.com", "youtu.be", "twitter.com"))
            return true;
      } catch(Throwable t) {

      }
      return false;
   }

   /**
    * Cached results, error placeholders included, are delivered synchronously on the caller's
    * thread before pending tasks are checked.
    */
   public void requestPreview(PreviewListener listener, String url) {
      if (listener == null || StringUtils.isEmpty(url))
         return;
      if (isApiUrl(url))
         return;
      String tempUrl = UrlUtils.normalizeUrl(url);
      PreviewResult cachedPreview = previews.get(tempUrl);
      if (cachedPreview != null) {
         listener.onPreviewReady(cachedPreview);
         return;
      }
      PreviewTask task = pendingTasks.get(listener);
      // A live task from this listener for the same normalized URL is already queued, so a repeat
      // call adds nothing.
      if (task != null && !task.cancelled && StringUtils.equals(tempUrl, task.url))
         return;
      // For a different URL the earlier task is not cancelled and may still call this listener
      // with its own result.
      task = new PreviewTask(tempUrl, listener);
      pendingTasks.put(listener, task);
      executor.enqueue(task);
   }

   /**
    * Removes the queued task and sets its cancelled flag. A task already running still caches its
    * result but skips the callback.
    */
   public void cancelRequest(PreviewListener listener) {
      if (listener == null)
         return;
      PreviewTask task = pendingTasks.get(listener);
      if (task != null) {
         executor.remove(task);
         task.cancel();
      }
      pendingTasks.remove(listener);
   }

   private class PreviewTask extends Task2 {
      boolean cancelled = false;
      private String url;
      private PreviewListener listener;

      public PreviewTask(String url, PreviewListener listener) {
         this.url = url;
         this.listener = listener;
      }

      @Override
      public void execute() {
         PreviewResult preview = null;
         try {
            if (listener == null || cancelled)
               return;
            // Checked again because another task for the same URL may have filled the cache after
            // this one was queued.
            preview = previews.get(url);
            if (preview == null) {
               if (isSupportedHost(url)) {
                  preview = fetchPreview(url);
               } else {
                  Document doc = Jsoup.connect(url).userAgent(AppInfo.getUserAgent()).ignoreContentType(true).get();
                  String name = StringEscapeUtils.unescapeHtml4(doc.title());
                  String image = StringEscapeUtils.unescapeHtml4(LinkImageTask.getArticleImage(doc, url));
                  // A GIF article image is replaced by LinkImageTask.getTwitterImage when that
                  // returns a non-empty value.
                  if (StringUtils.endsWith(image, ".gif")) {
                     String tempImage = LinkImageTask.getTwitterImage(doc);
                     if (!StringUtils.isEmpty(tempImage))
                        image = StringEscapeUtils.unescapeHtml4(tempImage);
                  }
                  preview = new PreviewResult(name, image);
               }
               // Cached before the cancelled check, so a cancelled request still spares later
               // callers a fetch.
               previews.put(url, preview);
            }
            if (cancelled)
               return;
            listener.onPreviewReady(preview);
         } catch (Throwable e) {
            ErrorClassifier.ErrorType errorType = ErrorClassifier.classify(e);
            if (e instanceof UnsupportedMimeTypeException) {
               // An image MIME type yields a preview whose image is the URL itself.
               if (StringUtils.startsWith(((UnsupportedMimeTypeException) e).getMimeType(), "image")) {
                  preview = new PreviewResult("", url);
                  previews.put(url, preview);
               } else {
                  // any other content type gets an empty preview
                  preview = new PreviewResult("", "");
                  previews.put(url, preview);
               }
            } else {
               // When isRetryable is false, nothing is cached and preview stays null. The listener
               // gets no callback, and a later request fetches again.
               if (isRetryable(errorType)) {
                  preview = new PreviewResult("\u26A0\uFE0F" + errorType.getNoRetryMessage(), "");
                  previews.put(url, preview);
               }
            }
            if (preview != null && !cancelled)
               listener.onPreviewReady(preview);
         } finally {
            // The two-argument remove deletes the entry only if it still maps to this task, so a
            // newer task for the same listener stays registered.
            if (listener != null)
               pendingTasks.remove(listener, this);
         }
      }

      public void cancel() {
         cancelled = true;
      }
   }

   /**
    * onPreviewReady runs either on the caller's thread for a cached URL or from a PreviewTask's
    * execute, so it is not tied to one thread.
    */
   public interface PreviewListener {
      void onPreviewReady(PreviewResult preview);
      String getUrl();
   }
}
