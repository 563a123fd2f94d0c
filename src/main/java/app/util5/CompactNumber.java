/*
 * Shortens a long into a compact string with a magnitude suffix, showing one decimal place only
 * when the leading part is below ten.
 */
package app.util5;

import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

public class CompactNumber {

    private static final NavigableMap<Long, String> SUFFIXES = new TreeMap<>();
    static {
        SUFFIXES.put(1_000L, "k");
        SUFFIXES.put(1_000_000L, "M");
        SUFFIXES.put(1_000_000_000L, "B");
        SUFFIXES.put(1_000_000_000_000L, "t");
        SUFFIXES.put(1_000_000_000_000_000L, "q");
        SUFFIXES.put(1_000_000_000_000_000_000L, "Q");
    }

    public static String format(long value) {
        // Negating Long.MIN_VALUE overflows, so it is nudged up by one before the sign is split
        // off.
        if (value == Long.MIN_VALUE) return format(Long.MIN_VALUE + 1);
        if (value < 0) return "-" + format(-value);
        if (value < 1000) return Long.toString(value);
        Map.Entry<Long, String> e = SUFFIXES.floorEntry(value);
        Long divideBy = e.getKey();
        String suffix = e.getValue();

        // Keeps one extra digit. For 1,234,567 the floor entry is 1,000,000, it divides by 100,000
        // to 12, and the result is 1.2M. For 2,000,000 it gets 20, and 2.0 equals 2, so it prints
        // 2M.
        long truncated = value / (divideBy / 10);
        boolean hasDecimal = truncated < 100 && (truncated / 10d) != (truncated / 10);
        return hasDecimal ? (truncated / 10d) + suffix : (truncated / 10) + suffix;
    }
}
