package app.gesture;

import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;

import app.actions.MediaCache;

/**
 * The app's image loader: the shared Universal Image Loader set up by MediaCache, with its disk
 * cache and display options.
 */
public class ImageLoader {

    private static final ImageLoader INSTANCE = new ImageLoader();

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public static com.nostra13.universalimageloader.core.ImageLoader getLoader() {
        return MediaCache.getImageLoader();
    }

    public static DisplayImageOptions getDisplayOptions() {
        return MediaCache.getDisplayOptions();
    }

    public static DiskCache getDiskCache() {
        return getLoader().getDiskCache();
    }

    public static long getDiskCacheSize() {
        return MediaCache.getCacheSize();
    }

    public static boolean isCached(String url) {
        return DiskCacheUtils.findInCache(url, getDiskCache()) != null;
    }

    public void display(String url, ImageView imageView) {
        getLoader().displayImage(url, imageView);
    }

    public void load(String url, ImageView imageView) {
        getLoader().displayImage(url, imageView, getDisplayOptions());
    }

    /**
     * Loads the url into the caches without showing it.
     */
    public void preload(String url, ImageLoadingListener listener) {
        getLoader().loadImage(url, getDisplayOptions(), listener);
    }

    /**
     * @return the cached file of the url, or null when it is not on disk
     */
    public File getCachedFile(String url) {
        return DiskCacheUtils.findInCache(url, getDiskCache());
    }
}
