/*
 * Shares one download per URL among many listeners and relays its events to them. load finds or
 * creates a LoadSession in tasksByUrl, registers the listeners in weak-keyed caches and in
 * memoryCache, then calls startDownload. startDownload either reports an existing disk-cache file
 * or runs a DownloadTask on an executor chosen by priority. The task streams the response into
 * DiskCache and reports through the session's displayListener and progressListener, which fan out
 * to every registered listener. Completion, failure and cancellation take the session out of
 * tasksByUrl; no bitmap is ever delivered from here.
 */
package app.imageloading;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

import androidx.core.util.Pair;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;

import app.core.DialogUtils;
import app.util5.FileUtils;
import app.util5.RemoteConfig;
import app.util5.ThreadHelper;
import app.media2.DiskCache;
import app.network.RedirectFollower;
import app.accounts.AppInfo;

public class ImageLoader
{
    /**
     * A lower level means more urgent. A new load replaces a task that has not started only when
     * its level is strictly smaller. So highpriority (0) replaces preview (1), while preload and
     * preload_preview, both at 2, never replace each other.
     */
    public static enum LoadPriority
    {
        highpriority(0), preview(1), preload(2), preload_preview(2);

        private final int level;

        LoadPriority(final int level)
        {
            this.level = level;
        }

        public int getLevel()
        {
            return level;
        }
    }

    /**
     * Null, preload and preload_preview share one worker thread and preview has its own, so each
     * of these groups downloads one URL at a time. Highpriority tasks get a cached pool and can
     * run side by side.
     */
    private static Executor defaultExecutor = Executors.newSingleThreadExecutor();
    private static Executor previewExecutor = Executors.newSingleThreadExecutor();
    private static Executor highPriorityExecutor = Executors.newCachedThreadPool();

    /**
     * Holds one session per URL key. Finished sessions are removed with the two-argument remove,
     * which leaves a newer session under the same key in place.
     */
    private static Map<String, LoadSession> tasksByUrl = new ConcurrentHashMap<>();

    /**
     * Maps each display listener passed to load to its progress listener and priority. This lets a
     * preview load that was moved off a large download be issued again with the same arguments.
     * Weak keys let an entry go once its listener is unreachable.
     */
    private static Cache<com.nostra13.universalimageloader.core.listener.ImageLoadingListener, Pair<com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener, LoadPriority>> memoryCache =
            CacheBuilder.newBuilder().weakKeys().build();

    /**
     * State for one URL: the two fan-out listeners handed to each task, the registered callbacks
     * with their priorities in weak-keyed caches, and the cancelled and paused flags.
     */
    private static class LoadSession
    {
        String url;

        com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener displayListener;
        com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener progressListener;
        Cache<com.nostra13.universalimageloader.core.listener.ImageLoadingListener, LoadPriority> displayCallbacks;
        Cache<com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener, LoadPriority> progressCallbacks;

        private boolean cancelled = false;
        private boolean paused = false;

        DownloadTask downloadTask;
        LoadPriority lastPriority;

        /**
         * Each session gets its own callback caches. Its fan-out listeners are created once and
         * shared by every DownloadTask the session starts.
         */
        public LoadSession(final String url)
        {
            this.url = url;

            displayCallbacks = CacheBuilder.newBuilder().weakKeys().build();
            progressCallbacks = CacheBuilder.newBuilder().weakKeys().build();

            displayListener = new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage)
                {
                    // Every terminal event first drops all registered listeners from memoryCache
                    // and takes this session out of tasksByUrl, and only then notifies listeners.
                    // A later load for the URL therefore creates a fresh session.
                    cancelAllDisplays();
                    removeTaskLocked(url, LoadSession.this);
                    for (com.nostra13.universalimageloader.core.listener.ImageLoadingListener entry : displayCallbacks.asMap().keySet())
                    {
                        if (entry != null)
                        {
                            entry.onLoadingComplete(imageUri, view, loadedImage);
                        }
                    }
                }

                @Override
                public void onLoadingStarted(final String imageUri, final View view)
                {
                    // Unlike the terminal events, a start event leaves memoryCache and tasksByUrl
                    // untouched.
                    for (com.nostra13.universalimageloader.core.listener.ImageLoadingListener entry : displayCallbacks.asMap().keySet())
                    {
                        if (entry != null)
                        {
                            entry.onLoadingStarted(imageUri, view);
                        }
                    }
                }

                @Override
                public void onLoadingFailed(final String imageUri, final View view, final com.nostra13.universalimageloader.core.assist.FailReason failureReason)
                {
                    cancelAllDisplays();
                    removeTaskLocked(url, LoadSession.this);
                    for (com.nostra13.universalimageloader.core.listener.ImageLoadingListener entry : displayCallbacks.asMap().keySet())
                    {
                        if (entry != null)
                        {
                            entry.onLoadingFailed(imageUri, view, failureReason);
                        }
                    }
                }

                @Override
                public void onLoadingCancelled(final String imageUri, final View view)
                {
                    cancelAllDisplays();
                    removeTaskLocked(url, LoadSession.this);
                    for (com.nostra13.universalimageloader.core.listener.ImageLoadingListener entry : displayCallbacks.asMap().keySet())
                    {
                        if (entry != null)
                        {
                            entry.onLoadingCancelled(imageUri, view);
                        }
                    }
                }
            };

            progressListener = new com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener()
            {
                @Override
                public void onProgressUpdate(final String imageUri, final View view, final int current, final int total)
                {
                    // Every progress callback receives the update before the full-total check
                    // runs, so the final update is delivered even though the session is dropped
                    // right after.
                    for (com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener entry : progressCallbacks.asMap().keySet())
                    {
                        if (entry != null)
                        {
                            entry.onProgressUpdate(imageUri, view, current, total);
                        }
                    }
                    // The session leaves tasksByUrl here once all of a known total has been
                    // reported.
                    if (total > 0 && current == total)
                    {
                        removeTaskLocked(url, LoadSession.this);
                    }
                }
            };
        }

        /**
         * The strictly lower level wins, and a null on either side gives false. For example,
         * highpriority over preview is 0 < 1, true; preload over preload_preview is 2 < 2, false.
         */
        private boolean isHigherPriority(final LoadPriority newPriority, final LoadPriority oldPriority)
        {
            return newPriority != null
                    && oldPriority != null
                    && newPriority.getLevel() < oldPriority.getLevel();
        }

        /**
         * A null listener is ignored. Adding the same listener again only replaces its priority,
         * because the cache holds one entry per key.
         */
        public void addProgressCallback(final com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener value, final LoadPriority priority)
        {
            if (value == null)
            {
                return;
            }
            progressCallbacks.put(value, priority);
        }

        public void addDisplayCallback(final com.nostra13.universalimageloader.core.listener.ImageLoadingListener value, final LoadPriority priority)
        {
            if (value == null)
            {
                return;
            }
            displayCallbacks.put(value, priority);
        }

        public synchronized boolean isPaused()
        {
            return paused;
        }

        public synchronized boolean isCancelled()
        {
            return cancelled;
        }

        /**
         * One download attempt for the session's url. It reports only through displayListener and
         * progressListener, and always with a null view and a null bitmap.
         */
        private class DownloadTask extends AsyncTask<Void, Void, Void>
        {
            private int retryCount = 0;

            @Override
            protected Void doInBackground(final Void... params)
            {
                com.nostra13.universalimageloader.core.assist.FailReason loadResult = null;
                InputStream stream = null;
                try
                {
                    // Marks the session paused as soon as the task runs. startDownload swaps tasks
                    // only while isPaused is false, and no code here sets it back to false, so a
                    // download that has begun is never replaced by a higher-priority one.
                    pauseTask(LoadSession.this, true);
                    if (!LoadSession.this.isCancelled())
                    {

                        // When DiskCache.hasCachedFile(url) holds, no request is made and displayListener.a is
                        // called with no view and no bitmap.
                        if (DiskCache.hasCachedFile(url))
                        {
                            displayListener.onLoadingComplete(url, null, null);
                            return null;
                        }
                        else
                        {
                            final HttpURLConnection urlConnection;
                            urlConnection = (HttpURLConnection)new URL(url).openConnection();
                            urlConnection.setRequestProperty("User-Agent", AppInfo.getUserAgent());
                            urlConnection.setReadTimeout(10000);  // 10 seconds
                            urlConnection.setConnectTimeout(15000); // 15 seconds

                            // The connection returned by RedirectFollower.follow supplies the
                            // headers and body from here on, so the timeouts are set again on it.
                            final URLConnection connection = RedirectFollower.follow(urlConnection);

                            String contentType = connection.getHeaderField("Content-Type");

                            // A missing Content-Type also fails this test, since
                            // startsWithIgnoreCase returns false for null. That case then ends as
                            // a DECODING_ERROR through the NullPointerException catch.
                            if (!StringUtils.startsWithIgnoreCase(contentType, "image")
                                    && !StringUtils.startsWithIgnoreCase(contentType, "video"))
                            {
                                // other content types not viewable
                                throw new NullPointerException("");
                            }

                            connection.setReadTimeout(10000);  // 10 seconds
                            connection.setConnectTimeout(15000); // 15 seconds
                            stream = connection.getInputStream();

                            // getContentLength returns -1 when the length is unknown, which skips
                            // the large-file branch below.
                            final int total = connection.getContentLength();

                            long contentLength = total;
                            // 6 * 1024 * 1024 = 6,291,456 bytes. Above that, and unless
                            // StringUtils.containsAny(url, ...) is true, preview listeners leave this
                            // session and are loaded again against the URL from getCachedUrl.
                            // Other priorities stay on this download.
                            if (contentLength > 6 * 1024 * 1024
                                    && !StringUtils.containsAny(url, "redditmedia.com", "redd.it"))
                            {
                                // large file: move the preview loads over to the cached url
                                synchronized (this)
                                {
                                    // Takes every preview and preload_preview display callback out
                                    // of this session. If that leaves no display callbacks,
                                    // removeDisplayCallback cancels the session, and the check
                                    // below ends the task without reporting to anyone.
                                    List<com.nostra13.universalimageloader.core.listener.ImageLoadingListener> entriesToMove = LoadSession.this
                                            .collectUnusedDisplays();
                                    // Its result is not used. The call only removes preview
                                    // progress callbacks, which can also cancel the session when
                                    // none remain.
                                    LoadSession.this.collectUnusedProgress();

                                    if (entriesToMove != null && !entriesToMove.isEmpty())
                                    {
                                        final String cachedUrl = UrlCache.getInstance().getCachedUrl(url);
                                        // later preview loads of this url go to the cached url
                                        UrlCache.getInstance().putMappedUrl(url, cachedUrl);

                                        for (com.nostra13.universalimageloader.core.listener.ImageLoadingListener entry : entriesToMove)
                                        {
                                            // Only listeners still held in memoryCache with a
                                            // priority are loaded again. A listener removed
                                            // through removeListeners, or cleared by a terminal
                                            // event, is dropped.
                                            Pair<com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener, LoadPriority> pair = entry != null ? memoryCache.getIfPresent(entry) : null;
                                            if (pair != null && pair.second != null)
                                            {
                                                // load locks ImageLoader.class. Because the priority
                                                // is a preview kind, it looks cachedUrl up in the
                                                // URL mapping before finding or creating a session.
                                                ImageLoader.load(cachedUrl, entry, pair.first, pair.second);
                                            }
                                        }
                                    }

                                    if (LoadSession.this.isCancelled())
                                    {
                                        return null;
                                    }
                                }

                            }

                            // A file larger than DiskCache.getCacheSize fails at once with no
                            // bytes read. For example, 60,000,000 bytes against an estimate of
                            // 50,000,000 fails.
                            final long currentSizeEstimate = DiskCache.getCacheSize();

                            if (currentSizeEstimate < contentLength)
                            {
                                // content larger than the disk cache allows
                                com.nostra13.universalimageloader.core.assist.FailReason result = new com.nostra13.universalimageloader.core.assist.FailReason(com.nostra13.universalimageloader.core.assist.FailReason.FailType.IO_ERROR, null);
                                displayListener.onLoadingFailed(url, null, result);
                                return null;
                            }

                            // Reports 0 of total before any bytes are read. This does not
                            // remove the session from tasksByUrl.
                            progressListener.onProgressUpdate(url, null, 0, total);

                            // Listeners hear onLoadingStarted only after the type and size checks
                            // pass, so a rejected file produces a failure with no start event.
                            displayListener.onLoadingStarted(url, null);

                            // here the saving to the cache file occurs
                            final BufferedInputStream bStream = new BufferedInputStream(stream, 32 * 1024);
                            final com.nostra13.universalimageloader.core.assist.ContentLengthInputStream sizedStream =
                                    new com.nostra13.universalimageloader.core.assist.ContentLengthInputStream(bStream, connection.getContentLength());

                            DiskCache.writeToCache(url, sizedStream, new com.nostra13.universalimageloader.utils.IoUtils.CopyListener() {
                                @Override
                                public boolean onBytesCopied(final int current, final int total)
                                {
                                    // On cancellation the entry is passed to DiskCache.removeCached and
                                    // displayListener.d fires. Only this case returns false.
                                    if (wasCancelled(LoadSession.this))
                                    {
                                        DiskCache.removeCached(url);
                                        displayListener.onLoadingCancelled(url, null);
                                        return false;
                                    }
                                    else
                                    {
                                        // Each copied chunk is relayed as progress. When current
                                        // reaches a positive total, the session leaves tasksByUrl
                                        // before completion is reported below.
                                        progressListener.onProgressUpdate(url, null, current, total);
                                    }

                                    return true;
                                }
                            });
                        }
                    }
                    else
                    {
                        return null;
                    }

                }
                catch (IllegalStateException e)
                {
                    // Only a thrown exception, or a try block that runs to its end, reaches the
                    // reporting after finally; every return inside the try skips it.
                    loadResult = new com.nostra13.universalimageloader.core.assist.FailReason(com.nostra13.universalimageloader.core.assist.FailReason.FailType.NETWORK_DENIED, null);
                }
                catch (NullPointerException e)
                {
                    // also thrown above when the content is neither image nor video
                    loadResult = new com.nostra13.universalimageloader.core.assist.FailReason(com.nostra13.universalimageloader.core.assist.FailReason.FailType.DECODING_ERROR, null);
                }
                catch (IOException e)
                {
                    // network error
                    loadResult = new com.nostra13.universalimageloader.core.assist.FailReason(com.nostra13.universalimageloader.core.assist.FailReason.FailType.IO_ERROR, e);
                }
                catch (OutOfMemoryError e)
                {
                    // image is too large to be in memory
                    loadResult = new com.nostra13.universalimageloader.core.assist.FailReason(com.nostra13.universalimageloader.core.assist.FailReason.FailType.OUT_OF_MEMORY, e);
                }
                catch (Throwable e)
                {
                    // any other error
                    loadResult = new com.nostra13.universalimageloader.core.assist.FailReason(com.nostra13.universalimageloader.core.assist.FailReason.FailType.UNKNOWN, e);
                }
                finally
                {
                    // Runs on every path, early returns included, so the response stream is closed
                    // even when the task stops at the size checks or the cancelled-move branch.
                    com.nostra13.universalimageloader.utils.IoUtils.closeSilently(stream);
                }

                // This overrides a failure type already set by a catch, not only a null
                // loadResult.
                if (!wasCancelled(LoadSession.this) && isCompleteDiskCache(url))
                {
                    // cached imgur file has the configured size, report it as a decoding error
                    loadResult = getDecodingErrorResult();
                }

                if (!wasCancelled(LoadSession.this)
                        && !DiskCache.hasCachedFile(url)
                        && loadResult == null)
                {
                    // nothing was cached and no error was recorded
                    loadResult = new com.nostra13.universalimageloader.core.assist.FailReason(com.nostra13.universalimageloader.core.assist.FailReason.FailType.UNKNOWN, null);
                }

                if (loadResult != null)
                {
                    displayListener.onLoadingFailed(url, null, loadResult);
                    return null;
                }

                // A cancelled session with no file on disk ends silently. One whose file does
                // exist is still reported complete.
                if (wasCancelled(LoadSession.this) && !DiskCache.hasCachedFile(url))
                {
                    return null;
                }

                // Completion carries no view and no bitmap. Listeners learn only that the file for
                // url was in DiskCache when this was checked.
                displayListener.onLoadingComplete(url, null, null);

                return null;
            }
        }

        private synchronized void setPaused(boolean p)
        {
            this.paused = p;
        }

        /**
         * Takes the session out of tasksByUrl only if it is still the entry for url, then sets
         * cancelled. load sees the flag and starts a new session instead of reusing this one.
         */
        private void cancelLoad()
        {
            removeTaskLocked(url, this);
            synchronized (this)
            {
                cancelled = true;
            }
        }

        /**
         * A null priority gets the default executor. preload_preview shares that executor with
         * preload, even though isPreview treats it as a preview.
         */
        private Executor getExecutor(final LoadPriority priority)
        {
            Executor result = getDefaultExecutor();

            if (priority == null)
            {
                return result;
            }
            switch (priority)
            {
                case preload:
                case preload_preview:
                    result = getDefaultExecutor();
                    break;
                case preview:
                    result = getPreviewExecutor();
                    break;
                case highpriority:
                    result = getHighPriorityExecutor();
                    break;
            }
            return result;
        }

        /**
         * Called on every terminal event. It drops each registered display listener from
         * memoryCache, so the large-file branch can no longer issue those listeners again.
         */
        private synchronized void cancelAllDisplays()
        {
            for (com.nostra13.universalimageloader.core.listener.ImageLoadingListener entry : new ArrayList<>(displayCallbacks.asMap().keySet()))
            {
                if (entry != null)
                {
                    memoryCache.invalidate(entry);
                }
            }
        }

        /**
         * Collects the display callbacks whose stored priority is preview or preload_preview, then
         * removes them one by one. Copying them into result keeps the removals out of the keySet
         * loop. Removing the last callback cancels the session.
         */
        private synchronized List<com.nostra13.universalimageloader.core.listener.ImageLoadingListener> collectUnusedDisplays()
        {
            List<com.nostra13.universalimageloader.core.listener.ImageLoadingListener> result = new ArrayList<>();

            for (com.nostra13.universalimageloader.core.listener.ImageLoadingListener entry : displayCallbacks.asMap().keySet())
            {
                LoadPriority priority = entry != null ? displayCallbacks.getIfPresent(entry) : null;
                if (isPreview(priority))
                {
                    result.add(entry);
                }
            }

            for (com.nostra13.universalimageloader.core.listener.ImageLoadingListener entry : result)
            {
                removeDisplayCallback(entry);
            }
            return result;
        }

        /**
         * Works like collectUnusedDisplays, but for progress callbacks.
         */
        private synchronized List<com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener> collectUnusedProgress()
        {
            List<com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener> result = new ArrayList<>();

            for (com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener entry : progressCallbacks.asMap().keySet())
            {
                LoadPriority priority = entry != null ? progressCallbacks.getIfPresent(entry) : null;
                if (isPreview(priority))
                {
                    result.add(entry);
                }
            }

            for (com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener entry : result)
            {
                removeProgressCallback(entry);
            }
            return result;
        }

        /**
         * downloadTask and lastPriority are read and written only inside runnables posted to
         * ThreadHelper.backgroundExecutor. If url is already on disk, the result is reported right away:
         * c with a decoding error when isCompleteDiskCache holds, a otherwise.
         */
        public void startDownload(final LoadPriority priority)
        {
            // The whole decision runs later on ThreadHelper.backgroundExecutor, so load returns
            // before any disk check or download happens.
            ThreadHelper.backgroundExecutor.execute(new Runnable() {
                @Override
                public void run()
                {
                    if (DiskCache.hasCachedFile(url))
                    {
                        if (isCompleteDiskCache(url))
                        {
                            displayListener.onLoadingFailed(url, null, getDecodingErrorResult());
                        }
                        else
                            displayListener.onLoadingComplete(url, null, null);
                    }
                    else
                    {
                        // On the first call for a session, the task is created and queued on the
                        // executor for this priority. Later calls reuse that task unless the new
                        // priority is strictly higher and the task has not yet marked the session
                        // paused.
                        if (downloadTask == null)
                        {
                            // start downloading as the task was just created
                            downloadTask = new DownloadTask();
                            Executor executor = getExecutor(priority);
                            lastPriority = priority;
                            downloadTask.executeOnExecutor(executor);
                        }
                        else
                        {
                            // is existing task paused?
                            if (!isPaused())
                            {
                                // check priority
                                if (checkPriority(LoadSession.this, priority, LoadSession.this.lastPriority))
                                {
                                    // new load has higher priority, so cancel existing task.
                                    if (!isPaused())
                                    {
                                        DialogUtils.cancelTask(downloadTask);
                                        downloadTask = new DownloadTask();
                                        Executor executor = getExecutor(priority);
                                        lastPriority = priority;
                                        downloadTask.executeOnExecutor(executor);
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }

        /**
         * Called with null, this only rechecks emptiness. An empty progress cache cancels the
         * whole session, even if display callbacks remain.
         */
        public void removeProgressCallback(final com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener value)
        {
            if (value != null)
            {
                progressCallbacks.invalidate(value);
            }

            if (progressCallbacks.size() == 0)
            {
                cancelLoad();
            }
        }

        /**
         * In the same way, removing the last display callback cancels the session. A running copy
         * notices this through wasCancelled and stops.
         */
        public void removeDisplayCallback(final com.nostra13.universalimageloader.core.listener.ImageLoadingListener value)
        {
            if (value != null)
            {
                displayCallbacks.invalidate(value);
            }

            if (displayCallbacks.size() == 0)
            {
                cancelLoad();
            }
        }
    }

    static com.nostra13.universalimageloader.core.assist.FailReason getDecodingErrorResult()
    {
        return createDecodingError();
    }

    static boolean isPreview(LoadPriority priority)
    {
        return isPreviewPriority(priority);
    }

    /**
     * Removes whatever session is stored under url, unlike the two-argument form, which removes
     * only the given session.
     */
    static void removeTask(String url)
    {
        removeTaskLocked(url);
    }

    private static synchronized void removeTaskLocked(String url)
    {
        try
        {
            tasksByUrl.remove(url);
        }
        catch (Exception e)
        {
            // ignored
        }
    }

    /**
     * Removes the entry only if url still maps to this session, so a session that finishes late
     * cannot evict a newer one for the same URL.
     */
    private static synchronized void removeTaskLocked(String url, LoadSession session)
    {
        tasksByUrl.remove(url, session);
    }

    /**
     * Removes both listeners from the session stored under url, which may cancel it. It also drops
     * the display listener from memoryCache so it is not issued again. When no session is stored
     * under url, only the memoryCache step happens.
     */
    public static void removeListeners(final String url,
                                       final com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener imageLoadingListener,
                                       final com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener imageLoadingProgressListener)
    {
        LoadSession session = tasksByUrl.get(url);

        if (session != null)
        {
            session.removeDisplayCallback(imageLoadingListener);
            session.removeProgressCallback(imageLoadingProgressListener);
        }
        if (imageLoadingListener != null)
        {
            memoryCache.invalidate(imageLoadingListener);
        }
    }

    static Executor getHighPriorityExecutor()
    {
        return highPriorityExecutor;
    }

    static Executor getDefaultExecutor()
    {
        return defaultExecutor;
    }

    static Executor getPreviewExecutor()
    {
        return previewExecutor;
    }

    static Cache getMemoryCache()
    {
        return memoryCache;
    }

    /**
     * Locks ImageLoader.class. For preview and preload_preview, url becomes the UrlCache mapping
     * when StringUtils.isBlank(mapping) is false. A cancelled session under the same URL is replaced,
     * not reused. Listeners are added before startDownload, so an immediate disk-cache result
     * reaches them.
     */
    public static synchronized void load(final String originalUrl,
                                         final com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageLoadingListener,
                                         final com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener imageLoadingProgressListener,
                                         final LoadPriority priority)
    {
        // Preview kinds follow a URL mapping, such as the one the large-file branch writes, so
        // later previews skip the big file. Other priorities always use originalUrl.
        String url = originalUrl;
        if (isPreviewPriority(priority))
        {
            String cachedUrl = UrlCache.getInstance().getMappedUrl(originalUrl);
            if (!StringUtils.isBlank(cachedUrl))
            {
                url = cachedUrl;
            }
        }
        LoadSession loadSession;

        if (tasksByUrl.get(url) != null && !tasksByUrl.get(url).isCancelled())
        {
            loadSession = tasksByUrl.get(url);
        }
        else
        {
            loadSession = new LoadSession(url);
            tasksByUrl.put(url, loadSession);
        }
        loadSession.addProgressCallback(imageLoadingProgressListener, priority);
        loadSession.addDisplayCallback(imageLoadingListener, priority);
        loadSession.startDownload(priority);

        // Recorded after startDownload. The pair keeps the progress listener and priority needed
        // to issue this load again against another URL.
        memoryCache.put(imageLoadingListener, new Pair<>(imageLoadingProgressListener, priority));
    }

    private static void pauseTask(final LoadSession session, boolean p)
    {
        session.setPaused(p);
    }

    /**
     * Returns a new DECODING_ERROR with no cause on every call. isDecodingError compares by type,
     * so instances need not be shared.
     */
    private static com.nostra13.universalimageloader.core.assist.FailReason createDecodingError()
    {
        return new com.nostra13.universalimageloader.core.assist.FailReason(com.nostra13.universalimageloader.core.assist.FailReason.FailType.DECODING_ERROR, null);
    }

    private static boolean isPreviewPriority(final LoadPriority priority)
    {
        return priority == LoadPriority.preview || priority == LoadPriority.preload_preview;
    }

    /**
     * False for null info or a null type, and true only for DECODING_ERROR. This class uses
     * DECODING_ERROR for non-image responses, a missing Content-Type and the imgur size check.
     */
    public static boolean isDecodingError(com.nostra13.universalimageloader.core.assist.FailReason loadingInfo)
    {
        return loadingInfo != null
                && loadingInfo.getType() != null
                && loadingInfo.getType() == com.nostra13.universalimageloader.core.assist.FailReason.FailType.DECODING_ERROR;
    }

    private static boolean checkPriority(LoadSession session, final LoadPriority priority, final LoadPriority loadPriority)
    {
        return session.isHigherPriority(priority, loadPriority);
    }

    private static boolean wasCancelled(LoadSession session)
    {
        return session.cancelled;
    }

    private static Executor executorOf(LoadSession session, final LoadPriority priority)
    {
        return session.getExecutor(priority);
    }

    /**
     * True only when url is non-null, FileUtils.fileExists(file) holds, StringUtils.containsIgnoreCase(url, "imgur") holds
     * and the file length equals getI4s(). Callers report this as a decoding error both before and
     * after downloading.
     */
    public static boolean isCompleteDiskCache(final String url)
    {
        if (url == null)
        {
            return false;
        }
        File file = DiskCache.getCachedFile(url);
        return FileUtils.fileExists(file)
                && StringUtils.containsIgnoreCase(url, "imgur")
                && file.length() == RemoteConfig.getInstance().getI4s();
    }
}
