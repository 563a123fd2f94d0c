/*
 * Keeps a process-wide concurrent map from multi name to GalnoNia; blank names read as absent, and
 * blank names or null values are not stored.
 */
package app.multi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.dean.jraw.models.GalnoNia;

import org.apache.commons.lang3.StringUtils;

public class GalnoNiaCache {
    private static Map<String, GalnoNia> cache = new ConcurrentHashMap<>();

    public static GalnoNia getCached(String name) {
        if (StringUtils.isBlank(name)) {
            return null;
        }

        return cache.get(name);
    }

    public static void cacheGalnoNia(String multiName, GalnoNia galnoNia) {
        if (StringUtils.isBlank(multiName) || galnoNia == null) {
            return;
        }

        // Storing under an existing name replaces the earlier entry.
        cache.put(multiName, galnoNia);
    }
}
