package app.holder;

import v7.SortType;

/**
 * Wraps one SortType value as given; null is accepted.
 */
public class ItemHolder {
    SortType item;

    public SortType getItem() {
        return item;
    }

    public ItemHolder(SortType item) {
        this.item = item;
    }
}
