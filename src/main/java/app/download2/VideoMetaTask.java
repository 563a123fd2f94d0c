/*
 * Resolves a video link into lists of video and audio URLs in the background and hands them to a
 * VideoMetaListener on the UI thread. onPreExecute registers on the event bus and, when
 * shouldStartDownload is set, picks a random requestId and posts a progress notification under it.
 * doInBackground tries the DASH manifest first and falls back to the HLS playlist. onPostExecute
 * unregisters, then either shows the error and cancels the notification or calls the listener. An
 * IntHolder event carrying the same requestId cancels the notification and suppresses the listener
 * call. Results live in fields written in the background and read in onPostExecute, which
 * AsyncTask runs after doInBackground.
 */
package app.download2;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Pair;

import androidx.core.app.NotificationCompat;

import app.filter4.LinkClassifier;
import app.holder.IntHolder;
import app.media.MediaResolver;
import app.lists.ListUtils;
import org.apache.commons.lang3.StringUtils;
import app.util5.AppUtils;
import app.util5.ErrorClassifier;
import app.util5.EventBusHelper;
import app.util5.UiHelper;

import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.Representation;
import com.google.android.exoplayer2.source.hls.playlist.HlsMultivariantPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsMultivariantPlaylist.Rendition;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylist;

import java.util.ArrayList;
import java.util.List;

import o.o.joey.Download.DownloadService;
import o.o.joey.R;

import org.greenrobot.eventbus.Subscribe;

public class VideoMetaTask extends AsyncTask<Void, Void, Void>{
    String url;
    /**
     * When false, no notification is posted and requestId stays 0.
     */
    boolean shouldStartDownload = true;
    private int requestId;

    private boolean showProgress;

    List<String> audioUrls;
    List<String> videoUrls;
    VideoMetaListener listener;
    /**
     * Set only in doInBackground's catch. A non-null value makes onPostExecute report failure
     * instead of calling the listener.
     */
    ErrorClassifier.ErrorType error;
    /**
     * Set by onEvent and checked only when there was no error.
     */
    private boolean cancelled = false;

    public VideoMetaTask (VideoMetaListener listener, String url, boolean showProgress) {
        this.listener = listener;
        this.url = url;
        this.showProgress = showProgress;
    }

    /**
     * True only on API levels 21, 24 and 26 exactly. These levels skip the audio URL rewrite at
     * the end of the HLS path.
     */
    public static boolean isLegacyDevice() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.N || Build.VERSION.SDK_INT == Build.VERSION_CODES.O;
    }

    @Override
    protected Void doInBackground(Void... urls) {
        try {
            // try the DASH urls first
            boolean tryHls = false;

            // A link already classified as M3U8 skips DASH and goes straight to HLS.
            if (LinkClassifier.classify(url) == LinkClassifier.LinkType.M3U8) {
                tryHls = true;
            }

            if (!tryHls) {
                String dashUrl = PlaylistUrls.dashUrl(this.url);

                // If parsing throws, control jumps to the catch and the task ends with an error.
                // Only a null split result, or missing audio, leads on to HLS.
                DashManifest manifest = MediaResolver.parseDashManifest(dashUrl);

                Pair<List<Representation>, List<Representation>> adaptationSets = MediaResolver
                        .splitRepresentations(manifest);

                // If no adaptation sets come back, HLS is tried instead.
                tryHls = adaptationSets == null;
                if (adaptationSets != null) {
                    List<Representation> videoAdaptationSet = adaptationSets.first;
                    List<Representation> audioAdaptationSet = adaptationSets.second;

                    // Only the first representation, and its first base URL, is kept, so the list
                    // holds one URL.
                    if (videoAdaptationSet != null && videoAdaptationSet.size() >= 1) {
                        videoUrls = new ArrayList<>();
                        videoUrls.add(videoAdaptationSet.get(0).baseUrls.get(0).url);;
                    }

                    // The DASH result is kept whenever audio is found, even if videoUrls stayed
                    // null. Without audio, both lists are cleared and HLS is tried.
                    if (audioAdaptationSet != null && audioAdaptationSet.size() >= 1) {
                        audioUrls = new ArrayList<>();
                        audioUrls.add(audioAdaptationSet.get(0).baseUrls.get(0).url);
                    } else {
                        // try HLS audio url
                        videoUrls = null;
                        audioUrls = null;

                        tryHls = true;
                    }
                }
            }

            // if no result from dash
            if (tryHls) {
                // If the result is not a multivariant playlist, the lists keep their earlier
                // values, which are null when DASH was skipped or cleared them.
                String hlsUrl = PlaylistUrls.hlsUrl(this.url);

                HlsPlaylist playlist = MediaResolver.parseHlsPlaylist(hlsUrl);
                if (playlist instanceof HlsMultivariantPlaylist) {
                    HlsMultivariantPlaylist multiv = (HlsMultivariantPlaylist) playlist;

                    Pair<List<Rendition>, List<Rendition>> renditions = MediaResolver
                            .splitRenditions(multiv);
                    if (renditions != null) {
                        List<Rendition> videoRenditions = renditions.first;
                        List<Rendition> audioRenditions = renditions.second;

                        // Only the first video and first audio rendition are used. Each expands to
                        // one URL per segment.
                        Rendition aRendition = null;
                        Rendition vRendition = null;

                        if (videoRenditions != null && videoRenditions.size() >= 1) {
                            vRendition = videoRenditions.get(0);
                        }

                        if (audioRenditions != null && audioRenditions.size() >= 1) {
                            aRendition = audioRenditions.get(0);
                        }

                        if (aRendition != null) {
                            audioUrls = PlaylistUrls.segmentUrls(url, aRendition);
                        }

                        if (vRendition != null) {
                            videoUrls = PlaylistUrls.segmentUrls(url, vRendition);
                        }
                    }
                }

                if (!isLegacyDevice()) {
                    if (ListUtils.size(audioUrls) == 1 && !StringUtils.isEmpty(audioUrls.get(0))) {
                        String firstAudioUrl = audioUrls.get(0);
                        audioUrls = new ArrayList<>();
                        audioUrls.add(PlaylistUrls.parentUrl(firstAudioUrl) + "/audio");
                    }
                }

            }
        } catch (Exception e) {
            // Lists filled before the failure stay set but are not delivered, since onPostExecute
            // checks error first.
            error = ErrorClassifier.classify(e);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        // Unregistering first keeps later cancel events from reaching a finished task.
        EventBusHelper.unregisterSafely(this);

        if (error != null) {
            UiHelper.showToast(AppUtils.getFormattedString(R.string.fail_reddit_v_meta, error.getNoRetryMessage()));
            UiHelper.cancelNotification(requestId);
        } else {
            // A cancelled task calls nothing, and its notification was already removed in onEvent.
            // Without an error the listener still runs when neither path found URLs, so it can
            // receive null lists.
            if (!cancelled) {
                if (listener != null) {
                    listener.onMetaFetched(videoUrls, audioUrls, requestId);
                }
            }
        }
    }

    @Subscribe
    public void onEvent(IntHolder cancelEvent) {
        // Cancel events for other request ids are ignored.
        if (requestId == cancelEvent.getCount()) {
            UiHelper.cancelNotification(requestId);
            cancelled = true;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Registration happens before doInBackground starts, so cancel events are heard for the
        // whole fetch.
        EventBusHelper.registerSafely(this);
        if (shouldStartDownload) {
            requestId = UiHelper.nextRandomId();

            NotificationCompat.Builder builder = DownloadService.buildProgressNotification(requestId, showProgress);
            UiHelper.notifyNotification(requestId, builder.build());
        }
    }

    /**
     * Either list may be null. requestId is the id of the progress notification posted in
     * onPreExecute.
     */
    public interface VideoMetaListener {
        void onMetaFetched(List<String> videourls, List<String> audiourls, int requestId);
    }
}
