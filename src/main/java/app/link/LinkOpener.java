/*
 * Turns posts, comment references and url strings into Intents for the app's screens. open and
 * openLink fill extras straight from their arguments. openRedditUrl parses the url, keeps the
 * non-empty path segments and asks classifyLink which screen the url names. It then reads ids and
 * query values from fixed segment positions and hands WIKI, OTHER and non-reddit links to the
 * browser. The submission and the feed go into caches under random UUID keys, and only the key
 * travels in the Intent. Every launch goes through start, which adds FLAG_ACTIVITY_NEW_TASK when
 * the context is not an Activity.
 */
package app.link;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.neovisionaries.ws.client.WebSocket;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.dean.jraw.models.Submission;

import o.o.joey.Activities.CommentActivity;
import o.o.joey.Activities.GalnoniaActivity;
import o.o.joey.Activities.LiveThreadActivity;
import o.o.joey.Activities.Messages;
import o.o.joey.Activities.QAActivity;
import o.o.joey.Activities.SearchActivity;
import o.o.joey.Activities.SubredditActivity;
import o.o.joey.Activities.UserProfileActivity;

import org.apache.commons.lang3.StringUtils;

import app.util5.ContributionCache;
import cache.ObjectCache;

/**
 * Opens posts, comments and reddit urls inside the app. A reddit url is read by its path and
 * started in the screen that shows it; wiki pages and the rest go to the browser.
 */
public class LinkOpener {

    /**
     * The kinds of url classifyLink tells apart; openRedditUrl opens a screen for each kind except
     * WIKI, OTHER and NOT_REDDIT_LINK, which go to the browser.
     */
    public enum LinkType {
        COMMENTS,
        SUBREDDIT,
        USER,
        MULTIREDDIT,
        LIVE,
        MESSAGE,
        SEARCH,
        WIKI,
        OTHER,
        NOT_REDDIT_LINK
    }

    /**
     * Opens a post: the Q&A view when qa is set, else its comments page. A feed and the post's
     * position in it let the comments page swipe to the next and previous posts.
     */
    public static void open(boolean qa, Context context, Submission submission, boolean openLink,
                            boolean fromTrackingList, Object feed, Integer position) {
        if (context == null || submission == null) {
            return;
        }
        // The submission object is put in the cache under this random key, and the Intent carries
        // only the key.
        String token = UUID.randomUUID().toString();
        ContributionCache.getInstance().putContribution(token, submission);
        Intent intent;
        if (qa) {
            intent = new Intent(context, QAActivity.class);
            // The Q&A screen uses its own extra names and gets no feed, position or link flags.
            intent.putExtra("Submission_Id", submission.getId());
            intent.putExtra("THE_SUBMISSION_OBJECT", token);
        } else {
            intent = new Intent(context, CommentActivity.class);
            intent.putExtra("submission", submission.getId());
            intent.putExtra("subreddit", submission.getSubredditName());
            intent.putExtra("submission_token", token);
            intent.putExtra("EXTRA_OPEN_LINK", openLink);
            intent.putExtra("ETL", fromTrackingList);
            // The feed is cached only when both feed and position are given; if either is missing,
            // the comments screen gets neither extra.
            if (feed != null && position != null) {
                String feedKey = UUID.randomUUID().toString();
                ObjectCache.getInstance().put(feedKey, feed);
                intent.putExtra("oisdlk3232iodzfl", feedKey);
                intent.putExtra("KL300", position.intValue());
            }
        }
        start(context, intent);
    }

    /**
     * Opens a comment of a post with contextCount parent comments above it.
     */
    public static void openLink(Context context, String subreddit, String submissionId, String commentId,
                                int contextCount, boolean noParticipation) {
        if (context == null || StringUtils.isEmpty(submissionId)) {
            return;
        }
        Intent intent = new Intent(context, CommentActivity.class);
        intent.putExtra("submission", submissionId);
        intent.putExtra("subreddit", subreddit);
        intent.putExtra("np", noParticipation);
        // Without a comment id, neither the highlight extra nor contextCount is put.
        if (!StringUtils.isEmpty(commentId)) {
            intent.putExtra("highlight_context", commentId);
            intent.putExtra("EXTRA_HIGHLIGHT_CONTEXT_COUNT", contextCount);
        }
        start(context, intent);
    }

    public static void openUrl(Context context, String url) {
        openRedditUrl(false, context, url);
    }

    /**
     * Opens a reddit url in the screen that shows it; a comments url opens in the Q&A view when qa
     * is set. Urls that no screen shows go to the browser.
     */
    public static void openRedditUrl(boolean qa, Context context, String url) {
        if (context == null || StringUtils.isEmpty(url)) {
            return;
        }
        Uri uri = parse(url);
        List<String> path = getPath(uri);
        Intent intent = null;
        // classifyLink parses the url again on its own; the uri and path above are used only to
        // read ids and segments.
        switch (classifyLink(url)) {
            case COMMENTS: {
                // For redd.it links the id is the single path segment; otherwise it is the segment
                // after "comments".
                String id = getSubmissionId(uri, path);
                int at = path.indexOf("comments");
                intent = new Intent(context, qa ? QAActivity.class : CommentActivity.class);
                intent.putExtra(qa ? "Submission_Id" : "submission", id);
                if (qa) {
                    // Q&A gets only the post id; the subreddit, highlight and np extras are
                    // skipped.
                    break;
                }
                // A /comments/<id> url has no subreddit segment, so no subreddit extra is put.
                if (path.size() > 1 && path.get(0).equals("r")) {
                    intent.putExtra("subreddit", path.get(1));
                }
                // For /r/pics/comments/abc/title/def?context=3 the path is [r, pics, comments,
                // abc, title, def] and at is 2, so the id is abc, def is highlighted and the count
                // is 3.
                if (at >= 0 && path.size() > at + 3) {
                    intent.putExtra("highlight_context", path.get(at + 3));
                    int contextCount = 0;
                    // A missing or non-numeric context query makes parseInt throw, which leaves
                    // the count at 0.
                    try {
                        contextCount = Integer.parseInt(uri.getQueryParameter("context"));
                    } catch (Exception ignored) {
                    }
                    intent.putExtra("EXTRA_HIGHLIGHT_CONTEXT_COUNT", contextCount);
                }
                // True for hosts such as np.reddit.com; a null host gives false.
                intent.putExtra("np", StringUtils.startsWithIgnoreCase(uri.getHost(), "np."));
                break;
            }
            case SUBREDDIT:
                intent = new Intent(context, SubredditActivity.class);
                // classifyLink gives SUBREDDIT only for paths of two or more segments that start
                // with "r", so index 1 exists.
                intent.putExtra("subreddit", path.get(1));
                break;
            case USER: {
                intent = new Intent(context, UserProfileActivity.class);
                // USER needs more than one segment, so index 1 is the name. An optional third
                // segment is lowercased and renamed where needed, so /user/bob/Upvoted passes
                // "liked".
                intent.putExtra("username", path.get(1));
                if (path.size() > 2) {
                    String where = path.get(2).toLowerCase(Locale.ENGLISH);
                    if (where.equals("upvoted")) {
                        where = "liked";
                    } else if (where.equals("downvoted")) {
                        where = "disliked";
                    }
                    intent.putExtra("extra_where", where);
                }
                break;
            }
            case MULTIREDDIT:
                intent = new Intent(context, GalnoniaActivity.class);
                intent.putExtra("EXTRA_PROFILE", path.get(1));
                // MULTIREDDIT needs more than three segments with "m" third, so /user/bob/m/pics
                // gives profile bob and name pics.
                intent.putExtra("EXTRA_FULL_NAME", path.get(3));
                break;
            case LIVE:
                intent = new Intent(context, LiveThreadActivity.class);
                intent.putExtra("live_id", path.get(1));
                break;
            case MESSAGE:
                intent = new Intent(context, Messages.class);
                // /message alone passes "inbox"; /message/unread passes "unread".
                intent.putExtra("where_messages", path.size() > 1 ? path.get(1) : "inbox");
                break;
            case SEARCH:
                intent = new Intent(context, SearchActivity.class);
                // Missing query values become empty strings rather than null.
                intent.putExtra("search_query", StringUtils.defaultString(uri.getQueryParameter("q")));
                intent.putExtra("extra_sort", StringUtils.defaultString(uri.getQueryParameter("sort")));
                intent.putExtra("extra_time_period", StringUtils.defaultString(uri.getQueryParameter("t")));
                // Only a search under /r/<name>/search passes a subreddit, and limit_to_sub is
                // true only when restrict_sr is exactly "on".
                if (path.size() > 1 && path.get(0).equals("r")) {
                    intent.putExtra("erewrhg", path.get(1));
                    intent.putExtra("limit_to_sub", "on".equals(uri.getQueryParameter("restrict_sr")));
                }
                break;
            default:
                // WIKI, OTHER and NOT_REDDIT_LINK return here without reaching start, since intent
                // is still null.
                LinkHandler.openInPreferredBrowser(context, url, true, null);
                return;
        }
        start(context, intent);
    }

    /**
     * What a url shows on reddit. Hosts other than reddit's give NOT_REDDIT_LINK.
     */
    public static LinkType classifyLink(String url) {
        if (StringUtils.isEmpty(url)) {
            return LinkType.NOT_REDDIT_LINK;
        }
        Uri uri = parse(url);
        // A url without a host gives an empty string, which falls through to NOT_REDDIT_LINK.
        String host = StringUtils.defaultString(uri.getHost()).toLowerCase(Locale.ENGLISH);
        List<String> path = getPath(uri);
        // Only the exact host redd.it counts, and only a one-segment path such as redd.it/abc is
        // COMMENTS.
        if (host.equals("redd.it")) {
            return path.size() == 1 ? LinkType.COMMENTS : LinkType.OTHER;
        }
        // Accepts reddit.com and any subdomain such as old.reddit.com; notreddit.com fails both
        // tests because it lacks the leading dot.
        if (!(host.equals("reddit.com") || host.endsWith(".reddit.com"))) {
            return LinkType.NOT_REDDIT_LINK;
        }
        if (path.isEmpty()) {
            return LinkType.OTHER;
        }
        String first = path.get(0);
        int size = path.size();
        // Segment matching is case-sensitive, so /R/pics gives OTHER.
        switch (first) {
            case "comments":
                return size > 1 ? LinkType.COMMENTS : LinkType.OTHER;
            case "r":
                // /r/pics is a subreddit; /r/pics/comments with no id after it matches none of the
                // tests below and gives OTHER.
                if (size == 2) {
                    return LinkType.SUBREDDIT;
                }
                if (size > 3 && path.get(2).equals("comments")) {
                    return LinkType.COMMENTS;
                }
                if (size > 2 && path.get(2).equals("wiki")) {
                    return LinkType.WIKI;
                }
                if (size > 2 && path.get(2).equals("search")) {
                    return LinkType.SEARCH;
                }
                // /r/pics/top is SUBREDDIT, though openRedditUrl passes on only the name, not the
                // sort.
                if (size > 2 && isSort(path.get(2))) {
                    return LinkType.SUBREDDIT;
                }
                return LinkType.OTHER;
            case "u":
            case "user":
                // /u/bob/m/pics is a multireddit, while /u/bob/m alone is still USER.
                if (size > 3 && path.get(2).equals("m")) {
                    return LinkType.MULTIREDDIT;
                }
                return size > 1 ? LinkType.USER : LinkType.OTHER;
            case "live":
                return size > 1 ? LinkType.LIVE : LinkType.OTHER;
            // Any /message path counts, even with nothing after it; /search and /wiki likewise
            // need no further segment.
            case "message":
                return LinkType.MESSAGE;
            case "search":
                return LinkType.SEARCH;
            case "wiki":
                return LinkType.WIKI;
            default:
                return LinkType.OTHER;
        }
    }

    /**
     * The id of the post a reddit comments url or redd.it short link names, or null for any other
     * text.
     */
    public static String extractSubmissionId(String url) {
        // The url is trimmed before both classifying and parsing; a null url trims to null and
        // classifies as NOT_REDDIT_LINK.
        if (classifyLink(StringUtils.trim(url)) != LinkType.COMMENTS) {
            return null;
        }
        Uri uri = parse(StringUtils.trim(url));
        return getSubmissionId(uri, getPath(uri));
    }

    public static void closeQuietly(WebSocket webSocket) {
        if (webSocket == null) {
            return;
        }
        try {
            // Any Throwable from disconnect is swallowed, Errors included.
            webSocket.disconnect();
        } catch (Throwable ignored) {
        }
    }

    private static boolean isSort(String segment) {
        // An exact, case-sensitive match against these sort names.
        return StringUtils.equalsAny(segment, "hot", "new", "top", "rising", "controversial", "best", "gilded");
    }

    private static String getSubmissionId(Uri uri, List<String> path) {
        // Both callers reach this only after classifyLink gave COMMENTS, which for redd.it means
        // exactly one path segment.
        if ("redd.it".equalsIgnoreCase(uri.getHost())) {
            return path.get(0);
        }
        int at = path.indexOf("comments");
        // The id is the segment after the first "comments", so /r/pics/comments/abc/title gives
        // abc; null when nothing follows.
        return at >= 0 && path.size() > at + 1 ? path.get(at + 1) : null;
    }

    private static Uri parse(String url) {
        String full = url.contains("://") ? url : "https://" + StringUtils.removeStart(url, "//");
        return Uri.parse(full);
    }

    private static List<String> getPath(Uri uri) {
        List<String> path = new ArrayList<>();
        for (String segment : uri.getPathSegments()) {
            // Empty segments are skipped, so indexes such as path.get(1) count only non-empty
            // segments.
            if (!StringUtils.isEmpty(segment)) {
                path.add(segment);
            }
        }
        return path;
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            // Starting an Activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK; the
            // flag is added to the given intent itself.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
