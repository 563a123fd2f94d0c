/*
 * Performs blocking HTTP GETs through one lazily built OkHttpClient and returns bodies as a
 * String, a Jackson JsonNode or a Gson JsonObject. Every public entry first calls
 * ensureInitialized, which builds the client from RemoteConfig pooling settings, plus the shared
 * Gson, only once; later config changes do not reach a client already built. Non-2xx responses
 * throw IOException, blank URLs return null, and each response is closed in a finally block after
 * its body is read. When pooling is on, a network interceptor asks for connections to close except
 * for configured keep-alive hosts.
 */
package app.util5;

import android.net.Uri;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.net.HttpHeaders;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import app.accounts.AppInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NetworkHelper {

    private static OkHttpClient client;

    private static Gson gson;

    private static final Interceptor closeConnectionInterceptor = new Interceptor() {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // As a network interceptor this runs once per request actually sent, including each
            // redirect hop.
            if (shouldCloseConnection(request.url())) {
                Request modifiedRequest = request.newBuilder()
                        .header("Connection", "close")
                        .build();
                return chain.proceed(modifiedRequest);
            } else {
                return chain.proceed(request);
            }
        }
    };

    /**
     * This map is public and mutable: entries added to it are sent with every later fetchString
     * request, next to the User-Agent from AppInfo.
     */
    public static final Map<String, String> defaultHeaders = new HashMap<String, String>() {{
        put(HttpHeaders.USER_AGENT, AppInfo.getUserAgent());
    }};

    /**
     * Do not throw any exceptions
     */
    private static void closeQuietly(Response response) {
        if (response != null) {
            try {
                response.close();
            } catch (Throwable e) {
                //ignore
            }
        }
    }

    /**
     * Returns the host of the url without a leading "www."
     */
    public static String getHostWithoutWww(final String url) {
        if (org.apache.commons.lang3.StringUtils.isBlank(url)) {
            return "";
        }
        final Uri uri = Uri.parse(url);
        String host = uri.getHost();

        if (!org.apache.commons.lang3.StringUtils.isBlank(host) && org.apache.commons.lang3.StringUtils.startsWithIgnoreCase(host, "www.")) {
            host = host.substring("www.".length());
        }
        return host;
    }

    public static String fetchString(final String url) throws IOException {
        ensureInitialized();
        return fetchStringWithHeaders(url, defaultHeaders);
    }

    public static String fetchStringWithHeaders(final String url, final Map<String, String> headers) throws IOException {
        ensureInitialized();
        if (org.apache.commons.lang3.StringUtils.isBlank(url)) {
            return null;
        }
        Response response = null;
        final Request.Builder builder = new Request.Builder().url(url);
        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        final Request request = builder.build();
        try {
            // execute blocks the calling thread until the response arrives, so this cannot run on
            // Android's main thread.
            response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                throw new IOException("Unexpected code " + response);
            }

            // The whole body is read into memory before the finally block closes the response.
            return response.body().string();
        } catch (final com.google.gson.JsonSyntaxException e) {
        } finally {
            closeQuietly(response);
        }
        return null;
    }

    public static JsonNode fetchJson(final String url, final Map<String, String> headers) throws IOException {
        ensureInitialized();
        if (org.apache.commons.lang3.StringUtils.isBlank(url)) {
            return null;
        }

        final Request.Builder builder = new Request.Builder().url(url);
        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        final Request request = builder.build();
        return executeJson(request);
    }

    public static JsonNode executeJson(final Request request) throws IOException {
        ensureInitialized();
        if (request == null) {
            return null;
        }

        Response response = null;
        try {
            response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                throw new IOException("Unexpected code " + response);
            }

            final String responseString = response.body().string();

            final ObjectMapper objectMapper = new ObjectMapper();
            // Jackson parse failures are IOExceptions and propagate to the caller as such.
            return objectMapper.readTree(responseString);
        } catch (final com.google.gson.JsonSyntaxException e) {
        } finally {
            closeQuietly(response);
        }
        return null;
    }

    public static JsonObject fetchJsonObject(String url) throws IOException {
        ensureInitialized();
        return fetchJsonObjectWithHeaders(url, null);
    }

    public static JsonObject fetchJsonObjectWithHeaders(final String url, final Map<String, String> headers) throws IOException {
        ensureInitialized();
        if (org.apache.commons.lang3.StringUtils.isBlank(url)) {
            return null;
        }
        Response response = null;
        final Request.Builder builder = new Request.Builder().url(url);
        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        final Request request = builder.build();
        try {
            response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                throw new IOException("Unexpected code " + response);
            }

            final String responseString = response.body().string();
            // Gson yields null for an empty body and malformed JSON is caught below, so callers
            // see null in both cases.
            return gson.fromJson(responseString, JsonObject.class);
        } catch (final com.google.gson.JsonSyntaxException e) {
            //this happens when non json is returned
        } finally {
            closeQuietly(response);
        }
        return null;
    }

    /**
     * Throw jsonsyntax exceptions
     */
    public static JsonObject parseJsonObject(String jsonString) {
        ensureInitialized();

        if (jsonString == null) {
            return null;
        } else {
            return gson.fromJson(jsonString, JsonObject.class);
        }
    }


    public static OkHttpClient getClient() {
        ensureInitialized();
        return client;
    }

    private static void ensureInitialized() {
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.dns(new Ipv4FirstDns());
            // With pooling disabled, the pool keeps no idle connections. Otherwise up to five idle
            // connections live for the configured keep-alive seconds and the close interceptor is
            // installed.
            if (RemoteConfig.getInstance().isConnectionPoolingDisabled()) {
                builder.connectionPool(new ConnectionPool(0, 1, TimeUnit.SECONDS));
            } else {
                builder.connectionPool(new ConnectionPool(5, RemoteConfig.getInstance().getKeepAliveSeconds(), TimeUnit.SECONDS));
                builder.addNetworkInterceptor(closeConnectionInterceptor);
            }
            client = builder.build();
        }
        if (gson == null) {
            gson = new Gson();
        }
    }

    // Connections are closed unless the url matches one of the configured hosts
    private static boolean shouldCloseConnection(HttpUrl url) {
        // A null URL always gets Connection: close.
        return url == null || !org.apache.commons.lang3.StringUtils.containsAny(url.toString(), RemoteConfig.getInstance().getKeepAliveHosts());
    }
}
