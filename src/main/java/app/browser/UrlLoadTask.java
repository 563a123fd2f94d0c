/*
 * Handles onUrlReady on the main thread. It hides the loading container and refreshes the
 * fullscreen UI, then turns a blank URL into a NO_EXCEPTION error or queues OpenUriTask to play
 * it.
 */
package app.browser;

import android.view.View;

import app.util5.ErrorClassifier;

import org.apache.commons.lang3.StringUtils;

class UrlLoadTask implements Runnable {
    final MediaViewerFragment fragment;
    final String url;

    UrlLoadTask(MediaViewerFragment fragment, String url) {
        this.fragment = fragment;
        this.url = url;
    }

    @Override
    public void run() {
        this.fragment.loadingContainer.setVisibility(View.GONE);
        this.fragment.updateFullscreenUi();
        if (StringUtils.isBlank(this.url)) {
            this.fragment.onError(ErrorClassifier.ErrorType.NO_EXCEPTION, false);
        } else {
            this.fragment.mainHandler.post(new OpenUriTask(this));
        }
    }
}
