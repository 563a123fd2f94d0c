package app.actions;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;

import app.settings.CacheSettings;

import o.o.joey.MyApplication;

import app.core.ResourceUtils;

import app.storage.BitmapCache;

import imageloader.assist.ScaleType;
import imageloader.cache.lru.LruDiskCache;
import imageloader.cache.naming.HashNameGenerator;
import imageloader.cache.unlimited.UnlimitedDiskCache;
import imageloader.core.DisplayOptions;
import imageloader.core.LoaderConfig;
import imageloader.core.LoaderEngine;
import imageloader.display.FadeInDisplayer;

public class MediaCache {
    private static LoaderEngine imageLoader;
    private static BitmapCache diskCache;
    public static DisplayOptions displayOptions;

    /**
     * Nulls the loader so getImageLoader() runs init again, rebuilding the disk cache and the
     * loader configuration.
     */
    public static synchronized void clear() {
        imageLoader = null;
        getImageLoader();
    }

    private static synchronized File getCacheDir(Context context) {
        // The context argument is unused; the path comes from the application instance.
        File cache = new File(ResourceUtils.getCacheRoot(MyApplication.getInstance()) + File.separator + "mediaCache");
        return cache;
    }

    /**
     * E.g. 100 MB gives 104857600 × 0.66 = 69206016 bytes.
     */
    public static long getCacheSize() {
        // two thirds of the configured size in megabytes, in bytes
        return (long) (CacheSettings.getInstance().getCacheSizeMb() * 1024L * 1024 * .66);
    }

    public static synchronized BitmapCache getDiskCache() {
        getImageLoader();
        return diskCache;
    }

    public static DisplayOptions getDisplayOptions() {
        getImageLoader();
        return displayOptions;
    }

    public static synchronized LoaderEngine getImageLoader() {
        if (imageLoader == null || !imageLoader.isInitialized()) {
            init(MyApplication.getInstance());
        }
        return imageLoader;
    }

    /**
     * True whenever fileFor returns a File, whether or not it already exists.
     */
    public static boolean isCached(String url) {
        File imageFile = getDiskCache().fileFor(url);
        if (imageFile != null) {
            return true;
        } else {
            return false;
        }
    }

    private static synchronized void createDiskCache(Context context) {
        File cacheDir = getCacheDir(context);
        try {
            cacheDir.mkdirs();
            // A size of 0 or less, or an IOException from the LRU cache, falls back to an
            // unlimited cache in the same directory.
            if (getCacheSize() > 0) {
                diskCache = new LruDiskCache(cacheDir, new HashNameGenerator(), getCacheSize());
            } else {
                diskCache = new UnlimitedDiskCache(cacheDir);
            }
        } catch (IOException e) {
            diskCache = new UnlimitedDiskCache(cacheDir);
        }
    }

    public static synchronized void init(Context context) {

        createDiskCache(context);

        // Display options keep images in memory and not on disk.
        displayOptions = new DisplayOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ScaleType.EXACTLY)
                .considerExifParams(true)
                .displayer(new FadeInDisplayer(250))
                .build();

        LoaderConfig config = new LoaderConfig.Builder(context)
                .threadPoolSize(6)
                .denyCacheImageMultipleSizesInMemory()
                .threadPriority(1)
                .diskCache(diskCache).defaultDisplayImageOptions(displayOptions)
                .build();

        // drop a previously initialized loader before applying the new configuration
        if (LoaderEngine.getInstance().isInitialized()) {
            // LoaderEngine is a shared instance, so it is destroyed before init applies the new
            // config.
            LoaderEngine.getInstance().destroy();
        }

        imageLoader = LoaderEngine.getInstance();
        imageLoader.init(config);
    }


}
