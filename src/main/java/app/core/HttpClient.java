/*
 * Lazily builds one shared OkHttpClient and Gson, then offers helpers that run requests
 * synchronously and return the body as a string, a Jackson tree or a Gson object. Every public
 * entry point calls ensureInitialized first. Pool settings come from RemoteConfigManager on first
 * use only. When pooling is on, a network interceptor adds "Connection: close" to every request
 * whose URL differs from the configured keep-alive URL, so only that URL reuses connections.
 * Non-2xx responses throw IOException, and each response is closed in finally.
 */
package app.core;

import android.net.Uri;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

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

import app.accounts.AppInfo;
import app.util5.Ipv4FirstDns;
import org.apache.commons.lang3.StringUtils;

public class HttpClient
{
    private static OkHttpClient client;
    private static Gson gson;
    /**
     * As a network interceptor it sees each request actually sent. header() replaces any
     * Connection header the caller already set.
     */
    private static final Interceptor closeConnectionInterceptor = new Interceptor()
    {
        @Override
        public Response intercept(Chain chain) throws IOException
        {
            Request request = chain.request();

            if (HttpClient.needsConnectionClose(request.url()))
                request = request.newBuilder().header("Connection", "close").build();

            return chain.proceed(request);
        }
    };

    /**
     * Built once at class load, so AppInfo.getUserAgent() is read then. Later changes to that
     * setting are not reflected here.
     */
    public static final Map<String,String> defaultHeaders = new HashMap<String,String>() {{
        // The map is public and mutable, so entries added to it are sent by every fetchString
        // call.
        put("User-Agent", AppInfo.getUserAgent());
    }};

    static boolean needsConnectionClose(HttpUrl url) {
        return isNotBaseUrl(url);
    }

    /**
     * Any failure while closing is swallowed, so cleanup in finally cannot replace the exception
     * or result of the call.
     */
    private static void closeQuietly(Response response)
    {
        try
        {
            if (response != null)
                response.close();
        }
        catch (Throwable ex)
        {

        }
    }

    public static String getDomain(String urll)
    {
        String domain = "";
        if (StringUtils.isEmpty(urll))
            return domain;

        Uri uri = Uri.parse(urll);
        String host = uri.getHost();
        if (!StringUtils.isEmpty(host) && StringUtils.startsWith(host, "www."))
            host = host.substring(4);

        domain = host;
        return domain;
    }

    public static String fetchString(String url) throws IOException
    {
        ensureInitialized();
        return fetchStringWithHeaders(url, defaultHeaders);
    }

    public static String fetchStringWithHeaders(String url, Map<String,String> headers) throws IOException
    {
        ensureInitialized();

        // An empty URL returns null without making a request.
        if (StringUtils.isEmpty(url))
            return null;

        Request.Builder requestBuilder = new Request.Builder()
                .url(url);

        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                requestBuilder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        Request request = requestBuilder.build();
        Response response = null;
        try
        {
            response = client.newCall(request).execute();
            // The message includes the Response's toString, which carries the status code and URL
            // for classify to match against.
            if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);

            return response.body().string();
        }
        catch (JsonSyntaxException ex)
        {
            return null;
        }
        finally
        {
            closeQuietly(response);
        }
    }

    public static JsonNode fetchTreeWithHeaders(String url, Map<String,String> headers) throws IOException {
        ensureInitialized();

        if (StringUtils.isEmpty(url))
            return null;

        Request.Builder requestBuilder = new Request.Builder()
                .url(url);

        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                requestBuilder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        return fetchTree(requestBuilder.build());
    }

    public static JsonNode fetchTree(Request request) throws IOException
    {
        ensureInitialized();

        if (request == null)
            return null;

        Response response = null;

        try
        {
            response = client.newCall(request).execute();
            if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);

            // Jackson parse errors are IOException subclasses, so malformed JSON propagates to the
            // caller here instead of returning null.
            String jsonData = response.body().string();
            ObjectMapper mapper = new ObjectMapper();
            return mapper.readTree(jsonData);
        }
        catch (JsonSyntaxException ex)
        {
            return null;
        }
        finally
        {
            closeQuietly(response);
        }
    }

    public static JsonObject fetchJsonObject(String url) throws IOException
    {
        ensureInitialized();
        // Passes null headers, so unlike fetchString no default User-Agent is added.
        return fetchJsonObjectWithHeaders(url, null);
    }

    public static JsonObject fetchJsonObjectWithHeaders(String url, Map<String,String> headers) throws IOException
    {
        ensureInitialized();

        if (StringUtils.isEmpty(url))
            return null;

        Request.Builder requestBuilder = new Request.Builder()
                .url(url);

        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                requestBuilder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        Request request = requestBuilder.build();
        Response response = null;
        try
        {
            response = client.newCall(request).execute();
            if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);

            String jsonData = response.body().string();
            // Malformed JSON is caught below and returns null rather than throwing.
            return gson.fromJson(jsonData, JsonObject.class);
        }
        catch (JsonSyntaxException ex)
        {
            return null;
        }
        finally
        {
            closeQuietly(response);
        }
    }

    /**
     * Malformed input throws JsonSyntaxException to the caller, since this method has no catch;
     * null input returns null.
     */
    public static JsonObject parseJsonObject(String jsonData)
    {
        ensureInitialized();

        if (jsonData == null)
            return null;

        return gson.fromJson(jsonData, JsonObject.class);
    }

    public static OkHttpClient getClient()
    {
        ensureInitialized();
        return client;
    }

    /**
     * The client is built once and never rebuilt, so later RemoteConfigManager changes do not
     * affect it.
     */
    private static void ensureInitialized()
    {
        if (client == null)
        {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.dns(new Ipv4FirstDns());

            if (RemoteConfigManager.getInstance().isConnectionPoolDisabled())
                builder.connectionPool(new ConnectionPool(0, 1, TimeUnit.SECONDS));
            else
            {
                // Keeps up to five idle connections, each for the configured keep-alive seconds.
                builder.connectionPool(new ConnectionPool(5, RemoteConfigManager.getInstance().getKeepAliveSeconds(), TimeUnit.SECONDS));
                builder.addNetworkInterceptor(closeConnectionInterceptor);
            }

            client = builder.build();

        }
        if (gson == null)
        {
            gson = new Gson();
        }
    }


    //closeConnectionInterceptor
    private static boolean isNotBaseUrl(HttpUrl url){
        // Compares the whole URL string ignoring case, so a different query or trailing slash
        // counts as not the base URL. A null URL also counts as not the base URL.
        return url == null || !StringUtils.equalsIgnoreCase(url.toString(), RemoteConfigManager.getInstance().getKeepAliveUrl());
    }
}
