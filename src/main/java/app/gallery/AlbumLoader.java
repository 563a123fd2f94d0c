/*
 * Loads album data in the background: an album id is taken from the URL path, its JSON is fetched
 * through a shared cache, and the parsed summary or a classified error goes to the listener.
 * loadAlbum rejects a blank URL at once with NOT_FOUND_404. Otherwise AlbumTask runs the id
 * extraction, the cache lookup (which fetches through buildAlbumUrl on a miss) and the Jackson
 * parsing in doInBackground. The listener callbacks are therefore made from the worker thread.
 */
package app.gallery;

import android.os.AsyncTask;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import joey.jacksonModels.UploadSummary;

import org.apache.commons.lang3.StringUtils;

import app.util5.ErrorClassifier;
import app.util5.ErrorClassifier.ErrorType;
import app.util5.NetworkHelper;
import app.util5.UiHelper;
import app.util5.UrlUtils;

public class AlbumLoader {
    /**
     * Matches a path such as /album/abc123/extra without regard to case; group 1 is the word
     * characters after /album/, here abc123.
     */
    static Pattern albumPattern = Pattern.compile("/(?:album)/(\\w+).*", Pattern.CASE_INSENSITIVE);

    /**
     * Shared by all tasks: it holds up to 1000 album JSON strings, and each is dropped five
     * minutes after it was stored, so repeat loads within that time skip the network.
     */
    private static LoadingCache<String, String> albumCache = CacheBuilder.newBuilder()
            .maximumSize(1000L)
            .expireAfterWrite(5L, TimeUnit.MINUTES)
            .build(new CacheLoader<String, String>() {
                @Override
                public String load(String albumId) throws Exception {
                    return NetworkHelper.fetchJsonObject(albumUrl(albumId)).toString();
                }
            });

    public interface AlbumListener {
        void onError(ErrorType error);

        void onAlbumLoaded(UploadSummary uploadSummary);
    }

    static String albumUrl(String albumId) {
        return buildAlbumUrl(albumId);
    }

    public static void loadAlbum(String url, AlbumListener listener) {
        if (StringUtils.isBlank(url)) {
            if (listener != null) {
                listener.onError(ErrorType.NOT_FOUND_404);
            }
            return;
        }

        UiHelper.executeOnThreadPool(new AlbumTask(url, listener));
    }

    private static class AlbumTask extends AsyncTask<Void, Void, Void> {
        String url;
        AlbumListener listener;

        ErrorType error;

        public AlbumTask(String url, AlbumListener listener) {
            this.url = url;
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                String albumId = extractAlbumId(url);
                String albumJson = albumCache.get(albumId);
                UploadSummary uploadSummary = new ObjectMapper().readValue(albumJson, UploadSummary.class);
                List<String> list = uploadSummary.getUploadList();
                // A summary with a null or empty upload list triggers neither callback, so the
                // listener hears nothing in that case.
                if (list != null && list.size() > 0) {
                    if (listener != null) {
                        listener.onAlbumLoaded(uploadSummary);
                    }
                }
            } catch (Exception e) {
                // Any failure, including a cache load error or JSON that cannot be parsed, is
                // classified; when classification gives null, the listener gets NOT_FOUND_404
                // instead.
                error = ErrorClassifier.classify(e);
                if (listener != null) {
                    if (error != null) {
                        listener.onError(error);
                    } else {
                        listener.onError(ErrorType.NOT_FOUND_404);
                    }
                }
            }

            return null;
        }
    }

    private static String buildAlbumUrl(String albumId) {
        return "https://vgy.me" + "/album/" + albumId + "/json";
    }

    /**
     * Returns an empty string for blank input or for a path that does not match, such as
     * /gallery/x; AlbumTask passes that result to the cache as it stands.
     */
    public static String extractAlbumId(String url) {
        if (StringUtils.isBlank(url)) {
            return "";
        }

        String path = UrlUtils.parseUrl(url).getPath();
        Matcher matcher = albumPattern.matcher(path);
        if (matcher.matches()) {
            return matcher.group(1);
        }
        return "";
    }
}
