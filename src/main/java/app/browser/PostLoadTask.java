/*
 * Shows a file that FileReadyTask has checked. It hides the loading container and refreshes the
 * fullscreen UI, then plays non-gif files through loadUri or shows gifs with showGif.
 */
package app.browser;

import android.net.Uri;

class PostLoadTask implements Runnable {
    final FileReadyTask fileTask;

    PostLoadTask(FileReadyTask fileReadyTask) {
        this.fileTask = fileReadyTask;
    }

    @Override
    public void run() {
        boolean embedded = fileTask.fragment.embedded;
        fileTask.fragment.loadingContainer.post(new HideLoadingTask(this));
        fileTask.fragment.updateFullscreenUi();
        if (!this.fileTask.isGif) {
            boolean isStreamable = this.fileTask.fragment.imageUrl.contains("streamable.com");
            this.fileTask.fragment.loadUri(Uri.parse(this.fileTask.file.getAbsolutePath()), true);
            return;
        }
        this.fileTask.fragment.showGif(this.fileTask.file);
    }
}
