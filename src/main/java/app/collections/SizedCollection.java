package app.collections;

import java.util.AbstractCollection;
import java.util.Collection;

import app.markers.CollectionMarker;

/**
 * An abstract base class for collections that already have a known size.
 * Subclasses should override [count] to return the current number of elements.
 */
public abstract class SizedCollection<E> extends AbstractCollection<E> implements Collection<E>, CollectionMarker {

    protected SizedCollection() {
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
        // size() is final, so every subclass reports its length only through count(); overriding
        // size() will not compile.
        return count();
    }
}
