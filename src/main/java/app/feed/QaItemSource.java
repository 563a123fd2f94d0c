package app.feed;

/**
 * The pages shown by a QaPagerAdapter, each named by a key that stays with the page when pages
 * move.
 */
public interface QaItemSource {

    int getPageCount();

    /**
     * Returns -1 when no page has the key.
     */
    int indexOfPage(String key);

    String getPageKey(int position);
}
