/*
 * Static facade over list, collection and iterable helpers. Every method forwards its arguments
 * unchanged to one of CollectionsCore, ListFactories, ListUtils, IterableUtils, SortingUtils or
 * CollectionMutators and returns the result. The signatures use raw types, so element types are
 * not checked at compile time and callers cast results themselves. The final class extends
 * CollectionsCore, so its inherited statics are reachable through it as well.
 */
package app.collections;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import app.function.Transform;
import flow.ElementSequence;

public final class CollectionsKt extends CollectionsCore {
    /**
     * first, last and firstOrNull pass the list straight through, so CollectionsCore decides how
     * an empty list is handled.
     */
    public static Object first(List list) {
        return CollectionsCore.first(list);
    }

    public static Object last(List list) {
        return CollectionsCore.last(list);
    }

    /**
     * joinTo and joinToString forward every formatting argument unchanged, including flags and
     * extra, and declare no checked exception.
     */
    public static Appendable joinTo(Iterable iterable, Appendable buffer, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, Transform transform, int flags, Object extra) {
        return CollectionsCore.joinTo(iterable, buffer, separator, prefix, postfix, limit, truncated, transform, flags, extra);
    }

    public static String joinToString(Iterable iterable, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, Transform transform, int flags, Object extra) {
        return CollectionsCore.joinToString(iterable, separator, prefix, postfix, limit, truncated, transform, flags, extra);
    }

    public static Object firstOrNull(List list) {
        return CollectionsCore.firstOrNull(list);
    }

    /**
     * plusAll and plusElement take a Collection and return a List from CollectionsCore.
     */
    public static java.util.List plusAll(Collection collection, Iterable elements) {
        return CollectionsCore.plusAll(collection, elements);
    }

    public static java.util.List plusElement(Collection collection, Object element) {
        return CollectionsCore.plusElement(collection, element);
    }

    public static Object singleOrNull(Iterable iterable) {
        return CollectionsCore.singleOrNull(iterable);
    }

    public static java.util.List toList(Iterable iterable) {
        return CollectionsCore.toList(iterable);
    }

    /**
     * count is forwarded as given, with no range check here.
     */
    public static java.util.List takeFirst(Iterable iterable, int count) {
        return CollectionsCore.takeFirst(iterable, count);
    }

    public static int[] toIntArray(Collection collection) {
        return CollectionsCore.toIntArray(collection);
    }

    public static java.util.List reversedList(Iterable iterable) {
        return CollectionsCore.reversedList(iterable);
    }

    public static java.util.List toMutableList(Collection collection) {
        return CollectionsCore.toMutableList(collection);
    }

    public static Set toSet(Iterable iterable) {
        return CollectionsCore.toSet(iterable);
    }

    public static java.util.List zipToList(Iterable first, Iterable second) {
        return CollectionsCore.zipToList(first, second);
    }

    /**
     * listOptional goes to ListFactories, while optionalList below goes to ListUtils; the two take
     * separate paths.
     */
    public static java.util.List listOptional(java.util.List list) {
        return ListFactories.listOptional(list);
    }

    public static java.util.List emptyList() {
        return ListFactories.emptyList();
    }

    public static java.util.List listWithCapacity(int capacity) {
        return ListFactories.listWithCapacity(capacity);
    }

    public static java.util.List listOfNotNull(Object element) {
        return ListFactories.listOfNotNull(element);
    }

    /**
     * from, to, flags and extra are passed through, and the list's ordering is not checked here.
     */
    public static int binarySearch(java.util.List list, Comparable value, int from, int to, int flags, Object extra) {
        return ListUtils.binarySearch(list, value, from, to, flags, extra);
    }

    public static java.util.List emptyMutableList() {
        return ListUtils.emptyMutableList();
    }

    public static int lastIndexOf(java.util.List list) {
        return ListUtils.lastIndexOf(list);
    }

    /**
     * The varargs array is handed on as it is.
     */
    public static java.util.List listOf(Object... elements) {
        return ListUtils.listOf(elements);
    }

    public static java.util.List mutableListOf(Object... elements) {
        return ListUtils.mutableListOf(elements);
    }

    public static java.util.List arrayListOf(Object... elements) {
        return ListUtils.arrayListOf(elements);
    }

    public static java.util.List optionalList(java.util.List list) {
        return ListUtils.optionalList(list);
    }

    /**
     * shuffle and shuffleList take no list and pass nothing on, so any effect belongs to
     * ListUtils.
     */
    public static void shuffle() {
        ListUtils.shuffle();
    }

    public static void shuffleList() {
        ListUtils.shuffleList();
    }

    /**
     * defaultValue is forwarded to IterableUtils as given.
     */
    public static int sumOfInts(Iterable iterable, int defaultValue) {
        return IterableUtils.sumOfInts(iterable, defaultValue);
    }

    public static void sortList(java.util.List list) {
        SortingUtils.sortList(list);
    }

    /**
     * addAllOf, addAllArray and removeAllWhere forward to CollectionMutators and return its
     * boolean.
     */
    public static boolean addAllOf(Collection collection, Iterable elements) {
        return CollectionMutators.addAllOf(collection, elements);
    }

    public static boolean addAllArray(Collection collection, Object[] elements) {
        return CollectionMutators.addAllArray(collection, elements);
    }

    /**
     * The predicate has type Transform, the same type used for joining.
     */
    public static boolean removeAllWhere(java.util.List list, Transform predicate) {
        return CollectionMutators.removeAllWhere(list, predicate);
    }

    /**
     * Returns an ElementSequence rather than a List.
     */
    public static ElementSequence indicesOf(Iterable iterable) {
        return CollectionsCore.indicesOf(iterable);
    }

    public static java.util.List dropFirst(java.util.List list, int count){
        return CollectionsCore.dropFirst(list, count);
    }
}
