/*
 * Provides a process-wide string lookup table backed by one static ConcurrentHashMap that every
 * caller shares.
 */
package app.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

public class StringCache {
    private static Map<String, String> cache = new ConcurrentHashMap<>();

    public static String get(final String key) {
        if (StringUtils.isEmpty(key)) {
            return "";
        }
        // A null or empty key gives "", while an unknown key gives null.
        return cache.get(key);
    }

    public static void put(final String key, final String value) {
        // ConcurrentHashMap rejects null keys and values; this guard also drops empty ones.
        if (StringUtils.isEmpty(key) || StringUtils.isEmpty(value)) {
            return;
        }
        cache.put(key, value);
    }
}
