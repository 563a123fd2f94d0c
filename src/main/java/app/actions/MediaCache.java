/*
 * Sets up the universal image loader with a disk cache in the app's cache directory and shared
 * display options. getImageLoader, getDiskCache and getDisplayOptions all run init whenever the
 * loader is missing or not initialized, so callers never need to call init first. clear drops the
 * loader reference and immediately rebuilds it, which applies a changed cache size. init rebuilds
 * the disk cache, the options and the configuration together and re-initializes the shared
 * ImageLoader instance.
 */
package app.actions;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;

import app.prefs.MediaPrefs;

import o.o.joey.MyApplication;

import app.util5.AppUtils;

import com.nostra13.universalimageloader.cache.disc.DiskCache;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class MediaCache {
    private static ImageLoader imageLoader;
    private static DiskCache diskCache;
    public static DisplayImageOptions displayOptions;

    public static synchronized void clear() {
        imageLoader = null;
        getImageLoader();
    }

    private static synchronized File getCacheDir(Context context) {
        // The location is always the "mediaCache" subfolder of the application's cache directory.
        return new File(AppUtils.getCacheDirectory(MyApplication.getInstance()) + File.separator + "mediaCache");
    }

    public static long getCacheSize() {
        // two thirds of the configured size in megabytes, in bytes
        return (long) (MediaPrefs.getInstance().getCacheSize() * 1024L * 1024 * .66);
    }

    public static synchronized DiskCache getDiskCache() {
        getImageLoader();
        return diskCache;
    }

    public static DisplayImageOptions getDisplayOptions() {
        getImageLoader();
        return displayOptions;
    }

    public static synchronized ImageLoader getImageLoader() {
        // The isInited check also catches the case where the shared ImageLoader was destroyed
        // after this reference was stored.
        if (imageLoader == null || !imageLoader.isInited()) {
            init(MyApplication.getInstance());
        }
        return imageLoader;
    }

    /**
     * True when the disk cache returns a File that already exists.
     */
    public static boolean isCached(String url) {
        File imageFile = getDiskCache().get(url);
        if (imageFile != null && imageFile.exists()) {
            return true;
        } else {
            return false;
        }
    }

    private static synchronized void createDiskCache(Context context) {
        File cacheDir = getCacheDir(context);
        try {
            cacheDir.mkdirs();
            // A size of zero or less selects an unbounded cache. LruDiskCache can throw
            // IOException, and that also falls back to UnlimitedDiskCache in the same directory.
            if (getCacheSize() > 0) {
                diskCache = new LruDiskCache(cacheDir, new HashCodeFileNameGenerator(), getCacheSize());
            } else {
                diskCache = new UnlimitedDiskCache(cacheDir);
            }
        } catch (IOException e) {
            diskCache = new UnlimitedDiskCache(cacheDir);
        }
    }

    public static synchronized void init(Context context) {

        createDiskCache(context);

        // Images are cached in memory but not on disk by default. RGB_565 stores 2 bytes per pixel
        // instead of the 4 of ARGB_8888. Images fade in over 250 ms.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(250))
                .build();

        // Six loader threads at priority 1, one decoded size per image in memory, and the disk
        // cache built just above.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(6)
                .denyCacheImageMultipleSizesInMemory()
                .threadPriority(1)
                .diskCache(diskCache).defaultDisplayImageOptions(displayOptions)
                .build();

        // drop a previously initialized loader before applying the new configuration
        if (ImageLoader.getInstance().isInited()) {
            // ImageLoader is a shared instance, so it is destroyed before init applies the new
            // config.
            ImageLoader.getInstance().destroy();
        }

        // The reference is set only after the old instance is destroyed, and init then applies the
        // new configuration.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }


}
