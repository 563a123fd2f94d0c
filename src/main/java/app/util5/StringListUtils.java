/*
 * Helpers over string lists and arrays that handle null input. The membership tests differ only in
 * how they match: exact equality, case-sensitive substring or case-insensitive substring. The rest
 * are an index lookup, in-place removal, a 1-based number range and fixed-size chunking. A null or
 * empty list or a null search string makes each lookup return false or -1.
 */
package app.util5;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class StringListUtils {

    /**
     * Exact, case-sensitive equality against a single value.
     */
    public static boolean containsAny(List<String> base, String other) {
        if(base!=null && other!=null && !base.isEmpty()) {
            for(String s: base){
                if(StringUtils.equals(s, other)){
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Matches when other occurs inside an element, ignoring case; for example ["News","Pics"] with
     * "ew" gives true.
     */
    public static boolean containsIgnoreCase(List<String> base, String other) {
        if(base!=null && other!=null && !base.isEmpty()) {
            for(String s: base){
                if(StringUtils.containsIgnoreCase(s, other)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Yields 1 to size inclusive; size 0 or less gives an empty list.
     */
    public static List<Integer> rangeList(int size){
        List<Integer> list = new ArrayList<>();
        for(int i=1;i<=size;i++){
            list.add(i);
        }
        return list;
    }

    public static int indexOfMatch(List<String> list, String match) {
        if(list!=null && match!=null && !list.isEmpty()) {
            int index =0;
            for(String s: list){
                if(StringUtils.containsIgnoreCase(s, match)){
                    return index;
                }
                index++;
            }

        }

        return -1;
    }

    /**
     * Matches are collected first and removed after the loop, because removing during iteration
     * would throw ConcurrentModificationException. The list must be mutable, and the method
     * returns true only if something was removed.
     */
    public static boolean removeMatching(List<String> queries, String query) {
        if(queries!=null && query!=null && !queries.isEmpty()) {
            List<String> toRemove = new ArrayList<>();
            for(String s: queries){
                if(StringUtils.containsIgnoreCase(s,query)){
                    toRemove.add(s);
                }
            }

            return queries.removeAll(toRemove);
        }

        return false;
    }

    /**
     * endIndex trails startIndex by one step, so with 5 elements and i = 2 the chunks are [0,2),
     * [2,4) and then [4,5), holding the single element left.
     */
    public static <T> List<T[]> chunk(T[] tags, int i) {
        List<T[]> tagChunks = new ArrayList<>();
        int startIndex = 0;
        int endIndex =0;
        if(tags==null || tags.length==0){
            return tagChunks;
        }
        while(startIndex< tags.length){
            int tagsLeft = tags.length-endIndex;
            int delta = Math.min(i, tagsLeft);
            endIndex = startIndex+delta;
            T[] chunk = Arrays.copyOfRange(tags, startIndex, endIndex);
            tagChunks.add(chunk);
            startIndex += chunk.length;

        }
        return tagChunks;
    }

    /**
     * Case-sensitive counterpart of containsIgnoreCase.
     */
    public static boolean containsSubstringMatch(List<String> base, String other){
        if(base!=null && other!=null && !base.isEmpty()) {
            for(String s: base){
                if(StringUtils.contains(s, other)){
                    return true;
                }
            }
        }
        return false;
    }

}
