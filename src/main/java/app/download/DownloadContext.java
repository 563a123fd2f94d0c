/*
 * Static helpers that each test one download condition and, on a match, dispatch a single message
 * snapshot through MessageFlow and return true; with no match they send nothing and return false.
 * The process-wide Context is stored here as well, written by setAppContext and read by
 * getAppContext. The nested interfaces only declare signatures; no implementation of them appears
 * here.
 */
package app.download;

import android.annotation.SuppressLint;
import android.content.Context;

import com.liulishuo.filedownloader.model.FileDownloadModel;

import java.io.File;
import java.io.IOException;

import com.liulishuo.filedownloader.connection.FileDownloadConnection;
import com.liulishuo.filedownloader.exception.PathConflictException;
import app.io.ByteSink;
import download.messages.MessageFlow;
import com.liulishuo.filedownloader.IThreadPoolMonitor;

public class DownloadContext {
    /**
     * Holds whatever setAppContext last received; until that call getAppContext returns null.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static boolean checkAndSendError(int id, long soFar, String url, String path, IThreadPoolMonitor monitor) {
        // Both url and path must be non-null before the monitor is asked; otherwise false is
        // returned with no lookup.
        if (path != null && url != null) {
            final int errorCode;
            // A non-zero result means a conflict and becomes the first argument of the
            // PathConflictException sent as an error snapshot.
            if ((errorCode = monitor.findRunningTaskIdBySameTempPath(url, id)) != 0) {
                MessageFlow.getInstance().dispatch(com.liulishuo.filedownloader.message.MessageSnapshotTaker.catchException(id, soFar,
                        new PathConflictException(errorCode, url, path)));
                return true;
            }
        }
        return false;
    }

    public static boolean sendCompletedIfFileExists(int id, String path, boolean apkInstalled, boolean include) {
        // When apkInstalled is true the file is never checked and false is returned.
        if (apkInstalled) {
            return false;
        }
        if (path != null) {
            File file;
            if ((file = new File(path)).exists()) {
                MessageFlow.getInstance().dispatch(com.liulishuo.filedownloader.message.MessageSnapshotTaker.catchCanReusedOldFile(id, file, include));
                return true;
            }
        }
        return false;
    }

    public static boolean sendModelCompleted(int id, FileDownloadModel model, IThreadPoolMonitor validator, boolean isInvalid) {
        // Only a model the validator reports as downloading yields the warn snapshot, which
        // carries the model's soFar and total byte counts.
        if (validator.isDownloading(model)) {
            MessageFlow.getInstance().dispatch(com.liulishuo.filedownloader.message.MessageSnapshotTaker.catchWarn(id, model.getSoFar(), model.getTotal(), isInvalid));
            return true;
        }
        return false;
    }

    public interface Validator {
        int check(int downloadId, String url, String path, boolean isKeepRemotePartial);
        int validate(String url, String path, boolean isKeepRemotePartial);
    }

    public interface ResultHandler {
        int handle(int downloadId, String url, String path, long countingBytes);
    }

    public interface PathVerifier {
        ByteSink open(File file) throws IOException;
        boolean isReady();
    }

    public interface ConnectionCreator {
        FileDownloadConnection create(String url) throws IOException;
    }
}
