/*
 * Last step of the file chain: hides the fragment's loading overlay, which it reaches through the
 * display runnable.
 */
package gallery;

import android.view.View;

class HideLoadingRunnable implements Runnable {
    final FileDisplayRunnable display;

    HideLoadingRunnable(FileDisplayRunnable display) {
        this.display = display;
    }

    @Override
    public void run() {
        this.display.ready.fragment.loadingContainer.setVisibility(View.GONE);
    }
}
