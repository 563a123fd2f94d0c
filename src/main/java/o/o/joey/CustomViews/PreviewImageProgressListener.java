/*
 * Progress listener for preview image loads that holds its binder but does nothing with progress
 * updates.
 */
package o.o.joey.CustomViews;

import android.view.View;

class PreviewImageProgressListener implements com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener
{
    final LinkPreviewBinder loader;

    PreviewImageProgressListener(final LinkPreviewBinder loader)
    {
        this.loader = loader;
    }

    @Override
    public void onProgressUpdate(String imageUri, View view, int current, int total)
    {

    }
}
