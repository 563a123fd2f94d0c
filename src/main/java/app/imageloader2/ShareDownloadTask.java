/*
 * Downloads a linked media item in the background while an ongoing notification shows progress and
 * offers a cancel action, then opens the share flow for it through ShareImageHelper. The
 * constructor registers a broadcast receiver and an event bus subscription, and share must then be
 * called to pick the notification id and start the work. share routes by link type: images go
 * through ImageLoader, Reddit video and M3U8 links through VideoMetaTask and DownloadService with
 * the file arriving in onEvent, and other links through MediaResolver. The cancelled flag,
 * notificationId and pendingUrl are shared by all these callbacks, and the completion and failure
 * callbacks call unregister.
 */
package app.imageloader2;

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

import app.download2.PlaylistUrls;
import app.download2.VideoMetaTask;
import app.filter4.LinkClassifier;
import app.holder.TextPairHolder;
import app.media2.DiskCache;
import app.media2.MediaResolver;
import app.media2.ShareImageHelper;
import app.util5.AppUtils;
import app.util5.ColorCache;
import app.util5.ErrorClassifier;
import app.util5.EventBusHelper;
import app.util5.FileUtils;
import app.util5.UiHelper;

import cache.ObjectCache;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import o.o.joey.Download.DownloadService;
import o.o.joey.MyApplication;
import o.o.joey.R;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.Subscribe;

import org.apache.commons.lang3.StringUtils;

public class ShareDownloadTask {
    /**
     * Set only by cancelReceiver; checked before progress updates, before sharing a loaded image,
     * before starting the video service and before starting MediaResolver.
     */
    private boolean cancelled = false;
    /**
     * Drawn at random in share and sent as the ID extra of the cancel broadcast, so cancelReceiver
     * reacts only to the action of its own notification.
     */
    private int notificationId;
    /**
     * uptimeMillis of the last call that passed the 500 ms throttle in updateProgress.
     */
    private long lastUpdateTime = 0;
    private NotificationManager notificationManager;
    /**
     * Set only on the fallback path of share and null on the image and video paths, which is why
     * cancelReceiver checks it before cancelling.
     */
    private MediaResolver downloader;
    /**
     * The URL being shared; onFile and onEvent read it, and onEvent also uses it to match a
     * finished video and as the cache key for the copied file.
     */
    private String pendingUrl = null;
    // Stops the download when the cancel action of the notification is tapped
    private BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // getIntExtra yields 0 when the extra is missing. Unregistering first means a
                // repeated broadcast no longer reaches this receiver, and setting cancelled stops
                // the later callbacks from sharing.
                if (intent.getIntExtra("ID", 0) == notificationId) {
                    unregister();
                    cancelled = true;
                    if (downloader != null) {
                        downloader.cancel();
                    }
                    if (notificationManager != null) {
                        notificationManager.cancel(notificationId);
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Receiver and event bus registration last until unregister runs on a finish, failure or
     * cancel path.
     */
    public ShareDownloadTask() {
        IntentFilter intentFilter = new IntentFilter("DAS_IF");
        MyApplication.getInstance().registerReceiver(cancelReceiver, intentFilter);
        EventBusHelper.registerSafely(this);
    }

    private void updateProgress(NotificationCompat.Builder notificationBuilder, int progress, int total) {
        // Example: with lastUpdateTime at 10000, a call at 10300 is skipped and one at 10600
        // notifies and stores 10600. lastUpdateTime advances even after a cancel, while the
        // notification itself is no longer touched.
        long l = SystemClock.uptimeMillis();
        if (l - lastUpdateTime > 500) {
            if (!this.cancelled) {
                notificationBuilder.setProgress(total, progress, false);
                this.notificationManager.notify(this.notificationId, notificationBuilder.build());
            }
            lastUpdateTime = l;
        }
    }

    private void unregister() {
        // unregister can run more than once, for example on a cancel followed by a failure
        // callback. A second unregisterReceiver throws IllegalArgumentException, which is
        // swallowed here.
        try {
            MyApplication.getInstance().unregisterReceiver(this.cancelReceiver);
        } catch (Exception exception) {

        }
        EventBusHelper.unregisterSafely(this);
    }

    public void share(final String url) {
        Random r = new Random(System.currentTimeMillis());
        // notificationId has to be set before the cancel intent is built, because that intent
        // carries it as the ID extra.
        notificationId = r.nextInt();

        notificationManager = (NotificationManager) MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

        Bitmap myIcon = BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), R.drawable.ic_launcher);
        String title = AppUtils.getString2(R.string.downloading_media_for_sharing_notif_title);
        Intent cntCancel = new Intent("DAS_IF");
        cntCancel.putExtra("ID", notificationId);
        PendingIntent piCancel;
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code, and FLAG_IMMUTABLE stops the sender of the intent from filling in or
        // changing it.
        piCancel = PendingIntent.getBroadcast(MyApplication.getInstance(), r.nextInt(), cntCancel, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Starts as indeterminate progress; the first updateProgress that passes the throttle
        // switches it to determinate with the reported totals.
        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(MyApplication.getInstance(), AppUtils.getString2(R.string.download_channel_id))
                .setContentText(title).setLargeIcon(myIcon).setOngoing(true).setAutoCancel(true).setSmallIcon(R.drawable.download_png)
                .setProgress(100, 0, true);

        notificationBuilder.addAction(R.drawable.close, AppUtils.getString2(R.string.cancel), piCancel);

        notificationManager.notify(notificationId, notificationBuilder.build());

        // Callbacks for the fallback MediaResolver path; onError and onFile end the task, while
        // onUrl only removes the notification and leaves the receiver and subscription registered.
        final MediaResolver.Listener mediaListener = new MediaResolver.Listener() {
            @Override
            public void onError(ErrorClassifier.ErrorType errorType, boolean cancelledByUser) {
                notificationManager.cancel(notificationId);
                // A null errorType removes the notification and unregisters without showing any
                // toast.
                if (errorType != null) {
                    UiHelper.showLongToast(AppUtils.getString2(R.string.error_download_share) + "\n" + errorType.getNoRetryMessage(), 3);
                }
                unregister();
            }

            @Override
            public void onFile(File file, boolean cancelledByUser) {
                notificationManager.cancel(notificationId);
                // The file argument is unused. Sharing happens only if app.gesture.ImageLoader has
                // pendingUrl cached.
                if (app.gesture.ImageLoader.isCached(pendingUrl)) {
                    Activity a = MyApplication.getCurrentActivity();
                    if (a != null) {
                        ShareImageHelper.shareMedia(a, pendingUrl);
                    }
                }
                unregister();
            }

            @Override
            public void onUrl(String url) {
                notificationManager.cancel(notificationId);
            }

            @Override
            public void onProgress(int progress, int total) {
                updateProgress(notificationBuilder, progress, total);
            }
        };

        // ColorCache.getStyle classifies url; the three branches below differ in how progress,
        // cancelling and sharing are wired.
        LinkClassifier.LinkType type = ColorCache.getInstance().getStyle(url);
        if (type == LinkClassifier.LinkType.IMAGE) {
            pendingUrl = url;
            final com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener imageListener = new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                    notificationManager.cancel(notificationId);
                    unregister();
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    notificationManager.cancel(notificationId);
                    unregister();
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    notificationManager.cancel(notificationId);
                    // Shares only if the user did not cancel and the image ended up in the
                    // app.gesture.ImageLoader cache; with no current activity sharing is skipped,
                    // but unregister still runs.
                    if (!cancelled && app.gesture.ImageLoader.isCached(imageUri)) {
                        Activity a = MyApplication.getCurrentActivity();
                        if (a != null) {
                            ShareImageHelper.shareMedia(a, imageUri);
                        }
                    }
                    unregister();
                }
            };
            ImageLoader.load(url, imageListener, new com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                    updateProgress(notificationBuilder, current, total);
                    if (cancelled) {
                        ImageLoader.setListeners(url, imageListener, this);
                    }
                }
            }, ImageLoader.Priority.highpriority);
        } else if (type == LinkClassifier.LinkType.REDDIT_V || type == LinkClassifier.LinkType.M3U8) {
            // On this path the progress notification and its cancel action are removed at once,
            // and unregister is next reached through onEvent.
            if (notificationManager != null) {
                notificationManager.cancel(notificationId);
            }
            VideoMetaTask task = new VideoMetaTask(new VideoMetaTask.VideoMetaListener() {
                @Override
                public void onMetaFetched(List<String> video, List<String> audio, int error) {
                    if (!cancelled) {
                        pendingUrl = url;
                        Intent i = new Intent(MyApplication.getInstance(), DownloadService.class);
                        if (video != null) {
                            // The video and audio lists travel through ObjectCache under fresh
                            // UUID keys, and only those keys go into the intent extras; a null
                            // list adds no extra.
                            String key = UUID.randomUUID().toString();
                            ObjectCache hm = ObjectCache.getInstance();
                            hm.put(key, video);
                            i.putExtra("REDDIT_VIDEO_URL", key);
                        }
                        if (audio != null) {
                            String key = UUID.randomUUID().toString();
                            ObjectCache hm = ObjectCache.getInstance();
                            hm.put(key, audio);
                            i.putExtra("REDDIT_AUDIO_URL", key);
                        }
                        i.putExtra("NOI", error);
                        i.putExtra("DOWNLOAD_IN_CACHE", true);
                        MyApplication.getInstance().startService(i);
                    }
                }
            }, url, true);
            UiHelper.executeOnThreadPool(task);
        } else {
            if (!cancelled) {
                pendingUrl = url;
                downloader = new MediaResolver(url, null, mediaListener, false);
                downloader.setForceDirect(true);
                downloader.start();
            }
        }
        // Shown on every path right after the work has been started or handed off, before any
        // result arrives.
        UiHelper.showShortToastRes(R.string.download_and_share, 5);
    }

    // A finished video download for the pending URL is moved into the cache and shared
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(TextPairHolder pair) {
        // ThreadMode.BACKGROUND keeps the file copy below off the main thread. Events for other
        // videos are ignored by comparing redditVideoId of both URLs, and StringUtils.equals
        // counts two nulls as equal.
        try {
            if (!StringUtils.equals(PlaylistUrls.redditVideoId(pendingUrl), PlaylistUrls.redditVideoId(pair.getFirst()))) {
                return;
            }

            FileInputStream fis = new FileInputStream(pair.getSecond());
            com.nostra13.universalimageloader.utils.IoUtils.CopyListener callback = new com.nostra13.universalimageloader.utils.IoUtils.CopyListener() {
                @Override
                public boolean onBytesCopied(int current, int total) {
                    // Returning true for every chunk lets the copy run to the end.
                    return true;
                }
            };
            // The file is stored under pendingUrl, the same URL then passed to shareMedia, and the
            // source file named by the event is deleted after copying.
            DiskCache.writeToCache(pendingUrl, fis, callback);
            FileUtils.deleteFile(pair.getSecond());

            Activity a = MyApplication.getCurrentActivity();

            if (a != null) {
                ShareImageHelper.shareMedia(a, pendingUrl);
            }
            unregister();

        } catch (Throwable e) {
            // Any failure in matching, copying, deleting or sharing shows the generic error toast
            // and still unregisters.
            UiHelper.showLongToast(AppUtils.getString2(R.string.error_download_share), 3);
            unregister();
        }
    }
}
