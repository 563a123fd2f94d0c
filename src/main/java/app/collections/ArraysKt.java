/*
 * Static facade over array helpers. Every method forwards its arguments unchanged to ArraysCore or
 * ArraysJvm and returns that result, adding no checks of its own. The final class also extends
 * ArraysCore, so the statics it inherits are reachable here too.
 */
package app.collections;

import java.io.IOException;
import java.util.List;

import app.function.Transform;
import app.ranges.IndexRange;

public final class ArraysKt extends ArraysCore{
    public static List asListOf(Object[] array) {
        return ArraysCore.asListOf(array);
    }

    /**
     * Routed to ArraysJvm, while asListOf above goes to ArraysCore.
     */
    public static List asList(Object[] array) {
        return ArraysJvm.asList(array);
    }

    /**
     * The copy and fill variants pass flags and extra through untouched.
     */
    public static byte[] copyOfRangeBytes(byte[] source, byte[] destination, int offset, int from, int to) {
        return ArraysJvm.copyOfRangeBytes(source, destination, offset, from, to);
    }

    public static Object[] copyOfRange(Object[] source, Object[] destination, int offset, int from, int to) {
        return ArraysJvm.copyOfRange(source, destination, offset, from, to);
    }

    public static byte[] copyInto(byte[] source, byte[] destination, int offset, int from, int to, int flags, Object extra) {
        return ArraysJvm.copyInto(source, destination, offset, from, to, flags, extra);
    }

    public static Object[] copyIntoObjects(Object[] source, Object[] destination, int offset, int from, int to, int flags, Object extra) {
        return ArraysJvm.copyIntoObjects(source, destination, offset, from, to, flags, extra);
    }

    public static byte[] copyOfBytes(byte[] source, int from, int to) {
        return ArraysJvm.copyOfBytes(source, from, to);
    }

    public static Object[] copyOfObjects(Object[] source, int from, int to) {
        return ArraysJvm.copyOfObjects(source, from, to);
    }

    /**
     * Range bounds are forwarded as given, with no checking here.
     */
    public static void fillInts(int[] array, int value, int from, int to) {
        ArraysJvm.fillInts(array, value, from, to);
    }

    public static void fillObjects(Object[] array, Object value, int from, int to) {
        ArraysJvm.fillObjects(array, value, from, to);
    }

    public static void fillRangeInts(int[] array, int value, int from, int to, int flags, Object extra) {
        ArraysJvm.fillRangeInts(array, value, from, to, flags, extra);
    }

    public static void fillRangeObjects(Object[] array, Object value, int from, int to, int flags, Object extra) {
        ArraysJvm.fillRangeObjects(array, value, from, to, flags, extra);
    }

    /**
     * The mutable list comes from ArraysCore, while the plain asList comes from ArraysJvm.
     */
    public static List asMutableList(Object[] array) {
        return ArraysCore.asMutableList(array);
    }

    public static IndexRange indices(Object[] array) {
        return ArraysCore.indices(array);
    }

    public static int lastIndex(Object[] array) {
        return ArraysCore.lastIndex(array);
    }

    /**
     * This declares the checked IOException, so callers must handle it, unlike
     * CollectionsKt.joinToString, which declares none.
     */
    public static String joinToString(Object[] array, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, Transform transform, int flags, Object extra) throws IOException {
        return ArraysCore.joinToString(array, separator, prefix, postfix, limit, truncated, transform, flags, extra);
    }

    /**
     * Forwards directly, so what happens on empty or multi-element input is decided by ArraysCore.
     */
    public static char singleChar(char[] chars) {
        return ArraysCore.singleChar(chars);
    }

    public static Object singleOrNull(Object[] array) {
        return ArraysCore.singleOrNull(array);
    }

    /**
     * Uses a raw List, so callers cast the elements.
     */
    public static List toList(Object[] array) {
        return ArraysCore.toList(array);
    }

}
