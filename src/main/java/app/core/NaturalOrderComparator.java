/*
 * Orders strings so embedded numbers compare by value: "file9" sorts before "file10". compare
 * splits both strings into alternating runs of digits and non-digits with chunk and compares them
 * pairwise. Digit runs compare by length first, then digit by digit. Other runs compare with
 * String.compareTo.
 */
package app.core;

import java.util.Comparator;

public class NaturalOrderComparator implements Comparator<String> {
    /**
     * Get the next chunk of digits or non-digits from the string
     *
     * @param s      String to examine
     * @param length length of the string
     * @param i      start position
     * @return the chunk
     */
    private final String chunk(final String s, final int length, final int i) {
        // Requires i < length, since the first character is read unconditionally; the result is
        // never empty.
        int start = i;
        final StringBuilder chunk = new StringBuilder();
        char c = s.charAt(start);
        chunk.append(c);
        start++;

        if (isDigit(c)) {
            for (; start < length; start++) {
                c = s.charAt(start);
                if (!isDigit(c)) {
                    break;
                }
                chunk.append(c);
            }
        } else {
            for (; start < length; start++) {
                c = s.charAt(start);
                if (isDigit(c)) {
                    break;
                }
                chunk.append(c);
            }
        }

        return chunk.toString();
    }

    private final boolean isDigit(final char ch) {
        // Only ASCII '0' to '9' count as digits; any other character is treated as text.
        return ch >= 48 && ch <= 57;
    }

    @Override
    public int compare(final String a, final String b) {
        // A null on either side compares as equal to anything.
        if (a == null || b == null) {
            return 0;
        }
        final int length1 = a.length();
        final int length2 = b.length();
        int i = 0;
        int j = 0;

        while (i < length1 && j < length2) {
            final String ca = chunk(a, length1, i);
            i += ca.length();
            final String cb = chunk(b, length2, j);
            j += cb.length();
            int result;

            if (isDigit(ca.charAt(0)) && isDigit(cb.charAt(0))) {
                // The longer digit run is the larger, so "10" beats "9"; leading zeros count too,
                // putting "007" after "7".
                final int bias = ca.length();
                result = bias - cb.length();
                if (result == 0) {
                    for (int k = 0; k < bias; k++) {
                        result = ca.charAt(k) - cb.charAt(k);
                        if (result != 0) {
                            return result;
                        }
                    }
                }
            } else {
                result = ca.compareTo(cb);
            }

            if (result != 0) {
                return result;
            }
        }

        // Reached when one string runs out while all chunks so far were equal, so the shorter
        // string sorts first: "a1" before "a1b".
        return length1 - length2;
    }
}
