/*
 * Resolves an album or image page URL to an ApiResponse listing its images, trying three sources
 * in turn on a worker thread. extractId pulls the id from the URL path, and the cache turns that
 * id into API JSON. If that yields no images, the page itself and then a fallback page built from
 * the id are scanned with jsonPattern for embedded JSON. The first source that gives images ends
 * the search through onSuccess; otherwise onError reports the last classified failure or a
 * not-found type. resolveAsync and extractId call initPatterns before any matching.
 */
package app.ui5;

import android.os.AsyncTask;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import o.o.joey.R;
import o.o.joey.Stringer.StringMaster;

import joey.jacksonModels.Album;
import joey.jacksonModels.ApiResponse;
import joey.jacksonModels.ImgurImage;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import app.accounts.AppInfo;
import app.util5.ErrorClassifier;
import app.util5.NetworkHelper;
import app.util5.UiHelper;
import app.util5.UrlUtils;

import org.jsoup.Jsoup;

public class MediaUrlResolver {
    static Pattern jsonPattern;

    /**
     * Matches whole paths such as /a/abc123 or /gallery/abc123 and captures the id. The \w+ stops
     * at the first non-word character, so /a/abc-def captures abc.
     */
    static Pattern albumUrlPattern = Pattern.compile("/(?:gallery|a)/(\\w+).*", Pattern.CASE_INSENSITIVE);
    /**
     * Matches three-segment paths such as /r/pics/abc123 or /t/name/abc123 and captures the last
     * segment as the id.
     */
    static Pattern imageUrlPattern = Pattern.compile("/(?:r|t)/(?:\\w+)/(\\w+).*", Pattern.CASE_INSENSITIVE);

    /**
     * Maps an id to raw API JSON, keeping at most 1000 entries that expire five minutes after
     * loading, so repeat lookups within that time skip the network. Loader failures surface from
     * get as exceptions, which the first attempt catches.
     */
    private static LoadingCache<String, String> cache = CacheBuilder.newBuilder()
            .maximumSize(1_000)
            .expireAfterWrite(5, TimeUnit.MINUTES)
            .build(new CacheLoader<String, String>() {
                @Override
                public String load(String key) throws Exception {
                    String apiUrl = buildApiUrl(key);
                    return NetworkHelper.fetchJsonObject(apiUrl).toString();
                }
            });


    public static void resolveAsync(String url, ResolveCallback callback) {
        initPatterns();

        // An empty URL fails at once on the calling thread with the not-found type, and no task is
        // started.
        if (StringUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onError(ErrorClassifier.ErrorType.NOT_FOUND_404);
            }
            return;
        }
        ResolveTask task = new ResolveTask(url, callback);
        UiHelper.executeOnThreadPool(task);
    }

    public static String buildApiUrl(String id) {
        String tmpl = StringMaster.getString(R.string.valuable_aju);
        String apiUrl = String.format(tmpl, id);
        return apiUrl;
    }

    public static String extractId(String url) {
        initPatterns();

        if (StringUtils.isEmpty(url)) {
            return "";
        }
        // Only the path is matched, so host and query are ignored. The album pattern is tried
        // before the image pattern.
        String path = UrlUtils.parseUrl(url).getPath();

        Matcher albumMatcher = albumUrlPattern.matcher(path);
        if (albumMatcher.matches()) {
            return albumMatcher.group(1);
        }
        Matcher imageMatcher = imageUrlPattern.matcher(path);
        if (imageMatcher.matches()) {
            return imageMatcher.group(1);
        }
        return "";
    }

    private static String buildFallbackUrl(String id) {
        String template = StringMaster.getString(R.string.valuable_aau);
        String result = String.format(template, id);
        return result;
    }

    public static List<String> extractUrls(List<ImgurImage> images) {
        List<String> urls = new ArrayList<>();
        if (images == null) {
            return urls;
        }
        for (ImgurImage image : images) {
            // Each image adds one thumbnail URL, in list order, with false passed to
            // getThumbnailUrl.
            String url = image.getThumbnailUrl(false);
            urls.add(url);
        }
        return urls;
    }

    /**
     * jsonPattern is compiled on first use from a string resource with DOTALL set, so it can span
     * line breaks in the page HTML.
     */
    private static void initPatterns() {
        if (jsonPattern == null) {
            jsonPattern = Pattern.compile(StringMaster.getString(R.string.valuable_aap), Pattern.DOTALL);
        }
        if (imageUrlPattern == null) {
            imageUrlPattern = Pattern.compile(StringMaster.getString(R.string.valuable_sap), Pattern.CASE_INSENSITIVE);
        }
    }

    public interface ResolveCallback {
        void onSuccess(ApiResponse model);

        void onError(ErrorClassifier.ErrorType errorType);

    }

    /**
     * The callbacks are invoked from doInBackground, so they run on the worker thread, not the UI
     * thread.
     */
    private static class ResolveTask extends AsyncTask<Void, Void, Void> {
        String url;

        ResolveCallback callback;
        ErrorClassifier.ErrorType error;

        public ResolveTask(String url, ResolveCallback callback) {
            this.url = url;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... params) {
            String id = extractId(url);

            // first attempt: api json
            try {
                // An API reply with no images does not throw. It falls through to the page scrape
                // with error left unchanged.
                String jsonBody = cache.get(id);
                ObjectMapper mapper = new ObjectMapper();
                ApiResponse response = mapper.readValue(jsonBody, ApiResponse.class);
                List<ImgurImage> images = response.getData().getImages();
                if (images != null && images.size() > 0) {
                    if (callback != null) {
                        callback.onSuccess(response);
                    }
                    return null;
                }
            } catch (Exception e) {
                // Each attempt that throws overwrites error, so the reported error comes from the
                // last attempt that failed.
                error = ErrorClassifier.classify(e);
            }
            // second attempt: load the page and read the embedded image json
            try {
                Document doc = Jsoup.connect(url)
                        .userAgent(AppInfo.getUserAgent())
                        .timeout(10000)
                        .get();

                Element firstElement = doc.body();

                String data = firstElement.html();
                // matches requires the pattern to cover the whole body HTML. Its first group is
                // parsed as a single image and wrapped in a one-image album, so callers get the
                // same ApiResponse shape as from the API.
                Matcher matcher = jsonPattern.matcher(data);
                if (matcher.matches()) {
                    String json = matcher.group(1);
                    ObjectMapper objectMapper = new ObjectMapper();

                    ImgurImage image = objectMapper.readValue(json, ImgurImage.class);
                    if (image != null) {
                        List<ImgurImage> images = new ArrayList<>();
                        images.add(image);
                        Album album = new Album();
                        album.setCount(1);
                        album.setImages(images);
                        ApiResponse response = new ApiResponse();
                        response.setData(album);
                        if (callback != null) {
                            callback.onSuccess(response);
                        }
                        return null;
                    }
                }
            } catch (Throwable e) {
                error = ErrorClassifier.classify(e);
            }

            // third attempt: load the fallback page and extract the json
            try {
                // The fallback page is built from the id rather than the original URL, and its
                // embedded JSON is read as a full ApiResponse.
                String fallbackUrl = buildFallbackUrl(id);
                Document doc = Jsoup.connect(fallbackUrl)
                        .userAgent(AppInfo.getUserAgent())
                        .timeout(10000)
                        .get();
                Element firstElement = doc.body();
                String data = firstElement.html();
                Matcher matcher = jsonPattern.matcher(data);
                if (matcher.matches()) {
                    String json = matcher.group(1);
                    ObjectMapper objectMapper = new ObjectMapper();
                    ApiResponse response = objectMapper.readValue(json, ApiResponse.class);
                    List<ImgurImage> images = response.getData().getImages();
                    if (images != null && images.size() > 0) {
                        if (callback != null) {
                            callback.onSuccess(response);
                        }
                        return null;
                    }
                }
            } catch (Throwable e) {
                error = ErrorClassifier.classify(e);
            }

            // Reached only when no attempt produced images. If no attempt threw, error is null and
            // the not-found type is sent.
            if (callback != null) {
                if (error != null) {
                    callback.onError(error);
                } else {
                    callback.onError(ErrorClassifier.ErrorType.NOT_FOUND_404);
                }
            }
            return null;
        }
    }
}
