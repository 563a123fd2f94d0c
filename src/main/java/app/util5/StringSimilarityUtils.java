package app.util5;

/**
 * Longest common substring search built on suffix arrays.
 */
public class StringSimilarityUtils {
    /**
     * Compares two strings from a given starting position. This routine provides the usual
     * "dictionary order," except that the comparisons can be restricted to start at a given point
     * in the strings.
     *
     * @param string1 The first string.
     * @param start1  Where to start comparing characters in the first string.
     * @param string2 The second string.
     * @param start2  Where to start comparing characters in the second string.
     * @return A negative number if string1 precedes string2; a positive number if string2 precedes
     * string1; and zero if the strings are the same Note that when the strings aren't the same,
     * this routine returns the difference between the Unicode values of the characters at the
     * first position they differ, which may not be strictly meaningful in some locales.
     */
    private static int compareFrom(String string1, int start1, String string2, int start2) {
        int length = Math.min(string1.length() - start1, string2.length() - start2); // The number of characters to compare
        for (int i = 0; i < length; i++) {
            if (string1.charAt(start1 + i) != string2.charAt(start2 + i)) {
                return string1.charAt(start1 + i) - string2.charAt(start2 + i);
            }
        }
        // Return a value indicating how the strings are alike.
        if (string1.length() - start1 < string2.length() - start2) {
            return -1;
        }
        if (string1.length() - start1 > string2.length() - start2) {
            return 1;
        }

        return 0;
    }

    /**
     * Finds the longest common initial substring of the suffixes of two strings. The substring is
     * found by traversing the strings in parallel from their starting positions, not by looking at
     * all possible substrings.
     *
     * @param s1 The first string.
     * @param start1  The offset within s1 where suffix to start looking for a matching substring.
     * @param s2 The second string.
     * @param start2  The offset within s2 where suffix to start looking for a matching substring.
     * @return The common substring
     */
    private static String commonPrefixFrom(String s1, int start1, String s2, int start2) {
        // Compare at most length characters.
        int length = Math.min(s1.length() - start1, s2.length() - start2);
        // Find the index of the first mismatch; or if the min string of characters is exhausted, return the substring.
        for (int i = 0; i < length; i++) {
            if (s1.charAt(start1 + i) != s2.charAt(start2 + i)) {
                return s1.substring(start1, start1 + i);
            }
        }

        // No mismatch was found, so the whole shorter remainder is common.
        return s1.substring(start1, start1 + length);
    }

    /**
     * Case-insensitive, and the result is lowercase: "Hello" and "yellow" give "ello". An empty
     * input gives "", and null inputs throw. On ties the first longest match found is kept.
     */
    public static String longestCommonSubstring(String string1, String string2) {
        //Make sure everything is lowercase.
        string1 = string1.toLowerCase();
        string2 = string2.toLowerCase();

        //Sort the suffixes of both strings.
        SuffixArray suffixArray1 = new SuffixArray(string1);
        SuffixArray suffixArray2 = new SuffixArray(string2);

        //The longest substring matched so far, found by comparing the prefixes of successive entries in the suffix arrays of the two strings.
        String matchedSubStr = "";

        int i_suffix = 0; // Index in the first string's suffix array
        int j_suffix = 0; // Index in the second string's suffix array

        // Repeat the following loop until one of the suffix arrays is exhausted.
        while (i_suffix < string1.length() && j_suffix < string2.length()) {
            int suffixStartIndex1 = suffixArray1.getOffset(i_suffix); // Suffix start position in the first string
            int suffixStartIndex2 = suffixArray2.getOffset(j_suffix); // Suffix start position in the second string
            String currentPairMatchedSubStr = StringSimilarityUtils.commonPrefixFrom(string1, suffixStartIndex1, string2, suffixStartIndex2);
            if (currentPairMatchedSubStr.length() > matchedSubStr.length()) {
                matchedSubStr = currentPairMatchedSubStr;
            }
            int compared = StringSimilarityUtils.compareFrom(string1, suffixStartIndex1, string2, suffixStartIndex2);
            if (compared < 0) {
                i_suffix++;
            } else {
                // On equal suffixes the second index advances, and either choice keeps the walk
                // moving.
                j_suffix++;
            }

        }

        return matchedSubStr;
    }

}
