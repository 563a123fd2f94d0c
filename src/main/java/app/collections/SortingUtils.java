package app.collections;

import java.util.Collections;
import java.util.List;

/**
 * Sorts lists in place.
 */
public class SortingUtils {

    /**
     * Sorts the list by the natural order of its elements; a list of at most one element is left
     * as it is.
     */
    @SuppressWarnings("unchecked")
    public static void sortList(List list) {
        if (list != null && list.size() > 1) {
            Collections.sort(list);
        }
    }
}
