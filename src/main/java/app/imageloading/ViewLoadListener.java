/*
 * Per-view display callback that ImageViewTracker.displayImage registers with ImageLoader. It
 * holds the target view, the URL written into that view's tag, the caller's listener and a flag.
 * It hands completion or failure to SuccessCallback or FailureCallback, which compare the tag with
 * url before anything reaches the view.
 */
package app.imageloading;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import app.core.DialogUtils;

/*package*/ class ViewLoadListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
    final ImageViewTracker tracker;
    final ImageView view;
    final String url;
    final com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener listener;
    /**
     * Copied from displayImage's completeDiskCache argument. SuccessCallback forwards the result
     * directly when it is set and starts a decode otherwise.
     */
    final boolean bitmapReady;

    ViewLoadListener(ImageViewTracker viewTracker, ImageView view, String url, com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener viewCallbacks, boolean bitmapReady) {
        this.tracker = viewTracker;
        this.view = view;
        this.url = url;
        this.listener = viewCallbacks;
        this.bitmapReady = bitmapReady;
    }

    /**
     * Results are wrapped in Runnables and passed to DialogUtils.runOnMain. onLoadingStarted and
     * onLoadingCancelled are not overridden here.
     */
    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        super.onLoadingComplete(imageUri, view, loadedImage);
        DialogUtils.runOnMain(
                new SuccessCallback(this, imageUri, view, loadedImage));
    }

    @Override
    public void onLoadingFailed(String imageUri, final View view, final com.nostra13.universalimageloader.core.assist.FailReason failureReason) {
        super.onLoadingFailed(imageUri, view, failureReason);

        DialogUtils.runOnMain(
                new FailureCallback(this, imageUri, view, failureReason));
    }
}
