/*
 * Parses user and subreddit mentions out of typed text and gathers the names offered as
 * suggestions for them. Both regexes are compiled lazily from string resources with DOTALL and
 * cached in static fields. Extraction needs the whole input to match and returns the fourth
 * capture group, or an empty string otherwise. Suggested subreddits come from the current
 * account's subscriptions plus the members of cached multis. Suggested users come from favorites
 * plus the authors seen in the open comment thread. Both sets sort and deduplicate without regard
 * to case.
 */
package app.mention;

import app.multi.GalnoNiaManager;

import app.accounts.FeatureFlags;
import app.accounts.AccountManager2;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.dean.jraw.models.GalnoNia;
import net.dean.jraw.models.MultiSubreddit;

import o.o.joey.R;
import o.o.joey.Stringer.StringMaster;

import org.apache.commons.lang3.StringUtils;

import app.comments.CommentThreadPresenter;

public class MentionHelper {

    /**
     * Null until the first lookup; each getter fills its own field once and reuses it afterwards.
     */
    private static Pattern userPattern, subredditPattern;

    private static Pattern getSubredditPattern() {

        if (subredditPattern == null) {
            subredditPattern = Pattern.compile(StringMaster.getString(R.string.valuable_pat_s_suggest), Pattern.DOTALL);
        }

        return subredditPattern;
    }

    private static Pattern getUserPattern() {

        if (userPattern == null) {
            userPattern = Pattern.compile(StringMaster.getString(R.string.valuable_pat_u_suggest), Pattern.DOTALL);
        }

        return userPattern;
    }

    public static String extractSubredditName(String text) {

        if (text == null) {
            return "";
        }

        Matcher matcher = getSubredditPattern().matcher(text);
        // matches() needs the entire text to fit the pattern, not just part of it, so callers must
        // pass exactly the span to test.
        if (matcher.matches()) {
            return matcher.group(4);
        } else {
            return "";
        }
    }

    public static String extractUserName(String text) {

        if (text == null) {
            return "";
        }

        Matcher matcher = getUserPattern().matcher(text);

        if (matcher.matches()) {
            return matcher.group(4);
        } else {
            return "";
        }

    }

    public static boolean isUserOrSubredditPrefix(String text) {

        if (StringUtils.isBlank(text)) {
            return false;
        }


        // A hit anywhere counts, not only at the start, and "/u/" and "/r/" already contain "u/"
        // and "r/". For example, "four/five" passes because it contains "r/".
        if (StringUtils.containsAny(text.toLowerCase(), "/u/", "u/", "/r/", "r/")) {
            return true;
        }

        return false;
    }


    public static Set<String> getSuggestedSubreddits() {

        // CASE_INSENSITIVE_ORDER makes "Android" and "android" one entry, and the first one added
        // keeps its spelling, so a subscription's spelling wins over a multi member's.
        Set<String> result = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        result.addAll(FeatureFlags.getInstance().getSubscriptions(AccountManager2.getInstance().getUsername()));

        // Adds the members of each galnonia found in the cache. Multis missing from the cache
        // are skipped.
        for (String multiName : FeatureFlags.getInstance().getMultiNames()) {
            GalnoNiaManager cache2 = GalnoNiaManager.getInstance();
            GalnoNia galnoNia = cache2.findGalnoNia(multiName);
            if (galnoNia != null) {
                List<MultiSubreddit> relatedSubreddits = galnoNia.getSubreddits();
                if (relatedSubreddits != null) {
                    for (MultiSubreddit multiSubreddit : relatedSubreddits) {
                        result.add(multiSubreddit.getDisplayName());
                    }
                }
            }

        }

        return result;
    }

    public static Set<String> getSuggestedUsers(CommentThreadPresenter threadPresenter) {

        Set<String> result = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        result.addAll(FeatureFlags.getInstance().getFavorites(AccountManager2.getInstance().getUsername()));

        if (threadPresenter != null) {
            // Any exception ends collection early, but the names already added stay in the
            // returned set.
            try {
                if (threadPresenter.getCurrentSubmission() != null) {
                    result.add(threadPresenter.getCurrentSubmission().getAuthor());
                }

                if (threadPresenter.getContextSubmission() != null) {
                    result.add(threadPresenter.getContextSubmission().getAuthor());
                }

                // Only the nodes currently counted as visible contribute authors.
                for (int i = 0; i < threadPresenter.getVisibleCount(); i++) {
                    result.add(threadPresenter.getVisibleNode(i).getCommentNode().getComment().getAuthor());
                }
            } catch (Exception e) {
            }
        }


        return result;
    }


}
