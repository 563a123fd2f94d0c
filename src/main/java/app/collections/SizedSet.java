package app.collections;

import java.util.AbstractSet;
import java.util.Set;

import app.markers.CollectionMarker;

/**
 * An abstract base class for sets that already have a known size.
 * Subclasses should override [count] to return the current number of elements.
 */
public abstract class SizedSet<E> extends AbstractSet<E> implements Set<E>, CollectionMarker {

    protected SizedSet() {
    }

    /**
     * Returns the number of elements.
     */
    public abstract int count();

    /**
     * A final implementation of [size] that delegates to the `count` method.
     */
    @Override
    final public int size() {
        // size() is final here, so subclasses supply the element count only by implementing
        // count().
        return count();
    }
}
