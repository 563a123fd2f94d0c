/*
 * Streams an HTTP download to a reader through a pipe: openStream creates the pipe, hands its
 * write end to a daemon thread and returns the read end at once, before any byte is fetched. The
 * thread calls open() to obtain its input, copies every byte into the write end, and on an
 * IOException closes the write descriptor with an error so the reader sees a failure instead of a
 * normal end of stream. Input and output are closed in the finally block whether the copy
 * succeeded or not.
 */
package app.gfy;

import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import logging.Logger;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import app.util5.FileUtils;
import com.google.common.io.ByteStreams;

public class UrlPipe {
	// Downloads the url on a background thread into a pipe and returns the pipe's read end.
	public static ParcelFileDescriptor openStream(OkHttpClient httpClient, String url) throws IOException {
		// Index 0 is the read end and index 1 the write end; a reliable pipe lets the writer
		// report an error that the reader receives.
		final ParcelFileDescriptor[] parcels = ParcelFileDescriptor.createReliablePipe();
		final ParcelFileDescriptor input = parcels[0];
		final ParcelFileDescriptor output = parcels[1];
		UrlTransferThread thread = new UrlTransferThread(httpClient, url, new ParcelFileDescriptor.AutoCloseOutputStream(output));
		// Kept beside the wrapping stream so run() can call closeWithError on the same descriptor
		// when the transfer fails.
		thread.writeFd = output;
		thread.start();
		return input;
	}

	static class UrlTransferThread extends TransferThread {
		final String url;
		private final OkHttpClient client;

		UrlTransferThread(OkHttpClient client, String url, OutputStream output) {
			super(null, output);
			this.url = url;
			this.client = client;
		}

		@Override
		void open() throws IOException {
			// execute() blocks, which is acceptable because open() is only called from run() on
			// the transfer thread.
			Response response = client.newCall(new Request.Builder().url(url).build()).execute();
			if (!response.isSuccessful()) {
				// Releases the connection before throwing; the IOException is caught in run() and
				// reported to the reader.
				response.close();
				throw new IOException("Unexpected response " + response.code());
			}
			input = response.body().byteStream();
		}
	}


	static class TransferThread extends Thread {
		private static final String TAG = "o$a";
		protected InputStream input;
		protected OutputStream output;
		ParcelFileDescriptor writeFd;

		public TransferThread() {
			super("TransferThread");
			// As a daemon, a stalled download does not keep the process alive.
			setDaemon(true);
		}

		TransferThread(InputStream input, OutputStream output) {
			this();
			this.input = input;
			this.output = output;
		}

		void open() throws IOException {
			throw new NullPointerException();
		}

		@Override
		public void run() {
			Logger.debug(TAG, "run()");
			try {
				open();
				ByteStreams.copy(input, output);
				Logger.debug(TAG, "writing() end");
			} catch (IOException e) {
				// Failure is logged and reported to the reader through the pipe's error status.
				Logger.error(TAG, "writing failed");
				// Holders built without openStream have no descriptor, so their failures are only
				// logged.
				if (writeFd != null) {
					try {
						writeFd.closeWithError("writing failed");
					} catch (IOException ignored) {
					}
				}
			} finally {
				FileUtils.closeQuietly(input);
				FileUtils.closeQuietly(output);
			}
		}
	}
}
