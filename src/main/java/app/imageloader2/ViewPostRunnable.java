/*
 * Runs on the main thread after the file is cached and, if the view's URL tag still matches,
 * either passes the result to the caller's listener when resizing is skipped, or starts a second
 * load through the gesture image loader sized to the view's current width and height with CROP
 * scaling.
 */
package app.imageloader2;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;

class ViewPostRunnable implements Runnable {
    final ViewLoadListener loadListener;

    final String url;
    final View view;
    final Bitmap bitmap;

    ViewPostRunnable(ViewLoadListener loadListener, String url, View view, Bitmap bitmap){
        this.loadListener = loadListener;
        this.url = url;
        this.view = view;
        this.bitmap = bitmap;
    }

    @Override
    public void run(){
        Object tag = loadListener.imageView.getTag(loadListener.viewImageLoader.getTagKey());
        // A cleared or changed tag means the view was cancelled or reused for another URL, so
        // nothing is shown.
        if (tag != null && tag.toString().equals(loadListener.url)) {
            if (loadListener.skipResize) {
                if (loadListener.listener != null) {
                    // The bitmap forwarded is the one ImageLoader reported, which is null in its
                    // completion calls.
                    loadListener.listener.onLoadingComplete(url, view, bitmap);
                }
            } else {
                // ViewImageListener re-checks the tag when this second load completes, since the
                // view may be reused meanwhile.
                app.gesture.ImageLoader.getLoader().displayImage(url,
                        new ImageLoadRequest(url, new ImageSize(loadListener.imageView.getWidth(), loadListener.imageView.getHeight()), ViewScaleType.CROP),
                        app.gesture.ImageLoader.getDisplayOptions(),
                        new ViewImageListener(this),
                        new ViewProgressListener(this));
            }
        }
    }
}
