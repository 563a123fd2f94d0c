/*
 * First step after the loader reports a stream URL. It hides the loading overlay at once and turns
 * a blank URL into an empty-error list. Otherwise it posts a UrlDisplayRunnable that plays the
 * URL.
 */
package gallery;

import android.view.View;

import app.util5.ErrorClassifier;

import org.apache.commons.lang3.StringUtils;

class UrlReadyRunnable implements Runnable {
    final GallarySubmissionFragment fragment;
    final String url;

    UrlReadyRunnable(GallarySubmissionFragment fragment, String url) {
        this.fragment = fragment;
        this.url = url;
    }

    @Override
    public void run() {
        this.fragment.loadingContainer.setVisibility(View.GONE);
        if (StringUtils.isBlank(this.url)) {
            this.fragment.showError(ErrorClassifier.ErrorType.NO_EXCEPTION, false);
            return;
        }
        this.fragment.mainHandler.post(new UrlDisplayRunnable(this));
    }
}
