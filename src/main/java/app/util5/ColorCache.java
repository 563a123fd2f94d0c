/*
 * Memoizes five lookups behind one eagerly created singleton: color strings parsed by
 * Color.parseColor, grayscale and text-contrast colors from ColorUtils, file extensions from
 * UiHelper, and link types from LinkClassifier. Each is a Guava LoadingCache that computes a value
 * the first time a key is requested and evicts by size once full. Every public getter except
 * getColor catches any Throwable from its cache and recomputes directly, so a failed load costs
 * speed but still gives a result.
 */
package app.util5;

import android.graphics.Color;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.concurrent.ExecutionException;

import app.filter4.LinkClassifier;

public class ColorCache {
    private static final ColorCache instance = new ColorCache();

    public static ColorCache getInstance()
    {
        return instance;
    }

    private ColorCache()
    {

    }

    /**
     * Holds up to 1000 parsed strings, and Guava evicts entries that have not been used recently
     * once that count is passed; the two int-keyed caches below use a smaller bound of 100.
     */
    private LoadingCache<String, Integer> colorCache = CacheBuilder
            .newBuilder()
            .maximumSize(1000)
            .build(new CacheLoader<String, Integer>()
            {
                @Override
                public Integer load(String text) throws Exception
                {
                    return Color.parseColor(text);
                }
            });

    private LoadingCache<Integer, Integer> grayCache = CacheBuilder
            .newBuilder()
            .maximumSize(100)
            .build(new CacheLoader<Integer, Integer>()
            {
                @Override
                public Integer load(Integer color) throws Exception
                {
                    return ColorUtils.toGrayscale(color);
                }
            });

    private LoadingCache<Integer, Integer> contrastCache = CacheBuilder
            .newBuilder()
            .maximumSize(100)
            .build(new CacheLoader<Integer, Integer>()
            {
                @Override
                public Integer load(Integer bg) throws Exception
                {
                    return ColorUtils.getTextColorOn(bg);
                }
            });

    private LoadingCache<String, String> stringCache = CacheBuilder
            .newBuilder()
            .maximumSize(1000)
            .build(new CacheLoader<String, String>()
            {
                @Override
                public String load(String input) throws Exception
                {
                    return UiHelper.getFileExtension(input);
                }
            });

    private LoadingCache<String, LinkClassifier.LinkType> styleCache = CacheBuilder
            .newBuilder()
            .maximumSize(1000)
            .build(new CacheLoader<String, LinkClassifier.LinkType>()
            {
                @Override
                public LinkClassifier.LinkType load(String input) throws Exception
                {
                    return LinkClassifier.classify(input);
                }
            });

    /**
     * There is no null check here: a null name makes the cache's get throw, and the catch then
     * passes null straight to LinkClassifier.classify.
     */
    public LinkClassifier.LinkType getStyle(String name)
    {
        try
        {
            return styleCache.get(name);
        }
        catch (Throwable e)
        {
            return LinkClassifier.classify(name);
        }
    }


    public Integer getGray(Integer val)
    {
        // Guava caches reject null keys and null loaded values, so null is answered before the
        // cache is touched.
        if (val == null)
            return null;

        try
        {
            return grayCache.get(val);
        }
        catch (Throwable e)
        {
            return ColorUtils.toGrayscale(val);
        }
    }

    public Integer getContrast(Integer bg)
    {
        if (bg == null)
            return null;

        try
        {
            return contrastCache.get(bg);
        }
        catch (Throwable e)
        {
            return ColorUtils.getTextColorOn(bg);
        }
    }

    public String getText(String input)
    {
        if (input == null)
            return input;
        try
        {
            return stringCache.get(input);
        }
        catch (Throwable e)
        {
            return UiHelper.getFileExtension(input);
        }
    }

    /**
     * Unlike the other getters this one has no fallback; an unparseable string makes
     * Color.parseColor throw inside the loader, which Guava rethrows wrapped, so callers must
     * handle it.
     */
    public Integer getColor(String key) throws ExecutionException
    {
        return colorCache.get(key);
    }
}
