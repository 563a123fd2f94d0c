/*
 * Adapts OkHttp to the HttpConnection interface. Callers set the method and headers on a request
 * builder, call execute to run the request through the client, then read the status, headers and
 * body from the stored response. The request is built once, on the first execute or
 * getRequestHeaders, and reused until disconnect closes the body and clears both request and
 * response. The nested factory builds one client lazily and hands it to every connection it opens.
 */
package network;

import helper.ConnectionFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.ProtocolException;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import connection.HttpConnection;

public class OkHttpConnection implements HttpConnection {
    private Request request;
    private Response response;
    private final Request.Builder requestBuilder;
    /**
     * Every connection opened by one factory holds the same client.
     */
    final OkHttpClient client;

    public OkHttpConnection(String url, OkHttpClient httpClient) {
        this(new Request.Builder().url(url), httpClient);
    }

    OkHttpConnection(Request.Builder builder, OkHttpClient httpClient) {
        this.requestBuilder = builder;
        this.client = httpClient;
    }

    @Override
    public boolean setDateHeader(String name, long val) {
        return false;
    }

    @Override
    public String getResponseHeader(String name) {
        return this.response == null ? null : this.response.header(name);
    }

    @Override
    public void disconnect() {
        // Clearing the request makes the next execute rebuild it from the builder, picking up
        // headers added since.
        this.request = null;
        if (this.response != null) {
            ResponseBody body = this.response.body();
            if (body != null) {
                body.close();
            }
        }
        this.response = null;
    }

    @Override
    public boolean setRequestMethod(String method) throws ProtocolException {
        // The body is always null, and OkHttp's builder rejects a null body for methods that need
        // one, such as POST.
        this.requestBuilder.method(method, null);
        return true;
    }

    @Override
    public void addHeader(String name, String value) {
        this.requestBuilder.addHeader(name, value);
    }

    @Override
    public void execute() throws IOException {
        if (this.request == null) {
            this.request = this.requestBuilder.build();
        }

        // Runs synchronously; an error status still yields a response, while a network failure
        // throws IOException.
        this.response = this.client.newCall(this.request).execute();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        if (this.response == null) {
            throw new IOException("Please invoke #execute first!");
        } else {
            ResponseBody body = this.response.body();
            if (body == null) {
                throw new IOException("No body found on response!");
            } else {
                return body.byteStream();
            }
        }
    }

    @Override
    public Map<String, List<String>> getRequestHeaders() {
        // Building here fixes the request, so headers added afterwards are not sent until
        // disconnect clears it.
        if (this.request == null) {
            this.request = this.requestBuilder.build();
        }

        return this.request.headers().toMultimap();
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return this.response == null ? null : this.response.headers().toMultimap();
    }

    @Override
    public int getResponseCode() throws IOException {
        if (this.response == null) {
            throw new IllegalStateException("Please invoke #execute first!");
        } else {
            return this.response.code();
        }
    }

    public static class OkHttpConnectionFactory implements ConnectionFactory.Factory {
        private OkHttpClient client;
        private OkHttpClient.Builder clientBuilder;

        public OkHttpConnectionFactory() {
        }

        public OkHttpConnectionFactory(OkHttpClient.Builder builder) {
            this.clientBuilder = builder;
        }

        @Override
        public HttpConnection open(String url) throws IOException {
            // the shared client is built lazily on first use
            if (this.client == null) {
                // The second check inside the lock keeps two threads from both building a client;
                // the lock is the class object, so every factory instance shares it.
                synchronized (OkHttpConnectionFactory.class) {
                    if (this.client == null) {
                        this.client = this.clientBuilder != null ? this.clientBuilder.build() : new OkHttpClient();
                        // Only the first build counts; dropping the builder means later changes to
                        // it have no effect on this factory.
                        this.clientBuilder = null;
                    }
                }
            }

            return new OkHttpConnection(url, this.client);
        }
    }
}
