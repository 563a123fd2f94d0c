/*
 * Runnable that fills a link preview from its fetched data. When there is an image URL, it starts
 * a high-priority image load and registers that load with the preview's owner. It then puts the
 * description into the title view.
 */
package o.o.joey.CustomViews;

import app.imageloading.ImageLoader;

import links.LinkPreviewData;

import org.apache.commons.lang3.StringUtils;

class LinkPreviewBinder implements Runnable
{
    final LinkPreviewData data;
    final LinkPreview linkPreview;

    LinkPreviewBinder(final LinkPreview linkPreview, final LinkPreviewData data)
    {
        this.linkPreview = linkPreview;
        this.data = data;
    }

    @Override
    public void run()
    {
        String imageUrl;
        // The URL is assigned inside the test, and a null or empty URL skips the image step
        // entirely.
        if(!StringUtils.isEmpty(imageUrl = data.getImageUrl()))
        {
            // Both listeners keep this binder so their callbacks can reach linkPreview, and the
            // same instances are handed to the owner's pending-image record.
            ImageLoadListener imageLoadListener = new ImageLoadListener(this);
            PreviewImageProgressListener progressListener = new PreviewImageProgressListener(this);
            ImageLoader.load(imageUrl, imageLoadListener, progressListener,
                    ImageLoader.LoadPriority.highpriority);
            linkPreview.owner.addPendingImage(linkPreview.imageView, imageUrl, imageLoadListener, progressListener);
        }
        String description;
        if(!StringUtils.isEmpty(description = data.getDescription()))
        {
            // A null or empty description never reaches here, and the tag match keeps a view now
            // bound to another link from getting stale text.
            if(linkPreview.titleView.getTag() != null
                    && StringUtils.equals(linkPreview.url, linkPreview.titleView.getTag().toString()))
            {
                linkPreview.titleView.setText(description);
            }
        }
    }
}
