package app.collections;

import java.util.LinkedHashMap;

/**
 * A map that keeps its entries in the order they were first put.
 */
public class LookupMap<K, V> extends LinkedHashMap<K, V> {
}
