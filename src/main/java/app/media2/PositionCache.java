/*
 * Remembers one playback position and time, keyed by a name. The map keeps at most one entry, so
 * storing a new name forgets the previous one.
 */
package app.media2;

import android.util.Pair;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class PositionCache {

    private static final Map<String, Pair<Integer, Long>> cache = new LinkedHashMap<String, Pair<Integer, Long>>(1, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Pair<Integer, Long>> eldest) {
            // With a limit of one, putting a second name evicts the first, and putting the same
            // name only replaces its value.
            return size() > 1;
        }
    };

    public static Pair<Integer, Long> getCached(String name) {
        if (StringUtils.isBlank(name)) {
            return null;
        }
        return cache.get(name);

    }

    public static void putCached(String name, int position, long time) {
        // Blank names and negative values are dropped silently, so any stored entry stays in
        // place.
        if (StringUtils.isBlank(name) || position < 0 || time < 0) {
            return;
        }
        cache.put(name, new Pair<>(position, time));
    }
}
