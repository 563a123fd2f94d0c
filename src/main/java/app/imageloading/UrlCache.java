package app.imageloading;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

import app.util5.ColorCache;
import app.util5.LruMap;

/**
 * Two separate maps. urlMap serves getMappedUrl and putMappedUrl; lruUrls, an LruMap built with
 * 1000, serves the cached-URL pair.
 */
public class UrlCache
{

    private static UrlCache instance;
    private Map<String, String> urlMap;

    // store original to new mapping of urls. original is key and value is the new
    // redirected url
    private Map<String, String> lruUrls;

    private UrlCache()
    {
        urlMap = new ConcurrentHashMap<>();
        lruUrls = new LruMap<>(1000);
    }

    public static UrlCache getInstance()
    {
        if (instance == null)
        {
            instance = new UrlCache();
        }
        return instance;
    }

    public String clean(final String url)
    {
        return ColorCache.getInstance().getText(url);
    }

    public String getCachedUrl(final String url)
    {
        if (StringUtils.isBlank(url))
        {
            return null;
        }
        return lruUrls.get(url);
    }

    /**
     * ConcurrentHashMap.get throws NullPointerException on a null key, hence the check.
     */
    public String getMappedUrl(final String url){
        if (url == null)
            return null;

        return urlMap.get(url);
    }

    public void putCachedUrl(final String url, final String newUrl){
        if (!StringUtils.isBlank(url)
                && !StringUtils.isBlank(newUrl))
        {
            lruUrls.put(url, newUrl);
        }
    }

    /**
     * Neither argument may be null, because ConcurrentHashMap rejects null keys and values.
     */
    public void putMappedUrl(final String url, final String newUrl){
        this.urlMap.put(url, newUrl);
    }
}
