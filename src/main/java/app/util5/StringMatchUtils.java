/*
 * String matching helpers built on commons-lang StringUtils that handle null input, plus a
 * replace-last-occurrence routine and a builder that wraps a string resource in a ColorSpan. The
 * vararg matchers recurse: each step checks the first candidate and passes a copy of the rest.
 */
package app.util5;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

import java.util.Arrays;
import java.util.List;

import app.ui3.ColorSpan;
import org.apache.commons.lang3.StringUtils;

public class StringMatchUtils {


    /**
     * Each recursion copies the remaining array. StringUtils.equals treats two nulls as equal, so
     * a null s1 matches a null entry.
     */
    public static boolean equalsAny(String s1, String... ss) {
        if (ss == null || ss.length == 0) {
            return false;
        }
        if (ss.length == 1) {
            return StringUtils.equals(s1, ss[0]);
        }
        return StringUtils.equals(s1, ss[0]) || equalsAny(s1, Arrays.copyOfRange(ss, 1, ss.length));
    }

    /**
     * A null var never matches, because StringUtils.containsIgnoreCase returns false for null.
     */
    public static boolean listContainsMatch(List<String> list, String var) {
        if(list==null || list.isEmpty()){
            return false;
        }

        for (String item : list) {
            if (StringUtils.containsIgnoreCase(item, var)) {
                return true;
            }
        }
        return false;
    }



    /**
     * True if any candidate occurs inside s1, ignoring case; for example "Hello World" with
     * ("xyz", "WORLD") fails on the first step and succeeds on the second.
     */
    public static boolean containsAnyIgnoreCase(String s1, String... ss) {
        if (ss == null || ss.length == 0) {
            return false;
        }
        if (ss.length == 1) {
            return StringUtils.containsIgnoreCase(s1, ss[0]);
        }
        return StringUtils.containsIgnoreCase(s1, ss[0]) || containsAnyIgnoreCase(s1, Arrays.copyOfRange(ss, 1, ss.length));
    }


    /**
     * Returns the first argument for which StringUtils.isBlank is false. Returns null when none
     * qualifies or no arguments are given.
     */
    public static String firstNonBlank(String... ss) {
        if (ss == null || ss.length == 0) {
            return null;
        }

        for(int i=0;i<ss.length;i++){
            if(!StringUtils.isBlank(ss[i])){
                return ss[i];
            }
        }

        return null;
    }


    public static SpannableStringBuilder getColoredTitle(int stringId) {
        final String title = AppUtils.getString2(stringId);
        ColorSpan colorSpan = new ColorSpan(FontCache.getTypeface(5));
        SpannableStringBuilder ssb = new SpannableStringBuilder(title);
        // The span covers the whole title, from 0 to its length.
        ssb.setSpan(colorSpan, 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    /**
     * For example, ("a-b-c", "-", "+") finds the last "-" at index 3 and returns "a-b+c". A null
     * argument or an absent target returns text unchanged.
     */
    public static String replaceLast(String text, String target, String replacement) {
        if(text==null||target==null||replacement==null){
            return text;
        }
        int index = text.lastIndexOf(target);
        if(index==-1){
            return text;
        }
        String first = text.substring(0, index);
        String last = text.substring(index+target.length());
        return first + replacement + last;
    }

    /**
     * Case-sensitive; the first entry that is a prefix of str ends the loop with true.
     */
    public static boolean startsWithAny(String str, List<String> subStrings) {
        if(str==null || subStrings==null){
            return false;
        }

        for(String subStr: subStrings){
            if(StringUtils.startsWith(str, subStr)){
                return true;
            }
        }
        return false;
    }
}
