/*
 * Applies a fetched link preview on the main thread: it starts a high-priority image load and
 * registers it with the owning display, so a detach can cancel it and a reattach can restart it.
 */
package o.o.joey.CustomViews;

import app.preview.PreviewResult;

import org.apache.commons.lang3.StringUtils;

import app.imageloading.ImageLoader;

class LinkPreviewLoader implements Runnable {

    final LinkPreview preview;
    final PreviewResult data;

    LinkPreviewLoader(LinkPreview preview, PreviewResult data) {
        this.preview = preview;
        this.data = data;
    }

    @Override
    public void run() {
        final String imageUrl = this.data.getImageUrl();
        if (!StringUtils.isEmpty(imageUrl)) {
            ImageLoadListener listener = new ImageLoadListener(this);
            LoadProgress progress = new LoadProgress(this);
            ImageLoader.load(imageUrl, listener, progress, ImageLoader.LoadPriority.highpriority);
            this.preview.owner.registerImage(this.preview.imageView, imageUrl, listener, progress);
        }
        final String title = this.data.getTitle();
        // The title is set only while the title view's tag still equals this preview's URL, so a
        // recycled view keeps its current text.
        if (!StringUtils.isEmpty(title) && this.preview.titleView.getTag() != null) {
            String player = this.preview.titleView.getTag().toString();
            if (StringUtils.equals(this.preview.url, player)) {
                this.preview.titleView.setText(title);
            }
        }
    }
}
