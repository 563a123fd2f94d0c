/*
 * Receives the fetched video and audio URL lists and starts DownloadService with them. The lists
 * are not put in the Intent. Each goes into ObjectCache under a fresh random UUID, and only that
 * key travels as an extra. The request id, which VideoMetaTask uses as its notification id, is
 * sent as "NOI". Any failure is swallowed, so a failed start gives no feedback here.
 */
package app.download2;

import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.UUID;

import cache.ObjectCache;

import o.o.joey.Download.DownloadService;
import o.o.joey.MyApplication;

public class DownloadStarter implements VideoMetaTask.VideoMetaListener {

    @Override
    public void onMetaFetched(List<String> videoUrls, List<String> audioUrls, int requestId) {
        try {
            Context mApp = MyApplication.getInstance();
            Intent downloadIntent = new Intent(mApp, DownloadService.class);

            // A null list leaves its extra out entirely instead of caching an empty list.
            if (videoUrls != null) {
                String videoCacheKey = UUID.randomUUID().toString();
                ObjectCache.getInstance().put(videoCacheKey, videoUrls);
                downloadIntent.putExtra("REDDIT_VIDEO_URL", videoCacheKey);
            }

            if (audioUrls != null) {
                String audioCacheKey = UUID.randomUUID().toString();
                ObjectCache.getInstance().put(audioCacheKey, audioUrls);
                downloadIntent.putExtra("REDDIT_AUDIO_URL", audioCacheKey);
            }

            downloadIntent.putExtra("NOI", requestId);

            MyApplication.getInstance().startService(downloadIntent);
        } catch (Throwable tr) {

        }
    }
}
