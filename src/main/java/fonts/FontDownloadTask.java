/*
 * Downloads one font file from a URL into a font directory on a background thread, with a
 * non-cancelable progress dialog whose cancel button stops the task. A valid file already on disk
 * that is newer than modifiedSince skips the download. Background failures are classified into the
 * error field. onPostExecute then either shows that error as a toast or, on success (including a
 * skipped download), calls the DownloadCallback on the main thread. Dismissing the dialog in any
 * way cancels the task through its dismiss listener.
 */
package fonts;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import o.o.joey.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import app.core.DialogUtils2;
import app.util5.ErrorClassifier;
import app.util5.UiHelper;

public class FontDownloadTask extends AsyncTask<Void, Long, Void>
{

    private Context context;
    private String url;
    private String fileName;
    private String fontDir;
    private Date modifiedSince;
    private String filePath;
    private DownloadCallback callback;
    private MaterialDialog progressDialog;
    /**
     * Set only in doInBackground and read in onPostExecute, where AsyncTask makes the background
     * write visible; null means success.
     */
    ErrorClassifier.ErrorType error;


    public FontDownloadTask(Context context, String url, String fontDir,
                            String fileName,Date modifiedSince, DownloadCallback callback) {
        this.context = context;
        this.url = url;
        this.fileName = fileName;
        this.fontDir = fontDir;
        this.modifiedSince = modifiedSince;
        // The destination path is fixed at construction, e.g. fontDir "/files/d_fonts" and
        // fileName "Roboto Bold.ttf" give "/files/d_fonts/Roboto Bold.ttf".
        this.filePath = this.fontDir + File.separator + this.fileName;
        this.callback = callback;
    }
    private void notifyCallback()
    {
        if(callback == null) return;
        // Makes sure the callback runs on the main thread; when called from onPostExecute, the
        // direct branch is taken.
        if(Thread.currentThread() != Looper.getMainLooper().getThread())
        {
            UiHelper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    callback.onDownloaded(fontDir, fileName);
                }
            });
        }
        else
        {
            callback.onDownloaded(fontDir, fileName);
        }
    }

    @Override
    protected Void doInBackground(Void... voids)
    {
        HttpURLConnection conn = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try
        {
            // skip the download when a valid copy newer than modifiedSince is already present
            File checkFile = new File(filePath);
            if(checkFile.exists() && FontUtils.isValidFontFile(checkFile))
            {
                // With modifiedSince null, an existing file is always downloaded again; a file is
                // kept only if it was modified strictly after modifiedSince.
                if(null != modifiedSince && new Date(checkFile.lastModified()).after(modifiedSince))
                {
                    return null;
                }
            }

            URL urlObj = new URL(url);
            conn = (HttpURLConnection) urlObj.openConnection();
            conn.connect();

            // Any status other than 200 is recorded as UNKNOWN_EXCEPTION before any file is
            // opened.
            if(conn.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                error  = ErrorClassifier.ErrorType.UNKNOWN_EXCEPTION;
                return null;
            }

            // getContentLength returns -1 when the server sends no length, and in that case no
            // progress is published.
            long contentLength = conn.getContentLength();
            long bytesRead = 0;
            inputStream = conn.getInputStream();
            File dir = new File(fontDir);
            // If the directory still cannot be created, the FileOutputStream constructor throws
            // and the catch below classifies the error.
            if(!dir.exists()) dir.mkdirs();

            outputStream = new FileOutputStream(filePath);
            byte[] b = new byte[4096];
            int readCount;
            while ((readCount = inputStream.read(b)) != -1)
            {
                // Cancellation is checked once per 4096-byte chunk, and returning here still runs
                // the finally block that closes the streams and the connection.
                if(isCancelled()) return null;
                bytesRead += readCount;
                // Computes whole-number percent done, e.g. 8192 of 32768 bytes gives 25.
                // Multiplying before dividing keeps integer precision, and long arithmetic avoids
                // overflow.
                if(contentLength > 0) this.publishProgress((100 * bytesRead) / contentLength);
                outputStream.write(b, 0, readCount);
            }
            outputStream.flush();
            // A downloaded file that does not load as a usable Typeface is turned into a failure
            // by this exception, which the catch then classifies.
            if(!FontUtils.isValidFontFile(new File(filePath)))
            {
                throw new IllegalStateException();
            }

        }
        catch (Throwable t)
        {
            // Catches every Throwable, including the exception above and malformed URLs, so the
            // task reaches onPostExecute on any failure unless it was cancelled.
            error = ErrorClassifier.classify(t);
        }
        finally {
            if(null != outputStream) try {outputStream.close();} catch (Throwable ignored) {}
            if(null != inputStream) try {inputStream.close();} catch (Throwable ignored) {}
            if(null != conn) try {conn.disconnect();} catch (Throwable ignored) {}
        }
        return null;
    }


    @Override
    protected void onPostExecute(Void aVoid)
    {
        super.onPostExecute(aVoid);
        // The dialog is closed first, whether the download succeeded or failed.
        UiHelper.dismissDialog(progressDialog);
        if(error != null)
        {
            // On failure the callback is not called; the user sees the error type's toString in a
            // toast.
            UiHelper.showShortToast(error.toString(), 3);
        }
        else
        {
            notifyCallback();
        }
    }

    @Override
    protected void onProgressUpdate(Long... values)
    {
        super.onProgressUpdate(values);
    }



    @Override
    protected void onCancelled()
    {
        super.onCancelled();
        // After cancellation, AsyncTask calls onCancelled instead of onPostExecute, so the dialog
        // must be closed here too.
        UiHelper.dismissDialog(progressDialog);
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        MaterialDialog.Builder builder = DialogUtils2.builder(context);
        // The progress bar is indeterminate. cancelable(false) blocks dismissal by the back button
        // or an outside touch, which leaves the neutral button as the user's way out.
        progressDialog = builder
                .content(R.string.font_downloading_string)
                .progress(true,100)
                .cancelable(false)
                .neutralText(R.string.cancel)
                .onNeutral(new MaterialDialog.SingleButtonCallback()
                {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction)
                    {
                        materialDialog.dismiss();
                    }
                })
                .dismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface)
                    {
                        // Reached from the neutral button and from the dismissDialog calls in
                        // onPostExecute and onCancelled.
                        UiHelper.cancelTask(FontDownloadTask.this);
                    }
                }).build();
        UiHelper.showFullscreenDialog(progressDialog);
    }
    /**
     * Receives the directory and file name of a font that is present on disk once the task has
     * finished.
     */
    public interface DownloadCallback
    {
        void onDownloaded(String fontDir, String fontFileName);
    }
}
