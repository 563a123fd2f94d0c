/*
 * Holds galnonias in memory under their names, in a static map shared across threads.
 */
package app.galnonia;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.dean.jraw.models.GalnoNia;

import org.apache.commons.lang3.StringUtils;

public class GalnoNiaCache {
    private static Map<String, GalnoNia> cache = new ConcurrentHashMap<>();

    public static GalnoNia getCached(String name) {
        if (StringUtils.isEmpty(name)) return null;
        return cache.get(name);
    }

    /**
     * Empty names and null values are ignored, so neither is ever stored.
     */
    public static void putCached(String name, GalnoNia galnoNia) {
        if (StringUtils.isEmpty(name)) return;
        if (galnoNia == null) return;
        cache.put(name, galnoNia);
    }
}
