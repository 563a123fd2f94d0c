/*
 * Finds a submission's video length in seconds and delivers it through LengthCallback as text such
 * as 01:02:03. requestLength answers at once from the cache, or queues a task that calls
 * lookupLength, formats the result with formatDuration, stores it and calls back. lookupLength
 * first tries a duration already known to MediaUtils, then a YouTube videos request, Streamable's
 * API, or a request built from ApiKeyDecryptor.getNoeuKey() for Vimeo and Twitch. prefetch fills
 * the same cache for YouTube links in batches, so later requestLength calls need no network
 * request for them.
 */
package videolength;

import ixvirio.YoutubeUrlParser;

import app.core.ArrayUtils;
import app.core.CollectionUtils;
import app.core.DialogUtils2;
import app.util5.ErrorClassifier;
import app.util5.NetworkHelper;
import app.util5.LruMap;
import app.core.MediaUtils;
import app.util5.RemoteConfig;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dean.jraw.models.Submission;

import app.filter4.LinkClassifier;

import app.task.TaskQueue;
import app.task.Task2;

import org.apache.commons.lang3.StringUtils;

import app.codec.ApiKeyDecryptor;

/**
 * Looks up video lengths and caches them as formatted strings keyed by submission.getUrl(). All
 * network lookups run as tasks on taskQueue.
 */
public class VideoLengthFetcher {
    private static VideoLengthFetcher instance = null;
    TaskQueue taskQueue = new TaskQueue("vtg", 1);
    /**
     * Shared by requestLength and prefetch, and built as an LruMap with 5000. A URL may map to
     * null, which marks a lookup that found no length; containsKey rather than a null check is
     * what keeps such URLs from being fetched again.
     */
    private Map<String, String> cache = new LruMap<>(5000);

    private VideoLengthFetcher() {

    }

    public static VideoLengthFetcher getInstance() {
        if (instance == null) {
            instance = new VideoLengthFetcher();
        }
        return instance;
    }

    /**
     * The branches are exclusive. A YouTube link with an empty id returns null without trying the
     * others, while a YouTube link with no API key falls through to the Streamable and
     * Vimeo/Twitch checks. IOException from NetworkHelper propagates so requestLength can classify
     * it.
     */
    private Integer lookupLength(Submission submission) throws IOException {
        if (submission == null) {
            return null;
        }

        Integer cachedDuration = MediaUtils.getKnownDuration(submission);
        if (cachedDuration != null) {
            return cachedDuration;
        }

        LinkClassifier.LinkType mediaFormat = LinkClassifier.classifySubmission(submission);
        if (mediaFormat == LinkClassifier.LinkType.YOUTUBE_VIDEO && isYoutubeConfigured()) {
            String youtubeId = YoutubeUrlParser.getVideoId(submission.getUrl());
            if (!StringUtils.isEmpty(youtubeId)) {
                JsonObject responseObject = NetworkHelper.fetchJsonObject(String.format(buildYoutubeUrl(), youtubeId));
                return findYoutubeDuration(responseObject, youtubeId);
            }
        } else if (mediaFormat == LinkClassifier.LinkType.STREAMABLE) {
            String apiUrl = submission.getUrl();
            // The video code is the text after the last slash, so a URL ending in /abc gives abc;
            // a URL ending in a slash leaves an empty code and returns null.
            int start = apiUrl.lastIndexOf("/") + 1;
            if (start >= apiUrl.length()) {
                return null;
            }
            return fetchLengthFromUrl("https://api.streamable.com/videos/" + apiUrl.substring(start, apiUrl.length()));
        } else if (isVimeoOrTwitch(submission)) {
            return fetchLengthFromUrl(ApiKeyDecryptor.getNoeuKey() + submission.getUrl());
        }
        return null;
    }

    /**
     * Takes the first duration found among four JSON shapes, checked in this order, and truncates
     * it to whole seconds, so 12.9 becomes 12. Returns null when none is present.
     */
    private Integer fetchLengthFromUrl(String url) throws IOException {
        if (StringUtils.isEmpty(url)) {
            return null;
        }

        JsonObject responseObject = NetworkHelper.fetchJsonObject(url);
        if (DialogUtils2.hasPath(responseObject, "duration")) {
            return (int) responseObject.get("duration").getAsDouble();
        } else if (DialogUtils2.hasPath(responseObject, "files", "mp4", "duration")) {
            return (int) responseObject.getAsJsonObject("files").getAsJsonObject("mp4").get("duration").getAsDouble();
        } else if (DialogUtils2.hasPath(responseObject, "files", "mp4-mobile", "duration")) {
            return (int) responseObject.getAsJsonObject("files").getAsJsonObject("mp4-mobile").get("duration").getAsDouble();
        } else if (DialogUtils2.hasPath(responseObject, "video_length")) {
            return (int) responseObject.get("video_length").getAsDouble();
        }
        return null;
    }

    public interface LengthCallback {
        void onLengthLoaded(Submission submission, String length);
    }

    /**
     * Splits seconds into hours, minutes and seconds, padding each to two digits and leaving out
     * hours when they are zero. For example, 3723 gives 01:02:03, 65 gives 01:05 and 0 gives
     * 00:00. Null or negative input gives null, which requestLength caches as is.
     */
    public static String formatDuration(Integer length) {
        if (length == null || length < 0) {
            return null;
        } else {
            int hour = length / 3600;
            int rem = length - hour * 3600;

            int min = rem / 60;
            rem = rem - min * 60;

            int sec = rem;

            String result = "";
            if (hour != 0) {
                if (hour < 10) {
                    result += "" + "0";
                }
                result += hour + ":";
            }

            if (min < 10) {
                result += "0";
            }
            result += min + ":";

            if (sec < 10) {
                result += "0";
            }
            result += sec;

            return result;
        }
    }

    /**
     * The result is used as a String.format pattern whose one argument is a single id or a
     * comma-joined list of ids.
     */
    private String buildYoutubeUrl() {
        return ApiKeyDecryptor.getYoutubeVideosUrlFormat(RemoteConfig.getInstance().getYoutubeApiKey());
    }

    private boolean isVimeoOrTwitch(Submission submission) {
        if (submission == null) {
            return false;
        }
        return ArrayUtils.containsAny(submission.getDomain(), "vimeo.com", "twitch.tv");
    }

    /**
     * Matches items by id because a prefetch response covers many videos. A missing id, an item
     * without contentDetails.duration, or any parsing error yields null.
     */
    private Integer findYoutubeDuration(JsonObject youtubeInfo, String youtubeId) {
        if (youtubeInfo == null || youtubeInfo.isJsonNull() || StringUtils.isEmpty(youtubeId)) {
            return null;
        }
        try {
            if (DialogUtils2.hasPath(youtubeInfo, "items")) {
                JsonArray jArray = youtubeInfo.getAsJsonArray("items");

                for (JsonElement j : jArray) {
                    JsonObject jsonObject = j.getAsJsonObject();
                    if (DialogUtils2.hasPath(jsonObject, "id") && StringUtils.equals(youtubeId, jsonObject.get("id").getAsString())) {
                        if (DialogUtils2.hasPath(jsonObject, "contentDetails", "duration")) {
                            return parseIsoDuration(jsonObject.getAsJsonObject("contentDetails").get("duration").getAsString());
                        }
                    }
                }
            }
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * The callback is weakly held and is skipped once collected; it may receive null when the
     * cached lookup found nothing.
     */
    public void requestLength(WeakReference<LengthCallback> callbackRef, Submission submission) {
        if (submission == null || StringUtils.isBlank(submission.getUrl())) {
            return;
        }

        if (cache.containsKey(submission.getUrl())) {
            if (callbackRef != null && callbackRef.get() != null) {
                callbackRef.get().onLengthLoaded(submission, cache.get(submission.getUrl()));
            }
            return;
        }

        taskQueue.enqueue(new Task2() {
            @Override
            public void execute() {
                // Checked again inside the task because an earlier queued task or prefetch may
                // have filled the entry after this request was queued.
                if (cache.containsKey(submission.getUrl())) {
                    if (callbackRef != null && callbackRef.get() != null) {
                        callbackRef.get().onLengthLoaded(submission, cache.get(submission.getUrl()));
                    }
                    return;
                }
                try {
                    Integer length = lookupLength(submission);
                    cache.put(submission.getUrl(), formatDuration(length));
                    if (callbackRef != null && callbackRef.get() != null) {
                        callbackRef.get().onLengthLoaded(submission, cache.get(submission.getUrl()));
                    }
                } catch (Throwable e) {
                    // Only errors that ErrorClassifier deems not retryable cache null. Retryable
                    // ones leave the URL absent so a later request tries again. The callback is
                    // not called in either case.
                    if (!ErrorClassifier.isRetryable(ErrorClassifier.classify(e))) {
                        cache.put(submission.getUrl(), null);
                    }
                }
            }
        });

    }

    /**
     * Expects an ISO 8601 duration starting with PT and reads units in H, M, S order, each parsed
     * from the text before its letter. For PT1H2M3S, 1H2M3S gives 3600, then 2M3S adds 120, then
     * 3S adds 3, for 3723. PT45S gives 45, and null or a malformed value gives null.
     */
    public Integer parseIsoDuration(String duration) {
        try {
            //chop off PT
            duration = duration.substring(2);
            Object[][] units = new Object[][]{{"H", 3600}, {"M", 60}, {"S", 1}};
            int seconds = 0;

            for (int i = 0; i < units.length; i++) {
                int identifierIndex = duration.indexOf((String) units[i][0]);
                if (identifierIndex != -1) {
                    String raw = duration.substring(0, identifierIndex);
                    seconds += Integer.parseInt(raw) * (Integer) units[i][1];

                    //continue after the hms token
                    duration = duration.substring(raw.length() + 1);
                }
            }
            return seconds;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Only youtube prefetch is supported
     */
    public void prefetch(List<Submission> submissions) {
        taskQueue.enqueue(new Task2() {
            @Override
            public void execute() {
                try {
                    List<String> toFetch = new ArrayList<>();
                    //youtube id -> submission url
                    Map<String, String> youtubeIdToSubmission = new HashMap<>();
                    // Collects only YouTube links with a non-empty id whose URL is not already a
                    // cache key, including keys cached as null.
                    for (Submission s : submissions) {
                        if (LinkClassifier.classifySubmission(s) == LinkClassifier.LinkType.YOUTUBE_VIDEO) {
                            String id = YoutubeUrlParser.getVideoId(s.getUrl());
                            if (!StringUtils.isEmpty(id) && !cache.containsKey(s.getUrl())) {
                                toFetch.add(id);

                                // When several submissions share a video id, only the last one's
                                // getUrl() is kept, so only that entry gets filled.
                                youtubeIdToSubmission.put(id, s.getUrl());
                            }
                        }
                    }

                    // Ids are grouped by CollectionUtils.partition with size 50 and each group is
                    // joined by commas, so a and b become a,b, with one request per group.
                    List<String[]> partions = CollectionUtils.partition(toFetch.toArray(new String[0]), 50);
                    for (String[] partition : partions) {
                        String idStrings = "";
                        for (String youtubeId : partition) {
                            idStrings += youtubeId + ",";
                        }
                        //remove trailing comma
                        idStrings = StringUtils.removeEnd(idStrings, ",");

                        if (!StringUtils.isEmpty(idStrings)) {
                            JsonObject youtubeInfo = NetworkHelper.fetchJsonObject(String.format(buildYoutubeUrl(), idStrings));
                            for (String youtubeId : partition) {
                                Integer length = findYoutubeDuration(youtubeInfo, youtubeId);
                                // Only found lengths are cached; ids missing from the response
                                // stay uncached, so requestLength can still look them up.
                                if (length != null) {
                                    cache.put(youtubeIdToSubmission.get(youtubeId), formatDuration(length));
                                }
                            }
                        }

                    }

                } catch (Throwable e) {
                }
            }
        });

    }

    /**
     * True when RemoteConfig supplies a non-empty YouTube API key; lookupLength checks this before
     * making a YouTube request.
     */
    public boolean isYoutubeConfigured() {
        return !StringUtils.isEmpty(RemoteConfig.getInstance().getYoutubeApiKey());
    }

}
