/*
 * Queued by UrlLoadTask; it parses that task's URL into a Uri and passes it to loadUri for the
 * inline player.
 */
package app.browser;

import android.net.Uri;

class OpenUriTask implements Runnable {
    final UrlLoadTask urlTask;

    OpenUriTask(UrlLoadTask urlLoadTask) {
        this.urlTask = urlLoadTask;
    }

    @Override
    public void run() {
        MediaViewerFragment mediaViewerFragment = this.urlTask.fragment;
        mediaViewerFragment.loadUri(Uri.parse(this.urlTask.url), false);
    }
}
