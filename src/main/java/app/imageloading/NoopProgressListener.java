package app.imageloading;

import android.view.View;

/*package*/ class NoopProgressListener implements h5.b_2 {
    final SuccessCallback successCallback;

    NoopProgressListener(SuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    /**
     * Progress of the resized bitmap request is ignored.
     */
    @Override
    public void a(String imageUri, View view, int current, final int total)
    {

    }
}
