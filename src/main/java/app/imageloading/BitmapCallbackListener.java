/*
 * Delivers the bitmap from the second-stage decode that SuccessCallback starts and puts it on the
 * tracked view. The view's URL tag is checked again here, because decoding finishes later and the
 * view may have been cancelled or bound to another URL in the meantime. When the tag no longer
 * matches, the bitmap is dropped.
 */
package app.imageloading;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.util5.CrashLog;
import app.util5.ErrorMessageSanitizer;

/*package*/ class BitmapCallbackListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
    public BitmapCallbackListener(SuccessCallback successCallback) {
        super();
        this.successCallback = successCallback;
    }

    final SuccessCallback successCallback;

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        try {
            ViewLoadListener loadListener1 = successCallback.viewLoadListener;
            final ImageView iView1 = loadListener1.view;

            final Object taskTag1 = iView1.getTag(loadListener1.tracker.getUrlTagKey());
            if (taskTag1 != null && taskTag1.toString()
                    .equals(successCallback.viewLoadListener.url)) {
                ViewLoadListener loadListener = successCallback.viewLoadListener;
                // Without a caller listener, the URL is logged under a key built from
                // ImageViewTracker's simple name and the bitmap is set straight on the tracked
                // view. With a caller listener, the caller gets the bitmap together with the
                // tracked view, not the view argument.
                if (loadListener.listener == null) {
                    if (loadListener.url != null)
                    {
                        CrashLog.logKeyValue(
                                "IU " + ImageViewTracker.class.getSimpleName(),
                                successCallback.viewLoadListener.url);
                    }
                    successCallback.viewLoadListener.view.setImageBitmap(loadedImage);
                }
                else
                {
                    successCallback.viewLoadListener.listener.onLoadingComplete(imageUri, loadListener.view, loadedImage);
                }
            }
        } catch (Throwable e) {
            // Any Throwable is recorded through Crashlytics after ErrorMessageSanitizer.sanitize and is
            // not rethrown.
            FirebaseCrashlytics.getInstance().recordException(ErrorMessageSanitizer.sanitize(e));
        }
    }
}
