/*
 * Downloads a media link so it can be shared, showing an ongoing notification with a Cancel action
 * and handing the result to ShareImageHelper once it is in the media cache. Each path starts from
 * shareMedia and ends in a loader callback, a MediaResolver callback, or onEvent for downloads
 * started through DownloadService. The constructor registers a broadcast receiver and an EventBus
 * subscription, and the finishing callbacks call release to undo both. The receiver sets
 * cancelled, which every callback checks before updating progress or sharing.
 */
package app.imageloading;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.View;

import androidx.core.app.NotificationCompat;

import app.actions.MediaCache;
import app.util5.ColorCache;
import app.core.DialogUtils;
import app.core.DialogUtils2;
import app.util5.ErrorClassifier;
import app.util5.EventBusHelper;
import app.util5.FileUtils;
import app.holders.DownloadCompletedEvent;
import app.media2.ShareImageHelper;
import app.media2.DiskCache;
import app.media.MediaResolver;

import cache.ObjectCache;

import app.filter4.LinkClassifier.LinkType;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import o.o.joey.Download.DownloadService;
import o.o.joey.MyApplication;
import o.o.joey.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.util5.UrlUtils;
import app.download2.VideoMetaTask;

import org.apache.commons.lang3.StringUtils;

public class DownloadNotification {
    /**
     * Only assigned on the MediaResolver branch; stays null otherwise, so the cancel receiver
     * checks it before calling cancelTask.
     */
    private MediaResolver downloadTask;
    private NotificationManager notificationManager;
    /**
     * Random per share; used as the notification id and sent as the "ID" extra of the Cancel
     * broadcast so the receiver can tell its own notification from others.
     */
    private int notificationId;
    /**
     * Stays null until a branch stores the requested link; onFileReady and onEvent compare or
     * share against this value.
     */
    private String url = null;
    /**
     * Set only by completionReceiver; once true, progress updates and sharing are skipped.
     */
    private boolean cancelled = false;

    /**
     * SystemClock.uptimeMillis() of the last progress notify, used to throttle updates.
     */
    private long lastUpdateTime = 0;

    /**
     * The receiver must be registered before shareMedia posts the Cancel action, or a tap could
     * arrive with nothing listening.
     */
    public DownloadNotification() {
        registerReceiver();
        EventBusHelper.registerSafely(this);
    }

    public void shareMedia(final String url) {

        Random random = new Random(System.currentTimeMillis());
        notificationId = random.nextInt();
        notificationManager = (NotificationManager) MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        Bitmap largeIcon = BitmapFactory.decodeResource(MyApplication.getInstance().getResources(),
                R.drawable.ic_launcher);

        Intent intent = new Intent("DAS_IF");
        intent.putExtra("ID", notificationId);
        // A random request code keeps this PendingIntent distinct from other shares' intents with
        // the same action, so FLAG_UPDATE_CURRENT cannot overwrite their "ID" extra.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(MyApplication.getInstance(), random.nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Starts indeterminate until the first progress callback switches to a determinate bar.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(MyApplication.getInstance(), DialogUtils2.getString(R.string.download_channel_id))
                .setContentText(DialogUtils2.getString(R.string.downloading_media_for_sharing_notif_title))
                .setLargeIcon(largeIcon)
                .setOngoing(true)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.download_png).setProgress(100, 0, true);

        builder.addAction(R.drawable.close, DialogUtils2.getString(R.string.cancel), pendingIntent);
        notificationManager.notify(notificationId, builder.build());

        com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener listener = new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                notificationManager.cancel(notificationId);
                release();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                notificationManager.cancel(notificationId);
                // The image must be in MediaCache because ShareImageHelper shares by URL, not by
                // the bitmap passed in.
                if (!cancelled && MediaCache.isCached(imageUri)) {
                    Activity mainActivity = MyApplication.getCurrentActivity();
                    if (mainActivity != null) {
                        ShareImageHelper.shareMedia(mainActivity, imageUri);
                    }
                }
                release();
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                notificationManager.cancel(notificationId);
                release();
            }
        };

        com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener progressListener = new com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                updateProgressNotification(builder, current, total);
                // On cancel, both listeners are detached so no further callbacks reach this share.
                if (cancelled) {
                    ImageLoader.removeListeners(url, listener, this);
                }
            }
        };

        MediaResolver.ResolveListener resolveListener = new MediaResolver.ResolveListener() {

            @Override
            public void onError(ErrorClassifier.ErrorType errorType, boolean shouldShow) {
                notificationManager.cancel(notificationId);
                if (errorType != null) {
                    DialogUtils.showToast(DialogUtils2.getString(R.string.error_download_share) + "\n" + errorType.getNoRetryMessage(), 3);
                }
                release();
            }

            @Override
            public void onProgress(int current, int total) {
                updateProgressNotification(builder, current, total);
            }

            @Override
            public void onFileReady(File file, boolean shouldShow) {
                notificationManager.cancel(notificationId);
                // Shares by the stored URL rather than the file argument, so the file is only used
                // if it landed in the cache.
                if (MediaCache.isCached(DownloadNotification.this.url)) {
                    Activity mainActivity = MyApplication.getCurrentActivity();
                    if (mainActivity != null) {
                        ShareImageHelper.shareMedia(mainActivity, DownloadNotification.this.url);
                    }
                }
                release();
            }

            @Override
            public void onUrlReady(String url) {
                // Only removes the notification here; release is not called, so cleanup still
                // depends on the other callbacks.
                notificationManager.cancel(notificationId);
            }

        };

        LinkType format = ColorCache.getInstance().getStyle(url);

        // Images go through ImageLoader, REDDIT_V and M3U8 go through VideoMetaTask and
        // DownloadService, and everything else goes through MediaResolver.
        if (format == LinkType.IMAGE) {
            this.url = url;
            ImageLoader.load(url, listener, progressListener, ImageLoader.LoadPriority.highpriority);
        } else if (format == LinkType.REDDIT_V || format == LinkType.M3U8) {
            if (notificationManager != null) {
                // This path does not update progress, so the notification is removed at once.
                notificationManager.cancel(notificationId);
            }

            DialogUtils.execute(new VideoMetaTask(new VideoMetaTask.VideoMetaListener() {
                @Override
                public void onMetaFetched(final List<String> videoUrl, final List<String> audioUrl, final int len) {
                    if (!cancelled) {
                        DownloadNotification.this.url = url;
                        Intent intent = new Intent(MyApplication.getInstance(), DownloadService.class);
                        if (videoUrl != null) {
                            String id = UUID.randomUUID().toString();
                            // The URL lists go into ObjectCache under a random UUID and only that
                            // key travels in the Intent.
                            ObjectCache.getInstance().put(id, videoUrl);
                            intent.putExtra("REDDIT_VIDEO_URL", id);
                        }
                        if (audioUrl != null) {
                            String id = UUID.randomUUID().toString();
                            ObjectCache.getInstance().put(id, audioUrl);
                            intent.putExtra("REDDIT_AUDIO_URL", id);
                        }
                        // len is passed as "NOI".
                        intent.putExtra("NOI", len);
                        // Asks DownloadService to download into the cache; the finished file is
                        // expected back as a DownloadCompletedEvent handled by onEvent.
                        intent.putExtra("DOWNLOAD_IN_CACHE", true);
                        MyApplication.getInstance().startService(intent);
                    }
                }
            }, url, true));

        } else if (!cancelled) {
            DownloadNotification.this.url = url;
            downloadTask = new MediaResolver(url, null, resolveListener, false);
            downloadTask.setCancelled(true);
            downloadTask.startTask();
        }
        // Shown on every branch, including when an earlier cancel skipped the work.
        DialogUtils.showToast(R.string.download_and_share, 5);
    }

    /**
     * Notifies at most once per 500 ms: with updates at 10000, 10300 and 10600 ms, only the first
     * and last repost the bar.
     */
    private void updateProgressNotification(final NotificationCompat.Builder builder, int current, int total) {
        long currentTime = SystemClock.uptimeMillis();
        if (currentTime - lastUpdateTime > 500) {
            if (!cancelled) {
                builder.setProgress(total, current, false);
                notificationManager.notify(notificationId, builder.build());
            }
            // Advanced even when cancelled, so the throttle window keeps moving.
            lastUpdateTime = currentTime;
        }
    }

    private void release() {
        try {
            // Several callbacks can reach release, and unregisterReceiver throws if the receiver
            // is already gone, so that error is swallowed.
            MyApplication.getInstance().unregisterReceiver(completionReceiver);
        } catch (Exception ignore) {
        }
        EventBusHelper.unregisterSafely(this);
    }

    /**
     * All instances listen for the same action; the ID comparison limits each to its own
     * notification.
     */
    private BroadcastReceiver completionReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            try {
                // A missing extra reads as 0.
                int notiId = intent.getIntExtra("ID", 0);
                if (notiId == DownloadNotification.this.notificationId) {
                    release();
                    // release runs first, so a second Cancel broadcast is ignored by this
                    // instance.
                    cancelled = true;
                    if (downloadTask != null) {
                        downloadTask.cancelTask();
                    }
                    //cancel notification
                    if (notificationManager != null) {
                        notificationManager.cancel(DownloadNotification.this.notificationId);
                    }
                }
            } catch (Exception ignore) {
            }
        }
    };

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter("DAS_IF");
        MyApplication.getInstance().registerReceiver(completionReceiver, intentFilter);
    }

    /**
     * Runs on an EventBus background thread, so the file copy does not block the main thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(DownloadCompletedEvent action) {
        boolean matched = false;
        try {
            // Both URLs are normalized before comparison, so small differences in form still
            // match.
            if (StringUtils.equals(UrlUtils.normalizeUrl(url), UrlUtils.normalizeUrl(action.getUrl()))) {
                matched = true;
                InputStream in = new FileInputStream(action.getFile());
                DiskCache.writeToCache(url, in, new com.nostra13.universalimageloader.utils.IoUtils.CopyListener() {
                    @Override
                    public boolean onBytesCopied(int current, int total) {
                        // Returning true lets the copy continue to the end.
                        return true;
                    }
                });
                // The downloaded file is removed once its bytes are in the disk cache under url.
                FileUtils.deleteRecursive(action.getFile());
                Activity mainActivity = MyApplication.getCurrentActivity();
                if (mainActivity != null) {
                    ShareImageHelper.shareMedia(mainActivity, url);
                }
                release();
            }
        } catch (Throwable err) {
            // Only a failure on this share's own event releases it; errors from unrelated events
            // leave the subscription in place.
            if (matched) {
                release();
            }
        }

    }
}
