/*
 * Builds ExoPlayer data sources that read media through one disk cache shared by the whole
 * process, and fall back to an OkHttp-backed upstream source on a miss. The cache lives in a
 * static field. getCache creates it lazily, so every factory instance and every data source it
 * makes share it. release tears the cache down and rebuilds it at once. The cache's size cap is a
 * fraction of a user preference, and least-recently-used eviction enforces it.
 */
package app.media2;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSink;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;

import app.prefs.MediaPrefs;
import app.util5.AppUtils;

import o.o.joey.MyApplication;

public class CacheDataSourceFactory implements DataSource.Factory {

    private static SimpleCache cache;
    private final Context context;
    private final DefaultDataSourceFactory upstreamFactory;

    public CacheDataSourceFactory(Context context, DefaultBandwidthMeter bandwidthMeter, String userAgent) {
        super();
        this.context = context;
        // Cache misses are read through this upstream factory, which wraps the OkHttp factory from
        // MyApplication and reports to the same bandwidth meter.
        upstreamFactory = new DefaultDataSourceFactory(context, bandwidthMeter, MyApplication.createOkHttpFactory(bandwidthMeter, userAgent));
    }

    /**
     * An error from cache.release() is swallowed. The field is then cleared and a new cache is built
     * at once, so the field is non-null again afterwards.
     */
    public static void release() {
        if (cache != null) {
            try {
                cache.release();
            } catch (Throwable error) {
                // ignore
            }
        }
        // The field must be cleared before getCache runs, because getCache only builds a new cache
        // when the field is null.
        cache = null;
        getCache();
    }

    private static File cacheDir(Context context) {
        String cacheDirSuffix = "stream-media";
        // Resolves to the app cache directory plus "stream-media".
        return new File(AppUtils.getCacheDirectory(MyApplication.getInstance()) + File.separator + cacheDirSuffix);
    }

    private static long cacheSize() {
        // The preference is taken as megabytes and 34% of it is used. For example, 300 gives 300 ×
        // 1,048,576 × 0.34 = 106,954,752 bytes.
        return (long) (MediaPrefs.getInstance().getCacheSize() * 1024L * 1024L * 0.34);
    }

    private static SimpleCache getCache() {
        // The size cap is read only when the cache is built, so a changed preference applies after
        // release rebuilds it.
        if (cache == null) {
            LeastRecentlyUsedCacheEvictor evictor = new LeastRecentlyUsedCacheEvictor(cacheSize());
            cache = new SimpleCache(cacheDir(MyApplication.getInstance()), evictor);
        }
        return cache;
    }

    @Override
    public DataSource createDataSource() {
        SimpleCache cache = getCache();
        // Reads come from cache files through FileDataSource, and writes go through a sink that
        // splits data into 2,097,152-byte fragments. The flags make a reader wait while another
        // source holds the same cached span, and bypass the cache when it errors.
        return new CacheDataSource(
                cache,
                upstreamFactory.createDataSource(),
                new FileDataSource(),
                new CacheDataSink(cache, 2 * 1024 * 1024),
                CacheDataSource.FLAG_BLOCK_ON_CACHE | CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR,
                null
        );
    }

}
