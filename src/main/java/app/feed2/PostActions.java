/*
 * Binds the vote, score and favorite controls for a Submission, and opens a submission's content
 * in the matching screen. The click handlers that bindVoteButtons and bindFavoriteButton install
 * call upvote, downvote and toggleFavorite. Those methods send the change through
 * ContributionActions and redraw from the state in ContentStateCache. Color filters are shared:
 * each Context gets one VoteColors, held weakly in colorsByContext, and tint filters are kept per
 * color int in colorFilterCache. Because filters are reused, a view can be checked by filter
 * identity and left untouched when it already shows the right one. openSubmission picks a target
 * from the post's LinkType and uses getContentUrl to swap GIF links for their preview video and to
 * rewrite some video links.
 */
package app.feed2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import theme.ThemeCache;

import com.fasterxml.jackson.databind.JsonNode;

import app.holder.ActivityMessageHolder;

import java.util.HashMap;
import java.util.WeakHashMap;

import app.prefs.LinkPrefs;

import net.dean.jraw.models.Submission;

import o.o.joey.Activities.RedditGalleryActivity;
import o.o.joey.R;
import xyz.hanks.library.SmallBang;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import app.util5.AppUtils;
import app.util5.ColorCache;
import app.util5.CompactNumber;
import app.util5.ContributionCache;
import app.util5.PostUtils;
import app.util5.ResourceUtils;
import app.util5.UiHelper;

import app.download2.PlaylistUrls;
import app.link.LinkHandler;
import app.link.LinkOpener;
import app.actions.ContributionActions;
import app.notify.ContentStateCache;
import app.filter4.LinkClassifier;
import app.filter4.LinkClassifier.LinkType;
import app.reddit.model.Vote;
import app.ads3.AdManager;
import app.ui3.ClickListener;
import app.accounts.AccountManager2;
import app.settings.AppSettings;
import org.greenrobot.eventbus.EventBus;

public class PostActions {

    /**
     * Holds one VoteColors per Context. Keys are weak, so an entry can be dropped once its Context
     * is no longer reachable elsewhere.
     */
    private static WeakHashMap<Context, VoteColors> colorsByContext = new WeakHashMap<>();
    /**
     * Holds one SRC_IN tint filter per color int, shared by every VoteColors. Because of this,
     * getTintFilter returns the same object for the same tint, which the identity checks in
     * updateVoteUi and bindFavoriteButton depend on.
     */
    private static HashMap<Integer, ColorFilter> colorFilterCache = new HashMap<>();

    /**
     * Called by upvote and downvote after the votable check passes and before the vote is sent. It
     * runs for toggling a vote off as well as for casting one.
     */
    public interface VoteCallback {
        void onConfirmed();
    }

    /**
     * Toggles a downvote. If the cached vote is anything but DOWNVOTE, a DOWNVOTE is sent; if it
     * already is DOWNVOTE, NO_VOTE is sent. The arrows and score are redrawn right after the vote
     * call, from the cache. A post that is not votable only gets an error toast.
     */
    public static void downvote(Activity a, Submission post, ImageView upvote, ImageView downvote, TextView scoreText, int tintColor, boolean animate, VoteCallback confirmCallback) {

        if (!ContributionActions.isVotable(post)) {
            showVoteError(post);
            return;
        }

        if (confirmCallback != null) {
            confirmCallback.onConfirmed();
        }

        if (ContentStateCache.getVote(post) != Vote.DOWNVOTE) {
            ContributionActions.doubleTapVote(Vote.DOWNVOTE, post, a, downvote);
            updateVoteUi(a, post, upvote, downvote, scoreText, animate, tintColor);
        } else {
            // Clearing a vote never animates, whatever the animate argument says.
            ContributionActions.doubleTapVote(Vote.NO_VOTE, post, a, downvote);
            updateVoteUi(a, post, upvote, downvote, scoreText, false, tintColor);
        }

    }

    /**
     * Mirror of downvote for UPVOTE: an existing upvote is cleared to NO_VOTE without animation,
     * and any other state becomes UPVOTE.
     */
    public static void upvote(Activity a, Submission post, ImageView upvote, ImageView downvote, TextView scoreText, int tintColor, boolean animate, VoteCallback confirmCallback) {

        if (!ContributionActions.isVotable(post)) {
            showVoteError(post);
            return;
        }

        if (confirmCallback != null) {
            confirmCallback.onConfirmed();
        }

        if (ContentStateCache.getVote(post) != Vote.UPVOTE) {
            ContributionActions.doubleTapVote(Vote.UPVOTE, post, a, upvote);
            updateVoteUi(a, post, upvote, downvote, scoreText, animate, tintColor);
        } else {
            ContributionActions.doubleTapVote(Vote.NO_VOTE, post, a, upvote);
            updateVoteUi(a, post, upvote, downvote, scoreText, false, tintColor);
        }


    }

    /**
     * Redraws both arrows and the score from the vote held in ContentStateCache. The score starts
     * from post.getScore() and is shifted by the gap between the cached vote and post.getVote().
     * For example, with getScore() = 10 and getVote() = UPVOTE, a cached DOWNVOTE shows 8 and a
     * cached NO_VOTE shows 9.
     */
    private static void updateVoteUi(final Activity a, Submission post, ImageView upvote, ImageView downvote, TextView scoreText, boolean animate, final int tintColor) {
        final VoteColors colors = getColors(a);
        int scoreInt = post.getScore();

        switch (ContentStateCache.getVote(post)) {
            case NO_VOTE:
                upvote.setImageDrawable(ResourceUtils.getDrawable(a, R.drawable.upvote_arrow_outline));
                downvote.setImageDrawable(ResourceUtils.getDrawable(a, R.drawable.downvote_arrow_outline));
                scoreText.setTextColor(tintColor);
                // Filters are compared by reference. Since getTintFilter returns a cached object
                // for each tint, a view already holding it is not given a new filter.
                if (downvote.getColorFilter() != colors.getTintFilter(tintColor)) {
                    downvote.setColorFilter(colors.getTintFilter(tintColor));
                }
                if (upvote.getColorFilter() != colors.getTintFilter(tintColor)) {
                    upvote.setColorFilter(colors.getTintFilter(tintColor));
                }

                // post.getScore() already counts post.getVote(), so clearing an upvote subtracts
                // one and clearing a downvote adds one.
                if (post.getVote() == Vote.UPVOTE) {
                    scoreInt--;
                }
                if (post.getVote() == Vote.DOWNVOTE) {
                    scoreInt++;
                }
                break;
            case UPVOTE:
                upvote.setImageDrawable(ResourceUtils.getDrawable(a, R.drawable.upvote_arrow_filled));
                downvote.setImageDrawable(ResourceUtils.getDrawable(a, R.drawable.downvote_arrow_outline));
                final int upvoteColor = ResourceUtils.resolveColor(a, R.color.upvote);
                scoreText.setTextColor(upvoteColor);
                if (upvote.getColorFilter() != colors.getUpvoteFilter()) {
                    upvote.setColorFilter(colors.getUpvoteFilter());
                }
                if (downvote.getColorFilter() != colors.getTintFilter(tintColor)) {
                    downvote.setColorFilter(colors.getTintFilter(tintColor));
                }

                if (post.getVote() == Vote.NO_VOTE) {
                    scoreInt++;
                }
                // Going from a server-side downvote to an upvote moves the score by two, for
                // example from 9 to 11.
                if (post.getVote() == Vote.DOWNVOTE) {
                    scoreInt += 2;
                }

                if (animate) {
                    // The burst runs through the view's message queue, so it starts after the new
                    // drawable and filter have been applied.
                    upvote.post(new Runnable() {
                        @Override
                        public void run() {

                            SmallBang bang = SmallBang.attach(a);
                            bang.setColors(new int[]{upvoteColor, upvoteColor});
                            bang.bang(upvote);
                        }
                    });
                }
                break;
            case DOWNVOTE:
                upvote.setImageDrawable(ResourceUtils.getDrawable(a, R.drawable.upvote_arrow_outline));
                downvote.setImageDrawable(ResourceUtils.getDrawable(a, R.drawable.downvote_arrow_filled));
                final int downvoteColor = ResourceUtils.resolveColor(a, R.color.downvote);
                scoreText.setTextColor(downvoteColor);

                if (downvote.getColorFilter() != colors.getDownvoteFilter()) {
                    downvote.setColorFilter(colors.getDownvoteFilter());
                }
                if (upvote.getColorFilter() != colors.getTintFilter(tintColor)) {
                    upvote.setColorFilter(colors.getTintFilter(tintColor));
                }

                if (post.getVote() == Vote.NO_VOTE) {
                    scoreInt--;
                }
                if (post.getVote() == Vote.UPVOTE) {
                    scoreInt -= 2;
                }
                if (animate) {
                    downvote.post(new Runnable() {
                        @Override
                        public void run() {

                            SmallBang bang = SmallBang.attach(a);
                            bang.setColors(new int[]{downvoteColor, downvoteColor});
                            bang.bang(downvote);
                        }
                    });
                }
                break;
        }

        // The shown score never goes below zero. For example, a computed -1 after a downvote on a
        // score of 0 shows as 0.
        scoreInt = Math.max(0, scoreInt);
        // With shortScore on, CompactNumber formats the value; otherwise the full integer is
        // printed.
        if (AppSettings.shortScore) {
            scoreText.setText(CompactNumber.format(scoreInt));
        } else {
            scoreText.setText(Integer.toString(scoreInt));
        }
        // Removes any click listener that was on the score text, so tapping it does nothing.
        scoreText.setOnClickListener(null);
    }

    /**
     * Does nothing when post or activity is null. Otherwise it remembers the post in AdManager and
     * sends it to a screen chosen by its LinkType. isExternal only matters for web links that
     * LinkHandler keeps in-app and that are not set to custom tabs.
     */
    public static void openSubmission(final Submission post, final Activity activity, boolean isExternal) {
    if (post == null || activity == null) {
        return;
    }

        AdManager.getInstance().rememberSubmission(post);

    LinkType linkType = LinkClassifier.classifySubmission(post);

        // dispatch on the ordinal of the link type
        switch (linkType.ordinal()) {
                // Ordinal 17 opens the post URL as a Reddit link, and ordinal 23 goes to
                // LinkOpener.open with the post itself.
                case 17:
                    LinkOpener.openRedditUrl(false, activity, post.getUrl());
                    break;
                case 23:
            LinkOpener.open(false, activity, post, false, false, null, null);
            break;
        case 0:
            // For ordinal 0 the post goes to RedditGalleryActivity. The Submission is put in
            // ContributionCache under a random UUID, and the activity gets that key as "EST" along
            // with the raw URL.
            Intent intent = new Intent(activity, RedditGalleryActivity.class);
                    String thisUUID = java.util.UUID.randomUUID().toString();
                    ContributionCache.getInstance()
                            .putContribution(thisUUID, post);
            intent.putExtra("EST", thisUUID);
            intent.putExtra("url", post.getUrl());
            activity.startActivity(intent);
            break;

            default:
                    // The URL may differ from post.getUrl(), because getContentUrl can swap a GIF
                    // for its preview video and can rewrite some video links.
                    final String contentUrl = getContentUrl(post);

                    // A WEB_LINK that LinkHandler does not send outside is handled here. The
                    // custom-tab setting wins in both cases; otherwise, external requests go to
                    // an ActivityMessageHolder event and the rest to LinkOpener. The early return
                    // keeps the generic openLink
                    // below from also running.
                    if (LinkClassifier.classifySubmission(post) == LinkType.WEB_LINK
                        && !LinkHandler.shouldOpenExternally(contentUrl)) {
                        if (isExternal) {
                            if (LinkPrefs.getInstance().getLinkHandler()
                                    == LinkPrefs.LinkHandler.custom_tab) {
                                LinkHandler.openLink(activity, contentUrl, post.getUrl(),
                                        PostUtils.getHlsPreviewUrl(post), true,
                                        post.isNsfw());
                            } else {
                                EventBus.getDefault().post(
                                        new ActivityMessageHolder(activity, contentUrl));
                            }
                        } else {
                            if (LinkPrefs.getInstance().getLinkHandler()
                                    == LinkPrefs.LinkHandler.custom_tab) {
                                LinkHandler.openLink(activity, contentUrl, post.getUrl(),
                                        PostUtils.getHlsPreviewUrl(post), true,
                                        post.isNsfw());
                            } else {
                                LinkOpener.open(false, activity, post, true, false, null, null);
                                }
                            }
                            return;
                        }
                
                // Every other case is handed to LinkHandler with the content URL, the original
                // URL, the HLS preview URL and the NSFW flag.
                LinkHandler.openLink(activity, contentUrl, post.getUrl(), PostUtils.getHlsPreviewUrl(post), true, post.isNsfw());
            break;
    }
    }


    /**
     * Shows the star only when displayFavoriteBtn is set and an account is logged in; otherwise
     * the star is hidden. The drawable is swapped only when the current filter is not the cached
     * accent or tint filter. Tapping the star goes through toggleFavorite with animation.
     */
    public static void bindFavoriteButton(final Submission post, final ImageView favorite, final Activity activity, boolean displayFavoriteBtn, final int tintColor) {

        final VoteColors colors = getColors(activity);

        if (displayFavoriteBtn && AccountManager2.getInstance().isLoggedIn()) {
            favorite.setVisibility(View.VISIBLE);
            if (ContentStateCache.isContributionSaved(post)) {
                if (favorite.getColorFilter() != colors.getAccentFilter()) {
                    favorite.setImageDrawable(ResourceUtils.getDrawable(activity, R.drawable.star));
                    favorite.setColorFilter(colors.getAccentFilter());
                }
            } else {
                if (favorite.getColorFilter() != colors.getTintFilter(tintColor)) {
                    favorite.setImageDrawable(ResourceUtils.getDrawable(activity, R.drawable.star_outline));
                    favorite.setColorFilter(colors.getTintFilter(tintColor));
                }
            }

            favorite.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    toggleFavorite(post, activity, favorite, true);
                }
            });

        } else {
            favorite.setVisibility(View.GONE);
        }
    }

    public static void bindVoteButtons(final Activity activity, final Submission post, final ImageView upvote, final ImageView downvote, final TextView scoreText, final int neutralColor, final VoteCallback confirmCallback) {


        if (!ContributionActions.isVotable(post)) {
            upvote.setAlpha(0.33f);
            downvote.setAlpha(0.33f);
        } else {
            upvote.setAlpha(1f);
            downvote.setAlpha(1f);
        }

        updateVoteUi(activity, post, upvote, downvote, scoreText, false, neutralColor);


        downvote.setOnClickListener(new ClickListener(){
            @Override
            public void onClicked(View v) {
                PostActions.downvote(activity, post, upvote, downvote, scoreText, neutralColor, true, confirmCallback);
            }
        });
        upvote.setOnClickListener(new ClickListener(){
            @Override
            public void onClicked(View v) {
                PostActions.upvote(activity, post, upvote, downvote, scoreText, neutralColor, true, confirmCallback);
            }
        });

    }

    /**
     * Lazily creates and caches the VoteColors for a Context. Its upvote, downvote and accent
     * colors are resolved once, on the first call for that Context.
     */
    public static VoteColors getColors(Context context) {

        if (colorsByContext.containsKey(context)) {
            return colorsByContext.get(context);
        } else {
            VoteColors colors = new VoteColors(context);
            colorsByContext.put(context, colors);

            return colors;
        }

    }

    /**
     * A true BooleanUtils.isTrue(isSelfPost()) picks the text icon before the link type is looked at. Link types not
     * listed fall back to the web-link icon.
     */
    public static int getContentIcon(Submission submission) {
        /** We enforce text content type first */
        if (BooleanUtils.isTrue(submission.isSelfPost())) {
            return R.drawable.text_content_type;
        }

        String typeUrl = submission.getUrl();
        LinkType linkType = LinkClassifier.classifySubmission(submission);

        switch (linkType){
            case IMGUR_ALBUM:
            case VGY_ALBUM:
            case REDDIT_GALLERY:
                return R.drawable.album;
            case STREAMABLE:
            case VID_ME:
            case OG_VIDEO:
            case MPD:
            case CLIPPIT:
            case M3U8:
            case RGIF:
            case YOUTUBE_VIDEO:
            case REDDIT_V:
            case RPAN:
                return R.drawable.video_outline;
            case GIPHY:
            case GIF:
            case REDDIT_MP4:
                return R.drawable.animation_outline;
            case IMGUR_LINK:
            case IMAGE:
            case XKCD:
            case DEVIANTART:
            case OEMBED_IMAGE:
                return R.drawable.image_outline;
            default:
                return R.drawable.weblink;
        }
    }

    /** Return the actual content url */
    public static String getContentUrl(Submission submission) {
    if (submission == null) {
        return null;
    }

    String url = submission.getUrl();

        /** Replace with preview video url if its present */
        if (isGifUrl(url) && !(StringUtils.isBlank(getPreviewVideoUrl(submission)))) {
        url = getPreviewVideoUrl(submission);
        }

        LinkType linkType = ColorCache.getInstance().getStyle(url);

    switch (linkType) {
      case REDDIT_V:
                url = PlaylistUrls.buildShareUrl(submission);
        break;
            case RPAN:
                url = PostUtils.getRpanHlsUrl(submission);
      default:
        break;
    }

        return url;
  }

    /**
     * Reads preview.images[0].variants.mp4.source.url from the submission's JSON. It returns an
     * empty string when any level is missing or a lookup throws, so callers test the result with
     * isBlank rather than null.
     */
    public static String getPreviewVideoUrl(Submission submission) {
        try {
            if (AppUtils.hasNonNullAtPath(submission.getDataNode(), "preview", "images")) {
                JsonNode image = submission.getDataNode().get("preview").get("images").get(0);
                if (AppUtils.hasNonNullAtPath(image, "variants", "mp4", "source")) {
                    JsonNode url = image.get("variants").get("mp4").get("source");
                    if (url.hasNonNull("url")) {
                        return url.get("url").asText();
                    }
                }
            }
        } catch (Exception ignored) {}

        return "";
    }

    /**
     * True only for a URL whose host matches i.redd.it and whose path ends in ".gif". Blank input
     * and any parse or path error give false.
     */
    public static boolean isGifUrl(String url) {

        if (StringUtils.isBlank(url)) {
            return false;
        }

        try {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            String path = uri.getPath();

            if (LinkClassifier.hostMatches(host, "i.redd.it") && path.endsWith(".gif")) {
                return true;
            }

        } catch (Exception ignored) {
        }

        return false;
    }


    /**
     * Reads the saved state first, then redraws the star for the opposite state, then saves or
     * unsaves. setColorFilter(int, Mode) builds a new filter each time, so a later
     * bindFavoriteButton sees a filter that is not the cached one and redraws the star. Only
     * saving animates.
     */
    public static void toggleFavorite(final Submission post, final Activity activity, final ImageView favorite, boolean animate) {

        boolean isFavorite = ContentStateCache.isContributionSaved(post);

        if (isFavorite) {
            int tint = ThemeCache.getThemeForView(favorite).getTintColor();
            favorite.setImageDrawable(ResourceUtils.getDrawable(activity, R.drawable.star_outline));
            favorite.setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
        } else {
            final int accentColor = ThemeCache.getThemeForContext(activity).getAccentColor();
            favorite.setImageDrawable(ResourceUtils.getDrawable(activity, R.drawable.star));
            favorite.setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);

            if (animate) {
                favorite.post(new Runnable() {
                    @Override
                    public void run() {

                        SmallBang bang = SmallBang.attach(activity);
                        bang.setColors(new int[]{accentColor, accentColor});
                        bang.bang(favorite);
                    }
                });
            }
        }

        ContributionActions.saveContribution(post, !isFavorite, activity);
    }

    /**
     * Shows a toast that matches the new state, then flips the saved state through
     * ContributionActions. No view is touched.
     */
    public static void toggleSave(Submission post, Context activity) {

        boolean isSaved = ContentStateCache.isContributionSaved(post);

        if (!isSaved) {
            UiHelper.showToast(AppUtils.getString2(R.string.save_toast));
        } else {
            UiHelper.showToast(AppUtils.getString2(R.string.unsave_toast));
        }
        ContributionActions.saveContribution(post, !isSaved, activity);
    }

    /**
     * The logged-out and archived states take priority. A locked post produces a message only when
     * neither of them applies, and no toast is shown when none of the three apply.
     */
    public static void showVotableError(Submission post) {
        if (post == null) {
            return;
        }
        String errorMessage = null;
        ContributionActions.VoteState type = ContributionActions.getVoteState(post);

        if (type == ContributionActions.VoteState.NOT_VOTABLE_LOGGED_OUT) {
            errorMessage = AppUtils.getString2(R.string.login_to_action);

        } else if (type == ContributionActions.VoteState.NOT_VOTABLE_ARCHIVED) {
            errorMessage = AppUtils.getString2(R.string.error_reply_archived);
        }


        if (errorMessage == null) {
            if (BooleanUtils.isTrue(post.isLocked())) {
                errorMessage = AppUtils.getString2(R.string.error_reply_locked);
            }
        }
        if (errorMessage != null) {
            UiHelper.showShortToast(errorMessage, 6);
        }
    }

    /**
     * Only the logged-out and archived vote states show a toast; any other state is silently
     * ignored.
     */
    public static void showVoteError(Submission post) {
        ContributionActions.VoteState type = ContributionActions.getVoteState(post);

        if (type == ContributionActions.VoteState.NOT_VOTABLE_LOGGED_OUT) {
            UiHelper.showShortToast(AppUtils.getString2(R.string.error_vote_login), 6);
        } else if (type == ContributionActions.VoteState.NOT_VOTABLE_ARCHIVED) {
            UiHelper.showShortToast(AppUtils.getString2(R.string.error_vote_archived), 6);
        }
    }

    /**
     * SRC_ATOP filters for upvote, downvote and accent, resolved from one Context, plus access to
     * the shared per-tint SRC_IN cache.
     */
    private static class VoteColors {

        ColorFilter upvoteFilter;
        ColorFilter downvoteFilter;
        ColorFilter accentFilter;

        public VoteColors(Context context) {
            this.upvoteFilter = new PorterDuffColorFilter(ResourceUtils.resolveColor(context, R.color.upvote), PorterDuff.Mode.SRC_ATOP);
            this.downvoteFilter =  new PorterDuffColorFilter(ResourceUtils.resolveColor(context, R.color.downvote), PorterDuff.Mode.SRC_ATOP);
            this.accentFilter = new PorterDuffColorFilter(ThemeCache.getThemeForContext(context).getAccentColor(), PorterDuff.Mode.SRC_ATOP);
        }

        public ColorFilter getTintFilter(int tint) {

            if (colorFilterCache.containsKey(tint)) {
                return colorFilterCache.get(tint);
            } else {
                PorterDuffColorFilter filter = new PorterDuffColorFilter(tint, PorterDuff.Mode.SRC_IN);
                colorFilterCache.put(tint, filter);
                return filter;
            }
        }

        public ColorFilter getDownvoteFilter() {
            return downvoteFilter;
        }

        public ColorFilter getAccentFilter() {
            return accentFilter;
        }

        public ColorFilter getUpvoteFilter() {
            return upvoteFilter;
        }
    }
}
