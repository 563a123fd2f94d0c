package app.util5;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The implicit super() keeps insertion order, so eviction drops the earliest inserted entry and
 * reads don't refresh it.
 */
public class LruMap<K,V> extends LinkedHashMap<K,V> {
    int maxSize;

    public LruMap(int maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K,V> eldest) {
        // This is checked after each insert, so the map never holds more than maxSize entries.
        return size() > maxSize;
    }
}
