/*
 * Holds two process-wide maps from a URL to a faster alternative: a memory map filled by other
 * code and read by ImageLoader for large downloads, and a disk map written when such a download is
 * redirected and read by later preview loads.
 */
package app.imageloader2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

import app.util5.LruMap;

public class UrlCache {
    private static UrlCache instance = null;

    private Map<String, String> memoryCache;
    private Map<String, String> diskCache;

    private UrlCache() {
        // An LruMap sized 1000 holds the memory entries; the disk map is a ConcurrentHashMap.
        memoryCache = new LruMap<>(1000);
        diskCache = new ConcurrentHashMap<>();
    }

    /**
     * Created lazily on first use.
     */
    public static UrlCache getInstance(){
        if(instance == null){
            instance = new UrlCache();
        }

        return instance;
    }

    public String getMemoryUrl(String url){
        if(StringUtils.isEmpty(url)) {return null;}
        return memoryCache.get(url);
    }

    public String getDiskUrl(String url){
        if(url == null){ return  null; }
        return diskCache.get(url);
    }

    public void putMemoryUrl(String notFastUrl, String fastUrl){
        // Empty or null keys and values are skipped, so getMemoryUrl never returns an empty string
        // stored here.
        if(StringUtils.isEmpty(notFastUrl) || StringUtils.isEmpty(fastUrl)){return;}

        memoryCache.put(notFastUrl, fastUrl);
    }

    /**
     * Stores the mapping that ImageLoader.load consults for preview priorities.
     */
    public void putDiskUrl(String notFastUrl, String fastUrl){
        diskCache.put(notFastUrl, fastUrl);
    }
}
