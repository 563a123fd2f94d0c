package app.collections;

import java.util.AbstractList;
import java.util.List;

import app.markers.ListMarker;

/**
 * An abstract base class for lists that already have a known size.
 * Subclasses should override [count] to return the current number of elements.
 */
public abstract class SizedList<E> extends AbstractList<E> implements List<E>, ListMarker {

    protected SizedList() {
    }

    /**
     * Returns the number of elements.
     */
    public abstract int count();

    /**
     * A final implementation of [remove] that delegates to the `removeAt` method.
     */
    @Override
    final public E remove(int index) {
        // Final, so removal by index always goes through removeAt; subclasses implement that
        // instead of overriding remove(int).
        return removeAt(index);
    }

    /**
     * A final implementation of [size] that delegates to the `count` method.
     */
    @Override
    final public int size() {
        // Final; the element count comes only from count().
        return count();
    }

    /**
     * Removes and returns the element at the specified index from the list.
     */
    public abstract E removeAt(int index);
}
