/*
 * Receives the result of the second, resized display done by ViewPostRunnable and applies it to
 * the image view only if the view's URL tag still equals the URL that started the load, so a
 * recycled or cancelled view is left unchanged. Without a display listener it sets the bitmap
 * directly; otherwise it forwards the result.
 */
package app.imageloader2;

import android.graphics.Bitmap;
import android.view.View;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import app.util5.CrashLog;
import app.util5.ErrorMessageSanitizer;

class ViewImageListener extends SimpleImageLoadingListener {
    final ViewPostRunnable postRunnable;

    ViewImageListener(ViewPostRunnable postRunnable){
        this.postRunnable = postRunnable;
    }

    @Override
    public void onLoadingComplete(String url, View targetImageView, final Bitmap justLoadedBitmap){
        try {
            Object tag = postRunnable.loadListener.imageView.getTag(postRunnable.loadListener.viewImageLoader.getTagKey());
            // cancelDisplay and a newer displayImage both change this tag, so a mismatch means the
            // result is stale.
            if (tag != null && tag.toString().equals(postRunnable.loadListener.url)) {
                if (postRunnable.loadListener.listener == null) {
                    if(postRunnable.loadListener.url != null) {
                        // Records the URL as a crash-log key before touching the view, so a crash
                        // in setImageBitmap carries it.
                        CrashLog.logKeyValue("IU " + ViewImageLoader.class.getSimpleName(), postRunnable.loadListener.url);
                    }
                    postRunnable.loadListener.imageView.setImageBitmap(justLoadedBitmap);
                } else {
                    postRunnable.loadListener.listener.onLoadingComplete(url,postRunnable.loadListener.imageView,justLoadedBitmap);
                }
            }
        } catch (Throwable e){
            // Any error is recorded after sanitizing, not rethrown, so a failure here cannot crash
            // the caller's thread.
            FirebaseCrashlytics.getInstance().recordException(ErrorMessageSanitizer.sanitize(e));
        }
    }
}
