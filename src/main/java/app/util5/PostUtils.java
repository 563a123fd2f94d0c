/*
 * Reads extra fields from the raw JSON of JRAW models (posts, subreddits, accounts, comments,
 * messages) that the typed getters do not cover, and builds URLs and labels from them. Nearly
 * every method first checks its argument for null and returns a fixed fallback (null, "", false or
 * a theme color), so callers can pass models straight from the network. Video URL lookups go
 * through getFieldOrCrosspost, which prefers the first crosspost parent from
 * getCrosspostParentJson over the post itself. Subreddit image getters pass raw fields through
 * UiHelper.getFileExtension, and the has* checks and getBannerOrHeaderUrl build on those getters.
 */
package app.util5;

import android.graphics.Color;
import android.text.Html;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;

import net.dean.jraw.models.Comment;
import net.dean.jraw.models.CommentNode;
import net.dean.jraw.models.LoggedInAccount;
import net.dean.jraw.models.Message;
import net.dean.jraw.models.PublicContribution;
import net.dean.jraw.models.Submission;
import net.dean.jraw.models.Subreddit;
import net.dean.jraw.models.Thing;
import net.dean.jraw.models.TrendingSearch.TrendingItem;

import app.accounts.FeatureFlags;
import app.censor.ContentBlocker;
import app.censor.ThresholdGate;
import org.apache.commons.lang3.StringEscapeUtils;
import org.jsoup.Jsoup;
import app.reddit.model.SortType;
import net.dean.jraw.models.JsonModel;
import theme.ThemeManager;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import net.dean.jraw.paginators.Sorting;
import net.dean.jraw.paginators.TimePeriod;

public class PostUtils {
    public static String getShortUrl(Submission sub) {
        String shortUrl = "";
        if (sub == null) return shortUrl;
        shortUrl = "https://redd.it/" + StringUtils.removeStart(sub.getFullName(), "t3_");
        return shortUrl;
    }

    /**
     * Returns null when neither field yields a sort, when the node is missing, or when parsing
     * fails; contest_mode is only read if suggested_sort is absent or null.
     */
    public static SortType getSuggestedSort(Submission sub) {
        if (sub == null) return null;
        try {
            JsonNode redditNode = sub.getDataNode();
            if (redditNode == null) return null;
            if (redditNode.hasNonNull("suggested_sort")) {
                String suggestedSort = redditNode.get("suggested_sort").asText().toUpperCase();
                // toUpperCase uses the default locale, and under a Turkish locale "i" becomes the
                // dotted capital I, so "confidence" would not match an enum constant without this
                // swap.
                suggestedSort = StringUtils.replace(suggestedSort, "\u0130", "I");
                // valueOf throws IllegalArgumentException for a value with no matching SortType
                // constant; the catch below records it and the method returns null.
                return SortType.valueOf(suggestedSort);
            } else if (redditNode.hasNonNull("contest_mode")) {
                boolean contestMode = redditNode.get("contest_mode").asBoolean();
                if (BooleanUtils.isTrue(contestMode)) {
                    return SortType.RANDOM;
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(ErrorMessageSanitizer.sanitize(e));
        }
        return null;
    }

    public static Subreddit getSubredditDetail(Submission sub) {
        if (sub == null) {
            return null;
        }
        // sr_detail is only present when the listing was requested with subreddit details, so a
        // null here is a normal outcome.
        JsonNode srDetailJson = AppUtils.getNodeAtPath(sub.getDataNode(), "sr_detail");
        if (srDetailJson != null) {
            return new Subreddit(srDetailJson);
        }
        return null;
    }

    /**
     * TOP with WEEK gives "TOP : WEEK" and HOT gives "HOT"; sortDuration is only read for TOP and
     * CONTROVERSIAL, so it may be null for other sorts.
     */
    public static String formatSortLabel(Sorting sort, TimePeriod sortDuration) {
        String sortType = sort.name().toUpperCase();
        if (sort == Sorting.TOP || sort == Sorting.CONTROVERSIAL) {
            sortType += " : " + sortDuration.name().toUpperCase();
        }
        return sortType;
    }

    public static String getPermalinkUrl(Submission submission) {
        if (submission == null) {
            return "";
        }
        return "https://www.reddit.com" + submission.getPermalink();
    }

    /**
     * Walks the data node along the given keys and returns the text value, or null when any step
     * is missing or the final value is JSON null.
     */
    private static String getJsonText(JsonModel sub, String... path) {
        if (sub == null || path == null) {
            return null;
        }
        JsonNode node = AppUtils.getNodeAtPath(sub.getDataNode(), path);
        if (node != null && !node.isNull()) {
            return node.asText();
        }
        return null;
    }

    /**
     * Crossposts carry their media on the parent post, so the field is read from the first
     * crosspost parent when one exists and from the post itself otherwise.
     */
    private static String getFieldOrCrosspost(Submission sub, String... path) {
        Submission crosspost = getCrosspostParent(sub);
        if (crosspost == null) {
            crosspost = sub;
        }
        return getJsonText(crosspost, path);
    }

    public static String getSubredditId(Subreddit subreddit) {
        if (subreddit == null) {
            return null;
        }
        // Falls back to the raw "name" field when the typed id getter returns null.
        return subreddit.getId() != null ? subreddit.getId() : subreddit.data("name");
    }

    public static String getDashVideoUrl(Submission sub) {
        return getFieldOrCrosspost(sub, "media", "reddit_video", "dash_url");
    }

    public static String getHlsVideoUrl(Submission sub) {
        return getFieldOrCrosspost(sub, "media", "reddit_video", "hls_url");
    }

    public static String getRpanScrubberUrl(Submission sub) {
        if (sub == null) {
            return null;
        }
        if ((AppUtils.hasNonNullAtPath(sub.getDataNode(), "rpan_video", "scrubber_media_url"))) {
            return sub.getDataNode().get("rpan_video").get("scrubber_media_url").asText();
        } else {
            return null;
        }
    }

    public static String getRpanHlsUrl(Submission sub) {
        if (sub == null) {
            return null;
        }
        if ((AppUtils.hasNonNullAtPath(sub.getDataNode(), "rpan_video", "hls_url"))) {
            return sub.getDataNode().get("rpan_video").get("hls_url").asText();
        } else {
            return null;
        }
    }

    /**
     * A missing path or any exception while reading yields null, so callers must treat null as
     * "duration unknown".
     */
    public static Integer getVideoDuration(Submission sub) {
        if (sub == null) {
            return null;
        }
        try {
            JsonNode rootNode = sub.getDataNode();
            if (rootNode != null && AppUtils.hasNonNullAtPath(rootNode, "media", "reddit_video", "duration")) {
                return rootNode.get("media").get("reddit_video").get("duration").asInt();
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static String getHlsPreviewUrl(Submission sub) {
        if (sub == null) {
            return null;
        }
        if ((AppUtils.hasNonNullAtPath(sub.getDataNode(), "preview", "reddit_video_preview", "hls_url"))) {
            return sub.getDataNode().get("preview").get("reddit_video_preview").get("hls_url").asText();
        } else {
            return null;
        }
    }

    /**
     * Returns false for a null post, so nothing is hidden when there is no post to judge.
     */
    public static boolean shouldHideNsfw(Submission sub) {
        if (sub == null) {
            return false;
        }
        boolean hideNsfw = BooleanUtils.isTrue(sub.isNsfw());
        // ContentBlocker is consulted only while refreshGate() returns true. Otherwise only the
        // isNsfw() flag decides.
        if (ThresholdGate.getInstance().refreshGate()) {
            return hideNsfw || ContentBlocker.isFiltered(sub);
        }
        return hideNsfw;
    }

    public static String getAvatarUrl(LoggedInAccount self) {
        String avatarUrl = null;
        if (self == null) return avatarUrl;
        JsonNode accountNode = self.getDataNode();
        if (AppUtils.hasNonNullAtPath(accountNode, "icon_img")) {
            avatarUrl = ColorCache.getInstance().getText(accountNode.get("icon_img").asText());
        }
        return avatarUrl;
    }

    /**
     * Wraps the parent's JSON in a new Submission each call; no instance is cached.
     */
    public static Submission getCrosspostParent(Submission sub) {
        JsonNode crosspostParentJson = getCrosspostParentJson(sub);
        if (crosspostParentJson == null) {
            return null;
        }
        return new Submission(crosspostParentJson);
    }

    public static JsonNode getCrosspostParentJson(Submission sub) {
        if (sub == null) {
            return null;
        }
        JsonNode subJson = sub.getDataNode();
        if (subJson != null && subJson.hasNonNull("crosspost_parent_list")) {
            // Only the first entry of the list is used; Jackson's get(0) returns null for an empty
            // array, which callers see as "no crosspost".
            return subJson.get("crosspost_parent_list").get(0);
        }
        return null;
    }

    /**
     * False unless is_gallery is present and non-null; a non-boolean value goes through Jackson's
     * asBoolean coercion.
     */
    public static boolean isGallery(Submission sub) {
        boolean isGallery = false;
        if (sub == null) return isGallery;
        JsonNode subJson = sub.getDataNode();
        if (AppUtils.hasNonNullAtPath(subJson, "is_gallery")) {
            isGallery = subJson.get("is_gallery").asBoolean();
        }
        return isGallery;
    }

    public static String getProfileImageUrl(PublicContribution user) {
        if (user == null) return null;
        if (AppUtils.hasNonNullAtPath(user.getDataNode(), "profile_img")) {
            return user.getDataNode().get("profile_img").asText();
        }
        return null;
    }

    /**
     * Starts from the current theme's main text color and keeps it when the subreddit, its
     * key_color or the parse is unusable; "#ff4500" would parse, while an unknown string makes
     * parseColor throw, which is swallowed.
     */
    public static int getKeyColor(Subreddit suredditDetail) {
        int color = ThemeManager.getInstance().getCurrentTheme().getMainTextColor();
        if (suredditDetail == null) return color;
        String colorStr = suredditDetail.data("key_color");
        if (StringUtils.isBlank(colorStr)) return color;
        try {
            color = Color.parseColor(colorStr);
        } catch (Exception e) {

        }
        return color;
    }

    /**
     * Unlike getCommunityIconUrl, a null subreddit gives null here rather than "".
     */
    public static String getIconUrl(Subreddit subredditDetail) {
        if (subredditDetail == null) return null;
        return getCommunityIconUrl(subredditDetail);
    }

    /**
     * community_icon is preferred and icon_img is used only when it is blank.
     */
    public static String getCommunityIconUrl(Subreddit subreddit) {
        if (subreddit == null) return "";
        String imageUrl = subreddit.data("community_icon");
        if (StringUtils.isBlank(imageUrl)) {
            imageUrl = subreddit.data("icon_img");
        }
        return UiHelper.getFileExtension(imageUrl);
    }

    public static String getHeaderImageUrl(Subreddit sub) {
        if (sub == null)
            return "";
        String imageUrl = sub.data("header_img");
        return UiHelper.getFileExtension(imageUrl);
    }

    public static String getBannerUrl(Subreddit sub) {
        if (sub == null)
            return "";
        String imageUrl = sub.getIconImage();
        return UiHelper.getFileExtension(imageUrl);
    }

    /**
     * The first non-blank source wins, in order: getBannerUrl, banner_background_image, header_img.
     */
    public static String getBannerOrHeaderUrl(Subreddit sub) {
        if (sub == null)
            return "";
        String imageUrl = getBannerUrl(sub);
        if (StringUtils.isBlank(imageUrl)) {
            imageUrl = sub.data("banner_background_image");
            imageUrl = UiHelper.getFileExtension(imageUrl);
        }
        if (StringUtils.isBlank(imageUrl)) {
            imageUrl = getHeaderImageUrl(sub);
        }
        return imageUrl;
    }

    /**
     * True when either community_icon or icon_img yields a non-blank result after
     * UiHelper.getFileExtension.
     */
    public static boolean hasIcon(Subreddit sub) {
        return !StringUtils.isBlank(getCommunityIconUrl(sub));
    }

    public static boolean hasHeaderImage(Subreddit sub) {
        return !StringUtils.isBlank(getHeaderImageUrl(sub));
    }

    public static boolean hasBanner(Subreddit sub) {
        return !StringUtils.isBlank(getBannerUrl(sub));
    }

    /**
     * Exact, case-sensitive match against the filter collection from FeatureFlags; blank or null
     * authors never match.
     */
    public static boolean isInFilterList(String author) {
        if (StringUtils.isBlank(author)) return false;
        return FeatureFlags.getInstance().getFilters().contains(author);
    }

    public static boolean isAuthorBlockedComment(CommentNode commentNode) {
        if (commentNode == null) return false;
        return isBlockedComment(commentNode.getComment());
    }

    /**
     * Only the author_is_blocked flag is checked here; isBlockedComment also accepts a
     * BLOCKED_AUTHOR collapse reason.
     */
    public static boolean isAuthorBlocked(PublicContribution commentNode) {
        if (commentNode == null) return false;
        Boolean authorIsBlocked = commentNode.data("author_is_blocked", Boolean.class);
        return BooleanUtils.isTrue(authorIsBlocked);
    }

    /**
     * A comment counts as blocked if either the author_is_blocked flag is true or the collapse
     * reason code is exactly "BLOCKED_AUTHOR".
     */
    private static boolean isBlockedComment(Comment comment) {
        if (comment == null) return false;
        Boolean authorIsBlocked = comment.data("author_is_blocked", Boolean.class);
        if (BooleanUtils.isTrue(authorIsBlocked)) return true;
        String reason = comment.data("collapsed_reason_code", String.class);
        return StringUtils.equals(reason, "BLOCKED_AUTHOR");
    }

    public static boolean isOriginalContent(Submission sub) {
        if (sub == null) return false;
        JsonNode postJson = sub.getDataNode();
        if (postJson != null && postJson.hasNonNull("is_original_content")) {
            return postJson.get("is_original_content").asBoolean();
        }
        return false;
    }

    public static boolean isProfileOver18(PublicContribution contribution) {
        if (contribution == null) return false;
        JsonNode contributionJson = contribution.getDataNode();
        if (AppUtils.hasNonNullAtPath(contributionJson, "profile_over_18"))
            return contributionJson.get("profile_over_18").asBoolean();
        return false;
    }

    public static boolean isNsfw(Comment comment) {
        if (comment == null) return false;
        JsonNode commentJson = comment.getDataNode();
        if (AppUtils.hasNonNullAtPath(commentJson, "over_18"))
            return commentJson.get("over_18").asBoolean();
        return false;
    }

    public static boolean isModerated(net.dean.jraw.models.FlairTemplate submission) {
        if (submission == null) return false;
        // True only for mod-only templates that are also either text-editable or have a non-blank
        // background color.
        return submission.isModOnly() && (submission.isTextEditable() || !StringUtils.isBlank(submission.getBackgroundColor()));
    }

    public static String getIdOf(net.dean.jraw.models.FlairTemplate subreddit) {
        if (subreddit == null) return null;
        return subreddit.getText();
    }

    public static Submission getFirstTrendingSubmission(TrendingItem trendingItem) {
        if (trendingItem == null) return null;
        List<Submission> subs = trendingItem.getResults();
        // An empty or missing result list gives null rather than throwing on get(0).
        if (subs == null || subs.size() < 1) return null;
        return subs.get(0);
    }

    /**
     * Returns the id of the first top-level comment, or null when there are no immediate children
     * or any link in the chain is null.
     */
    public static String getFirstCommentId(Submission submission) {
        if (submission == null) return null;
        CommentNode comments = submission.getComments();
        if (comments == null || comments.getImmediateSize() <= 0) return null;
        CommentNode firstComment = comments.get(0);
        if (firstComment == null) return null;
        Thing commentAbstr = firstComment.getComment();
        if (commentAbstr == null) return null;
        return commentAbstr.getId();
    }

    /**
     * Builds plain text by unescaping the HTML body, dropping literal backslash-n pairs, then
     * letting Jsoup strip the tags; any failure gives "".
     */
    public static String getMessagePlainText(Message inbox) {
        if (inbox == null) return "";
        String bodyText = getMessageBodyText(inbox);
        // This removes the two-character sequence
        // backslash-n, not real newlines.
        bodyText = StringUtils.replace(bodyText, "\\n", "");
        try {
            return Jsoup.parse(bodyText).text();
        } catch (Throwable ignored) {

        }
        return "";
    }

    /**
     * Returns "" when body_html is absent or reading fails, otherwise the body with HTML entities
     * such as "&lt;" turned back into "<".
     */
    public static String getMessageBodyText(Message inbox) {
        String body = "";
        if (inbox == null) return body;
        try {
            JsonNode inboxJson = inbox.getDataNode();
            if (AppUtils.hasNonNullAtPath(inboxJson, "body_html")) {
                // asText() gives the plain value, without the quotes and escapes of the JSON
                // form.
                String bodyHtml = inboxJson.get("body_html").asText();
                return StringEscapeUtils.unescapeHtml4(bodyHtml);
            }
        } catch (Throwable ignored) {

        }
        return body;
    }

    /**
     * Unlike getMessageBodyText, the HTML is returned still entity-escaped.
     */
    public static String getCommentBodyHtml(Comment comment) {
        String html = "";
        if (comment == null) return html;
        try {
            if (AppUtils.hasNonNullAtPath(comment.getDataNode(), "body_html")) {
                html = comment.getDataNode().get("body_html").asText();
            }
        } catch (Throwable ignored) {
        }
        return html;
    }

    public static String getSelfTextPlain(Submission submission) {
        if (submission == null) return "";
        String text = "";
        // The data node is dereferenced without a null check, so this requires a post with a data
        // node.
        JsonNode textHtmlNode = submission.getDataNode().get("selftext_html");
        if (textHtmlNode == null || textHtmlNode.isNull()) return text;
        text = textHtmlNode.asText();
        // A blank value is turned into "", so the decoding below runs on an empty string.
        if (StringUtils.isBlank(text)) {
            text = "";
        }
        // Decodes twice. For "&lt;p&gt;hi&lt;/p&gt;" the first pass gives "<p>hi</p>" and the
        // second gives "hi".
        text = Html.fromHtml(Html.fromHtml(text).toString()).toString();

        return text;
    }

    /**
     * Returns the escaped HTML as stored, and null rather than "" when it is missing.
     */
    public static String getPublicDescriptionHtml(Subreddit subreddit) {
        if (subreddit == null) {
            return null;
        }
        JsonNode publicDescriptionNode = subreddit.getDataNode().get("public_description_html");
        if (publicDescriptionNode == null || publicDescriptionNode.isNull()) {
            return null;
        }
        return publicDescriptionNode.asText();
    }
}
