/*
 * Holds a fixed list of subreddit names and answers whether a given name is in it; matching is
 * done by FeatureFlags.contains.
 */
package app.accounts;

import java.util.ArrayList;
import java.util.List;

public class ExemptSubreddits {
    private static List<String> names = new ArrayList<>();

    static {
        names.add("IAmA");
        names.add("india");
        names.add("BelreLin");
        names.add("science");
        names.add("askscience");
        names.add("DIY");
    }

    /**
     * The result is exactly FeatureFlags.contains; rules such as case handling belong to that
     * method.
     */
    public static boolean isExempt(String subredditName) {
        if (FeatureFlags.contains(names, subredditName)) {
            return true;
        } else {
            return false;
        }
    }
}
