package ue;

import java.util.ArrayList;

/**
 * A list that keeps only the latest entries: adding past the capacity drops the oldest one, so
 * index 0 is always the oldest entry kept.
 */
public class FixedList<E> extends ArrayList<E> {
    private final int capacity;

    public FixedList(int capacity) {
        super(capacity);
        this.capacity = capacity;
    }

    @Override
    public boolean add(E e) {
        super.add(e);
        while (size() > capacity) {
            remove(0);
        }
        return true;
    }
}
