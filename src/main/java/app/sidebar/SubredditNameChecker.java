/*
 * Accepts a name only if it is not blank, is not one of five reserved feed names in any letter
 * case, and passes FeatureFlags.isValidSubredditName.
 */
package app.sidebar;

import app.accounts.FeatureFlags;
import app.util5.StringMatchUtils;

import org.apache.commons.lang3.StringUtils;

public class SubredditNameChecker {
    public static boolean isSearchableSubreddit(String s){
        if(StringUtils.isBlank(s)) return false;

        return !StringUtils.equalsAnyIgnoreCase(s, "frontpage", "all", "friends", "mod", "popular")
                && FeatureFlags.isValidSubredditName(s);
    }
}
