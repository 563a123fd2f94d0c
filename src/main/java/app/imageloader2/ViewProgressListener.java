/*
 * Progress listener for the second, resized load; it keeps a reference to the runnable and ignores
 * every update.
 */
package app.imageloader2;

import android.view.View;

import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

class ViewProgressListener implements ImageLoadingProgressListener {
    final ViewPostRunnable postRunnable;

    ViewProgressListener(ViewPostRunnable postRunnable){
        this.postRunnable = postRunnable;
    }

    @Override
    public void onProgressUpdate(String imageUri, View view, int current, int total) {

    }
}
