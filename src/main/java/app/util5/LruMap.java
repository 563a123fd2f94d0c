package app.util5;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The super() call requests access order, so eviction drops the least recently used entry and
 * reads refresh it.
 */
public class LruMap<K,V> extends LinkedHashMap<K,V> {
    int maxSize;

    public LruMap(int maxSize) {
        super(16, 0.75f, true);
        this.maxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K,V> eldest) {
        // This is checked after each insert, so the map never holds more than maxSize entries.
        return size() > maxSize;
    }
}
