package app.imageloading;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import app.core.DialogUtils;

/*package*/ class ViewLoadListener extends h5.c_2 {
    /**
     * bitmapReady is the completeDiskCache flag from displayImage. When it is true,
     * SuccessCallback forwards the loader's bitmap without a second request.
     */
    final ImageViewTracker tracker;
    final ImageView view;
    final String url;
    final h5.c_2 listener;
    final boolean bitmapReady;

    ViewLoadListener(ImageViewTracker viewTracker, ImageView view, String url, h5.c_2 viewCallbacks, boolean bitmapReady) {
        this.tracker = viewTracker;
        this.view = view;
        this.url = url;
        this.listener = viewCallbacks;
        this.bitmapReady = bitmapReady;
    }

    /**
     * Results are wrapped in Runnables and passed to DialogUtils.b0. b and d are not overridden
     * here.
     */
    @Override
    public void a(String imageUri, View view, Bitmap loadedImage) {
        super.a(imageUri, view, loadedImage);
        DialogUtils.runOnMain(
                new SuccessCallback(this, imageUri, view, loadedImage));
    }

    @Override
    public void c(String imageUri, final View view, final b5.b_2 failureReason) {
        super.c(imageUri, view, failureReason);

        DialogUtils.runOnMain(
                new FailureCallback(this, imageUri, view, failureReason));
    }
}
