/*
 * Package-private Map type adding getOrImplicitDefault, tagged with MapMarker.
 */
package app.collections;

import java.util.Map;

import app.markers.MapMarker;

interface DefaultMap<K, V> extends Map<K, V>, MapMarker {

    V getOrImplicitDefault(K key);
}
