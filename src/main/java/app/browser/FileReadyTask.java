/*
 * Runs on the main thread after onFileReady. A null file becomes a NO_EXCEPTION error; otherwise
 * PostLoadTask is queued on the fragment's main handler to show the file.
 */
package app.browser;

import java.io.File;

import app.util5.ErrorClassifier;

class FileReadyTask implements Runnable {
    final MediaViewerFragment fragment;
    final File file;
    final boolean isGif;

    FileReadyTask(MediaViewerFragment fragment, File file, boolean isGif) {
        this.fragment = fragment;
        this.file = file;
        this.isGif = isGif;
    }

    @Override
    public void run() {
        if (file == null) {
            fragment.onError(ErrorClassifier.ErrorType.NO_EXCEPTION, false);
        } else {
            fragment.mainHandler.post(new PostLoadTask(this));
        }
    }
}
