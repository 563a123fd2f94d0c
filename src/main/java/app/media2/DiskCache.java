/*
 * Static facade over the disk cache that MediaCache supplies: size queries, lookup, removal and
 * saving of files by name. Each call gets the cache from MediaCache again.
 */
package app.media2;

import java.io.File;
import java.io.InputStream;

import app.actions.MediaCache;
import com.nostra13.universalimageloader.utils.IoUtils;
import org.apache.commons.lang3.StringUtils;

public class DiskCache {
    public static long getCacheSize() {
        return MediaCache.getCacheSize();
    }

    /**
     * Free space, in bytes, on the volume that holds the cache.
     */
    public static long getAvailableSize() {
        return MediaCache.getDiskCache().getDirectory().getUsableSpace();
    }

    public static File getCachedFile(String fileName) {
        // A null fileName throws NullPointerException here, before the cache is reached.
        return MediaCache.getDiskCache().get(fileName.toString());
    }

    /**
     * True only when the cache returns a File that still exists on disk.
     */
    public static boolean hasCachedFile(String fileName) {
        File file = MediaCache.getDiskCache().get(fileName);
        return file != null && file.exists();
    }

    public static void removeCached(String fileName) {
        // A null or empty name is ignored.
        if (StringUtils.isEmpty(fileName)) {
            return;
        }
        MediaCache.getDiskCache().remove(fileName);
    }

    /**
     * Any exception from save ends the call without telling the caller, so check hasCachedFile
     * when the outcome matters. The stream is closed on every path, so the caller must not reuse
     * it.
     */
    public static void writeToCache(String saveName, InputStream fis, IoUtils.CopyListener progressCallback) {
        try {
            MediaCache.getDiskCache().save(saveName, fis, progressCallback);
        } catch (Exception e) {
        } finally {
            IoUtils.closeSilently(fis);
        }
    }
}
