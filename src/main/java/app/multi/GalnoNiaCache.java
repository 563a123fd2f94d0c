package app.multi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.dean.jraw.models.GalnoNia;

import xe.l_2;

public class GalnoNiaCache {
    /**
     * Process-wide map. ConcurrentHashMap refuses null values, so a null multi is skipped before
     * put.
     */
    private static Map<String, GalnoNia> cache = new ConcurrentHashMap<>();

    public static GalnoNia getCached(String name) {
        if (l_2.C(name)) {
            return null;
        }

        return cache.get(name);
    }

    public static void cacheGalnoNia(String multiName, GalnoNia galnoNia) {
        if (l_2.C(multiName) || galnoNia == null) {
            return;
        }

        cache.put(multiName, galnoNia);
    }
}
