/*
 * Fetches RedGifs gif metadata and media URLs, authenticating with an OAuth client-credentials
 * token kept in the private "rgif" preferences file. Building the singleton starts a background
 * token refresh. Each gif request first checks the token and refreshes it if stale, and a failure
 * whose stack trace mentions 401 forces a refresh. Fetched gif JSON is stored in KeyValueCache
 * under an "RGIFS#" prefix with a lifetime taken from the media URL's expires parameter, and
 * getGif reads that cache before going to the network. The static tokenReady flag is set when a
 * gif is cached and cleared by clearCache.
 */
package app.gifs;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import org.jsoup.Jsoup;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;

import o.o.joey.MyApplication;
import o.o.joey.R;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import app.lists.ListUtils;

import org.apache.commons.lang3.StringUtils;

import app.cache2.KeyValueCache;
import app.codec.ApiKeyDecryptor;
import app.codec.Base64Decoder;
import app.json.TextUtils2;
import app.util5.AnalyticsHelper;
import app.util5.AppUtils;
import app.util5.ColorCache;
import app.util5.ConnectivityHelper;
import app.util5.ErrorClassifier;
import app.util5.LinkImageTask;
import app.util5.LogHelper;
import app.util5.NetworkHelper;
import app.util5.RemoteConfig;
import app.util5.StringListUtils;
import app.util5.ThreadHelper;
import app.util5.UiHelper;

/**
 * Client for interacting with RedGifs API.
 */
public class RedGifsClient {

    /**
     * Created under the class lock in getInstance, so the process has one instance.
     */
    private static RedGifsClient instance;

    /**
     * Volatile so that other threads see writes from cacheGif and clearCache. It turns true once
     * any gif is cached, not when a token is obtained.
     */
    private static volatile boolean tokenReady = false;

    public static boolean isTokenReady() {
        return tokenReady;
    }

    private final Context context;

    /**
     * Holds access_token and access_token_expiry, the expiry being epoch milliseconds.
     */
    private final SharedPreferences prefs;

    private RedGifsClient(Context context) {
        // Keeping the application context means the singleton holds no shorter-lived context.
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences("rgif", Context.MODE_PRIVATE);
        // Starts getting a token without blocking the caller. refreshToken returns early if a
        // stored token is still valid.
        refreshTokenAsync();
    }

    public static RedGifsClient getInstance() {
        synchronized (RedGifsClient.class) {
            if (instance == null) {
                instance = new RedGifsClient(MyApplication.getInstance());
            }
            return instance;
        }
    }

    /**
     * Empty before any token is stored, which sends a bare "Bearer " header.
     */
    private String getAccessToken() {
        return prefs.getString("access_token", "");
    }

    private String cacheKey(String id) {
        return "RGIFS#" + id;
    }

    private String parseAccessToken(JsonNode response) {
        return AppUtils.getNodeAtPath(response, "access_token").asText();
    }

    private long parseExpiresIn(JsonNode response) {
        return AppUtils.getNodeAtPath(response, "expires_in").asLong();
    }

    /**
     * Returns null for a null id, a cache miss or any lookup or parse failure, so getGif falls
     * through to the network.
     */
    private JsonNode readCachedGif(String id) {
        if (id == null) {
            return null;
        }

        try {
            String cached = KeyValueCache.getInstance().lookup(cacheKey(id));
            if (cached != null) {
                return new ObjectMapper().readTree(cached);
            }
        } catch (Throwable ignored) {
        }

        return null;
    }

    /**
     * Downloads the page, takes the value LinkImageTask.getOgVideo extracts from it, and passes
     * signed results through ColorCache.getText. A null url gives null.
     */
    public static String resolveUrl(String url) throws IOException {
        if (url == null) {
            return null;
        }

        String result = LinkImageTask.getOgVideo(Jsoup.parse(NetworkHelper.fetchString(url)));
        if (UrlUtils.isSignedUrl(result)) {
            result = ColorCache.getInstance().getText(result);
            UrlUtils.touchUrl(result);
        }
        return result;
    }

    /**
     * Prefers urls.hd and falls back to urls.sd. The chosen text goes through ColorCache.getText
     * and is recorded with UrlUtils.markChecked, which later changes what getSourceLabel returns
     * for it.
     */
    private String pickUrl(JsonNode gif) {
        if (gif == null) {
            return null;
        }

        JsonNode hd = AppUtils.getNodeAtPath(gif, "urls", "hd");
        JsonNode url = (hd != null ? hd : AppUtils.getNodeAtPath(gif, "urls", "sd"));

        if (url == null) {
            return null;
        }

        String result = ColorCache.getInstance().getText(url.asText());
        UrlUtils.markChecked(result);
        return result;
    }

    private void refreshTokenAsync() {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                refreshToken(false);
            }
        });
    }

    /**
     * A token counts only if it is stored and expires more than 600000 ms ahead. An expiry nine
     * minutes away returns false, so a refresh is tried before the token lapses.
     */
    private boolean hasValidToken() {
        if (prefs.contains("access_token")) {
            long expiry = prefs.getLong("access_token_expiry", 0);
            if (expiry > Calendar.getInstance().getTimeInMillis() + 600000) {
                return true;
            }
        }

        return false;
    }

    /**
     * Locking on this instance stops concurrent callers from posting overlapping token requests.
     * Returns true if a usable token exists or was just stored. Returns false when throttled, when
     * the response lacks a token, or on any error.
     */
    private boolean refreshToken(boolean force) {
        synchronized (this) {
            try {
                if (!hasValidToken() || force) {
                    long now = System.currentTimeMillis();
                    // Allows at most one token request per 60 s. A request at t=0 blocks one at
                    // t=30 s but allows one at t=61 s. The stamp is set before the request, so a
                    // failed request still counts.
                    if (now - lastTokenRequest > 60_000) {
                        lastTokenRequest = now;
                    } else {
                        return false;
                    }

                    MediaType form = MediaType.parse("application/x-www-form-urlencoded");
                    // The form body comes from a format string in resources, filled with the
                    // client id and secret that ApiKeyDecryptor decrypts from RemoteConfig values.
                    String authFormat = Base64Decoder.decodeBase64(AppUtils.getString2(R.string.rgif_a));

                    String id = ApiKeyDecryptor.decrypt(RemoteConfig.getInstance().getRcie());
                    // URL-encoding keeps characters such as & or = in a credential from breaking
                    // the form fields.
                    id = URLEncoder.encode(id, StandardCharsets.UTF_8.toString());

                    String secret = ApiKeyDecryptor.decrypt(RemoteConfig.getInstance().getRcse());
                    secret = URLEncoder.encode(secret, StandardCharsets.UTF_8.toString());

                    String body = String.format(authFormat, id, secret);
                    RequestBody requestBody = RequestBody.Companion.create(body, form);

                    Request request = new Request.Builder()
                            .url("https://api.redgifs.com/v2/oauth/client")
                            .post(requestBody)
                            .build();

                    JsonNode response = NetworkHelper.executeJson(request);

                    String accessToken = parseAccessToken(response);
                    // expires_in is in seconds, so 86400 becomes 86400000 ms. That is added to the
                    // current time to give the stored expiry.
                    long expiresIn = parseExpiresIn(response) * 1000;

                    // An empty token leaves any previously stored token and expiry untouched.
                    if (StringUtils.isEmpty(accessToken)) {
                        return false;
                    }

                    prefs.edit().putString("access_token", accessToken).apply();
                    prefs.edit().putLong("access_token_expiry",
                            expiresIn + Calendar.getInstance().getTimeInMillis()).apply();
                    return true;
                } else {
                    return true;
                }
            } catch (Throwable error) {
                // When offline, resetting the stamp lets the next call retry at once instead of
                // waiting out the 60 s window.
                if (!ConnectivityHelper.isOnline(false)) {
                    lastTokenRequest = 0;
                }
                return false;
            }
        }
    }

    /**
     * Static, so the 60 s throttle is shared across the process. It is read and written only
     * inside refreshToken.
     */
    private static long lastTokenRequest = 0;

    public static void setTokenReady(boolean tokenReady) {
        RedGifsClient.tokenReady = tokenReady;
    }

    /**
     * Each analytics event carries the install age in days from UiHelper.getInstallDays.
     */
    private static void logBatchEvent() {
        Bundle params = new Bundle();
        params.putLong("age", UiHelper.getInstallDays(MyApplication.getInstance()));
        AnalyticsHelper.logEvent("rgi_api_b", params);
    }

    private static void logSingleEvent() {
        Bundle params = new Bundle();
        params.putLong("age", UiHelper.getInstallDays(MyApplication.getInstance()));
        AnalyticsHelper.logEvent("rgi_api_s", params);
    }

    /**
     * Logs only for URIs that UrlUtils.isSignedUri accepts.
     */
    public static void logSignatureEvent(Uri uri) {
        if (UrlUtils.isSignedUri(uri)) {
            Bundle params = new Bundle();
            params.putLong("age", UiHelper.getInstallDays(MyApplication.getInstance()));
            AnalyticsHelper.logEvent("rgi_signature", params);
        }
    }

    /**
     * Fetch a gif from RedGifs.
     *
     * @return the gif node from the API response
     */
    private JsonNode fetchGif(String id) throws IOException {
        // The refresh result is not checked, so the request goes out with whatever token is
        // stored.
        if (!hasValidToken()) {
            refreshToken(false);
        }

        Request request = new Request.Builder()
                .url("https://api.redgifs.com/v2/gifs/" + id)
                .method("GET", null)
                .addHeader("Authorization", "Bearer " + getAccessToken())
                .addHeader("user-agent", "Joey")
                .build();

        try {
            JsonNode response = NetworkHelper.executeJson(request);
            try {
                // A caching failure must not fail the fetch; the gif under "gif" is returned.
                cacheGif(response.get("gif"));
            } catch (Throwable ignored) {
            }
            logSingleEvent();
            return response.get("gif");
        } catch (Throwable error) {
            // A 401 is found by searching the error's stack trace. A forced refresh still obeys
            // the 60 s throttle, and the original error is rethrown either way.
            if (ErrorClassifier.stackTraceContains(error, "401")) {
                refreshToken(true);
            }
            throw error;
        }
    }

    /**
     * Stores the gif JSON under RGIFS#<id>. A gif with neither an hd nor an sd url is not cached.
     */
    private void cacheGif(JsonNode gif) {
        try {
            String id = gif.get("id").asText();
            String url = pickUrl(gif);
            if (url == null) {
                return;
            }

            Uri uri = Uri.parse(url);

            long expiryMs;
            try {
                // The expires query value is read as epoch seconds. A missing or non-numeric value
                // falls back to 30 minutes from now.
                expiryMs = Long.parseLong(uri.getQueryParameter("expires")) * 1000;
            } catch (Throwable ignored) {
                expiryMs = System.currentTimeMillis() + 1800000L;
            }

            // Put a slight margin on the cache expiry
            long ttl = expiryMs - 300000L;

            // The value stored with the entry is an instant in ms minus five minutes. For example,
            // expires=1000 gives 1000000 - 300000 = 700000.
            KeyValueCache.getInstance().store(
                    cacheKey(id), gif.toString(), ttl);

            setTokenReady(true);
        } catch (Throwable error) {
            // Errors are logged, not thrown, so one bad entry does not stop the prefetchGifs loop.
            LogHelper.logWarning(error);
        }
    }

    /**
     * Get a gif from RedGifs. This is a blocking operation, so execute in a background thread.
     *
     * @param id        RedGifs identifier
     * @param skipCache If true, make a network request
     * @return JsonNode representing the gif
     */
    public JsonNode getGif(String id, boolean skipCache) throws IOException {
        JsonNode response = null;

        if (!skipCache) {
            response = readCachedGif(id);
        }

        // A cache miss and skipCache both end in fetchGif, which also refills the cache.
        if (response != null) {
            return response;
        } else {
            return fetchGif(id);
        }
    }

    /**
     * Caches gifs in batches of at most 100 ids per request, so 250 ids make requests of 100, 100
     * and 50. A failing batch rethrows and ends the loop, and earlier batches stay cached.
     */
    public void prefetchGifs(List<String> idList) throws IOException {
        // The token check runs before the empty-list test, so even an empty list may start a
        // refresh.
        if (!hasValidToken()) {
            refreshToken(false);
        }

        if (ListUtils.isEmpty(idList)) {
            return;
        }

        for (String[] pair : StringListUtils.chunk(idList.toArray(new String[0]), 100)) {
            Request request = new Request.Builder()
                    .url("https://api.redgifs.com/v2/gifs?ids=" + TextUtils2.join(',', pair))
                    .method("GET", null)
                    .addHeader("Authorization", "Bearer " + getAccessToken())
                    .addHeader("user-agent", "Joey")
                    .build();

            try {
                JsonNode gifs = NetworkHelper.executeJson(request).get("gifs");
                for (JsonNode gif : gifs) {
                    cacheGif(gif);
                }
                logBatchEvent();
            } catch (Throwable error) {
                if (ErrorClassifier.stackTraceContains(error, "401")) {
                    refreshToken(true);
                }
                throw error;
            }
        }
    }

    /**
     * Get the URL for a gif. This is a blocking call, so execute on a background thread.
     *
     * @param id        RedGifs identifier
     * @param skipCache If true, make a network request
     * @return URL for the gif
     */
    public String getGifUrl(String id, boolean skipCache) throws IOException {
        // Null when the gif has neither an hd nor an sd url.
        return pickUrl(getGif(id, skipCache));
    }

    /**
     * Once set, this stays true for the process, and every later getZalnomexUrl call sends
     * NetworkHelper.defaultHeaders.
     */
    private static boolean zalnomexRetried = false;

    /**
     * Get the media URL for a gif from the zalnomex-style API.
     *
     * @param id    gif identifier
     * @param isMp4 If true put less priority on mobileUrl
     * @return downloadable media URL
     */
    public String getZalnomexUrl(String id, boolean isMp4) throws IOException {
        // Uses mp4Url or mobileUrl depending on isMp4, and falls back to the other when the
        // preferred one is absent or empty.
        String url = "https://api." + Base64Decoder.getCachedRgl() + "/v1/gfycats/" + id;

        JsonObject gfyItem = NetworkHelper.fetchJsonObjectWithHeaders(url,
                zalnomexRetried ? NetworkHelper.defaultHeaders : null).getAsJsonObject("gfyItem");

        if (isMp4) {
            if (AppUtils.hasValueAtPath(gfyItem, "mp4Url") &&
                    !StringUtils.isEmpty(gfyItem.get("mp4Url").getAsString())) {
                url = gfyItem.get("mp4Url").getAsString();
            } else {
                url = gfyItem.get("mobileUrl").getAsString();
            }
        } else {
            if (AppUtils.hasValueAtPath(gfyItem, "mobileUrl") &&
                    !StringUtils.isEmpty(gfyItem.get("mobileUrl").getAsString())) {
                url = gfyItem.get("mobileUrl").getAsString();
            } else {
                url = gfyItem.get("mp4Url").getAsString();
            }
        }

        if (UrlUtils.isSignedUrl(url)) {
            url = ColorCache.getInstance().getText(url);
            UrlUtils.touchUrl(url);

            // A signed url on the first attempt repeats the lookup once with default headers.
            // Setting the flag first stops further recursion.
            if (!zalnomexRetried) {
                zalnomexRetried = true;
                url = getZalnomexUrl(id, isMp4);
            }
        }

        return url;
    }

    /**
     * Clears all cached RedGifs entries in the {@link KeyValueCache} on a background thread.
     */
    public void clearCache() {
        ThreadHelper.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Entries are removed by the RGIFS# prefix that cacheKey adds. Any failure is
                    // swallowed.
                    KeyValueCache.getInstance().remove("RGIFS#");
                    RedGifsClient.setTokenReady(false);
                } catch (Throwable ignored) {
                }
            }
        });
    }

}
