/*
 * Guesses which commenters speak for the post's author and returns their usernames in a set that
 * always contains the submission author. Signals are author flair close to the post author's
 * flair, flair text or usernames that appear in the post's text, and a fuzzy match between
 * usernames and that text. Most checks run only when the subreddit name contains "iama", ignoring
 * case. The similarity checks rest on StringSimilarityUtils.longestCommonSubstring, which compares
 * lowercase copies.
 */
package app.util5;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.validation.InputPatternChecker;
import net.dean.jraw.models.CommentNode;
import net.dean.jraw.models.Flair;
import net.dean.jraw.models.Submission;
import org.apache.commons.lang3.StringUtils;

public class CommentAuthorMatcher {


    /**
     * Coverage is measured against inputFlair's length only. For example, "abcdefgh" (8 chars) and
     * "xxcdefyy" share "cdef", and 4 >= 8 * 0.5 gives true. Blank text on either side gives false.
     */
    public static boolean isSimilar(String inputFlair, String target, float thresh) {
        if (StringUtils.isBlank(inputFlair) || StringUtils.isBlank(target)) {
            return false;
        }

        String commonSubstr = StringSimilarityUtils.longestCommonSubstring(inputFlair, target);
        if (commonSubstr.length() >= inputFlair.length() * thresh) {
            return true;
        }
        return false;

    }

    public static Set<String> findRelatedAuthors(Submission s, CommentNode comments) {
        boolean isIama = StringUtils.containsIgnoreCase(s.getSubredditName(), "iama");

        Set<String> relatedAuthors = new HashSet<>();
        String op = s.getAuthor();
        relatedAuthors.add(op);
        String opTextFlair = s.getTitle();
        // Holds the title, the self text and the bodies of each direct child of the comments root
        // written by the post author; the contains checks below against it are case-sensitive.
        String opTitleFlair = s.getTitle() + " " + s.getSelftext();
        for (CommentNode c : comments.getChildren()) {
            if (c.getComment().getAuthor().equals(op)) {
                opTitleFlair = opTitleFlair + " " + c.getComment().getBody();
            }
        }


        Flair l = s.getAuthorFlair();

        String postLinkFlair = "";
        if (l != null) {
            postLinkFlair = l.getText();
        }


        // One flair per author: if an author's comments carry different non-empty flair, the one
        // walked last wins.
        Map<String, String> authorTextFlairMap = new HashMap<>();
        for (CommentNode cc : comments.walkTree()) {

            Flair commentAuthorFlair = cc.getComment().getAuthorFlair();
            if (commentAuthorFlair != null) {
                if (commentAuthorFlair.getText() != null && !commentAuthorFlair.getText().isEmpty()) {
                    authorTextFlairMap.put(cc.getComment().getAuthor(), cc.getComment().getAuthorFlair().getText());
                }
            }
        }


        if (isIama) {
            for (Map.Entry<String, String> entry : authorTextFlairMap.entrySet()) {
                String key = entry.getKey();
                String flair = entry.getValue();
                if (isSimilar(postLinkFlair, flair, .5f)) {
                    relatedAuthors.add(key);
                }

                if (opTitleFlair.contains(flair)) {
                    relatedAuthors.add(key);
                }
            }
        }


        Set<String> secondLevelAuthors = new HashSet<>();
        Set<String> secondLevelAuthorsWithFlair = new HashSet<>();
        for (CommentNode cc : comments.walkTree()) {
            // Only nodes whose getDepth() is 2 feed the username and fuzzy checks below.
            if (cc.getDepth() == 2) {
                secondLevelAuthors.add(cc.getComment().getAuthor());

                Flair commentAuthorFlair = cc.getComment().getAuthorFlair();
                if (commentAuthorFlair != null) {
                    if (!StringUtils.isBlank(commentAuthorFlair.getText())) {
                        secondLevelAuthorsWithFlair.add(cc.getComment().getAuthor());
                    }
                }
            }
        }


        // Outside "iama" subreddits, this check still runs when InputPatternChecker accepts the
        // title alone.
        if (isIama || InputPatternChecker.isValid(opTextFlair)) {
            for (String authorName : secondLevelAuthors) {
                if (opTitleFlair.contains(authorName)) {
                    relatedAuthors.add(authorName);
                }
            }
        }


        // The username is split around its best overlap with the text, each piece has leading and
        // trailing underscores and dots stripped, and the pieces are rejoined with spaces; the
        // better of the two coverage ratios must exceed 0.5. For example, with text containing
        // "alpha beta" and username "alpha_beta", the first overlap "alpha" covers 5/10 = 0.5,
        // which is not enough, but the adjusted "alpha beta" matches 10/10, so the author is
        // added.
        if (isIama) {
            for (String authorName : secondLevelAuthorsWithFlair) {
                String authorNameLower = authorName.toLowerCase();
                String commonSubStr = StringSimilarityUtils.longestCommonSubstring(opTitleFlair, authorName);
                int commonSubStrIndex = authorNameLower.indexOf(commonSubStr);
                String left = authorName.substring(0, commonSubStrIndex);
                int rightStartIndex = authorNameLower.indexOf(commonSubStr) + commonSubStr.length();
                String right = authorName.substring(rightStartIndex);
                String adjusted = normalizeSeparators(left) + " " + normalizeSeparators(commonSubStr) + " " + normalizeSeparators(right);
                adjusted = adjusted.trim();

                String commonSubStrAdjusted = StringSimilarityUtils.longestCommonSubstring(opTitleFlair, adjusted);

                float qual = Math.max(
                        (float) commonSubStr.length() / authorName.length(),
                        (float) commonSubStrAdjusted.length() / (adjusted.length()));

                if (qual > .5) {
                    relatedAuthors.add(authorName);
                }
            }
        }


        return relatedAuthors;
    }

    private static String normalizeSeparators(String str) {
        return StringUtils.strip(str, "_.");
    }


}
