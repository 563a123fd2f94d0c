/*
 * Second step for a file that is ready. It queues hiding of the loading overlay, then shows the
 * file as a gif or plays it as a local video.
 */
package gallery;

import android.net.Uri;

class FileDisplayRunnable implements Runnable {
    final FileReadyRunnable ready;

    FileDisplayRunnable(FileReadyRunnable ready) {
        this.ready = ready;
    }

    @Override
    public void run() {
        this.ready.fragment.loadingContainer.post(new HideLoadingRunnable(this));
        if (!this.ready.isGif) {
            this.ready.fragment.showVideo(Uri.parse(this.ready.file.getAbsolutePath()), true);
        } else {
            this.ready.fragment.onFileLoaded(this.ready.file);
        }
    }
}
