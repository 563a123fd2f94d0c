package zalnomex.api;

import android.content.Context;

import java.io.File;

/**
 * What the GIF host's request queue is set up with: the app's credentials, the cache directory
 * and the sizes of its memory and disk caches in bytes.
 */
public class CacheBuilder2 {

    final Context context;
    final CacheConfig config;
    File cacheDirectory;
    long memoryCacheSize;
    long diskCacheSize;

    public CacheBuilder2(Context context, CacheConfig config) {
        this.context = context;
        this.config = config;
    }

    public CacheBuilder2 setCacheDirectory(File cacheDirectory) {
        this.cacheDirectory = cacheDirectory;
        return this;
    }

    public CacheBuilder2 setMemoryCacheSize(long memoryCacheSize) {
        this.memoryCacheSize = memoryCacheSize;
        return this;
    }

    public CacheBuilder2 setDiskCacheSize(long diskCacheSize) {
        this.diskCacheSize = diskCacheSize;
        return this;
    }
}
