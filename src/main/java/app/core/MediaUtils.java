/*
 * Reads post, subreddit and comment details for display, and most methods pass the call unchanged
 * to PostUtils. The rest read the submission's JSON data node or plain getters themselves,
 * checking for a null submission or blank text first. No fields are kept, so the calls need no
 * order.
 */
package app.core;

import android.net.Uri;

import com.fasterxml.jackson.databind.JsonNode;

import net.dean.jraw.models.Comment;
import net.dean.jraw.models.CommentNode;
import net.dean.jraw.models.Submission;
import net.dean.jraw.models.Subreddit;
import net.dean.jraw.models.TrendingSearch.TrendingItem;
import net.dean.jraw.paginators.Sorting;
import net.dean.jraw.paginators.TimePeriod;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

import java.util.Locale;

import app.util5.AppUtils;
import app.util5.PostUtils;

/**
 * Reads the links, media and details of posts, subreddits and comments from their Reddit JSON.
 */
public class MediaUtils {

    public static String getShortLink(Submission submission) {
        return PostUtils.getShortUrl(submission);
    }

    public static String getPermalink(Submission submission) {
        return PostUtils.getPermalinkUrl(submission);
    }

    /**
     * Unlike getSelfText and getSubredditName, a null submission or a null url gives an empty
     * string rather than null, so callers can use the result without a null check.
     */
    public static String getUrl(Submission submission) {
        if (submission == null || submission.getUrl() == null) {
            return "";
        }
        return submission.getUrl();
    }

    public static String getSelfText(Submission submission) {
        return submission == null ? null : submission.getSelftext();
    }

    public static String getSubredditName(Submission submission) {
        return submission == null ? null : submission.getSubredditName();
    }

    public static Submission getSubmission(TrendingItem item) {
        return PostUtils.getFirstTrendingSubmission(item);
    }

    public static Subreddit getSubreddit(Submission submission) {
        return PostUtils.getSubredditDetail(submission);
    }

    public static Submission getCrosspostParent(Submission submission) {
        return PostUtils.getCrosspostParent(submission);
    }

    /**
     * The post hint in lower case, e.g. "hosted:video", or null.
     */
    public static String getPostType(String postHint) {
        // Null, empty or whitespace-only hints give null; anything else is trimmed and lowercased,
        // so " Hosted:Video " becomes "hosted:video". Locale.ENGLISH keeps the lowercasing the
        // same under locales such as Turkish, whose default rules map "I" differently.
        return StringUtils.isBlank(postHint) ? null : postHint.trim().toLowerCase(Locale.ENGLISH);
    }

    /**
     * Reddit's fallback MP4 of a hosted video, read from the crosspost parent when there is one.
     */
    public static String getFallbackUrl(Submission submission) {
        // A crosspost's video lives on its parent, so the parent's data node is read first; with
        // no parent the submission itself is used.
        Submission source = PostUtils.getCrosspostParent(submission);
        if (source == null) {
            source = submission;
        }
        // The full path is checked for a non-null value first so that getNodeAtPath is reached
        // only when fallback_url exists; a post without media or reddit_video gives null.
        if (source == null || !AppUtils.hasNonNullAtPath(source.getDataNode(), "media", "reddit_video", "fallback_url")) {
            return null;
        }
        return AppUtils.getNodeAtPath(source.getDataNode(), "media", "reddit_video", "fallback_url").asText();
    }

    public static Integer getKnownDuration(Submission submission) {
        return PostUtils.getVideoDuration(submission);
    }

    /**
     * True when a moderator, an admin or the author removed the post.
     */
    public static boolean isRemoved(Submission submission) {
        if (submission == null) {
            return false;
        }
        JsonNode node = submission.getDataNode();
        // Either test is enough: any non-null removed_by_category value, or self text exactly
        // equal to "[removed]", with case and spacing matching.
        return AppUtils.hasNonNullAtPath(node, "removed_by_category")
                || StringUtils.equals(submission.getSelftext(), "[removed]");
    }

    public static boolean isAuthorBlocked(Submission submission) {
        return PostUtils.isAuthorBlocked(submission);
    }

    public static boolean isHidden(CommentNode node) {
        return PostUtils.isAuthorBlockedComment(node);
    }

    public static boolean isNsfwProfile(Comment comment) {
        return PostUtils.isProfileOver18(comment);
    }

    public static String getSubredditId(Subreddit subreddit) {
        return PostUtils.getSubredditId(subreddit);
    }

    public static boolean hasIcon(Subreddit subreddit) {
        return PostUtils.hasIcon(subreddit);
    }

    public static String getIconUrl(Subreddit subreddit) {
        return PostUtils.getIconUrl(subreddit);
    }

    public static boolean hasBanner(Subreddit subreddit) {
        return PostUtils.hasBanner(subreddit);
    }

    public static String getBannerUrl(Subreddit subreddit) {
        return PostUtils.getBannerUrl(subreddit);
    }

    public static CharSequence describeSort(Sorting sort, TimePeriod time) {
        return PostUtils.formatSortLabel(sort, time);
    }

    public static String unescapeHtml(String text) {
        // Turns HTML entities from the JSON back into characters, e.g. "&amp;" becomes "&"; null
        // stays null.
        return StringEscapeUtils.unescapeHtml4(text);
    }

    /**
     * The host of the url without a leading "www.", or null when it has none.
     */
    public static String extractDomain(String url) {
        if (StringUtils.isBlank(url)) {
            return null;
        }
        // Trimmed first so surrounding spaces do not reach the parser; text without a scheme, such
        // as "example.com/x", has no host and gives null.
        String host = Uri.parse(url.trim()).getHost();
        return StringUtils.removeStartIgnoreCase(host, "www.");
    }
}
