/*
 * Link preview request listener tied to one preview view in an HtmlDispaly. When the fetcher
 * reports a result, it leaves the display's pending set and passes the data to a LinkPreviewLoader
 * run on the main thread.
 */
package o.o.joey.CustomViews;

import android.widget.ImageView;
import android.widget.TextView;

import app.linkpreview.PreviewFetcher.PreviewListener;

import app.preview.PreviewResult;

import app.core.DialogUtils;

class LinkPreview implements PreviewListener {

    final HtmlDispaly owner;
    final ImageView imageView;
    final String url;
    final TextView titleView;

    LinkPreview(HtmlDispaly owner, ImageView imageView, String url, TextView titleView) {
        this.owner = owner;
        this.imageView = imageView;
        this.url = url;
        this.titleView = titleView;
    }

    @Override
    public void onPreviewReady(PreviewResult data) {
        // Unregistering first means a later detach will not try to cancel a request that has
        // already finished.
        this.owner.unregisterPreview(this);
        DialogUtils.runOnMain(new LinkPreviewLoader(this, data));
    }

    @Override
    public String getUrl() {
        return this.url;
    }
}
