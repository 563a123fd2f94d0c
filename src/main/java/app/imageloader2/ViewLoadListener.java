/*
 * Result listener for the first stage of a view display: when ImageLoader reports the file is on
 * disk, it posts a ViewPostRunnable to the main thread to do the actual display, since the view
 * may only be touched there.
 */
package app.imageloader2;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import app.util5.UiHelper;

class ViewLoadListener extends SimpleImageLoadingListener {

    final ImageView imageView;
    final String url;
    final boolean skipResize;
    final SimpleImageLoadingListener listener;
    final ViewImageLoader viewImageLoader;


    ViewLoadListener(ViewImageLoader viewImageLoader, ImageView imageView, String url, boolean skipResize, SimpleImageLoadingListener listener){
        this.viewImageLoader = viewImageLoader;
        this.imageView = imageView;
        this.url = url;
        this.skipResize = skipResize;
        this.listener = listener;
    }

    @Override
    public void onLoadingComplete(String url, View imageView, Bitmap loadedImage){
        // The superclass call has no effect on this flow; the view work happens in the posted
        // runnable.
        super.onLoadingComplete(url, imageView, loadedImage);
        UiHelper.runOnMainThread(new ViewPostRunnable(this, url, imageView, loadedImage));
    }
}
