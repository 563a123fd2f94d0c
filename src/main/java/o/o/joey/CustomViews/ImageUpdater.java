/*
 * Runnable that asks Universal Image Loader to show a loaded image URL in a link preview's
 * ImageView. It reaches that view through the listener, then the listener's binder, then the
 * binder's preview, and calls displayImage only after every guard passes.
 */
package o.o.joey.CustomViews;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.commons.lang3.StringUtils;

class ImageUpdater implements Runnable
{
    final ImageLoadListener listener;
    final String url;

    ImageUpdater(final ImageLoadListener listener, final String url)
    {
        this.listener = listener;
        this.url = url;
    }

    @Override
    public void run()
    {
        //Make sure the ImageView is only updated if it hasn't been rebound
        //before it is called
        if(listener.loader.linkPreview.imageView != null
                && listener.loader.linkPreview.imageView.getContext() != null
                //Don't load gifs
                && !StringUtils.contains(url, ".gif")
                && listener.loader.linkPreview.imageView.getTag() != null
                && StringUtils.equals(listener.loader.linkPreview.url, listener.loader.linkPreview.imageView.getTag().toString()))
            {
                ImageLoader.getInstance().displayImage(url, listener.loader.linkPreview.imageView);
            }
    }
}
