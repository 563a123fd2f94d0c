/*
 * Displays images in ImageView instances through ImageLoader and lets a pending display be
 * cancelled per view. displayImage tags the view with its URL, starts a load with a
 * ViewLoadListener, and records the URL and listeners both in a weak cache and as view tags.
 * cancelDisplay clears the URL tag, so later callbacks see a mismatch and skip the view, and
 * detaches the listeners from the pending request through ImageLoader.setListeners.
 */
package app.imageloader2;

import android.view.View;
import android.widget.ImageView;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.apache.commons.lang3.StringUtils;
import kotlin.Triple;
import o.o.joey.R;

/**
 * for loading images into image views,
 * a pending load can be cancelled for the given view
 */
public class ViewImageLoader {

    private static ViewImageLoader INSTANCE = new ViewImageLoader();

    /**
     * Weak keys and values let entries vanish; the view tags set in displayImage keep strong
     * references to the listeners while the view lives.
     */
    private Cache<ImageView, Triple<String, SimpleImageLoadingListener, ImageLoadingProgressListener>> loadingCache = CacheBuilder.newBuilder().weakKeys().weakValues().build();

    public static ViewImageLoader getInstance(){
        return INSTANCE;
    }

    private ViewImageLoader(){

    }

    public void cancelDisplay(ImageView imageView){
        if(imageView == null){
            return;
        }

        Object urlTag = imageView.getTag(getTagKey());
        // Clearing the tag first makes any callback already posted for this view skip it.
        imageView.setTag(getTagKey(), null);
        Triple<String, SimpleImageLoadingListener, ImageLoadingProgressListener> triple = loadingCache.getIfPresent(imageView);
        Object listenerTag = imageView.getTag(R.id.simple_image_loading_listener);
        Object progressTag = imageView.getTag(R.id.image_loading_progress_listener);
        // The cache holds its values weakly, so fall back to the view tags set in displayImage.
        if(triple == null && urlTag instanceof String && listenerTag instanceof SimpleImageLoadingListener && progressTag instanceof ImageLoadingProgressListener) {
            triple = new Triple<>((String) urlTag, (SimpleImageLoadingListener) listenerTag, (ImageLoadingProgressListener) progressTag);
        }
        if(triple != null) {
            {
                // Detaching may finish the shared request and stop its download, if this view held
                // its last listeners.
                ImageLoader.setListeners(triple.getFirst(), triple.getSecond(), triple.getThird());
            }

            loadingCache.invalidate(imageView);
            loadingCache.cleanUp();
        }
    }

    /**
     * The resource id under which the view's current URL is stored.
     */
    public int getTagKey(){
        return R.id.feed_image_url;
    }

    public void displayImage(ImageView imageView, String urlPar, ImageLoader.Priority priority, SimpleImageLoadingListener displayListener, boolean skipResize){
        if(imageView == null || StringUtils.isEmpty(urlPar)){return;}

        final String url = urlPar;
        // Set before load, so a completion reported at once for a cached file already finds the
        // matching tag.
        imageView.setTag(getTagKey(), url);

        ViewLoadListener viewLoadListener = new ViewLoadListener(this, imageView,url, skipResize, displayListener);
        ImageLoadingProgressListener progressListener = new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String url, View view, int current, int total) {

            }
        };

        // The progress listener is an empty one, passed so the request has a progress listener
        // registered.
        ImageLoader.load(url, viewLoadListener, progressListener, priority);



        //to provide cancellation
        Triple<String, SimpleImageLoadingListener, ImageLoadingProgressListener> triple = new Triple<>(url, viewLoadListener, progressListener);
        loadingCache.put(imageView, triple);
        // These tags hold strong references to listeners that ImageLoader holds only weakly,
        // keeping them alive until the view is collected or re-tagged.
        imageView.setTag(R.id.simple_image_loading_listener, viewLoadListener);
        imageView.setTag(R.id.image_loading_progress_listener, progressListener);
    }
}
