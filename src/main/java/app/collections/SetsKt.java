/*
 * Static facade over set helpers. Each method forwards unchanged to SetFactories or
 * MutableSetFactories, and the final class extends SetsCore. setOf is served by
 * MutableSetFactories.
 */
package app.collections;

import java.util.Set;

public final class SetsKt extends SetsCore{
    public static Set optionalSet(Set set) {
        return SetFactories.optionalSet(set);
    }

    public static Set emptySet() {
        return SetFactories.emptySet();
    }

    public static Set setWithCapacity(int capacity) {
        return SetFactories.setWithCapacity(capacity);
    }

    public static Set setOfNotNull(Object element) {
        return SetFactories.setOfNotNull(element);
    }

    public static Set emptyMutableSet() {
        return MutableSetFactories.emptyMutableSet();
    }

    public static Set setOf(Object ...objects) {
        return MutableSetFactories.setOf(objects);
    }
}
