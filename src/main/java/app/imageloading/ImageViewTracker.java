/*
 * Binds ImageViews to ImageLoader downloads. displayImage writes the URL into the view's tag under
 * getUrlTagKey, registers a ViewLoadListener and an empty progress listener, and records both in
 * viewLoads and in two more view tags. cancelLoad clears the URL tag first, so any result already
 * posted for the view fails the tag check in the callbacks; then it unregisters the listeners.
 */
package app.imageloading;

import android.view.View;
import android.widget.ImageView;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import o.o.joey.R;

import kotlin.Triple;
import org.apache.commons.lang3.StringUtils;

public class ImageViewTracker
{
    public static ImageViewTracker getInstance()
    {
        return instance;
    }

    private static ImageViewTracker instance = new ImageViewTracker();

    private Cache<ImageView, Triple<String, com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener, com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener>> viewLoads;

    private ImageViewTracker()
    {
        // Keys and values are both weak, so a triple can vanish while its view still lives. The
        // view tags set in displayImage hold the same listeners strongly and give cancelLoad a
        // fallback.
        viewLoads = CacheBuilder.newBuilder().weakKeys().weakValues().build();
    }

    public void cancelLoad(final ImageView view)
    {
        if (view == null)
        {
            return;
        }

        Object urlTag = view.getTag(getUrlTagKey());
        view.setTag(getUrlTagKey(), null);
        Triple<String, com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener, com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener> triple =
                viewLoads.getIfPresent(view);
        Object listenerTag = view.getTag(R.id.simple_image_loading_listener);
        Object progressTag = view.getTag(R.id.image_loading_progress_listener);
        // The triple is rebuilt from the view's tags only when viewLoads has lost it and all three
        // tags have the expected types. Otherwise nothing is unregistered.
        if (triple == null && urlTag instanceof String
                && listenerTag instanceof com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener
                && progressTag instanceof com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener)
        {
            triple = new Triple<>((String) urlTag,
                    (com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener) listenerTag,
                    (com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener) progressTag);
        }

        if (triple != null)
        {
            ImageLoader.removeListeners(triple.getFirst(), triple.getSecond(), triple.getThird());
            viewLoads.invalidate(view);

        }
    }

    public int getUrlTagKey() {
        return R.id.feed_image_url;
    }

    public void displayImage(final ImageView view,
                             final String url,
                             final ImageLoader.LoadPriority priority,
                             final com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener isLoader,
                             final boolean completeDiskCache)
    {

        // A null view or a blank URL does nothing, leaving the view's tags and any earlier load as
        // they were.
        if (view == null || StringUtils.isBlank(url))
        {
            return;
        }

        // The tag is written before ImageLoader.load, since every result is checked against it. An
        // earlier load on this view is not unregistered here; its results are dropped because its
        // url no longer matches the tag, unless both URLs are equal.
        view.setTag(getUrlTagKey(), url);

        final ViewLoadListener simpleLoadingListener = new ViewLoadListener(this, view, url, isLoader, completeDiskCache);

        com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener progressListener = new com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(final String imageUri, final View view, final int current, final int total)
            {
            }
        };

        ImageLoader.load(url, simpleLoadingListener, progressListener, priority);
        Triple<String, com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener, com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener> currentTask =
                new Triple<>(url, simpleLoadingListener, progressListener);

        viewLoads.put(view, currentTask);
        view.setTag(R.id.simple_image_loading_listener, simpleLoadingListener);
        view.setTag(R.id.image_loading_progress_listener, progressListener);
    }
}
