/*
 * Static facade over map helpers. Each method forwards unchanged to MapFactories or MapUtils,
 * taking and returning raw Map types. The final class extends MapsCore, so its statics are
 * reachable here too.
 */
package app.collections;

import java.util.Map;

import app.lazy.MapAction;

public final class MapsKt extends MapsCore{
    public static Map copyMap(Map map) {
        return MapFactories.copyMap(map);
    }

    public static Map emptyMap() {
        return MapFactories.emptyMap();
    }

    public static Map mapWithCapacity(int capacity) {
        return MapFactories.mapWithCapacity(capacity);
    }

    /**
     * Returns an int capacity that MapFactories computes from the expected size, not a map.
     */
    public static int mapCapacity(int expectedSize) {
        return MapFactories.mapCapacity(expectedSize);
    }

    public static Map buildMap(MapAction action) {
        return MapFactories.buildMap(action);
    }

    public static Map emptyMutableMap() {
        return MapUtils.emptyMutableMap();
    }

    /**
     * MapUtils decides what happens on a missing key; nothing is checked here.
     */
    public static Object getOrThrow(Map map, Object key) {
        return MapUtils.getOrThrow(map, key);
    }

    public static Map plusEntries(Map map, MapAction action) {
        return MapUtils.plusEntries(map, action);
    }

    public static Map toMapOf(Iterable iterable) {
        return MapUtils.toMapOf(iterable);
    }

    public static Map toSortedMap(Map map) {
        return MapUtils.toSortedMap(map);
    }

    public static Map optionalMap(Map map) {
        return MapUtils.optionalMap(map);
    }
}
