/*
 * Downloads images by URL into DiskCache, merging concurrent loads of one URL into a single
 * ImageRequest kept in pendingRequests. load registers a result listener and a progress listener
 * on the request, then calls submit, which starts a DownloadTask on an executor chosen by
 * priority, or restarts a queued task when a higher priority arrives. The task streams the
 * response into DiskCache and reports progress, then completion or failure, through the request's
 * fan-out listeners, which also drop the request from pendingRequests. Listeners are held by weak
 * keys, so callers must keep their own references. For files over 6 MiB, preview listeners are
 * moved to a faster URL from UrlCache, using resultCache.
 */
package app.imageloader2;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

import androidx.core.util.Pair;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.nostra13.universalimageloader.core.assist.ContentLengthInputStream;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.media2.DiskCache;
import app.accounts.AppInfo;
import org.apache.commons.lang3.StringUtils;
import app.util5.ThreadHelper;
import app.util5.UiHelper;

public class ImageLoader {

    /**
     * A lower value means a higher priority, as isHigherPriority compares values with less-than;
     * preload and preload_preview share 2, so neither outranks the other.
     */
    public enum Priority  {
        highpriority(0),
        preview(1),
        preload(2),
        preload_preview(2);

        private final int value;

        Priority(int value){
            this.value = value;
        }

        public int getValue(){
            return this.value;
        }
    }

    /**
     * Locks on the class so the removal cannot interleave with load's lookup-or-create of the same
     * URL.
     */
    private static void removeRequest(String url){
        synchronized (ImageLoader.class) {
            try {
                pendingRequests.remove(url);
            } catch (Exception e){}
        }
    }

    /**
     * preload, preload_preview and null priorities queue one at a time here, while previews get
     * their own single thread so they are not stuck behind preloads.
     */
    private static Executor serialExecutor = Executors.newSingleThreadExecutor();
    private static Executor previewExecutor = Executors.newSingleThreadExecutor();
    /**
     * highpriority downloads run in parallel, each on its own pooled thread.
     */
    private static Executor cachedExecutor = Executors.newCachedThreadPool();

    /**
     * At most one live request per URL; an entry leaves when its request finishes, fails, is
     * cancelled or loses all its listeners.
     */
    private static Map<String, ImageRequest> pendingRequests = new ConcurrentHashMap<>();

    /**
     * Maps each caller's result listener to its progress listener and priority, so a large
     * download can re-issue the same caller's load on another URL; keys are weak, so entries
     * vanish once the listener is unreachable.
     */
    private static Cache<ImageLoadingListener, Pair<ImageLoadingProgressListener, Priority>> resultCache = CacheBuilder.newBuilder().weakKeys().build();

    /**
     * One download of one URL shared by every caller that asked for it; callers register listeners
     * with a priority, and the request relays events to all of them.
     */
    private static class ImageRequest {

        String url;

        public ImageRequest(String url){
            this.url = url;
        }

        /**
         * Fans each event out to every registered listener; the terminal events first drop the
         * listeners' resultCache entries and the pendingRequests entry, so a load issued from
         * inside a callback creates a fresh request.
         */
        SimpleImageLoadingListener listener = new SimpleImageLoadingListener(){
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                for (ImageLoadingListener imageLoadingListener: listenerCache.asMap().keySet()){
                    if(imageLoadingListener != null){
                        imageLoadingListener.onLoadingStarted(imageUri,view);
                    }
                }
            }
            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
                clearListeners();
                removeRequest(url);
                for (ImageLoadingListener imageLoadingListener: listenerCache.asMap().keySet()){
                    if(imageLoadingListener != null){
                        imageLoadingListener.onLoadingFailed(imageUri,view,failReason);
                    }
                }
            }
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                clearListeners();
                removeRequest(url);
                for (ImageLoadingListener imageLoadingListener: listenerCache.asMap().keySet()){
                    if(imageLoadingListener != null){
                        imageLoadingListener.onLoadingCancelled(imageUri,view);
                    }
                }
            }
            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                clearListeners();
                removeRequest(url);
                for (ImageLoadingListener imageLoadingListener: listenerCache.asMap().keySet()){
                    if(imageLoadingListener != null){
                        imageLoadingListener.onLoadingComplete(imageUri,view,loadedImage);
                    }
                }
            }
        };

        /**
         * Relays byte counts from the disk copy to every registered progress listener.
         */
        ImageLoadingProgressListener progressListener = new ImageLoadingProgressListener(){
            @Override
            public void onProgressUpdate(String imageUri, View view, int current,
                                         int total) {
                for (ImageLoadingProgressListener progressListener: progressCache.asMap().keySet()){
                    if(progressListener != null) {
                        progressListener.onProgressUpdate(imageUri, view, current, total);
                    }
                }

                // A total of exactly 100 also removes the request from pendingRequests; other
                // totals leave it in place.
                if(total == 100){
                    removeRequest(url);
                }
            }
        };

        /**
         * Weak keys let a listener be collected once its owner drops it; values record the
         * priority it was registered with, read back by takeListeners.
         */
        Cache<ImageLoadingListener, Priority> listenerCache = CacheBuilder.newBuilder().weakKeys().build();
        Cache<ImageLoadingProgressListener, Priority> progressCache = CacheBuilder.newBuilder().weakKeys().build();
        /**
         * The current download; submit replaces it only while it has not started running.
         */
        DownloadTask task;
        Priority priority;

        /**
         * Set by finish; checked before the download and on every copied chunk, where it deletes
         * the partial file and reports cancellation.
         */
        private boolean cancelled = false;

        /**
         * true if its running currently
         */
        private boolean running = false;

        /**
         * Example: highpriority maps to cachedExecutor, preview to previewExecutor, and preload,
         * preload_preview or null fall through to serialExecutor.
         */
        private Executor pickExecutor(Priority priority) {
            Executor executor = serialExecutor;

            if(priority == null){return executor;}

            switch (priority) {
                case highpriority :
                    executor = cachedExecutor;
                    break;

                case preview:
                    executor = previewExecutor;
                    break;

                case preload:
                case preload_preview:
                default:
                    break;
            }

            return executor;
        }

        /**
         * Example: (highpriority, preview) gives 0 < 1, so true; (preload, preload_preview) gives
         * 2 < 2, so false; a null on either side is never higher.
         */
        private boolean isHigherPriority(Priority priority1, Priority priority2){
            if(priority1 == null || priority2 == null){
                return false;
            }

            if(priority1.getValue() < priority2.getValue()){
                return true;
            } else {
                return false;
            }
        }

        public boolean isRunning() {
            synchronized (this){
                return running;
            }
        }

        /**
         * Copies the key set before iterating, since the weak-key map can change underneath;
         * removes only resultCache entries, leaving this request's own listener caches in place.
         */
        private void clearListeners(){
            synchronized (this) {
                List<ImageLoadingListener> list = new ArrayList<>(listenerCache.asMap().keySet());
                for (ImageLoadingListener imageLoadingListener : list) {
                    if(imageLoadingListener != null) {
                        resultCache.invalidate(imageLoadingListener);
                    }
                }
                resultCache.cleanUp();
            }
        }

        /**
         * Removes and returns the listeners registered as preview or preload_preview so the
         * download task can redirect them.
         */
        private List<ImageLoadingListener> takeListeners(){
            synchronized (this) {
                List<ImageLoadingListener> ret = new ArrayList<>();

                for (ImageLoadingListener imageLoadingListener : listenerCache.asMap().keySet()) {
                    Priority priority = null;
                    if(imageLoadingListener != null) {
                        priority = listenerCache.getIfPresent(imageLoadingListener);
                    }

                    if(isPreview(priority)) {
                        ret.add(imageLoadingListener);
                    }
                }

                // Removing in a second pass avoids changing listenerCache while iterating it; if
                // this empties the cache, removeListener calls finish and the request becomes
                // cancelled.
                for (ImageLoadingListener imageLoadingListener : ret) {
                    removeListener(imageLoadingListener);
                }

                return ret;
            }
        }

        /**
         * Same as takeListeners for progress listeners; the caller discards the result, so the
         * effect is only their removal, and possibly finish when none remain.
         */
        private List<ImageLoadingProgressListener> takeProgressListeners(){
            synchronized (this) {
                List<ImageLoadingProgressListener> ret = new ArrayList<>();

                for (ImageLoadingProgressListener imageProgressListener: progressCache.asMap().keySet()){
                    Priority priority = null;
                    if(imageProgressListener != null){
                        priority = progressCache.getIfPresent(imageProgressListener);
                    }

                    if(isPreview(priority)){
                        ret.add(imageProgressListener);
                    }
                }

                for(ImageLoadingProgressListener imageProgressListener: ret){
                    removeProgressListener(imageProgressListener);
                }

                return ret;
            }
        }

        private void setRunning(boolean running){
            synchronized (this){
                this.running = running;
            }
        }

        /**
         * Detaching from pendingRequests first makes the next load for this URL build a new
         * request instead of joining this cancelled one.
         */
        private void finish(){
            removeRequest(this.url);
            synchronized (this){
                this.cancelled = true;
            }
        }

        public boolean isCancelled(){
            synchronized (this){
                return cancelled;
            }
        }

        /**
         * Runs on a background thread so the DiskCache check and task start stay off the caller's
         * thread.
         */
        public void submit(Priority priority){
            ThreadHelper.backgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    {
                        // A file already on disk completes at once, with a null view and bitmap,
                        // and no task is started.
                        if (DiskCache.hasCachedFile(url)) {
                            listener.onLoadingComplete(url, null, null);
                            return;
                        }
                    }

                    // First submit for this request: start a task at the given priority.
                    if(task == null){
                        task = new DownloadTask();
                        Executor executor = pickExecutor(priority);
                        ImageRequest.this.priority = priority;
                        task.executeOnExecutor(executor);

                    } else if (!isRunning()){
                        // A task that is queued but not yet running is cancelled and re-queued on
                        // the executor for the higher priority; a running task is left as is and
                        // only gains the new listeners.
                        if(isHigherPriority(priority, ImageRequest.this.priority)) {
                            if (!isRunning()) {
                                UiHelper.cancelTask(task);
                                task = new DownloadTask();
                                Executor executor = pickExecutor(priority);
                                ImageRequest.this.priority = priority;
                                task.executeOnExecutor(executor);
                            }
                        }
                    }
                }
            });
        }

        /**
         * A null listener is ignored; re-adding a listener overwrites its stored priority.
         */
        public void putProgressListener(ImageLoadingProgressListener imageProgressListener, Priority priority ){
            if(imageProgressListener == null){return;}

            progressCache.put(imageProgressListener, priority);
        }

        public void removeProgressListener(ImageLoadingProgressListener imageProgressListener){
            if(imageProgressListener != null) {
                progressCache.invalidate(imageProgressListener);
            }

            // Runs even when nothing was removed, so calling this on a request with no progress
            // listeners finishes it.
            if(progressCache.size() == 0){
                finish();
            }
        }

        /**
         * A null listener is ignored; the priority stored here decides whether takeListeners will
         * redirect it.
         */
        public void putListener(ImageLoadingListener imageLoadingListener, Priority priority){
            if(imageLoadingListener == null){return;}

            listenerCache.put(imageLoadingListener,priority);
        }

        public void removeListener(ImageLoadingListener imageLoadingListener){
            if(imageLoadingListener != null){
                listenerCache.invalidate(imageLoadingListener);
            }

            // Once the last result listener is gone the request is finished, which stops a running
            // copy at its next chunk.
            if(listenerCache.size() == 0){
                finish();
            }
        }

        /**
         * Fetches the URL and copies the body into DiskCache; every path that returns early from
         * inside the try skips the result reporting at the end.
         */
        private class DownloadTask extends  AsyncTask<Void, Void, Void> {

            private int attempts = 0;

            @Override
            protected Void doInBackground(Void... params) {
                // From here on, submit can no longer replace this task with a higher-priority one.
                setRunning(true);

                FailReason failReason = null;
                InputStream is = null;
                try{
                    if(!ImageRequest.this.isCancelled()) {
                        {
                            // Checked again because another request may have cached the same URL
                            // after submit's check.
                            if(DiskCache.hasCachedFile(url)){
                                listener.onLoadingComplete(url, null,null);
                                return null;
                            }
                        }

                        URL u = new URL(url);
                        URLConnection imageUrlConnection = u.openConnection();
                        imageUrlConnection.setRequestProperty("User-Agent", AppInfo.getUserAgent());
                        // Read timeout 10 s and connect timeout 15 s, in milliseconds as
                        // URLConnection expects.
                        imageUrlConnection.setReadTimeout(10000);
                        imageUrlConnection.setConnectTimeout(15000);
                        String contentType = imageUrlConnection.getHeaderField("Content-Type");

                        // A Content-Type missing both "image" and "video", or absent, raises
                        // NullPointerException, which the catch below reports as DECODING_ERROR.
                        if(!(StringUtils.contains(contentType, "image") || StringUtils.contains(contentType, "video"))){
                            throw new NullPointerException("");
                        }

                        is = imageUrlConnection.getInputStream();

                        // Value -1 when the server sends no length; the checks below then behave
                        // as for a small file.
                        int size = imageUrlConnection.getContentLength();
                        // Bodies over 6291456 bytes (6 MiB) take this branch unless the URL
                        // contains either listed host.
                        if(size > 6291456L
                                && !StringUtils.containsAny(url, "redditmedia.com", "redd.it")) {
                            //large file: hand the preview listeners over to a faster url if one is cached
                            synchronized (this) {
                                // Detaches the preview listeners; if they were the last ones, the
                                // request is now cancelled.
                                List<ImageLoadingListener> listeners = takeListeners();
                                takeProgressListeners();

                                if (listeners != null && !listeners.isEmpty()) {
                                    // The faster URL is also stored as a disk URL, so later
                                    // preview loads of this URL go to it directly through load.
                                    String betterUrl = UrlCache.getInstance().getMemoryUrl(url);
                                    UrlCache.getInstance().putDiskUrl(url, betterUrl);
                                    for (ImageLoadingListener imageLoadingListener : listeners) {
                                        Pair<ImageLoadingProgressListener, Priority> pp = null;
                                        if(imageLoadingListener != null){
                                            pp = resultCache.getIfPresent(imageLoadingListener);
                                        }

                                        if(pp != null && pp.second != null){
                                            // Re-issues the caller's load with its original
                                            // progress listener and priority; callers with no
                                            // resultCache entry are skipped.
                                            load(betterUrl, imageLoadingListener, pp.first, pp.second);
                                        }
                                    }
                                }

                                // Stop if no listeners remained after the hand-off.
                                if (ImageRequest.this.isCancelled()) {
                                    return null;
                                }
                            }
                        }

                        // Fails with IO_ERROR when the body is larger than the value DiskCache
                        // reports; example: size 8000000 against a cache size of 5000000 fails.
                        if ((DiskCache.getCacheSize() < size)) {
                            listener.onLoadingFailed(url, null, new FailReason(FailReason.FailType.IO_ERROR, null));
                            return null;
                        }

                        // Signals a start at 0 of size before any bytes are copied.
                        progressListener.onProgressUpdate(url, null, 0, size);
                        listener.onLoadingStarted(url, null);
                        // A 32768-byte buffer; ContentLengthInputStream carries the declared
                        // length so the copy can report totals.
                        BufferedInputStream inputStream = new BufferedInputStream(is, 32768);
                        ContentLengthInputStream cs = new ContentLengthInputStream(inputStream, imageUrlConnection.getContentLength());

                        DiskCache.writeToCache(url, cs, new IoUtils.CopyListener() {
                            @Override
                            public boolean onBytesCopied(int current, int total) {
                                // Returning false stops the copy; the partial file is deleted so
                                // no incomplete image stays in the cache.
                                if(cancelled) {
                                    DiskCache.removeCached(url);
                                    listener.onLoadingCancelled(url,null);
                                    return false;
                                }else {
                                    progressListener.onProgressUpdate(url, null, current, total);
                                    return true;
                                }
                            }
                        });
                    }else{
                        //cancelled..so no need to do anything
                        return null;
                    }
                } catch (IllegalStateException e){
                    // Each error type maps to a FailReason; the Throwable catch means no error
                    // escapes the task.
                    failReason = new FailReason(FailReason.FailType.NETWORK_DENIED, null);
                } catch (NullPointerException e){
                    //not an image
                    failReason = new FailReason(FailReason.FailType.DECODING_ERROR, null);
                } catch (IOException e) {
                    failReason = new FailReason(FailReason.FailType.IO_ERROR, e);
                } catch (OutOfMemoryError e) {
                    failReason = new FailReason(FailReason.FailType.OUT_OF_MEMORY, e);
                } catch (Throwable e) {
                    failReason = new FailReason(FailReason.FailType.UNKNOWN, e);
                } finally {
                    // Runs on the early returns inside the try as well, so the connection stream
                    // is always closed.
                    IoUtils.closeSilently(is);
                }

                // A normal finish that left no cached file counts as a failure even though nothing
                // was thrown.
                if (!cancelled && !DiskCache.hasCachedFile(url)) {
                    if(failReason == null) {
                        failReason = new FailReason(FailReason.FailType.UNKNOWN, null);
                    }
                }

                // A cancelled copy has already reported onLoadingCancelled from the copy listener,
                // so nothing more is sent.
                if (cancelled && failReason == null && !DiskCache.hasCachedFile(url)) {
                    return null;
                }

                // Success reports a null bitmap; listeners must read the image from DiskCache
                // themselves.
                if(failReason != null) {
                    listener.onLoadingFailed(url, null, failReason);
                } else {
                    listener.onLoadingComplete(url,null,null);       // ignore views
                }
                return null;
            }
        }
    }

    /**
     * Detaches both listeners from the pending request for this URL, which may finish it, and
     * drops the caller's resultCache entry; null listeners skip those steps.
     */
    public static void setListeners(String url, SimpleImageLoadingListener imageLoadingListener, ImageLoadingProgressListener imageProgressListener){
        ImageRequest request = pendingRequests.get(url);
        if(request != null) {
            request.removeListener(imageLoadingListener);
            request.removeProgressListener(imageProgressListener);
        }

        if(imageLoadingListener != null){
            resultCache.invalidate(imageLoadingListener);
            resultCache.cleanUp();
        }
    }

    /**
     * Holding the class lock makes lookup, creation and registration atomic against other loads
     * and removeRequest.
     */
    public static void load(String url, ImageLoadingListener imageLoadingListener, ImageLoadingProgressListener imageProgressListener, Priority priority){
        synchronized (ImageLoader.class) {
            // Previews use a faster URL stored by an earlier large download, when one exists.
            if (isPreview(priority)) {
                String cached = UrlCache.getInstance().getDiskUrl(url);
                if (!StringUtils.isEmpty(cached)) {
                    url = cached;
                }
            }

            ImageRequest imageRequest;
            // A cancelled request is replaced, not joined, because its task has stopped or will
            // stop.
            if (pendingRequests.get(url) == null || pendingRequests.get(url).isCancelled()) {
                imageRequest = new ImageRequest(url);
                pendingRequests.put(url, imageRequest);
            } else {
                imageRequest = pendingRequests.get(url);
            }

            // Listeners are registered before submit so a file already cached still reaches them.
            imageRequest.putProgressListener(imageProgressListener, priority);
            imageRequest.putListener(imageLoadingListener, priority);
            imageRequest.submit(priority);
            // Records the pair after submit so a later redirect of this listener can reuse its
            // progress listener and priority.
            resultCache.put(imageLoadingListener, new Pair<>(imageProgressListener, priority));
        }
    }

    /**
     * True only for preview and preload_preview; these are the priorities eligible for faster-URL
     * redirection.
     */
    private static boolean isPreview(Priority priority){
        return priority == Priority.preview || priority == Priority.preload_preview;
    }
}
