/*
 * Plays the URL held by UrlReadyRunnable by parsing it as a Uri and passing it to showVideo as a
 * non-local source.
 */
package gallery;

import android.net.Uri;

class UrlDisplayRunnable implements Runnable {
    final UrlReadyRunnable ready;

    UrlDisplayRunnable(UrlReadyRunnable ready) {
        this.ready = ready;
    }

    @Override
    public void run() {
        this.ready.fragment.showVideo(Uri.parse(this.ready.url), false);
    }
}
