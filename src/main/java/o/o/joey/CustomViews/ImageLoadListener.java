/*
 * Completion callback for a link preview's image load: it removes the preview's image view from
 * the owning display's pending images, then posts an ImageSetter to the main thread to show the
 * image.
 */
package o.o.joey.CustomViews;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import app.core.DialogUtils;

class ImageLoadListener extends SimpleImageLoadingListener {

    final LinkPreviewLoader loader;

    ImageLoadListener(LinkPreviewLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        super.onLoadingComplete(imageUri, view, loadedImage);
        this.loader.preview.owner.unregisterImage(
                this.loader.preview.imageView);
        DialogUtils.runOnMain(new ImageSetter(this, imageUri));
    }
}
