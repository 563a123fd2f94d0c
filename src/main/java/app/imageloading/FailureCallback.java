/*
 * Runs on the main thread, posted by ViewLoadListener.onLoadingFailed. It passes a load failure to
 * the caller's listener only while the view's URL tag still equals the listener's url. When there
 * is no caller listener, the failure is dropped and the view is left as it was.
 */
package app.imageloading;

import android.view.View;
import android.widget.ImageView;

/*package*/ class FailureCallback implements Runnable {
    final ViewLoadListener viewLoadListener;
    final String url;
    final View view;
    final com.nostra13.universalimageloader.core.assist.FailReason result;

    FailureCallback(ViewLoadListener viewLoadListener, String imageUri, View view1, com.nostra13.universalimageloader.core.assist.FailReason result1) {
        this.viewLoadListener = viewLoadListener;
        this.url = imageUri;
        this.view = view1;
        this.result = result1;
    }

    @Override
    public void run() {
        final ImageView iView = viewLoadListener.view;
        final Object taskTag = iView.getTag(viewLoadListener.tracker.getUrlTagKey());
        if (taskTag != null && taskTag.toString().equals(viewLoadListener.url)) {
            com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener listener1 = viewLoadListener.listener;
            if (listener1 != null) {
                listener1.onLoadingFailed(url, view, result);
            }
        }
    }
}
