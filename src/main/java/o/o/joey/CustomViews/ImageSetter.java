/*
 * Runs on the main thread to show a loaded preview image, but only when the view is still present,
 * the URL contains no ".gif", and the view's tag still equals the preview's URL.
 */
package o.o.joey.CustomViews;

import android.view.View;

import app.actions.MediaCache;

import org.apache.commons.lang3.StringUtils;

class ImageSetter implements Runnable {

    final ImageLoadListener listener;
    final String url;

    ImageSetter(ImageLoadListener listener, String url) {
        this.listener = listener;
        this.url = url;
    }

    @Override
    public void run() {
        View currentView = this.listener.loader.preview.imageView;
        if (currentView != null &&
                currentView.getContext() != null &&
                !StringUtils.contains(this.url, ".gif") &&
                this.listener.loader.preview.imageView.getTag() != null) {
            String other = this.listener.loader.preview.
                    imageView.getTag().toString();
            String path = this.listener.loader.preview.url;
            // A recycled preview view carries the URL of its current link, so a mismatch means
            // this image belongs to an earlier link and is dropped.
            if (StringUtils.equals(path, other)) {
                MediaCache.getImageLoader().displayImage(this.url,
                        this.listener.loader.preview.imageView);
            }
        }
    }
}
