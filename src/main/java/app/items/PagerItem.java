package app.items;

/**
 * The data behind one page of a pager.
 */
public interface PagerItem {
}
