/*
 * Sorts every suffix of a string so getOffset can report where the i-th smallest suffix starts.
 * Each Suffix keeps the shared text and a start offset instead of a substring, and compareTo walks
 * the characters until the first difference. For banana the order is a, ana, anana, banana, na,
 * nana, so getOffset(0) is 5 and getOffset(3) is 0.
 */
package app.util5;

import java.util.Arrays;

/**
 * A suffix array to use for suffix searching
 * Slow construction about n^2 logn*/

public class SuffixArray
{
    private Suffix[] suffixes;

    public SuffixArray(final String text)
    {
        final int n = text.length();

        this.suffixes = new Suffix[n];

        for (int i = 0; i < n; i++)
        {
            this.suffixes[i] = new Suffix(text, i);
        }

        Arrays.sort(this.suffixes);
    }

    public int getOffset(int index)
    {
        // An empty text gives an empty array, so every index throws.
        if(index < 0 || index >= suffixes.length)
            throw new IndexOutOfBoundsException();

        return suffixes[index].offset;
    }

    private static class Suffix implements Comparable<Suffix>
    {
        private final String text;
        private final int offset;

        private Suffix(final String text, final int offset)
        {
            this.text = text;
            this.offset = offset;
        }

        private char charAt(final int i)
        {
            return this.text.charAt(this.offset + i);
        }

        private int remainingLength()
        {
            return this.text.length() - this.offset;
        }

        @Override
        public int compareTo(final Suffix other)
        {
            if (this == other)
            {
                return 0; // Same object
            }

            final int remainingLengthUs = this.remainingLength();
            final int remainingLengthOther = other.remainingLength();
            final int n = Math.min(remainingLengthUs, remainingLengthOther);

            for (int i = 0; i < n; i++)
            {
                if (this.charAt(i) < other.charAt(i))
                {
                    return -1;
                }

                if (this.charAt(i) > other.charAt(i))
                {
                    return 1;
                }
            }

            // When one suffix is a prefix of the other, the shorter one sorts first: ana against
            // anana gives 3 - 5 = -2.
            return remainingLengthUs - remainingLengthOther;
        }

        @Override
        public String toString()
        {
            return this.text.substring(this.offset);
        }
    }

}
