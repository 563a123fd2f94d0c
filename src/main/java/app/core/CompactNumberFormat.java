/*
 * Turns a long into a short string with a magnitude suffix, keeping one decimal only when the
 * leading part is a single digit. Negative values recurse on their absolute value with a minus
 * sign prepended.
 */
package app.core;

import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

public class CompactNumberFormat {
    private static final NavigableMap<Long, String> suffixes = new TreeMap();

    static {
        suffixes.put(1_000L, "k");
        suffixes.put(1_000_000L, "M");
        suffixes.put(1_000_000_000L, "B");
        suffixes.put(1_000_000_000_000L, "t");
        suffixes.put(1_000_000_000_000_000L, "q");
        suffixes.put(1_000_000_000_000_000_000L, "Q");
    }

    public static String formatCompact(long value) {
        //Long.MIN_VALUE == -Long.MIN_VALUE so we need an adjustment here
        if (value == Long.MIN_VALUE) return formatCompact(Long.MIN_VALUE + 1);
        if (value < 0) return "-" + formatCompact(-value);
        if (value < 1000) return Long.toString(value); //deal with easy case

        // Value is at least 1000 here, so floorEntry always finds an entry: the largest power of a
        // thousand not above value, e.g. 1234 maps to 1000 and "k".
        Map.Entry<Long, String> e = suffixes.floorEntry(value);
        Long divideBy = e.getKey();
        String suffix = e.getValue();

        long truncated = value / (divideBy / 10); //the number part of the output times 10
        // A decimal appears only for a one-digit leading part with a nonzero tenth: 1234 gives
        // truncated 12 and "1.2k", 1000 gives 10 and "1k", 12345 gives 123 and "12k".
        boolean hasDecimal = truncated < 100 && (truncated / 10d) != (truncated / 10);
        return hasDecimal ? (truncated / 10d) + suffix : (truncated / 10) + suffix;
    }
}
