/*
 * Looks up one item of the GIF host over HTTP. getZalnomex wraps fetch in a Single; fetch builds
 * the item URL, runs a blocking OkHttp call and maps the gfyItem member with one shared Jackson
 * mapper. A failed status or a missing item ends the Single with an IOException, so subscribers
 * never get a null item.
 */
package app.api;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalnomex.core.gfycatapi.pojo.Zalnomex;

import java.io.IOException;

import io.reactivex.Single;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The GIF host's web API. Items are read from {base}/zalnomex/v1/gfycats/{gfyId}, which answers
 * {"gfyItem": {...}}; the base URL is the system property reddit.base.url. The returned Single
 * runs the request on the thread that subscribes.
 */
public class ZalnomexApi implements ZalnomexProvider {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final OkHttpClient httpClient;

    public ZalnomexApi(OkHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    public static String getBaseUrl() {
        return System.getProperty("reddit.base.url", "http://127.0.0.1:8765");
    }

    @Override
    public Single<Zalnomex> getZalnomex(final String gfyId) {
        // fromCallable defers the fetch until subscription, so nothing is sent when the Single is
        // built, and each new subscription sends its own request.
        return Single.fromCallable(() -> fetch(gfyId));
    }

    private Zalnomex fetch(String gfyId) throws IOException {
        // addPathSegment encodes the id as a single segment, so a slash inside gfyId is escaped
        // instead of adding a path level; a malformed base URL makes HttpUrl.get throw.
        HttpUrl url = HttpUrl.get(getBaseUrl()).newBuilder()
                .addPathSegments("zalnomex/v1/gfycats")
                .addPathSegment(gfyId)
                .build();
        // try-with-resources closes the response, and so releases its connection, on every path,
        // including the two throws below.
        try (Response response = httpClient.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            JsonNode item = MAPPER.readTree(response.body().string()).get("gfyItem");
            // get returns null when the member is absent, and isNull catches an explicit JSON
            // null; both become the same IOException.
            if (item == null || item.isNull()) {
                throw new IOException("No item in the answer for " + url);
            }
            return MAPPER.treeToValue(item, Zalnomex.class);
        }
    }
}
