package app.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Lists of names compared as reddit compares them, without case, and small list helpers.
 */
public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    /**
     * The size of the collection, 0 for null.
     */
    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    public static boolean contains(List<String> list, String value) {
        return indexOf(list, value) != -1;
    }

    /**
     * The first index whose text equals value without case, or -1.
     */
    public static int indexOf(List<String> list, String value) {
        if (list == null) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            if (StringUtils.equalsIgnoreCase(list.get(i), value)) {
                return i;
            }
        }
        return -1;
    }

    public static boolean containsAny(List<String> list, Collection<String> values) {
        if (list == null || values == null) {
            return false;
        }
        for (String value : values) {
            if (contains(list, value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The array cut into consecutive parts of size items; the last part may be shorter.
     */
    public static <T> List<T[]> partition(T[] array, int size) {
        List<T[]> parts = new ArrayList<>();
        if (array == null || size <= 0) {
            return parts;
        }
        for (int from = 0; from < array.length; from += size) {
            parts.add(Arrays.copyOfRange(array, from, Math.min(array.length, from + size)));
        }
        return parts;
    }

    /**
     * The labels "1" to count.
     */
    public static List<String> toList(int count) {
        List<String> list = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            list.add(String.valueOf(i));
        }
        return list;
    }
}
