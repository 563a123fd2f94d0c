/*
 * Main-thread step after ImageLoader reports a download complete, posted by ViewLoadListener. If
 * the view's URL tag still matches and bitmapReady is set, it hands the reported result straight
 * to the caller's listener. Otherwise it starts a decode through MediaCache's image loader, sized
 * to the view's current width and height with CROP scaling, and BitmapCallbackListener delivers
 * the result.
 */
package app.imageloading;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import app.actions.MediaCache;

/*package*/ class SuccessCallback implements Runnable {
    final ViewLoadListener viewLoadListener;
    final String url;
    final View view;
    final Bitmap bitmap;

    SuccessCallback(ViewLoadListener viewLoadListener, String imageUri, View view1, Bitmap loadedImage) {
        this.viewLoadListener = viewLoadListener;
        this.url = imageUri;
        this.view = view1;
        this.bitmap = loadedImage;
    }

    @Override
    public void run() {
        final ImageView iView = viewLoadListener.view;
        Object taskTag = iView.getTag(viewLoadListener.tracker.getUrlTagKey());
        if (taskTag != null && taskTag.toString().equals(viewLoadListener.url)) {
            if (viewLoadListener.bitmapReady) {
                if (viewLoadListener.listener != null) {
                    // When the notice comes from ImageLoader, the bitmap and view are null,
                    // because its sessions always report with neither.
                    viewLoadListener.listener.onLoadingComplete(url, view, bitmap);
                }
            }
            else {
                MediaCache.getImageLoader().displayImage(
                        url, new ImageRequest(url, new com.nostra13.universalimageloader.core.assist.ImageSize(viewLoadListener.view.getWidth(), viewLoadListener.view.getHeight()), com.nostra13.universalimageloader.core.assist.ViewScaleType.CROP),
                        MediaCache.getDisplayOptions(), new BitmapCallbackListener(this),
                        new NoopProgressListener(this));
            }

        }
    }
}
