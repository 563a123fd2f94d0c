package app.pager;

import app.items.PagerItem;

/**
 * Holds the items of a pager, so a page can look up the item it shows.
 */
public interface PageHost {
    PagerItem getItem(int position);
}
