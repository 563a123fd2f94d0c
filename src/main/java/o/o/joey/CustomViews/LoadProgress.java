package o.o.joey.CustomViews;

import android.view.View;

import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

/**
 * Progress of a link preview image. It is ignored; the listener exists because the image load and
 * registerImage both take one.
 */
class LoadProgress implements ImageLoadingProgressListener {

    final LinkPreviewLoader loader;

    LoadProgress(LinkPreviewLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onProgressUpdate(String imageUri, View view, int current, int total) {
    }
}
