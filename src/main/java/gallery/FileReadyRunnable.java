/*
 * First step after the media loader reports a downloaded file. A null file shows an empty-error
 * list on the fragment. Otherwise the fragment's main-thread handler is given a
 * FileDisplayRunnable that displays it.
 */
package gallery;

import java.io.File;

import app.util5.ErrorClassifier;

class FileReadyRunnable implements Runnable {
    final GallarySubmissionFragment fragment;
    final File file;
    final boolean isGif;

    FileReadyRunnable(GallarySubmissionFragment fragment, File file, boolean isGif) {
        this.fragment = fragment;
        this.file = file;
        this.isGif = isGif;
    }

    @Override
    public void run() {
        if (this.file == null) {
            this.fragment.showError(ErrorClassifier.ErrorType.NO_EXCEPTION, false);
        } else {
            this.fragment.mainHandler.post(new FileDisplayRunnable(this));
        }
    }
}
