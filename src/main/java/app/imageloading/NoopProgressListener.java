/*
 * Progress listener for the second-stage decode in SuccessCallback. onProgressUpdate does nothing,
 * so decode progress is dropped.
 */
package app.imageloading;

import android.view.View;

/*package*/ class NoopProgressListener implements com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener {
    final SuccessCallback successCallback;

    NoopProgressListener(SuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    @Override
    public void onProgressUpdate(String imageUri, View view, int current, final int total)
    {

    }
}
