/*
 * Streams an HTTP response body into an Android pipe on a background thread and returns the read
 * end immediately. openStream creates the pipe, gives the write end to a UrlCopyThread and starts
 * it; the thread fetches its input, copies until end of stream, then closes both streams. An I/O
 * failure closes the write end with an error instead.
 */
package download;

import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import app.util2.Logger;

import com.google.common.io.ByteStreams;

import app.util5.FileUtils;

public class StreamPipe {
    static class StreamCopyThread extends Thread {

        private static final String TAG = "o$a";

        protected InputStream input;
        protected OutputStream output;
        /**
         * Write end of the pipe; set only by openStream, and needed to report errors to the
         * reader.
         */
        ParcelFileDescriptor writeFd;

        public StreamCopyThread() {
            super("TransferThread");
            this.setDaemon(true);
        }

        StreamCopyThread(InputStream input, OutputStream output) {
            this();
            this.input = input;
            this.output = output;
        }

        @Override
        public void run() {
            Logger.printLine(TAG, "run()");

            try {
                // Must run first: UrlCopyThread starts with a null input and only gets one here.
                fetchInput();
                ByteStreams.copy(input, output);
                Logger.printLine(TAG, "writing() end");
            } catch (IOException e) {
                // Failure is logged and reported to the reader through the pipe's error status.
                Logger.verbose(TAG, "writing failed");
                if (writeFd != null) {
                    try {
                        writeFd.closeWithError("writing failed");
                    } catch (IOException ignored) {
                    }
                }
            } finally {
                // Closing output releases the write end, which the reader sees as end of stream.
                FileUtils.closeQuietly(input);
                FileUtils.closeQuietly(output);
            }
        }

        /**
         * Hook run before copying; UrlCopyThread overrides it to open the HTTP body.
         */
        void fetchInput() throws IOException {
            throw new NullPointerException();
        }
    }

    static class UrlCopyThread extends StreamCopyThread {
        private final OkHttpClient client;
        final String url;

        UrlCopyThread(OkHttpClient client, String url, OutputStream output) {
            super(null, output);

            this.url = url;

            this.client = client;
        }
        @Override
        void fetchInput() throws IOException {
            Call call = client.newCall(new Request.Builder().url(url).build());
            Response response = call.execute();
            // A non-2xx status closes the response and throws, e.g. "HTTP 404", which run turns
            // into an error close of the pipe.
            if (!response.isSuccessful()) {
                response.close();
                throw new IOException("HTTP " + response.code());
            }

            input = response.body().byteStream();
        }
    }

    public static ParcelFileDescriptor openStream(OkHttpClient client, String url) throws IOException {
        ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createReliablePipe();

        ParcelFileDescriptor fd_r = pipe[0];
        ParcelFileDescriptor fd_w = pipe[1];

        UrlCopyThread copy = new UrlCopyThread(client, url, new ParcelFileDescriptor.AutoCloseOutputStream(fd_w));
        // Set before start so the thread is sure to see it.
        copy.writeFd = fd_w;
        copy.start();

        return fd_r;
    }
}
