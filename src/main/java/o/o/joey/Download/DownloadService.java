/*
 * Runs media downloads as an Android service. Each start intent is handled on a pool thread and
 * sent down one of three paths by its extras: a single file, an album of images fetched one after
 * another, or video and audio parts fetched together and then merged. Each path posts a progress
 * notification under its own id, adds that id to activeIds through trackDownload, and attaches a
 * listener that later calls removeDownload, which moves the id to completedIds and stops the
 * service once no id is active. Cancel requests arrive as IntHolder events matched against a
 * notification id. Finished files are copied into the chosen document tree, and failures are
 * batched into one toast.
 */
package o.o.joey.Download;

import app.core.CollectionUtils;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import androidx.core.app.NotificationCompat;

import com.fasterxml.jackson.databind.ObjectMapper;

import cache.ObjectCache;

import app.core.DialogUtils;
import app.util5.ErrorClassifier;
import app.util5.EventBusHelper;
import app.util5.FileUtils;
import app.util5.ColorCache;
import app.core.NaturalOrderComparator;
import app.core.DialogUtils2;

import app.gifs.UrlUtils;
import app.gifs.RedGifsClient;

import androidx.documentfile.provider.DocumentFile;

import app.holder.IntHolder;
import app.holders.DownloadCompletedEvent;

import app.filter4.LinkClassifier;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import app.media2.VideoTrimmer;

import o.o.joey.BroadcastReceiver.ActionReceiver;
import o.o.joey.MyApplication;
import o.o.joey.R;
import joey.jacksonModels.ApiResponse;
import joey.jacksonModels.ImgurImage;

import app.accounts.AppInfo;

import app.prefs.MediaPrefs;
import app.settings.AppSettings;


import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import org.apache.commons.lang3.StringUtils;

/**
 * Counters and flags are plain fields touched from pool threads and handler callbacks; only the id
 * sets and the timing map use concurrent collections.
 */
public class DownloadService extends Service {
    /**
     * Id of the foreground stop-all notification, and also the id an IntHolder must carry for
     * onEvent to cancel every download.
     */
    int notificationId;
    Context context = MyApplication.getInstance();
    Handler handler = new Handler();
    /**
     * Failures since the last toast; reportFailureRunnable resets it to zero once it has shown a
     * message.
     */
    int failCount = 0;
    String failedFileName;
    String lastErrorMessage;
    /**
     * Shows one toast for a burst of failures: with two or more it reports only the count, with
     * exactly one it names the file and adds the classified message. handleFailure reposts this
     * 180 ms after each failure, so three failures within that window produce a single toast
     * reporting 3.
     */
    Runnable reportFailureRunnable = new Runnable() {
        @Override
        public void run() {
            // Drops any other pending report so the same failures are not toasted twice.
            handler.removeCallbacksAndMessages(null);
            if (failCount > 1) {
                DialogUtils.showToast(DialogUtils2.formatString(R.string.download_fail_count, failCount),
                        3);
                failCount = 0;
            } else if (failCount > 0) {
                DialogUtils.showToast(DialogUtils2.formatString(R.string.download_fail, failedFileName) + "\n" + lastErrorMessage,
                        3);
                failCount = 0;
            }
        }
    };
    /**
     * Separate from handler, so clearing failure reports never drops a pending service stop, and
     * clearing stops in handleIntent never drops a failure report.
     */
    Handler delayedStopHandler = new Handler();
    /**
     * Notification ids of downloads still running; removeDownload may stop the service only when
     * this set is empty.
     */
    Set<Integer> activeIds = Collections.newSetFromMap(
            new ConcurrentHashMap<Integer, Boolean>());
    /**
     * Ids that finished or were cancelled; notifyIfNotCancelled checks it so a late callback
     * cannot repost a dismissed notification. Ids are never taken out of it.
     */
    Set<Integer> completedIds = Collections.newSetFromMap(
            new ConcurrentHashMap<Integer, Boolean>());
    /**
     * Uptime in milliseconds of the last progress notification per id, used to limit updates to
     * about four a second.
     */
    Map<Integer, Long> lastUpdateTimes = new ConcurrentHashMap<>();
    NotificationManager notificationManager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Set only after startForeground succeeds, so later downloads reuse the one foreground
     * notification.
     */
    boolean foregroundStarted = false;
    /**
     * Records a failure and schedules the batched toast. A failure from the merged-video path sets
     * the count to exactly 1 instead of adding to it, so it is reported with its own file name and
     * message.
     */
    private void handleFailure(String name, Throwable t, ErrorSource source) {
        if (source == ErrorSource.redditvideo) {
            failCount = 1;
        } else {
            failCount++;
        }
        String errorMsg;
        ErrorClassifier.ErrorType errorType;

        errorType = ErrorClassifier.classify(t);
        errorMsg = errorType.getNoRetryMessage();
        // A 403 whose stack trace contains the given marker also clears the RedGifsClient cache;
        // other error types only choose the message.
        if (errorType == ErrorClassifier.ErrorType.FORBIDDEN_403 && ErrorClassifier.stackTraceContains(t, "Joey")) {
            RedGifsClient.getInstance().clearCache();
        }

        failedFileName = name;
        lastErrorMessage = errorMsg;
        // Clearing and then reposting restarts the 180 ms window on every failure, which is what
        // merges closely spaced failures into one toast.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(reportFailureRunnable, 180L);
    }

    /**
     * Errors from the notification manager are swallowed so cleanup paths never throw.
     */
    private void cancelNotification(int i) {
        try {
            notificationManager.cancel(i);
        } catch (Throwable ignored) {
        }
    }

    /**
     * A total of zero or less means the size is unknown, so the bar becomes indeterminate;
     * progress 500 of -1 gives an indeterminate bar.
     */
    private static void updateProgress(NotificationCompat.Builder mBuilder, int p, int total) {
        if (mBuilder != null) {
            mBuilder.setProgress(total, p, total <= 0);
        }
    }

    /**
     * Returns true at most once per 250 ms per id and records the time when it does. An unseen id
     * starts from 0, so its first call passes. Calls at 1000, 1100 and 1300 ms post only at 1000
     * and 1300.
     */
    private boolean shouldUpdateProgress(int id) {
        long now = SystemClock.uptimeMillis();
        Long prev = lastUpdateTimes.get(id);
        long prevTime = (prev == null) ? 0 : prev;

        if (now - prevTime > 250) {
            lastUpdateTimes.put(id, now);
            return true;
        }
        return false;
    }

    /**
     * Enters foreground mode once per service life, registering the service for IntHolder events
     * and posting the stop-all notification. Any failure leaves foregroundStarted false, so the
     * next tracked download tries again.
     */
    private void startForegroundIfNeeded() {
        if (foregroundStarted) return;

        try {
            EventBusHelper.registerSafely(this);
            // The id must be set before buildStopNotification, which puts it into the stop-all
            // cancel intent.
            notificationId = DialogUtils.nextNotificationId();
            startForeground(notificationId, buildStopNotification().build());
            foregroundStarted = true;
        } catch (Throwable ignored) {
        }
    }

    /**
     * The id has to be in activeIds before handleIntent's closing removeDownload(0), or that call
     * would find the set empty and schedule a stop.
     */
    private void trackDownload(int id) {
        activeIds.add(id);
        startForegroundIfNeeded();
    }

    /**
     * Receives the count of finished album items as offset. When it reaches the total, the album
     * folder is copied out and tracking ends; otherwise the text shows the item in progress, so 2
     * of 5 done shows "3/5".
     */
    private void handleFileProgress(NotificationCompat.Builder mBuilder, int id, int offset, int total,
                                    File f, String fileName) {
        // Equality here means every item has reported over, not that a byte count matched.
        if (offset == total) {
            showCompleteNotification(f.getAbsolutePath(), fileName);
            cancelNotification(id);
            removeDownload(id);
        } else {
            mBuilder.setContentText(formatProgressText(offset, total))
                    .setProgress(total, offset, false);
            notifyIfNotCancelled(id, mBuilder.build());
        }
    }

    /**
     * Acts only when every part is done. When isMp4 is set, a DownloadCompletedEvent is posted
     * instead of a saved-file notification.
     */
    private void handleRedditVideoProgress(NotificationCompat.Builder mBuilder, int id, int offset, int total,
                                           String fileName, String url, boolean isMp4) {
        if (offset != total) {
            return;
        }

        // A blank name marks GroupListener's first call, made before merging, which switches the
        // notification to an indeterminate processing state; the second call passes the output
        // path and finishes.
        if (StringUtils.isBlank(fileName)) {
            mBuilder.setContentTitle(DialogUtils2.getString(R.string.processing_reddit_video));
            mBuilder.setProgress(0, 0, true);
            notifyIfNotCancelled(id, mBuilder.build());
        } else {
            if (isMp4) {
                // The event carries the normalized URL of the last finished part together with the
                // merged output path, instead of copying the file out.
                org.greenrobot.eventbus.EventBus.getDefault().post(new DownloadCompletedEvent(app.util5.UrlUtils.normalizeUrl(url), fileName));
            } else {
                // showFinishedNotification copies the merged file into the document tree under its
                // base name and deletes the local copy.
                showFinishedNotification(fileName, new File(fileName).getName());
            }
            cancelNotification(id);
        }
    }

    /**
     * Pauses every task in the downloader, then ends tracking for each active id. The final
     * removeDownload(0) makes sure a stop is scheduled even when no id was active.
     */
    private void cancelAll() {
        com.liulishuo.filedownloader.FileDownloader.getImpl().pauseAll();
        // Iterates a snapshot, since removeDownload removes from activeIds as it goes.
        ArrayList<Integer> ids = new ArrayList<>(activeIds);
        for (int id : ids) {
            removeDownload(id);
        }
        removeDownload(0);
    }

    /**
     * Tells handleFailure whether to set or add to the failure count.
     */
    public enum ErrorSource {
        redditvideo,
        other,
    }

    /**
     * Progress listener shared by the parallel parts of a merged video. It maps each part's byte
     * progress onto one combined bar and ignores callbacks after abort; currentIndex comes from
     * GroupListener's count of finished parts.
     */
    private class RedditVideoListener extends FileDownloadSampleListener implements Abortable {
        boolean aborted = false;
        private NotificationCompat.Builder mBuilder;
        private String fileName;
        /**
         * Highest combined progress and maximum seen so far, kept from shrinking so the bar never
         * moves backwards when parts report out of order.
         */
        private int totalProgress;
        private int currentIndex;
        private int notificationId;
        private int maxProgress;
        private int totalCount;

        public RedditVideoListener(final NotificationCompat.Builder builder,
                                   final int notificationId,
                                   String fileName,
                                   int totalCount) {
            mBuilder = builder;
            this.fileName = fileName;
            this.notificationId = notificationId;
            this.totalCount = totalCount;
        }

        @Override
        public void abort() {
            aborted = true;
        }

        @Override
        protected void connected(BaseDownloadTask task, String eTag, boolean resumable, int offset, int total) {
            super.connected(task, eTag, resumable, offset, total);
            mBuilder.setContentTitle(fileName);
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            super.error(task, e);
            // After abort, errors from parts being paused are ignored, so a cancel does not raise
            // a failure toast.
            if (aborted) {
                return;
            }

            // A 404 is not treated as a failure here; GroupListener counts such a part as done so
            // the merge can go ahead with the remaining files.
            if (ErrorClassifier.classify(task.getErrorCause()) != ErrorClassifier.ErrorType.NOT_FOUND_404) {
                handleFailure(fileName, e, ErrorSource.redditvideo);
                cancelNotification(notificationId);
                removeDownload(notificationId);
            }
        }

        @Override
        protected void progress(BaseDownloadTask task, int offset, int total) {
            super.progress(task, offset, total);
            if (aborted) {
                return;
            }
            // Assumes every part has the size of the one reporting. With 3 parts, one finished,
            // and this part at 400 of 1000 bytes, the bar shows 1400 of 3000.
            int max = (totalCount) * total;
            int curr = (currentIndex) * total + offset;
            maxProgress = Math.max(maxProgress, max);
            totalProgress = Math.max(curr, totalProgress);
            mBuilder.setProgress(maxProgress, totalProgress, false);
            // Only the posting is throttled; the builder already holds the latest value for the
            // next update.
            if (shouldUpdateProgress(notificationId)) {
                notifyIfNotCancelled(notificationId, mBuilder.build());
            }
        }

        public void setCurrentIndex(int currentIndex) {
            this.currentIndex = currentIndex;
        }
    }

    /**
     * Finish listener for an album. It counts finished items off the callback thread, updates the
     * "n/total" text, and on the last item hands the album folder to handleFileProgress for
     * copying. An IntHolder carrying its notification id cancels it.
     */
    public class BatchListener implements BaseDownloadTask.FinishListener {
        int doneCount;
        private List<BaseDownloadTask> items;
        /**
         * Written by the cancel event handler and read by the pool tasks started in over.
         */
        volatile boolean cancelled = false;
        NotificationCompat.Builder mBuilder;
        int totalCount;
        File dFile;
        String tmpSuffix;
        int notificationId;

        BatchListener(final NotificationCompat.Builder builder,
                      int totalCount,
                      File dFile,
                      String tmpSuffix,
                      int notificationId) {
            mBuilder = builder;
            this.totalCount = totalCount;
            this.dFile = dFile;
            this.tmpSuffix = tmpSuffix;
            this.notificationId = notificationId;
            // Registered at construction; finish unregisters it, so events stop after completion
            // or cancellation.
            EventBusHelper.registerSafely(this);
        }

        @Override
        public void over(BaseDownloadTask item) {
            // Work moves to a pool thread because the last item copies the whole album folder.
            Runnable action = new Runnable() {
                @Override
                public void run() {
                    int done;
                    // The increment is synchronized because each over callback runs in its own
                    // pool task, and two could otherwise read the same count.
                    synchronized (BatchListener.this) {
                        done = ++doneCount;
                    }
                    // After a cancel the count still advances, so the last item still triggers
                    // finish, but nothing is copied or posted.
                    if (!cancelled) {
                        handleFileProgress(mBuilder, notificationId, done, totalCount, dFile, tmpSuffix);
                    }
                    // Fires when the count reaches the total, whether or not the album was
                    // cancelled.
                    if (done == totalCount) {
                        finish();
                    }
                }
            };
            AsyncTask.THREAD_POOL_EXECUTOR.execute(action);
        }

        /**
         * Marks the album cancelled and ends tracking first, then pauses unfinished tasks and
         * deletes every item's file, finished or not.
         */
        private void cancel() {
            cancelled = true;
            finish();
            if (items != null) {
                for (BaseDownloadTask it : items) {
                    if (it.getStatus() == FileDownloadStatus.completed) {
                        FileUtils.deleteFile(it.getTargetFilePath());
                        continue;
                    }
                    // Pause and delete are guarded so one failing task does not stop the cleanup
                    // of the rest.
                    try {
                        it.pause();
                        FileUtils.deleteFile(it.getTargetFilePath());
                    } catch (Throwable ignored) {
                    }
                }
            }
        }

        /**
         * Removes the progress notification, stops event delivery and lets the service stop if
         * nothing else is active.
         */
        private void finish() {
            cancelNotification(notificationId);
            EventBusHelper.unregisterSafely(this);
            removeDownload(notificationId);
        }

        /**
         * Copied so later changes to the caller's list do not change what cancel cleans up.
         */
        public void setItems(List<BaseDownloadTask> items) {
            this.items = new ArrayList<>(items);
        }

        @org.greenrobot.eventbus.Subscribe
        public void onEvent(IntHolder cancel) {
            // getCount carries the notification id of the download to cancel; any other id is
            // ignored.
            if (notificationId == cancel.getCount()) {
                cancel();
            }
        }
    }

    /**
     * Lets GroupListener silence its progress listener once the group is cancelled.
     */
    public static interface Abortable {
        public void abort();
    }

    /**
     * Finish listener for the parts of a merged video. It counts finished parts, sorts their paths
     * into video and audio by extension, and once all are counted merges them on a pool thread
     * into the output path held in channelName. An error other than 404 cancels the whole group.
     */
    public class GroupListener implements BaseDownloadTask.FinishListener {
        int doneCount;
        List<BaseDownloadTask> items;
        Abortable abortable;
        /**
         * Paths of downloaded parts, sorted before merging so parts keep their numbered order.
         */
        List<String> audioFiles = Collections.synchronizedList(new ArrayList<>());
        List<String> videoFiles = Collections.synchronizedList(new ArrayList<>());
        boolean isMp4;
        /**
         * Holds the merged output file path; it is handed to VideoTrimmer as the target and to
         * handleRedditVideoProgress as the finished name.
         */
        String channelName;
        NotificationCompat.Builder mBuilder;
        int totalCount;
        File dFile;
        String tmpSuffix;
        int notificationId;
        RedditVideoListener listener;

        GroupListener(final NotificationCompat.Builder builder,
                      int totalCount,
                      File dFile,
                      String tmpSuffix,
                      String channelName,
                      int notificationId,
                      boolean isMp4,
                      RedditVideoListener listener) {
            this.isMp4 = isMp4;
            this.channelName = channelName;
            mBuilder = builder;
            this.totalCount = totalCount;
            this.dFile = dFile;
            this.tmpSuffix = tmpSuffix;
            this.notificationId = notificationId;
            this.listener = listener;
            EventBusHelper.registerSafely(this);
        }

        @Override
        public void over(final BaseDownloadTask group) {
            // Completed parts and parts that failed with 404 both count toward the total, so a
            // missing part does not block the merge.
            if (group.getStatus() == FileDownloadStatus.completed) {
                doneCount++;
            }
            if (group.getStatus() == FileDownloadStatus.error) {
                if (ErrorClassifier.classify(group.getErrorCause()) != ErrorClassifier.ErrorType.NOT_FOUND_404) {
                    cancelGroup();
                } else {
                    doneCount++;
                }
            }
            // Tells the progress listener how many parts are done so it can offset the combined
            // bar.
            if (listener != null) {
                listener.setCurrentIndex(doneCount);
            }
            try {
                String filePath = group.getTargetFilePath();
                // Parts are told apart by the ".video" suffix handleIntent gives them; any other
                // path, including ".audio", goes to the audio list.
                if (StringUtils.containsIgnoreCase(filePath, ".video")) {
                    videoFiles.add(filePath);
                } else {
                    audioFiles.add(filePath);
                }
            } catch (Exception ignored) {
            }
            // Runs once every part has been counted; unregistering first keeps a late cancel event
            // from deleting parts during the merge.
            if (doneCount == totalCount) {
                EventBusHelper.unregisterSafely(this);
                Runnable task = new Runnable() {
                    public void run() {
                        // Natural order puts a name ending "10.video" after one ending "2.video",
                        // so parts join in index order.
                        Collections.sort(videoFiles, new NaturalOrderComparator());
                        Collections.sort(audioFiles, new NaturalOrderComparator());
                        // The first call passes a null name, which only switches the notification
                        // to the processing state.
                        handleRedditVideoProgress(mBuilder, notificationId, doneCount, totalCount, null,
                                group.getUrl(), isMp4);
                        // Several video parts are concatenated by mergeFiles; a single one is
                        // combined with the first audio part, or with an empty string when there
                        // is no audio.
                        if (CollectionUtils.size(videoFiles) > 1) {
                            VideoTrimmer.mergeFiles(
                                    videoFiles, channelName);
                        } else {
                            VideoTrimmer.combineMovies(
                                    videoFiles.get(0),
                                    CollectionUtils.isNotEmpty(audioFiles) ? audioFiles.get(0) : "",
                                    channelName);
                        }
                        // The second call, with the output path, announces the result or posts the
                        // completion event.
                        handleRedditVideoProgress(mBuilder, notificationId, doneCount, totalCount, channelName,
                                group.getUrl(), isMp4);
                        // Ends tracking only after the merge, so the service stays alive while it
                        // runs.
                        removeDownload(notificationId);
                    }
                };
                AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
            }
        }

        public void setAbortable(Abortable abortable) {
            this.abortable = abortable;
        }

        /**
         * Aborts the progress listener first so errors from the parts paused below are ignored,
         * then deletes every part file and ends tracking for the id.
         */
        private void cancelGroup() {
            if (abortable != null) {
                abortable.abort();
            }
            EventBusHelper.unregisterSafely(this);
            cancelNotification(notificationId);
            if (items != null) {
                for (BaseDownloadTask it : items) {
                    if (it.getStatus() == FileDownloadStatus.completed) {
                        FileUtils.deleteFile(it.getTargetFilePath());
                        continue;
                    }
                    try {
                        it.pause();
                        FileUtils.deleteFile(it.getTargetFilePath());
                    } catch (Throwable ignored) {
                    }
                }
            }
            cancelNotification(notificationId);
            removeDownload(notificationId);
        }

        public void setItems(List<BaseDownloadTask> items) {
            this.items = new ArrayList<>(items);
        }

        @org.greenrobot.eventbus.Subscribe
        public void onEvent(IntHolder event) {
            if (notificationId == event.getCount()) {
                cancelGroup();
            }
        }
    }

    /**
     * Listener for a single-file download. It updates the bar with throttling, copies the finished
     * file out and announces it on a pool thread, and ends tracking on completion, error, pause or
     * cancel.
     */
    public class SingleDownloadListener extends FileDownloadSampleListener {
        /**
         * Set by handleIntent before start and refreshed on connect and progress, so abort can
         * always reach the task.
         */
        private BaseDownloadTask download;
        int notificationId;
        NotificationCompat.Builder builder;

        SingleDownloadListener(final NotificationCompat.Builder builder, int notificationId) {
            this.notificationId = notificationId;
            this.builder = builder;
            EventBusHelper.registerSafely(this);
        }

        /**
         * Ends tracking first, then deletes the target file; an unfinished task is paused before
         * deletion, and any error in that branch is swallowed.
         */
        private void abort() {
            cleanupDownload();
            if (download != null && download.getStatus() == FileDownloadStatus.completed) {
                FileUtils.deleteFile(download.getTargetFilePath());
            } else {
                try {
                    download.pause();
                    FileUtils.deleteFile(download.getTargetFilePath());
                } catch (Throwable ignored) {
                }
            }
        }

        @Override
        protected void completed(final BaseDownloadTask task) {
            super.completed(task);

            // Copying and notifying run on a pool thread instead of the downloader's callback
            // thread.
            Runnable action = new Runnable() {
                @Override
                public void run() {
                    String filePath = task.getTargetFilePath();
                    String fileName = task.getFilename();
                    showFinishedNotification(filePath, fileName);
                    // Tracking ends only after the notification is shown, so the service cannot
                    // stop in the middle of the copy.
                    cleanupDownload();
                }
            };
            AsyncTask.THREAD_POOL_EXECUTOR.execute(action);
        }

        @Override
        protected void connected(BaseDownloadTask task, String eTag, boolean resumable, int offset, int total) {
            super.connected(task, eTag, resumable, offset, total);
            builder.setContentTitle(task.getFilename());
            download = task;
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            super.error(task, e);
            // The name is reported without its last extension, so "clip.final.mp4" becomes
            // "clip.final".
            handleFailure(StringUtils.substringBeforeLast(task.getFilename(), "."),
                    e, ErrorSource.other);
            cleanupDownload();
        }

        @Override
        protected void paused(BaseDownloadTask task, int offset, int limit) {
            super.paused(task, offset, limit);
            // Any pause, including one from warn or abort, ends tracking for this id.
            cleanupDownload();
        }

        @Override
        protected void progress(BaseDownloadTask task, int offset, int limit) {
            super.progress(task, offset, limit);
            updateProgress(builder, offset, limit);
            if (shouldUpdateProgress(notificationId)) {
                notifyIfNotCancelled(notificationId, builder.build());
            }
            download = task;
        }

        @Override
        protected void warn(BaseDownloadTask task) {
            super.warn(task);
            // A warning pauses the task, which leads to paused and so to cleanup.
            task.pause();
        }

        private void cleanupDownload() {
            EventBusHelper.unregisterSafely(this);
            cancelNotification(notificationId);
            removeDownload(notificationId);
        }

        @org.greenrobot.eventbus.Subscribe
        public void onEvent(IntHolder cancel) {
            if (notificationId == cancel.getCount()) {
                abort();
            }
        }
    }

    /**
     * Default listener for the album queue: it only reports errors, while progress comes from
     * BatchListener's finish callbacks.
     */
    private class ErrorListener extends FileDownloadSampleListener {
        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            super.error(task, e);
            handleFailure(StringUtils.substringBeforeLast(task.getFilename(), "."),
                    e, ErrorSource.other);
        }
    }

    /**
     * Marks an id finished and clears its notification. When no download is active it checks again
     * 500 ms later and stops only if the set is still empty, so a download started in that window
     * keeps the service alive; handleIntent also clears pending stops when it starts.
     */
    private void removeDownload(int id) {
        activeIds.remove(id);
        cancelNotification(id);
        completedIds.add(id);
        if (CollectionUtils.isEmpty(activeIds)) {
            delayedStopHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (CollectionUtils.isEmpty(activeIds)) {
                        try {
                            if (foregroundStarted) {
                            }
                        } catch (Throwable ignored) {
                        }
                        EventBusHelper.unregisterSafely(DownloadService.this);
                        stopSelf();
                    }
                }
            }, 500L);
        }
    }

    /**
     * Copies a file, or a folder recursively, into the document tree at dstUri and returns the new
     * document's URI, or null on any failure or a null path. A folder becomes a subdirectory named
     * fileName, and one failing child makes the whole call return null, leaving what was already
     * copied in place.
     */
    private Uri copyToMediaStore(String filePath, String fileName, Uri dstUri, Context context) {
        if (filePath == null) {
            return null;
        }

        OutputStream os = null;
        InputStream is = null;

        try {
            File file = new File(filePath);
            if (file.isDirectory()) {
                DocumentFile df = DocumentFile.fromTreeUri(context, dstUri);
                df = df.createDirectory(fileName);
                String[] subDirs = file.list();
                for (int i = 0; i < subDirs.length; i++) {
                    if (copyToMediaStore(new File(filePath, subDirs[i]).getPath(),
                            subDirs[i],
                            df.getUri(),
                            context) == null) {
                        return null;
                    }
                }
                return df.getUri();
            }
            DocumentFile df = DocumentFile.fromTreeUri(context, dstUri);
            // The MIME type comes from the source path and the display name from fileName.
            df = df.createFile(DialogUtils.getMimeType(filePath), fileName);
            os = context.getContentResolver().openOutputStream(df.getUri());
            is = new FileInputStream(filePath);
            // Copies in 1 KB chunks until read returns -1 at end of file.
            byte[] buffer = new byte[1024];
            int numRead;
            while ((numRead = is.read(buffer)) != -1) {
                os.write(buffer, 0, numRead);
            }
            return df.getUri();
        } catch (Exception e) {
            return null;
        } finally {
            // The streams are closed in separate blocks, so a failure closing the input still lets
            // the output flush and close.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Throwable ignored) {
            }
            try {
                if (os != null) {
                    os.flush();
                    os.close();
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Shows the one-based number of the item in progress: offset 0 of 5 gives "1/5".
     */
    private String formatProgressText(int offset, int total) {
        return (offset + 1) + "/" + total;
    }

    /**
     * Used for single files and merged videos: copies the file out, deletes the local copy, and
     * posts a notification that opens the copy, or shows a failure toast when the copy returned
     * null.
     */
    public void showFinishedNotification(String dFile, String name) {
        try {
            Uri uri = copyToMediaStore(dFile, name, MediaPrefs.getInstance().getDefaultDownloadLocation(), MyApplication.getInstance());
            FileUtils.deleteFile(dFile);
            Bitmap icon = BitmapFactory.decodeResource(MyApplication.getInstance()
                    .getResources(), R.drawable.ic_launcher);
            if (uri != null) {
                Intent intent = buildViewIntent(uri);
                // Shares request code 0 with showCompleteNotification, so FLAG_CANCEL_CURRENT
                // replaces the pending intent made for any earlier finished download.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                Notification completedNotification = new NotificationCompat.Builder(context, DialogUtils2.getString(R.string.download_channel_id))
                        .setContentIntent(pendingIntent)
                        .setLargeIcon(icon)
                        .setSmallIcon(R.drawable.save_floppy_png)
                        .setContentTitle(FileUtils.getFileName(uri, MyApplication.getInstance()))
                        .setOngoing(true)
                        .setContentText(getString(R.string.dowload_compelete))
                        .build();
                // Auto-cancel lets the ongoing notification disappear when tapped.
                completedNotification.flags |= Notification.FLAG_AUTO_CANCEL;
                // A fresh id is needed because the progress id is already in completedIds and
                // would be skipped.
                notifyIfNotCancelled(DialogUtils.nextNotificationId(), completedNotification);
            } else {
                DialogUtils.showToast(DialogUtils2.formatString(R.string.download_fail, name), 3);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Album variant: the folder is copied out, the local folder is deleted only when the copy
     * succeeded, and the notification opens the copied folder.
     */
    public void showCompleteNotification(String dFile, String name) {
        try {
            Uri uri = copyToMediaStore(dFile, name, MediaPrefs.getInstance().getDefaultDownloadLocation(), MyApplication.getInstance());
            if (dFile != null && uri != null) {
                FileUtils.deleteFile(dFile);
            }
            Bitmap icon = BitmapFactory.decodeResource(MyApplication.getInstance()
                    .getResources(), R.drawable.ic_launcher);
            Intent intent = buildFolderIntent(uri);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Notification completedNotification = new NotificationCompat.Builder(context, DialogUtils2.getString(R.string.download_channel_id))
                    .setContentIntent(pendingIntent)
                    .setLargeIcon(icon)
                    .setSmallIcon(R.drawable.save_floppy_png)
                    .setContentTitle(FileUtils.getFileName(uri, MyApplication.getInstance()))
                    .setOngoing(true)
                    .setContentText(getString(R.string.dowload_compelete))
                    .build();
            completedNotification.flags |= Notification.FLAG_AUTO_CANCEL;
            notifyIfNotCancelled(DialogUtils.nextNotificationId(), completedNotification);
        } catch (Exception ignored) {
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Reads the start intent and picks a path: a DOWNLOADURL extra means one file; otherwise,
     * without REDDIT_VIDEO_URL, an album from the ALBUMDATA JSON or the IMAGELIST array; otherwise
     * video and audio parts whose URL lists were placed in ObjectCache under the given keys. Any
     * throw is reported as a failure.
     */
    private void handleIntent(final Intent intent) {

        // Cancels a pending stop so the service stays alive while this intent is handled.
        delayedStopHandler.removeCallbacksAndMessages(null);
        // noi holds the NOI extra; a positive value becomes the merged video's notification id,
        // and it is cancelled if this method throws.
        int noi = 0;
        try {

            String url = intent.getStringExtra("DOWNLOADURL");
            noi = intent.getIntExtra("NOI", -1);
            if (!StringUtils.isBlank(url)) {
                url = fixImgurUrl(url);
                String fileName;
                String[] chunks = url.split("/");

                // Links classified as REDDIT_MP4 or REDDIT_V get a random name ending in ".mp4";
                // any other link takes its last path segment without the query, so
                // ".../a/photo.jpg?x=1" gives "photo.jpg".
                if ((ColorCache.getInstance().getStyle(url)
                        == LinkClassifier.LinkType.REDDIT_MP4
                        && chunks.length > 0)
                        || ColorCache.getInstance().getStyle(url)
                        == LinkClassifier.LinkType.REDDIT_V) {
                    String uuid = UUID.randomUUID().toString();
                    // UUID strings are 36 characters long, so this keeps the first six.
                    if (uuid.length() > 7) {
                        uuid = uuid.substring(0, 6);
                    }
                    fileName = uuid + ".mp4";
                } else {
                    fileName = chunks[chunks.length - 1].split("\\?")[0];
                }

                if (StringUtils.isBlank(url)) {
                    return;
                }
                File dir = new File(getDownloadDirectory());
                //noinspection ResultOfMethodCallIgnored
                dir.mkdirs();
                File file = new File(dir.getAbsolutePath() + File.separator + fileName);
                String uniqueName = fileName;
                int i = 0;
                // Prefixes a counter until the name is free: "photo.jpg", then "0_photo.jpg",
                // "1_photo.jpg", and so on.
                while (file.exists()) {
                    uniqueName = i + "_" + fileName;
                    file = new File(dir.getAbsolutePath() + File.separator + uniqueName);
                    i++;
                }
                int notificationId = DialogUtils.nextNotificationId();
                String file2;
                String mp4FileUrl = url;
                file2 = dir.getAbsolutePath() + File.separator + uniqueName;

                Context context = MyApplication.getInstance();
                Intent cancelIntent = new Intent(context, ActionReceiver.class);
                // This download's id goes into the CPNIE extra of the cancel broadcast;
                // SingleDownloadListener cancels when an IntHolder with the same id arrives.
                cancelIntent.putExtra("CPNIE", notificationId);
                // A fresh request code keeps each download's cancel intent separate, so
                // FLAG_UPDATE_CURRENT does not overwrite another download's extra.
                PendingIntent cancelPending = PendingIntent.getBroadcast(MyApplication.getInstance(),
                        DialogUtils.nextNotificationId(),
                        cancelIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                Bitmap icon = BitmapFactory.decodeResource(MyApplication.getInstance()
                        .getResources(), R.drawable.ic_launcher);
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(this.context,
                                DialogUtils2.getString(R.string.download_channel_id))
                                .setContentText(getString(R.string.downloading_media_title))
                                .setLargeIcon(icon)
                                .setOngoing(true)
                                .setSmallIcon(R.drawable.download_png)
                                .addAction(0,
                                        DialogUtils2.getString(R.string.cancel),
                                        cancelPending)
                                .setProgress(100, 0, true);
                notifyIfNotCancelled(notificationId, mBuilder.build());
                trackDownload(notificationId);
                SingleDownloadListener singleListener = new SingleDownloadListener(mBuilder, notificationId);
                BaseDownloadTask singleTask = com.liulishuo.filedownloader.FileDownloader.getImpl().create(mp4FileUrl)
                        .addHeader("User-Agent", getUserAgent(mp4FileUrl))
                        .setPath(file2, false)
                        .setListener(singleListener);
                // Set directly so a cancel arriving before the first callback can still pause the
                // task.
                singleListener.download = singleTask;
                singleTask.start();
            } else if (!intent.hasExtra("REDDIT_VIDEO_URL")) {
                String albumName = intent.getStringExtra("ALBUMNAME");
                if (StringUtils.isBlank(albumName)) {
                    albumName = UUID.randomUUID().toString();
                }

                // Names longer than seven characters are cut to six, such as a random UUID; a name
                // of exactly seven stays whole.
                if (albumName.length() > 7) {
                    albumName = albumName.substring(0, 6);
                }
                albumName = "album_" + albumName;
                List<String> urls = new ArrayList<>();
                if (intent.hasExtra("ALBUMDATA")) {
                    String json = intent.getStringExtra("ALBUMDATA");
                    ApiResponse album = null;
                    if (!StringUtils.isBlank(json)) {
                        ObjectMapper objectMapper = new ObjectMapper();
                        album = objectMapper.readValue(json, ApiResponse.class);
                    }

                    // Each image in the parsed album response becomes one download.
                    for (ImgurImage i : album.getData().getImages()) {
                        urls.add(i.getImageUrl());
                    }
                } else {
                    String[] albumUrls = intent.getStringArrayExtra("IMAGELIST");
                    if (albumUrls != null && albumUrls.length > 0) {
                        for (String item : albumUrls) {
                            urls.add(item);
                        }
                    }
                }

                File dir = new File(getDownloadDirectory());
                //noinspection ResultOfMethodCallIgnored
                dir.mkdirs();
                File albumDir = new File(dir.getAbsolutePath() + File.separator + albumName);
                String albumFolderName = albumName;
                int i = 0;
                // Adds a counter on a clash: "album_x", then "album_x_0", "album_x_1".
                while (albumDir.exists()) {
                    albumFolderName = albumName + "_" + i;
                    albumDir = new File(dir.getAbsolutePath() + File.separator + albumFolderName);
                    i++;
                }
                albumDir = new File(dir.getAbsolutePath() + File.separator + albumFolderName);
                //noinspection ResultOfMethodCallIgnored
                albumDir.mkdirs();
                ErrorListener errorListener = new ErrorListener();
                FileDownloadQueueSet batch = new FileDownloadQueueSet(errorListener);

                List<BaseDownloadTask> tasks = new ArrayList<>();
                int count = 1;
                for (String imageUrl : urls) {
                    // Each item is saved under its last path segment without query parameters and
                    // tagged with its one-based position.
                    String file = albumDir.getAbsolutePath() + File.separator + extractFileName(imageUrl);
                    tasks.add(com.liulishuo.filedownloader.FileDownloader.getImpl().create(imageUrl).setPath(file).setTag(count));
                    count++;
                }
                int len = urls.size();

                // Progress callbacks are off; the album bar advances per finished item through
                // BatchListener instead.
                batch.disableCallbackProgressTimes();
                // Each item is retried up to twice before its error reaches ErrorListener.
                batch.setAutoRetryTimes(2);
                int notificationId = DialogUtils.nextNotificationId();
                // Items download one after another instead of in parallel.
                batch.downloadSequentially(tasks);
                Bitmap icon = BitmapFactory.decodeResource(MyApplication.getInstance()
                        .getResources(), R.drawable.ic_launcher);

                Context context = MyApplication.getInstance();
                Intent cancelIntent = new Intent(context, ActionReceiver.class);
                cancelIntent.putExtra("CPNIE", notificationId);
                PendingIntent cancelPending = PendingIntent.getBroadcast(MyApplication.getInstance(),
                        DialogUtils.nextNotificationId(),
                        cancelIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(this.context, DialogUtils2.getString(R.string.download_channel_id))
                                .setContentTitle(getString(R.string.downloading_album, albumName))
                                .setLargeIcon(icon)
                                .setSmallIcon(R.drawable.download_png)
                                .setContentText(formatProgressText(0, len))
                                .setOngoing(true)
                                .addAction(0,
                                        DialogUtils2.getString(R.string.cancel),
                                        cancelPending)
                                .setProgress(100, 0, true);
                BatchListener batchListener = new BatchListener(mBuilder, len, albumDir, albumFolderName, notificationId);
                // The task list is handed over before start so a cancel can clean up every file.
                batchListener.setItems(tasks);
                batch.addTaskFinishListener(batchListener);
                batch.start();
                notifyIfNotCancelled(notificationId, mBuilder.build());
                trackDownload(notificationId);
            } else {
                //reddit videos
                String videoUrl = intent.getStringExtra("REDDIT_VIDEO_URL");
                String audioUrl = intent.getStringExtra("REDDIT_AUDIO_URL");
                // The extras hold cache keys; each list is taken and then removed, so a key serves
                // one download.
                List<String> videoUrls = (List<String>) ObjectCache.getInstance().get(videoUrl);
                List<String> audioUrls = (List<String>) ObjectCache.getInstance().get(audioUrl);
                ObjectCache.getInstance().remove(videoUrl);
                ObjectCache.getInstance().remove(audioUrl);
                boolean inDownloadCache = intent.getBooleanExtra("DOWNLOAD_IN_CACHE", false);

                String uuid = UUID.randomUUID().toString();
                if (uuid.length() > 7) {
                    uuid = uuid.substring(0, 6);
                }
                File cacheDirectory;
                if (inDownloadCache) {
                    // Parts always go to the temp directory; only the output location depends on
                    // DOWNLOAD_IN_CACHE, the base directory for sharing and the download directory
                    // otherwise.
                    cacheDirectory = new File(getTempDirectory());
                } else {
                    cacheDirectory = new File(getTempDirectory());
                }
                //noinspection ResultOfMethodCallIgnored
                cacheDirectory.mkdirs();
                File dFile;
                if (inDownloadCache) {
                    dFile = new File(getBaseDirectory());
                } else {
                    dFile = new File(getDownloadDirectory());
                }
                //noinspection ResultOfMethodCallIgnored
                dFile.mkdirs();
                String tmpSuffix = ".tmp";
                String name = uuid + ".mp4";
                String dstPath = dFile.getAbsolutePath() + File.separator + name;
                List<BaseDownloadTask> tasks = new ArrayList<>();
                int count = 0;
                if (CollectionUtils.isNotEmpty(videoUrls)) {
                    for (int i = 0; i < videoUrls.size(); i++) {
                        if (StringUtils.isBlank(videoUrls.get(i))) {
                            continue;
                        }
                        count++;
                        // Part files are named by the UUID prefix, the source index and ".video"
                        // or ".audio"; GroupListener splits them by suffix and orders them by
                        // index. Blank URLs are skipped but still use up their index.
                        String tmp = cacheDirectory.getAbsolutePath() + File.separator + uuid + i + ".video";
                        tasks.add(com.liulishuo.filedownloader.FileDownloader.getImpl().create(videoUrls.get(i)).setPath(tmp).setTag(count));
                    }
                }

                if (CollectionUtils.isNotEmpty(audioUrls)) {
                    for (int i = 0; i < audioUrls.size(); i++) {
                        if (StringUtils.isBlank(audioUrls.get(i))) {
                            continue;
                        }
                        count++;
                        String tmp = cacheDirectory.getAbsolutePath() + File.separator + uuid + i + ".audio";
                        tasks.add(com.liulishuo.filedownloader.FileDownloader.getImpl().create(audioUrls.get(i)).setPath(tmp).setTag(count));
                    }
                }

                int notificationId = DialogUtils.nextNotificationId();
                // A positive NOI lets this download reuse the caller's notification id.
                if (noi > 0) {
                    notificationId = noi;
                }

                NotificationCompat.Builder mBuilder = buildProgressNotification(notificationId, inDownloadCache);

                // Recounted from the task list, which holds one task per non-blank URL, and passed
                // to both listeners as the number of parts.
                count = CollectionUtils.size(tasks);

                RedditVideoListener redditVideoListener = new RedditVideoListener(mBuilder, notificationId, name, count);
                FileDownloadQueueSet batch = new FileDownloadQueueSet(redditVideoListener);
                batch.setAutoRetryTimes(2);
                // All parts download in parallel, each retried up to twice.
                batch.downloadTogether(tasks);
                // The sharing flow (DOWNLOAD_IN_CACHE) posts a DownloadCompletedEvent when done
                // instead of saving to the public folder.
                boolean isMp4 = inDownloadCache;
                GroupListener group = new GroupListener(mBuilder, count, cacheDirectory, tmpSuffix, dstPath, notificationId, isMp4, redditVideoListener);
                // The group can silence the progress listener when it cancels.
                group.setAbortable(redditVideoListener);
                group.setItems(tasks);
                batch.addTaskFinishListener(group);

                batch.start();
                notifyIfNotCancelled(notificationId, mBuilder.build());
                trackDownload(notificationId);
            }
        } catch (Throwable t) {
            handleFailure("", t, ErrorSource.other);
            // noi is still 0 only when the throw came before the extra was read; the -1 default
            // for an absent extra is passed on as well.
            if (noi != 0) {
                DialogUtils.cancelNotification(noi);
            }
        }
        // Runs on every path; a started download is already in activeIds, so this stops the
        // service only when nothing was started.
        removeDownload(0);
    }

    /**
     * Returns the last path segment cut at the first '?' or '&', so ".../x/img.png?a=1" gives
     * "img.png"; a blank URL gives "".
     */
    private String extractFileName(String mp4FileUrl) {
        if (StringUtils.isBlank(mp4FileUrl)) {
            return "";
        }
        String[] chunks = mp4FileUrl.split("/");
        return chunks[chunks.length - 1].split("[?&]")[0];
    }

    /**
     * Skips ids already finished or cancelled, so callbacks arriving afterwards cannot repost a
     * progress notification.
     */
    private void notifyIfNotCancelled(int id, Notification n) {
        if (completedIds.contains(id)) {
            return;
        }
        try {
            notificationManager.notify(id, n);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Progress notification for merged videos, with a different title when downloading for
     * sharing. The cancel broadcast carries the given id and uses a random request code, so it
     * does not overwrite another download's pending intent.
     */
    public static NotificationCompat.Builder buildProgressNotification(int id, boolean forSharing) {
        Context context = MyApplication.getInstance();
        String title = forSharing ? DialogUtils2.getString(R.string.downloading_media_for_sharing_notif_title)
                : DialogUtils2.getString(R.string.downloading_media_title);
        Intent intent = new Intent(MyApplication.getInstance(), ActionReceiver.class);
        intent.putExtra("CPNIE", id);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(MyApplication.getInstance(),
                new Random(System.currentTimeMillis()).nextInt(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Bitmap icon = BitmapFactory.decodeResource(MyApplication.getInstance()
                .getResources(), R.drawable.ic_launcher);
        return new NotificationCompat.Builder(context, DialogUtils2.getString(R.string.download_channel_id))
                .setLargeIcon(icon)
                .setSmallIcon(R.drawable.download_png)
                .setContentText(title)
                .addAction(0,
                        DialogUtils2.getString(R.string.cancel),
                        pendingIntent)
                .setOngoing(true)
                .setProgress(100, 0, true);
    }

    /**
     * The action broadcasts notificationId, which the service's onEvent matches to cancel every
     * download.
     */
    private NotificationCompat.Builder buildStopNotification() {
        Intent intent = new Intent(MyApplication.getInstance(), ActionReceiver.class);
        intent.putExtra("CPNIE", notificationId);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(MyApplication.getInstance(),
                DialogUtils.nextNotificationId(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Bitmap icon = BitmapFactory.decodeResource(MyApplication.getInstance()
                .getResources(), R.drawable.ic_launcher);
        return
                new NotificationCompat.Builder(context, DialogUtils2.getString(R.string.download_channel_id))
                        .setLargeIcon(icon)
                        .setSmallIcon(R.drawable.speedometer_png)
                        .setContentTitle(DialogUtils2.getString(R.string.joey_downloading_media_title))
                        .setContentText(DialogUtils2.getString(R.string.joey_downloading_media_content))
                        .addAction(0,
                                DialogUtils2.getString(R.string.stop_all),
                                pendingIntent)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setOngoing(true);
    }

    /**
     * The MIME type comes from the extension in the URI path; a path without a known extension
     * leaves the type null.
     */
    public static Intent buildViewIntent(Uri uri) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                MimeTypeMap.getFileExtensionFromUrl(uri.getPath()));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /**
     * Opens the copied album with the "resource/folder" type.
     */
    public static Intent buildFolderIntent(Uri uri) {
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "resource/folder");
        return intent;
    }

    /**
     * Part files of merged videos go here before merging.
     */
    public static String getTempDirectory() {
        return getBaseDirectory() + File.separator + ".tmp";
    }

    /**
     * Root of all local paths, on the external storage directory.
     */
    public static String getBaseDirectory() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Joey";
    }

    /**
     * Single files and albums land here before being copied to the document tree.
     */
    public static String getDownloadDirectory() {
        return getBaseDirectory() + File.separator + ".d";
    }

    /**
     * Imgur links with no known media extension anywhere in them get ".png" appended; the
     * extension check ignores case, the host check does not.
     */
    public static String fixImgurUrl(String toFix) {
        String url;
        url = toFix;
        if (url.contains("imgur.com")
                &&
                !StringUtils.containsAny(url.toLowerCase(),
                        ".png",
                        ".jpg",
                        ".jpeg",
                        ".gif",
                        ".mp4",
                        ".webm")) {
            url += ".png";
        }
        return url;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Intent handling moves to a pool thread because it parses JSON and touches the
        // filesystem.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                handleIntent(intent);
            }
        });
        // Not sticky: once killed, the system does not restart the service with a null intent.
        return Service.START_NOT_STICKY;
    }

    /**
     * When the id is the foreground notification's, shows a cancelling text, then pauses and
     * removes every download off the posting thread.
     */
    @org.greenrobot.eventbus.Subscribe
    public void onEvent(IntHolder intent) {
        if (notificationId == intent.getCount()) {
            NotificationCompat.Builder mBuilder = buildStopNotification();
            mBuilder.setContentText(DialogUtils2.getString(R.string.joey_downloading_media_cancelling_content));
            notifyIfNotCancelled(notificationId, mBuilder.build());
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    cancelAll();
                }
            });
        }
    }

    /**
     * Urls checked through UrlUtils get their own user agent; all other hosts use the default.
     */
    public static String getUserAgent(final String url) {
        return UrlUtils.wasChecked(url)
                ? UrlUtils.getSourceLabel(url)
                : AppInfo.getUserAgent();
    }
}
