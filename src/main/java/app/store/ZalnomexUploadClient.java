package app.store;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalnomex.core.creation.pojo.CreateZalnomexRequest;
import com.zalnomex.core.gfycatapi.pojo.Zalnomex;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

import app.api.ZalnomexApi;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;
import upload.UploadListener;

/**
 * The GIF host's item creation over its web API at the base URL setting: a POST to
 * {base}/zalnomex/v1/gfycats names a new item, its file goes as the "file" part under the "key"
 * field of that name to {base}/zalnomex/filedrop, and {base}/zalnomex/v1/gfycats/fetch/status/{name}
 * answers "complete" once the item is ready to be looked up.
 */
public class ZalnomexUploadClient implements Registry {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final OkHttpClient httpClient;

    public ZalnomexUploadClient(OkHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    /**
     * The request sets nothing, so an empty JSON object is sent.
     */
    @Override
    public String createZalnomex(CreateZalnomexRequest request) throws IOException {
        RequestBody body = RequestBody.create("{}", MediaType.get("application/json"));
        return call(new Request.Builder().url(ZalnomexApi.getBaseUrl() + "/zalnomex/v1/gfycats").post(body).build())
                .path("gfyname").asText();
    }

    /**
     * Reports UPLOADING with the percent sent after each 8 KiB.
     */
    @Override
    public void uploadFile(String gfyId, InputStream file, final UploadListener listener) throws IOException {
        final byte[] bytes = Okio.buffer(Okio.source(file)).readByteArray();
        RequestBody part = new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.get("application/octet-stream");
            }

            @Override
            public long contentLength() {
                return bytes.length;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                for (int sent = 0; sent < bytes.length; ) {
                    int count = Math.min(8192, bytes.length - sent);
                    sink.write(bytes, sent, count);
                    sent += count;
                    listener.onStateChanged(UploadListener.UploadState.UPLOADING, (int) (sent * 100L / bytes.length));
                }
            }
        };
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("key", gfyId)
                .addFormDataPart("file", gfyId, part)
                .build();
        call(new Request.Builder().url(ZalnomexApi.getBaseUrl() + "/zalnomex/filedrop").post(body).build());
    }

    /**
     * Asks every second until the host answers "complete", then looks the item up by the name it
     * gives.
     */
    @Override
    public Zalnomex pollStatus(String gfyId, long timeoutMillis) throws IOException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            JsonNode status = call(new Request.Builder()
                    .url(ZalnomexApi.getBaseUrl() + "/zalnomex/v1/gfycats/fetch/status/" + gfyId).build());
            if ("complete".equals(status.path("task").asText())) {
                return new ZalnomexApi(httpClient).getZalnomex(status.path("gfyname").asText()).blockingGet();
            }
            if (System.currentTimeMillis() >= deadline) {
                throw new IOException("Not ready in time: " + gfyId);
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
        }
    }

    private JsonNode call(Request request) throws IOException {
        try (Response response = httpClient.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + request.url());
            }
            return MAPPER.readTree(response.body().string());
        }
    }
}
