// Stand-in for the OkHttp connection of FileDownloader (filedownloader-okhttp3-connection).
package cn.dreamtobe.filedownloader;

import com.liulishuo.filedownloader.connection.FileDownloadConnection;
import com.liulishuo.filedownloader.util.FileDownloadHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One download request made with OkHttp; the downloader adds the range headers itself.
 */
public class OkHttp3Connection implements FileDownloadConnection {

    private final OkHttpClient client;
    private final Request.Builder requestBuilder;
    private Request request;
    private Response response;

    public OkHttp3Connection(String url, OkHttpClient client) {
        this.client = client;
        this.requestBuilder = new Request.Builder().url(url);
    }

    @Override
    public void addHeader(String name, String value) {
        requestBuilder.addHeader(name, value);
    }

    @Override
    public boolean dispatchAddResumeOffset(String etag, long offset) {
        return false;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        if (response == null || response.body() == null) {
            throw new IOException("Please invoke #execute first!");
        }
        return response.body().byteStream();
    }

    @Override
    public Map<String, List<String>> getRequestHeaderFields() {
        if (request == null) {
            request = requestBuilder.build();
        }
        return request.headers().toMultimap();
    }

    @Override
    public Map<String, List<String>> getResponseHeaderFields() {
        return response == null ? null : response.headers().toMultimap();
    }

    @Override
    public String getResponseHeaderField(String name) {
        return response == null ? null : response.header(name);
    }

    @Override
    public boolean setRequestMethod(String method) {
        requestBuilder.method(method, null);
        return true;
    }

    @Override
    public void execute() throws IOException {
        request = requestBuilder.build();
        response = client.newCall(request).execute();
    }

    @Override
    public int getResponseCode() throws IOException {
        if (response == null) {
            throw new IllegalStateException("Please invoke #execute first!");
        }
        return response.code();
    }

    @Override
    public void ending() {
        if (response != null) {
            ResponseBody body = response.body();
            if (body != null) {
                body.close();
            }
        }
        request = null;
        response = null;
    }

    /**
     * Makes the connections, all with one client built from the given builder on first use.
     */
    public static class Creator implements FileDownloadHelper.ConnectionCreator {

        private final OkHttpClient.Builder builder;
        private OkHttpClient client;

        public Creator(OkHttpClient.Builder builder) {
            this.builder = builder;
        }

        @Override
        public FileDownloadConnection create(String url) throws IOException {
            synchronized (this) {
                if (client == null) {
                    client = builder != null ? builder.build() : new OkHttpClient();
                }
            }
            return new OkHttp3Connection(url, client);
        }
    }
}
