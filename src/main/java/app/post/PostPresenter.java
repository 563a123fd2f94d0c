/*
 * Binds one Reddit submission to a recycled list row or detail-screen header. bind() first tags
 * the holder with the submission, then fills the text, icons, vote and save buttons, images and
 * tap handlers in a fixed order. Image loads, content-type icons and peek tags are deferred with
 * View.post and retried every 40 ms until the HideCheck allows them. Each deferred step first
 * checks that the overflow icon's tag is still this submission, so work for a row since rebound to
 * another post is dropped. Taps on the info line are resolved by hit-testing text spans against
 * the last touch point recorded by the current BaseActivity. Static helpers choose preview,
 * thumbnail and gallery image URLs from the submission's JSON according to data-saving and NSFW
 * settings.
 */
package app.post;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.material.appbar.AppBarLayout;

import app.feed2.PostActions;

import app.text.ReplyCache;

import app.color.ColorResolver;

import app.settings.AppSettings;

import app.contribution.ContributionSpan;

import app.util5.ContributionCache;
import app.core.DialogUtils;
import app.core.DialogUtils2;
import app.util5.DisplayUtils;
import app.util5.FragmentHolder;
import app.util5.GridLayoutHelper;
import app.util5.IconSpans;
import app.util5.AsyncImageLoader;
import app.util5.ViewUtils;
import app.core.PostTextBuilder;
import app.util5.RemoteConfig;
import app.util5.PostUtils;
import app.imageloading.UrlCache;

import app.display.PostFlags;
import submissions.SubmissionTextFormatter;

import org.greenrobot.eventbus.EventBus;

import app.comments2.ContributionFeedFragment;
import app.comments2.ContributionListing;
import app.feed.SubmissionViewHolder;

import org.apache.commons.lang3.StringEscapeUtils;

import app.notify.ContentStateCache;

import app.gallery2.GalleryItem;
import app.gallery2.GalleryUtils;

import app.cache2.SubmissionCache;

import app.holder.ObjectTagHolder;

import app.imageloading.ImageLoadHelper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import app.presenter.SubmissionLayouts;

import app.lists.ListUtils;

import app.filter4.LinkClassifier;
import app.filter4.LinkClassifier.LinkType;

import app.link.LinkOpener;

import app.peek.PeekRegistrar;

import app.photoviewer.ContributionDialog;
import app.photoviewer.SubredditFragment2;

import app.peek.PeekActionHandler;

import app.search.AmaDetector;

import app.reply.ReplyPermissions;

import app.prefs.DataUsagePrefs;
import app.prefs.GesturePrefs;
import app.prefs.ViewPrefs;

import app.censor.ThresholdGate;
import app.censor.BadWordFilter;

import theme.ResolvedTheme;

import app.ui3.PrimarySpan;
import app.ui3.ClickListener;
import app.ui.CrosspostSpan;
import p9.FlairSpan;
import app.ui3.TextSpanBase;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import click.MultiClickListener;

import videolength.VideoLengthFetcher;

import net.dean.jraw.models.PublicContribution;
import net.dean.jraw.models.Submission;
import net.dean.jraw.models.Thumbnails;

import o.o.joey.Activities.BaseActivity;
import o.o.joey.Activities.ReplyActivity;
import o.o.joey.Activities.SearchActivity;
import o.o.joey.Activities.SubredditActivity;
import o.o.joey.CustomViews.HTMLTextView;
import o.o.joey.CustomViews.HtmlDispaly;
import o.o.joey.MyApplication;
import o.o.joey.R;
import xyz.hanks.library.SmallBang;
import app.joey.Tutorial.TutorialMaster;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import app.presenter.SubmissionContext;

/**
 * One presenter is built per bind of a SubmissionViewHolder. It acts as the holder's callback and
 * as the listener for the bottom sheet and the vote actions.
 */
public class PostPresenter implements SubmissionBottomSheet.ActionListener, PostActions.VoteCallback {
    /**
     * Bottom-sheet menu built for this submission in the constructor. refreshHelper shows it when
     * the overflow icon is tapped.
     */
    SubmissionBottomSheet actionHelper;
    /**
     * May be null. isHideCheckPassed then lets every deferred image load and tag step run on its
     * first attempt.
     */
    HideCheck hideCheck;
    private static StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
    ResolvedTheme colors;
    private Activity activity;
    private SubmissionViewHolder holder;
    private Drawable background;
    private Submission submission;
    ContributionListing callbacks;
    private AppBarLayout appBar;
    private SubmissionContext displayMode;
    /**
     * Lazily computed square of a 4 dp slop, shared by all instances. Squaring it lets findSpanAt
     * compare against distanceSquared without a square root.
     */
    private static Integer touchSlopSquared = null;
    private boolean hideButtons;
    /**
     * A single transparent drawable shared by all rows. It is created on first use in
     * getPlaceholderDrawable.
     */
    private static Drawable placeholderDrawable;
    private ReplyActivity.ReplyListener replyListener;
    /**
     * May be null, in which case setPeekTags does nothing and no view is registered for peeking.
     */
    PeekRegistrar peekListener;

    /**
     * Only stores references and builds the bottom sheet. Nothing is drawn until bind is called.
     */
    public PostPresenter(SubmissionViewHolder holder,
                         Submission submission,
                         Activity postActivity,
                         AppBarLayout appBarLayout,
                         SubmissionContext displayMode,
                         ReplyActivity.ReplyListener replyListener,
                         HideCheck hideCheck,
                         ResolvedTheme colors,
                         PeekRegistrar peekListener,
                         ContributionListing contributionSource) {
        this.colors = colors;
        this.holder = holder;
        this.submission = submission;
        this.activity = postActivity;
        this.callbacks = contributionSource;
        this.appBar = appBarLayout;
        this.displayMode = displayMode;
        this.replyListener = replyListener;
        // The bottom sheet receives this presenter as its listener and the row's root view.
        // onConfirmed is reached through that listener.
        actionHelper = new SubmissionBottomSheet(postActivity, submission, displayMode, this, holder.itemView);
        this.hideCheck = hideCheck;
        this.peekListener = peekListener;
        // Captures the row layout's current background at construction time.
        this.background = holder.submissionLayout.getBackground();
    }

    /**
     * Plays a burst animation at the last touch point, coloured by the contribution's current vote
     * state. Any failure, such as the current activity not being a BaseActivity, is swallowed, so
     * a vote never fails because of the effect.
     */
    public static void showBang(ViewGroup frame, PublicContribution publicContribution, View view) {
        try {
            BaseActivity activity = ((BaseActivity) MyApplication.getCurrentActivity());
            int color = ColorResolver.resolve(ContentStateCache.getVote(publicContribution), view);
            SmallBang smallBang = null;
            // With no frame the burst is attached to the activity. Otherwise it is attached to the
            // given view group.
            if (frame == null) {
                smallBang = SmallBang.attach(activity);
            } else {
                smallBang = SmallBang.attach(frame);
            }
            // Both colours are the same vote colour, so the burst is drawn in a single colour.
            smallBang.setColors(new int[]{color, color});
            smallBang.setDotNumber(20);
            smallBang.setAnimateDuration(RemoteConfig.getInstance().getBangDuration());
            ViewGroup contentGroup = activity.findViewById(android.R.id.content);
            int contentOffset[] = new int[2];
            // Touch coordinates are screen-absolute, so the offset must come from the same view
            // the burst is drawn in; without a frame, that is the activity's content view.
            if (frame == null) {
                frame = contentGroup;
            }
            frame.getLocationOnScreen(contentOffset);

            // A zero-size rect marks the burst centre in frame coordinates. For example, a touch
            // at screen (300, 900) with the frame at (0, 200) gives a centre at (300, 700).
            smallBang.bang(null,
                    275f,
                    null,
                    new Rect((int) activity.getTouchX() - contentOffset[0],
                            (int) activity.getTouchY() - contentOffset[1],
                            (int) activity.getTouchX() - contentOffset[0],
                            (int) activity.getTouchY() - contentOffset[1]));
        } catch (Throwable error) {
        }
    }


    /**
     * Copies the text under the last touch on the given TextView to the clipboard. Returns true
     * only when a non-blank text was found and copied, so callers can fall through to other click
     * handling otherwise.
     */
    public static boolean copyClickedText(TextView textView) {
        if (textView == null) {
            return false;
        }
        // Matches any TextSpanBase, and only within the span's exact text extent rather than the
        // whole line width.
        Pair<TextSpanBase, String> spanPair = PostPresenter.findSpanAt(textView, TextSpanBase.class, false);
        String textToCopy = null;
        if (spanPair != null) {
            // The span's own text takes precedence. The covered substring is used only when the
            // span has no text of its own.
            textToCopy = spanPair.first.getText();
            if (textToCopy == null) {
                textToCopy = spanPair.second;
                textToCopy = StringUtils.replace(StringUtils.strip(textToCopy), "\u00A0", "");
            }
        }
        if (StringUtils.isBlank(textToCopy)) {
            return false;
        }

        DialogUtils2.copyToClipboard(textView.getContext(), textToCopy);
        return true;
    }


    /**
     * On the comment screen, returning false leaves the long press unconsumed. In lists the press
     * marks the post as read and consumes the event.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (SubmissionContext.isCommentScreen(displayMode)) {
                return false;
            }
            refreshSubmissionState();
            return true;
        }
    };

    View.OnClickListener clickListener = null;
    /**
     * Built during field initialisation, before the constructor body has assigned submission and
     * displayMode. It only reads those fields when a tap arrives, by which time they are set. The
     * gesture preference is read once, at construction.
     */
    View.OnClickListener defaultClickListener = createThumbnailClickListener();

    /**
     * With gesture voting on, one tap runs the title handling, two taps upvote and three taps
     * downvote. Otherwise a tap only runs the title handling.
     */
    private void setClickListeners() {
        SubmissionContext.isCommentScreen(displayMode);
        if (GesturePrefs.getInstance().isGestureVote()) {
            clickListener = new MultiClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Single taps resolve spans in the info line first, then open the post.
                    handleTitleClick();
                }

                @Override
                public void onDoubleClick(View v) {
                    // Despite its name, openLinkMenu upvotes and plays the burst.
                    openLinkMenu(v);
                }

                @Override
                public void onTripleClick(View v) {
                    // Despite its name, openOverflowMenu downvotes and plays the burst.
                    openOverflowMenu(v);
                }
            };

        } else {
            clickListener = new ClickListener() {
                @Override
                public void onClicked(View v) {
                    handleTitleClick();
                }
            };
        }

        // The info line, the whole row, the self-text icon, the comment line and the self-text
        // container all share one listener. Tap counting therefore behaves the same across these
        // regions.
        holder.infoView.setOnClickListener(clickListener);

        holder.itemView.setOnClickListener(clickListener);
        holder.previewIcon.setOnClickListener(clickListener);
        holder.commentsView.setOnClickListener(clickListener);
        // The parent container, not the HTML view itself, receives the taps.
        View htmlView = (View) holder.htmlDisplay.getParent();
        htmlView.setOnClickListener(clickListener);


        // Only the row and the self-text container get the long-press read marking here. The image
        // views get it when their images are bound.
        holder.itemView.setOnLongClickListener(longClickListener);
        htmlView.setOnLongClickListener(longClickListener);
    }

    /**
     * The link-icon hint is meant only for the detail screen, and only when the link icon is the
     * one visible way to open the link, with neither image view shown.
     */
    private boolean canShowLinkTutorial() {
        return SubmissionContext.isCommentScreen(displayMode)
                && ViewUtils.isVisible(holder.linkIcon)
                && !ViewUtils.isVisible(holder.previewImage)
                && !ViewUtils.isVisible(holder.thumbnailView);
    }

    /**
     * Builds the comment line as the comment icon, an optional timestamp, two spaces, the score
     * text, and an optional suffix. When the display mode hides this line it is set GONE and
     * nothing is built.
     */
    private void updateInfoLine() {
        if (PostFlags.isCommentLineHidden(displayMode)) {
            holder.commentsView.setVisibility(View.GONE);
            return;
        }

        holder.commentsView.setVisibility(View.VISIBLE);
        SpannableStringBuilder boldedFlair = SubmissionTextFormatter.buildScoreText(submission, displayMode, null);

        // An empty timestamp or suffix adds no separator. The result is "icon time  score suffix"
        // or, at the shortest, "icon  score".
        SpannableStringBuilder icon = new SpannableStringBuilder(IconSpans.getInstance().getCommentIcon());

        SpannableStringBuilder timeStamp = PostTextBuilder.buildTimestamp(submission, holder.itemView);
        if (timeStamp.length() != 0) {
            icon.append(" ");
            icon.append(timeStamp);
        }
        icon.append("  ");

        icon.append(boldedFlair);

        SpannableStringBuilder iconTemp = PostTextBuilder.buildSuffix(submission);
        if (iconTemp.length() != 0) {
            icon.append(" ");
            icon.append(iconTemp);
        }
        holder.commentsView.setText(icon);
    }

    /**
     * Case-insensitive comparison against the subreddit of the visible SubredditFragment2. It is
     * false for any other fragment type, including null.
     */
    private boolean isCurrentSubreddit(String subreddit) {
        androidx.fragment.app.VisibleFragment fragment = FragmentHolder.getInstance().getFragment();

        if (fragment instanceof SubredditFragment2) {
            String s2 = ((SubredditFragment2) fragment).getSubredditName();
            return StringUtils.equalsIgnoreCase(s2, subreddit);
        } else {
            return false;
        }
    }

    /**
     * In lists the self text is hidden unless the post is a self post with non-blank text,
     * first-paragraph previews are on and the display mode allows them. On the comment screen this
     * check always passes.
     */
    private void updateSelfText() {
        if (!(SubmissionContext.isCommentScreen(displayMode))
                && ((SubmissionContext.isCommentScreen(displayMode))
                || !BooleanUtils.isTrue(submission.isSelfPost())
                || StringUtils.isBlank(submission.getSelftext())
                || !AppSettings.firstParaSelftext
                || !PostFlags.showSelfTextPreview(submission, displayMode))) {
            holder.htmlDisplay.setVisibility(View.GONE);
            return;
        }

        if (!StringUtils.isEmpty(submission.getSelftext())) {
            // Renders the server-provided selftext_html from the raw JSON rather than the plain
            // selftext. Plain selftext only gates whether it is rendered at all.
            String selftHtml = submission.getDataNode().get("selftext_html").asText();
            if (!SubmissionContext.isCommentScreen(displayMode)) {
                // Lists show only the text before the first newline of the HTML. For example,
                // "<p>a</p>\n<p>b</p>" is cut to "<p>a</p>".
                selftHtml =
                        selftHtml.substring(0, selftHtml.contains("\n") ?
                                selftHtml.indexOf("\n") :
                                selftHtml.length());
                // A negative preference value leaves the view's line limit unchanged.
                if (ViewPrefs.getInstance().getPreviewTextLineCount() >= 0) {
                    holder.htmlDisplay.setMaxLineForVanilla(ViewPrefs.getInstance().getPreviewTextLineCount());
                }
            }
            holder.htmlDisplay.setVisibility(View.VISIBLE);
            holder.htmlDisplay.setTextHtml(selftHtml, HtmlDispaly.CommentType.Comment_Type_Normal);
        } else {
            holder.htmlDisplay.setVisibility(View.GONE);
        }
    }

    /**
     * The Q&A tooltip targets only the detail screen and only an icon that setupQaIcon made
     * visible.
     */
    private boolean isQaVisible() {
        return SubmissionContext.isCommentScreen(displayMode)
                && ViewUtils.isVisible(holder.qaImageView);

    }

    /**
     * When hiding is allowed, a tap tags the row and marks the submission hidden. Otherwise the
     * icon is GONE.
     */
    private void setupPublicHatIcon() {
        ImageView imageView = holder.hideIcon;
        if (SubmissionBottomSheet.canHideWithSetting(displayMode)) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    holder.itemView.setTag("HATPUBLIC");
                    SubmissionBottomSheet.setHidden(submission, true);
                }
            });
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * The gate applies only when images are to be shown after scrolling stops. In that case the
     * supplied HideCheck decides, and a missing HideCheck allows the load.
     */
    private boolean isHideCheckPassed() {
        if (!ViewPrefs.getInstance().isShowImageAfterScrollStop()) {
            return true;
        } else {
            if (hideCheck != null) {
                return hideCheck.isAllowed();
            } else {
                return true;
            }
        }
    }

    /**
     * When buttons are hidden, both image areas are GONE and no image work is scheduled.
     */
    private void updateButtons() {
        if (hideButtons) {
            setThumbnailAndPreviewVisibility(View.GONE);
            setThumbnailVisibility(View.GONE);
        } else {
            setupPreviewImage();
            updateThumbnail();
        }

    }

    /**
     * Returns the first span of the given type whose hit rect lies within the touch slop of the
     * last recorded touch, together with the text it covers. Returns null when the current
     * activity is not a BaseActivity, when nothing is near, or when anything throws.
     */
    private static <T> Pair<T, String> findSpanAt(TextView textView, Class<T> clazz, boolean useWholeWidth) {
        try {
            Pair<T, String> result = null;
            Activity currentActivity = MyApplication.getCurrentActivity();
            if (currentActivity instanceof BaseActivity) {
                int touchX = (int) ((BaseActivity) currentActivity).getTouchX();
                int touchY = (int) ((BaseActivity) currentActivity).getTouchY();
                List<Pair<Rect, Pair<T, String>>> spanRect = findSpanRects(textView, clazz, useWholeWidth);
                if (spanRect != null && spanRect.size() != 0) {
                    for (Pair<Rect, Pair<T, String>> spanRectPair : spanRect) {
                        Rect rect = spanRectPair.first;
                        // distanceSquared is 0 for a touch inside the rect, so every inside touch
                        // hits. Spans are tried in the order findSpanRects returned them, and the
                        // first match wins.
                        if (distanceSquared(rect, touchX, touchY) < getTouchSlopSquared()) {
                            result = spanRectPair.second;
                            break;
                        }
                    }
                }
            }
            return result;
        } catch (Throwable err) {
            return null;
        }
    }

    /**
     * List mode reuses the cached info line, so callers invalidate the SubmissionTextFormatter entry
     * before calling this after read state changes.
     */
    private void updateTitle() {
        SpannableStringBuilder spannableFormattedStringBuilder;
        // The comment screen always rebuilds the text without the cache. Lists reuse the
        // formatter's per-submission cached text.
        if (SubmissionContext.isCommentScreen(displayMode)) {
            spannableFormattedStringBuilder = SubmissionTextFormatter.buildSubmissionText(submission, displayMode, false, null);
        } else {
            spannableFormattedStringBuilder = SubmissionTextFormatter.getInstance().getSpannedText(submission);
        }

        // Decoration is applied on every bind, on top of either source.
        spannableFormattedStringBuilder
                = PostTextBuilder.decorateInfo(spannableFormattedStringBuilder, submission, activity, holder.infoView, displayMode);

        holder.infoView.setText(spannableFormattedStringBuilder, TextView.BufferType.SPANNABLE);
    }

    /**
     * Compares by identity with the tag set in setViewTag. A row rebound to a different submission
     * fails this check, so deferred runnables posted by an older presenter exit instead of drawing
     * the wrong post.
     */
    private boolean isTagMatching() {
        View overflowMenuIcon = holder.overflowMenuIcon;
        Object currentSubmissionTag = overflowMenuIcon.getTag();
        Submission currentSubmission = submission;
        return currentSubmissionTag == currentSubmission;
    }

    /**
     * The icon is hidden for self posts and, in thumbnail mode, when the compact thumbnail action
     * bar is on. The latter case returns early without scheduling the tutorial.
     */
    private void setupLinkIcon() {
        ImageView linkIcon = holder.linkIcon;
        if (PostFlags.isThumbnailMode(displayMode)
                && (ViewPrefs.getInstance().isCompactThumbActionBar())) {
            linkIcon.setVisibility(View.GONE);
            return;
        } else {
            if (BooleanUtils.isTrue(
                    submission.isSelfPost())) {
                linkIcon.setVisibility(View.GONE);
            } else {
                linkIcon.setVisibility(View.VISIBLE);
                linkIcon.setOnClickListener(new ClickListener() {
                    @Override
                    public void onClicked(View v) {
                        // A tap marks the link-icon tutorial as shown only when it could have been
                        // shown here.
                        if (!TutorialMaster.getPrefs().allShown("POST_LINK_ICON2")) {
                            if (canShowLinkTutorial()) {
                                TutorialMaster.getPrefs().markShown("POST_LINK_ICON2");
                            }
                        }
                        onSelfTextClick();
                    }
                });
            }
        }
        // Runs after the icon's visibility is set, because canShowLinkTutorial reads that
        // visibility.
        showLinkTutorial();
    }

    /**
     * Upvotes the submission, passing this presenter as the vote callback, then plays the burst
     * centred on the touch inside the row.
     */
    private void openLinkMenu(View view) {
        PostActions.upvote(activity,
                submission,
                holder.upvoteIcon,
                holder.downvoteIcon,
                holder.scoreView,
                colors.getTintColor(),
                false,
                this);
        // The cast requires itemView to be a ViewGroup. Any failure only skips the animation.
        try {
            showBang((ViewGroup) holder.itemView,
                    submission,
                    holder.upvoteIcon);
        } catch (Exception err) {
        }
    }

    /**
     * Runs at most until the tutorial key is marked shown. It pulses the link icon once the icon
     * is about to be drawn.
     */
    private void showLinkTutorial() {
        if (TutorialMaster.getPrefs().allShown("POST_LINK_ICON2")) {
            return;
        }
        if (!canShowLinkTutorial()) {
            return;
        }
        TutorialMaster.runWhenPreDrawn(0L,
                "POST_LINK_ICON2",
                holder.linkIcon,
                500L,
                new Runnable() {
                    @Override
                    public void run() {
                        TutorialMaster.pulseView(holder.linkIcon, "POST_LINK_ICON2", 0.5f, 2f, -1);
                    }
                });
    }

    /**
     * Downvotes the submission with the same callback and burst as openLinkMenu.
     */
    private void openOverflowMenu(View view) {
        PostActions.downvote(activity,
                submission,
                holder.upvoteIcon,
                holder.downvoteIcon,
                holder.scoreView,
                colors.getTintColor(),
                false,
                this);
        try {
            showBang((ViewGroup) holder.itemView,
                    submission,
                    holder.upvoteIcon);
        } catch (Exception err) {
        }
    }

    /**
     * Loads the content-type icon into contentTypeImage when that icon is enabled. The image is
     * cleared synchronously so a recycled row never shows the previous post's icon while waiting.
     */
    private void loadPreviewImage() {
        if (!ViewPrefs.getInstance().isShowContentTypeIcon()) {
            return;
        }

        ImageView thumb = holder.contentTypeImage;

        thumb.setImageDrawable(null);
        // Deferred so it runs after layout, and polled every 40 ms while the HideCheck refuses. A
        // row rebound to another submission stops the polling through isTagMatching.
        thumb.post(new Runnable() {
            @Override
            public void run() {
                if (!isTagMatching()) {
                    return;
                }
                if (isHideCheckPassed()) {
                    // For plain image links the icon loads only if the display mode wants type
                    // icons on images. Every other link type always loads it.
                    if (isThumbnailClickable()) {
                        AsyncImageLoader.loadImage(PostActions.getContentIcon(submission), thumb);
                    }
                } else {
                    thumb.postDelayed(this, 40L);
                }
            }
        });
    }

    /**
     * Posts the given object on the default EventBus. On first use the event waits until the
     * voice-quality tutorial dialog completes. A null argument does nothing.
     */
    public static void showTtsTutorial(Object typedValue) {
        if (typedValue == null) {
            return;
        }
        Runnable proceed = new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(typedValue);
            }
        };
        if (TutorialMaster.getPrefs().allShown("TVQT")) {
            proceed.run();
        } else {
            TutorialMaster.showTutorialDialog(0L,
                    null,
                    DialogUtils2.getString(R.string.tts_voice_quality_tutorial_content),
                    MyApplication.getCurrentActivity(),
                    "TVQT",
                    proceed);
        }
    }


    /**
     * Opens the submission according to whether this is the comment screen, then marks it read.
     */
    private void onSelfTextClick() {
        PostActions.openSubmission(submission,
                activity,
                SubmissionContext.isCommentScreen(displayMode));
        refreshSubmissionState();
    }

    /**
     * Preview and compact layouts are where contentTypeImage follows the preview image's
     * visibility.
     */
    private boolean isCompactMode() {
        return PostFlags.isPreviewMode(displayMode) || PostFlags.isCompactLayout(displayMode);
    }

    /**
     * The self-text preview icon appears only in lists and only for self posts.
     */
    private void updateSelfTextIcon() {
        ImageView previewIcon = holder.previewIcon;
        if (SubmissionContext.isCommentScreen(displayMode)) {
            previewIcon.setVisibility(View.GONE);
        } else {
            if (BooleanUtils.isTrue(
                    submission.isSelfPost())) {
                previewIcon.setVisibility(View.VISIBLE);
            } else {
                previewIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Dims a read post by switching the title colour and scaling the self text and holder zoom by
     * alpha. On the comment screen any alpha other than 1 is ignored, so the detail header never
     * looks read.
     */
    private void setReadAlpha(float alpha) {
        if (alpha != 1.0f
                && SubmissionContext.isCommentScreen(displayMode)) {
            return;
        }
        if (alpha == 1.0f) {
            holder.titleView.setTextColor(colors.getMainTextColor());
        } else {
            holder.titleView.setTextColor(colors.getReadPostColor());
        }
        // The same alpha value is passed to the HTML view and to the holder's zoom.
        holder.htmlDisplay.setAlpha(alpha);
        holder.setZoom(alpha);
    }

    /**
     * In preview mode this shows the large preview image sized to the column width and schedules
     * its load. In any other mode the preview area is GONE.
     */
    private void setupPreviewImage() {
        ImageView thumb = holder.previewImage;

        if (!PostFlags.isPreviewMode(displayMode)) {
            setThumbnailVisibility(View.GONE);
        } else {
            setThumbnailVisibility(View.VISIBLE);

            // Recycled list rows must drop the old bitmap, background and pending request before
            // the new load starts.
            if (!SubmissionContext.isCommentScreen(displayMode)) {
                //This is being used in list so we should clear existing image
                thumb.setImageDrawable(null);
                thumb.setBackground(null);
                ImageLoadHelper.getInstance().cancel(thumb);
            }

            // Cleaned before the blank check, so a URL that cleans to blank also hides the
            // preview.
            String imageUrl = getPreviewImageUrl(submission);
            final String finalUrl = UrlCache.getInstance().clean(imageUrl);

            if (StringUtils.isBlank(finalUrl)) {
                setThumbnailVisibility(View.GONE);
            } else {
                loadPreviewImage();
                TextView textView = holder.domainView;

                // With domains shown in the info area, non-image links show the content-type icon
                // and domain text. Image links hide the domain and make the icon INVISIBLE, which
                // keeps its space.
                if (AppSettings.domainInInfo && submission.getDomain() != null) {
                    if (LinkClassifier.classifySubmission(submission) != LinkType.IMAGE) {
                        holder.contentTypeImage.setVisibility(View.VISIBLE);
                        textView.setVisibility(View.VISIBLE);
                        textView.setText(submission.getDomain());
                    } else {
                        holder.contentTypeImage.setVisibility(View.INVISIBLE);
                        textView.setVisibility(View.GONE);

                    }
                } else {
                    textView.setVisibility(View.GONE);

                }

                // Height comes from the source image's aspect ratio when both dimensions are
                // known.
                Integer imageHeight = null;
                Integer imageWidth = null;

                if (submission.getThumbnails() != null) {
                    imageWidth = submission.getThumbnails().getSource().getWidth();
                    imageHeight = submission.getThumbnails().getSource().getHeight();
                }

                int itemWidth = GridLayoutHelper.getItemWidth(displayMode);

                Double ratio = null;
                if (imageWidth != null
                        && imageHeight != null) {
                    // For example, a 1200x800 source gives a ratio of 1.5, and a 600 px column
                    // width then gives a height of 400.
                    ratio = (double) imageWidth / imageHeight;
                }
                Integer itemHeight = null;
                if (ratio != null) {
                    itemHeight = (int) (itemWidth / ratio);
                }

                ViewGroup.LayoutParams params = thumb.getLayoutParams();
                boolean useDefaultHeight = false;
                // A zero or missing height falls back to the mode's fixed aspect ratio, as does
                // any case without thumbnails.
                if (itemHeight != null && itemHeight > 0) {
                    params.height = itemHeight;
                    thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } else {
                    useDefaultHeight = true;
                }

                // A 640 px column gives a 16:9 height of 360, or 640 for a square. The transparent
                // placeholder stands in until the real image arrives.
                if (useDefaultHeight) {
                    boolean isWideImage = (PostFlags.getPreviewAspect(displayMode) == SubmissionLayouts.ImageStyle._16_IS_TO_9);
                    if (isWideImage) {
                        //16 by 9
                        params.height = (int) (((GridLayoutHelper.getItemWidth(displayMode) * 9.0f)) / 16.0f);
                    } else {
                        //1 by 1
                        params.height = GridLayoutHelper.getItemWidth(displayMode);
                    }
                    // A transparent drawable bounded to the screen size is shown until the real
                    // image arrives.
                    thumb.setImageDrawable(getPlaceholderDrawable());
                    if (isWideImage) {
                        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    } else {
                        thumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }
                }
                thumb.setLayoutParams(params);

                // Polled like the content icon. The actual URL choice, including NSFW handling,
                // happens in loadThumbnailImage.
                holder.itemView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isTagMatching()) {
                            return;
                        }
                        if (isHideCheckPassed()) {
                            loadThumbnailImage(finalUrl);
                        } else {
                            holder.itemView.postDelayed(this, 40L);
                        }
                    }
                });
            }
        }
    }

    /**
     * Applies the visibility to the content-type icon only when the icon is enabled. Otherwise the
     * icon stays GONE whatever is requested.
     */
    private void setPreviewVisibility(int visibility) {
        if (ViewPrefs.getInstance().isShowContentTypeIcon()) {
            holder.contentTypeImage.setVisibility(visibility);
        } else {
            holder.contentTypeImage.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the preview image after choosing a URL by NSFW and obscure settings, then attaches the
     * tap and long-press handlers. A blank URL hides the preview area instead.
     */
    private void loadThumbnailImage(String finalUrl) {
        ImageView thumb = holder.previewImage;
        if (!StringUtils.isBlank(finalUrl)) {
            thumb.post(new Runnable() {
                @Override
                public void run() {
                    // Starts from the cleaned preview URL. When NSFW content is shown, this URL is
                    // used unchanged.
                    String remoteUrlToLoad = finalUrl;
                    // Hidden NSFW posts use the obscured variant of up to 1000 px when blurring is
                    // on. Without blurring, or with no variant, the repeating NSFW background is
                    // shown instead.
                    if (BooleanUtils.isTrue(submission.isNsfw())) {
                        if (PostFlags.showNsfw()) {
                        } else {
                            if (PostFlags.blurNsfw()) {
                                remoteUrlToLoad = PostPresenter.getLargeThumbnailUrl(submission);
                                if (StringUtils.isBlank(remoteUrlToLoad)) {
                                    thumb.setImageDrawable(null);
                                    thumb.setBackgroundResource(R.drawable.bgrepeat_nsfw);
                                }
                            } else {
                                thumb.setImageDrawable(null);
                                thumb.setBackgroundResource(R.drawable.bgrepeat_nsfw);
                                remoteUrlToLoad = "";
                            }

                        }
                    }

                    // Obscured posts switch to the obscured variant. NSFW posts do so only when a
                    // URL is still set, so an NSFW tile already chosen is not replaced.
                    if (PostFlags.shouldObscure(submission)) {
                        if (BooleanUtils.isTrue(submission.isNsfw())) {
                            if (!StringUtils.isBlank(remoteUrlToLoad)) {
                                remoteUrlToLoad = PostPresenter.getLargeThumbnailUrl(submission);
                            }
                        } else {
                            remoteUrlToLoad = PostPresenter.getLargeThumbnailUrl(submission);
                        }
                    }

                    // getThumbnailUrl supplies a second URL for the loader, null when the full
                    // image must not be used. Only the final boolean differs between the two
                    // screens.
                    if (!StringUtils.isEmpty(remoteUrlToLoad)) {
                        if (SubmissionContext.isCommentScreen(displayMode)) {
                            ImageLoadHelper.getInstance().load(false, thumb, remoteUrlToLoad, getThumbnailUrl(), true);

                        } else {
                            ImageLoadHelper.getInstance().load(false, thumb, remoteUrlToLoad, getThumbnailUrl(), false);
                        }
                    } else {
                        thumb.setImageDrawable(null);
                        ImageLoadHelper.getInstance().cancel(thumb);
                    }
                }
            });

            // On the detail screen a self post's preview reacts to taps only when gesture voting
            // is on, where taps vote rather than reopen the post.
            if (BooleanUtils.isTrue(submission.isSelfPost()) && SubmissionContext.isCommentScreen(displayMode)) {
                if (GesturePrefs.getInstance().isGestureVote()) {
                    thumb.setOnClickListener(defaultClickListener);
                }
            } else {
                thumb.setOnClickListener(defaultClickListener);
            }
            thumb.setOnLongClickListener(longClickListener);
        } else {
            setThumbnailVisibility(View.GONE);
        }
    }

    /**
     * The domain view follows the same visibility only when domain display is on and the domain
     * is non-null; otherwise it stays GONE.
     */
    private void setThumbnailVisibility(int visibility) {
        holder.previewImage.setVisibility(visibility);
        if (isCompactMode()) {
            setPreviewVisibility(visibility);
        }
        if (AppSettings.domainInInfo && submission.getDomain() != null) {
            holder.domainView.setVisibility(visibility);
        } else {
            holder.domainView.setVisibility(View.GONE);
        }
    }


    /**
     * Shows the Q&A icon only for posts AmaDetector recognises. A tap opens the post through
     * LinkOpener, passing whether the list is the tracking list, and marks it read.
     */
    private void setupQaIcon() {
        ImageView qaIcon = holder.qaImageView;
        if (AmaDetector.isAma(submission)) {
            qaIcon.setVisibility(View.VISIBLE);
            qaIcon.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    LinkOpener.open(true, activity,
                            submission,
                            false,
                            displayMode == SubmissionContext.TRACKING_LIST,
                            null,
                            null);
                    refreshSubmissionState();

                }
            });

        } else {
            qaIcon.setVisibility(View.GONE);
        }
        // Runs after the icon's visibility is set, because isQaVisible reads that visibility.
        showQaTutorial();
    }

    /**
     * Sets the small thumbnail's visibility. When type icons are shown on thumbnails, the content
     * icon follows it and is reloaded whenever the thumbnail becomes visible.
     */
    private void setThumbnailAndPreviewVisibility(int visibility) {
        holder.thumbnailView.setVisibility(visibility);
        if (isPreviewEnabled()) {
            setPreviewVisibility(visibility);
            if (visibility == View.VISIBLE) {
                loadPreviewImage();
            }
        }
    }


    /**
     * Shows the Q&A tooltip once, below the icon, after the icon is laid out, and only on the
     * detail screen.
     */
    private void showQaTutorial() {
        if (TutorialMaster.getPrefs().allShown("POST_QA_ICON")) {
            return;
        }
        if (!isQaVisible()) {
            return;
        }
        TutorialMaster.runWhenPreDrawn(0L,
                "POST_QA_ICON",
                holder.qaImageView,
                500L,
                new Runnable() {
                    @Override
                    public void run() {
                        TutorialMaster.showTooltip(0L,
                                holder.qaImageView,
                                0.5f,
                                "POST_QA_ICON",
                                DialogUtils2.getString(R.string.post_link_qa_tutorial),
                                it.sephiroth.android.library.tooltip.Tooltip.Gravity.BOTTOM,
                                0,
                                null,
                                false,
                                null);
                    }
                });
    }

    /**
     * Decides whether the content-type icon is loaded. It returns false only for plain image and
     * Imgur links when the mode hides type icons on images.
     */
    private boolean isThumbnailClickable() {
        LinkType mediaFormat = LinkClassifier.classifySubmission(submission);
        if (mediaFormat == LinkType.IMAGE ||
                mediaFormat == LinkType.IMGUR_LINK) {
            return PostFlags.showTypeIconForImages(displayMode);
        } else {
            return true;
        }
    }


    /**
     * Intent extras carry only the random tokens; the submission and listener stay in
     * ContributionCache and ReplyCache under those keys.
     */
    private void setupReplyIcon() {
        ImageView replyButton = holder.replyIcon;
        if (SubmissionContext.isCommentScreen(displayMode)
                && ReplyPermissions.canReply(submission)) {
            replyButton.setVisibility(View.VISIBLE);
            replyButton.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    Intent intent = new Intent(activity, ReplyActivity.class);
                    String replyToken = UUID.randomUUID().toString();
                    ContributionCache.getInstance().putContribution(replyToken, PostPresenter.this.submission);
                    intent.putExtra("extra_contribution_token", replyToken);
                    String listnerToken = UUID.randomUUID().toString();
                    ReplyCache.getInstance().put(listnerToken, replyListener);
                    intent.putExtra("extra_listner_token", listnerToken);
                    activity.startActivity(intent);

                }
            });
        }
    }

    /**
     * Opens the contribution dialog on the current activity. It does nothing when the contribution
     * or the activity is null.
     */
    public static void showContributionMenu(PublicContribution publicContribution) {
        if (publicContribution == null) {
            return;
        }

        Activity currentActivity = MyApplication.getCurrentActivity();
        if (currentActivity == null) {
            return;
        }

        new ContributionDialog(currentActivity, publicContribution).show();
    }

    /**
     * Binding the save button, including its state and tint, is delegated to PostActions using the
     * save-as-action setting.
     */
    private void setupSaveIcon() {
        PostActions.bindFavoriteButton(submission,
                holder.saveIcon,
                activity,
                AppSettings.postSaveAsAction,
                colors.getTintColor());
    }

    /**
     * Opens the bottom-sheet menu built in the constructor.
     */
    private void refreshHelper() {
        actionHelper.showMenu();
    }

    /**
     * Must run before any deferred step is posted, because isTagMatching compares against this
     * tag.
     */
    private void setViewTag() {
        holder.overflowMenuIcon.setTag(submission);
    }


    /**
     * Whether the content-type icon accompanies the thumbnail depends on the display mode.
     */
    private boolean isPreviewEnabled() {
        return PostFlags.showTypeIconOnThumbnail(displayMode);
    }


    /**
     * Shows the share icon only when share-as-action is enabled, and opens the share dialog on
     * tap.
     */
    private void setupMoreIcon() {
        final ImageView shareIcon = holder.shareIcon;
        if (ViewPrefs.getInstance().isShowShareAsAction()) {
            shareIcon.setVisibility(View.VISIBLE);
            shareIcon.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    SubmissionBottomSheet.showShareDialog(activity, submission, holder.itemView);
                }
            });
        } else {
            shareIcon.setVisibility(View.GONE);
        }
    }

    /**
     * TTS disabled globally hides the icon. Otherwise it shows only on the detail screen for self
     * posts.
     */
    private void setupTtsIcon() {
        if (!AppSettings.ttsEnabled) {
            holder.ttsIcon.setVisibility(View.GONE);
            return;
        }

        if (SubmissionContext.isCommentScreen(displayMode) && BooleanUtils.isTrue(
                submission.isSelfPost())) {
            holder.ttsIcon.setVisibility(View.VISIBLE);
        } else {
            holder.ttsIcon.setVisibility(View.GONE);
        }
        // The listener is attached whatever the visibility. A tap sends the holder and submission
        // to showTtsTutorial.
        holder.ttsIcon.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                showTtsTutorial(new ObjectTagHolder(holder, submission));
            }
        });
    }

    /**
     * Clears the thumbnail with transparent and cancels pending loads in list mode so a recycled
     * view shows nothing stale. With no URL and submission.isSelfPost() true, the view is hidden at once,
     * before the deferred load step.
     */
    private void updateThumbnail() {
        // In thumbnail mode this schedules the small thumbnail load. In every other mode both the
        // thumbnail and content icon are GONE.
        ImageView thumbnailView = holder.thumbnailView;
        if (!PostFlags.isThumbnailMode(displayMode)) {
            setThumbnailAndPreviewVisibility(View.GONE);
        } else {

            setThumbnailAndPreviewVisibility(View.VISIBLE);

            if (!SubmissionContext.isCommentScreen(displayMode)) {
                //This is being used in list so we should clear existing image
                thumbnailView.setImageResource(R.color.transparent);
                ImageLoadHelper.getInstance().cancel(thumbnailView);
            }

            // Starts from the data-saving thumbnail URL and cleans it through UrlCache.
            String rawUrl = getDataSavingThumbnailUrl(submission);
            final String finalUrl = UrlCache.getInstance().clean(rawUrl);

            String thumbnailUrlToLoad = finalUrl;
            if (StringUtils.isBlank(finalUrl)) {
                thumbnailUrlToLoad = "";
            }

            // Hides the thumbnail immediately rather than after the deferred step, so a self post
            // without an image never flashes an empty box.
            if (StringUtils.isBlank(thumbnailUrlToLoad)
                    && BooleanUtils.isTrue(submission.isSelfPost())) {
                thumbnailView.setVisibility(View.GONE);
            }

            final String findalUrl2 = thumbnailUrlToLoad;
            // Polled every 40 ms while the HideCheck refuses, and dropped once the row shows
            // another submission.
            holder.itemView.post(new Runnable() {
                @Override
                public void run() {
                    if (!isTagMatching()) {
                        return;
                    }
                    if (isHideCheckPassed()) {
                        updateThumbnailImage(findalUrl2);
                    } else {
                        holder.itemView.postDelayed(this, 40L);
                    }
                }
            });
        }
    }

    /**
     * Loads the small thumbnail. A blank URL, or thumbnail loading being off, shows a web icon for
     * link posts and hides the area for self posts.
     */
    private void updateThumbnailImage(String thumbnailUrlToLoad) {
        ImageView thumbnail = holder.thumbnailView;
        if (!StringUtils.isBlank(thumbnailUrlToLoad)) {
            if (PostFlags.loadThumbnailImages(displayMode)) {
                // Set when the NSFW tile is shown, so the later empty-URL branch does not clear it
                // back to transparent.
                boolean dontClearNsfwThumbnail = false;
                if (BooleanUtils.isTrue(submission.isNsfw())) {
                    if (PostFlags.showNsfw()) {
                    } else {
                        if (PostFlags.blurNsfw()) {
                            thumbnailUrlToLoad = PostPresenter.getSmallThumbnailUrl(submission);
                            if (StringUtils.isBlank(thumbnailUrlToLoad)) {
                                thumbnail.setImageResource(R.drawable.tile_nsfw_thumbnail);
                                dontClearNsfwThumbnail = true;
                            }
                        } else {
                            thumbnail.setImageResource(R.drawable.tile_nsfw_thumbnail);
                            thumbnailUrlToLoad = "";
                            dontClearNsfwThumbnail = true;
                        }

                    }
                }

                // Same obscure rules as the preview, but with the 700 px obscured variant.
                if (PostFlags.shouldObscure(submission)) {
                    if (BooleanUtils.isTrue(submission.isNsfw())) {
                        if (!StringUtils.isBlank(thumbnailUrlToLoad)) {
                            thumbnailUrlToLoad = PostPresenter.getSmallThumbnailUrl(submission);
                        }
                    } else {
                        thumbnailUrlToLoad = PostPresenter.getSmallThumbnailUrl(submission);
                    }
                }


                // Every non-blank URL is loaded with the full-image fallback from getThumbnailUrl.
                if (!StringUtils.isBlank(thumbnailUrlToLoad)) {
                    ImageLoadHelper.getInstance().load(
                            false,
                            thumbnail,
                            thumbnailUrlToLoad,
                            getThumbnailUrl(),
                            false
                    );
                } else {
                    // An empty URL that did not come from the NSFW path clears the view and
                    // cancels any pending request.
                    if (!dontClearNsfwThumbnail) {
                        thumbnail.setImageResource(R.color.transparent);
                        ImageLoadHelper.getInstance().cancel(thumbnail);
                    }
                }
            } else {
                // With thumbnail loading off, a link post still shows a generic web icon rather
                // than an empty box.
                if (!BooleanUtils.isTrue(submission.isSelfPost())) {
                    thumbnail.setImageResource(R.drawable.web);
                } else {
                    setThumbnailAndPreviewVisibility(View.GONE);
                }
            }
        } else {
            if (!BooleanUtils.isTrue(submission.isSelfPost())) {
                thumbnail.setImageResource(R.drawable.web);
            } else {
                setThumbnailAndPreviewVisibility(View.GONE);
            }
        }

        // When submission.isSelfPost() is true in detail mode, the click listener is only attached with
        // multi-tap on. Otherwise the view keeps whatever listener it had.
        if (BooleanUtils.isTrue(submission.isSelfPost()) && SubmissionContext.isCommentScreen(displayMode)) {
            if (GesturePrefs.getInstance().isGestureVote()) {
                thumbnail.setOnClickListener(defaultClickListener);
            }
        } else {
            thumbnail.setOnClickListener(defaultClickListener);
        }

        // The long press is attached in every case, including the hidden ones.
        thumbnail.setOnLongClickListener(longClickListener);
    }

    /**
     * Sets the title text on titleView. The word filter runs only while ThresholdGate is open.
     */
    private void updateSubtitle() {
        String title = PostTextBuilder.buildTitle(submission);
        if (ThresholdGate.getInstance().isGateOpen()) {
            title = BadWordFilter.getInstance()
                    .censor(title,
                            true);
        }

        holder.titleView.setText(title);
    }

    private void onBindHook() {

    }

    /**
     * Requests the video length only when allowed, when the layout is not compact, and when the
     * image view of the current mode is visible. The view is hidden first, so a recycled row never
     * shows a stale duration.
     */
    private void registerPeekView() {
        if (!DataUsagePrefs.getInstance().isShowVideoTimeAllowed()) {
            return;
        }
        holder.videoTimeView.setVisibility(View.GONE);
        // Reads visibility set by updateButtons earlier in bind. Moving this call before
        // updateButtons would test the previous post's state.
        if (!PostFlags.isCompactLayout(displayMode)
                && (!PostFlags.isPreviewMode(displayMode)
                || holder.previewImage.getVisibility() == View.VISIBLE)
                && (!PostFlags.isThumbnailMode(displayMode)
                || holder.thumbnailView.getVisibility() == View.VISIBLE)) {

            // The fetcher gets a weak reference, so a pending request does not keep the holder
            // alive.
            VideoLengthFetcher.getInstance().requestLength(new WeakReference<>(holder), submission);
        }
    }

    /**
     * Binds the up and down arrows and the score with this presenter as the vote callback.
     */
    private void setupSubmissionMenu() {
        PostActions.bindVoteButtons(activity,
                submission,
                holder.upvoteIcon,
                holder.downvoteIcon,
                holder.scoreView,
                colors.getTintColor(),
                this);
    }

    /**
     * Taps on the overlay act like taps on the images: they open the post, or count taps for
     * voting.
     */
    private void setupFlairClick() {
        holder.tapOverlayView.setOnClickListener(this.defaultClickListener);
    }


    /**
     * The 1000 px cap is the one used for the preview image on hidden or obscured posts.
     */
    public static String getLargeThumbnailUrl(Submission submission) {
        return findThumbnailUrl(submission, 1000);
    }

    /**
     * The 700 px cap is the one used for the small thumbnail on hidden or obscured posts.
     */
    public static String getSmallThumbnailUrl(Submission submission) {
        return findThumbnailUrl(submission, 700);
    }

    /**
     * Uses the first preview image's "variants" branch, taking its source when both getWidth() and getHeight()
     * are at most maxResolution. Otherwise it walks the resolutions from the end. Returns null
     * when the path is missing or parsing throws.
     */
    public static String findThumbnailUrl(Submission submission, int maxResolution) {
        try {
            JsonNode node = submission.getDataNode();

            // Only the first preview image is considered.
            JsonNode firstPreviewImage = DialogUtils2.hasPath(node, "preview", "images") ?
                    node.get("preview").get("images").get(0) : null;

            if (DialogUtils2.hasPath(firstPreviewImage, "variants", "obfuscated", "source")) {
                JsonNode source = firstPreviewImage.get("variants").get("obfuscated").get("source");
                Thumbnails.Image thumb = Thumbnails.toImage(source);
                if (thumb.getWidth() <= maxResolution && thumb.getHeight() <= maxResolution) {
                    // The source is used when it fits within the cap in both dimensions.
                    return UrlCache.getInstance().clean(thumb.getUrl());
                }
            }

            //obfuscated smaller resolutions, largest that fits first
            JsonNode resolutions = DialogUtils2.hasPath(firstPreviewImage, "variants", "obfuscated", "resolutions") ?
                    firstPreviewImage.get("variants").get("obfuscated").get("resolutions") : null;
            if (resolutions != null && resolutions.isArray()) {
                int size = resolutions.size();
                Thumbnails.Image[] thumbs = new Thumbnails.Image[size];
                for (int i = 0; i < size; i++) {
                    thumbs[i] = Thumbnails.toImage(resolutions.get(i));
                }
                // Walks from the last entry and returns the first that fits. For example, with
                // resolution widths 108, 216, 320, 640 and 960 and a cap of 700, 960 is skipped
                // and 640 is returned.
                for (int j = size - 1; j >= 0; j--) {
                    if (thumbs[j].getWidth() <= maxResolution && thumbs[j].getHeight() <= maxResolution) {
                        return UrlCache.getInstance().clean(thumbs[j].getUrl());
                    }
                }
            }
        } catch (Exception err) {
        }
        return null;
    }

    /**
     * Returns callbacks as a ContributionFeedFragment, or null for any other source.
     */
    private ContributionFeedFragment getExtendedCallback() {
        if (callbacks instanceof ContributionFeedFragment) {
            return (ContributionFeedFragment) callbacks;
        }
        return null;
    }

    /**
     * Memory-only caching with RGB_565, which uses 2 bytes per pixel instead of 4 for ARGB_8888.
     * EXIF orientation is ignored.
     */
    public static DisplayImageOptions buildImageOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(false).build();
    }

    /**
     * Returns the largest image of at most 4096 px as a secondary URL for the loader. It returns
     * null for obscured posts and for NSFW posts while NSFW is hidden.
     */
    private String getThumbnailUrl() {
        if (submission == null) {
            return null;
        }
        boolean useFullImage = false;
        if (!PostFlags.shouldObscure(submission)) {
            useFullImage = !(BooleanUtils.isTrue(submission.isNsfw()) && !PostFlags.showNsfw());
        }
        return useFullImage ? PostPresenter.getThumbnailUrlForSize(submission, 4096)
                : null;
    }

    /**
     * Computes hit rects in screen coordinates for every span of the given type, one rect per text
     * line the span covers. Each rect is paired with the span and its covered text. Any error
     * returns the rects collected so far.
     */
    private static <T> List<Pair<Rect, Pair<T, String>>> findSpanRects(TextView textView, Class<T> clazz, boolean useWholeWidth) {
        // Locks on the same object HTMLTextView uses, so the spans and layout are not read while
        // that view is changing them.
        synchronized (HTMLTextView.spannableLock) {
            List<Pair<Rect, Pair<T, String>>> result = new ArrayList<>();
            try {
                Spanned spannedString = (Spanned) textView.getText();
                Layout layout = textView.getLayout();
                // Throws on a non-Spanned text or a missing layout. The catch then returns an
                // empty list.
                T[] spans = spannedString.getSpans(0, spannedString.length(), clazz);
                if (spans != null && spans.length != 0) {
                    for (T span : spans) {
                        int spanStart = spannedString.getSpanStart(span);
                        int spanEnd = spannedString.getSpanEnd(span);
                        // Start and end x-offsets within their lines. The start offset applies
                        // only to the first line and the end offset only to the last.
                        float primaryHorizontal = layout.getPrimaryHorizontal(spanStart);
                        float primaryHorizontal2 = layout.getPrimaryHorizontal(spanEnd);
                        int spanStartLine = layout.getLineForOffset(spanStart);
                        int spanEndLine = layout.getLineForOffset(spanEnd);
                        for (int currentLine = spanStartLine; currentLine <= spanEndLine; currentLine++) {
                            Rect bounds = new Rect();
                            layout.getLineBounds(currentLine, bounds);
                            boolean applyScaling = true;
                            if (span instanceof TextSpanBase) {
                                applyScaling = ((TextSpanBase) span).isFlagged();
                            }
                            // Narrows the line box to the font's ascent and descent around the
                            // baseline. A TextSpanBase returning false from isFlagged keeps
                            // the full line height instead.
                            if (applyScaling) {
                                Paint.FontMetrics fontMetrics = layout.getPaint().getFontMetrics();
                                bounds.top = (int) (layout.getLineBaseline(currentLine) + fontMetrics.ascent);
                                bounds.bottom = (int) (layout.getLineBaseline(currentLine) + fontMetrics.descent);
                            }
                            // The full line width, captured before the bounds are moved on screen.
                            int width = bounds.right - bounds.left;
                            int[] locationArray = new int[]{0, 0};
                            textView.getLocationOnScreen(locationArray);
                            // Converts layout y to screen y by adding the view's screen position
                            // and top padding and subtracting its scroll.
                            double textYOnScreen = locationArray[1] - textView.getScrollY() + textView.getCompoundPaddingTop();
                            bounds.top = (int) (bounds.top + textYOnScreen);
                            bounds.bottom = (int) (bounds.bottom + textYOnScreen);
                            // The first line starts at the span's start offset. Later lines start
                            // at the line's left edge.
                            bounds.left = (int) ((bounds.left + locationArray[0] + ((float) (currentLine == spanStartLine ? primaryHorizontal : 0.0d))) + textView.getCompoundPaddingLeft() - textView.getScrollX());
                            // Whole-width mode makes the rect span the entire line, for targets
                            // that should react anywhere on their lines.
                            if (useWholeWidth) {
                                bounds.right = width + bounds.left;
                            } else {
                                double targetRight;
                                float targetScaledWidth;
                                // On a single line the width is end minus start. For example, a
                                // span from x=40 to x=120 gives a width of 80.
                                if (currentLine == spanEndLine) {
                                    targetScaledWidth = primaryHorizontal2;
                                    targetRight = 0.0d;
                                    if (spanStartLine == spanEndLine) {
                                        targetRight = primaryHorizontal;
                                        targetScaledWidth = primaryHorizontal2;
                                    }
                                } else {
                                    targetRight = 0.0d;
                                    targetScaledWidth = width;
                                }
                                // Middle lines use the full line width. A last line that differs
                                // from the first runs from its left edge to the end offset.
                                bounds.right = (int) (bounds.left + (targetScaledWidth - ((float) targetRight)));
                            }
                            // The covered text is taken from the plain string between the span's
                            // start and end.
                            result.add(new Pair<>(bounds, new Pair<>(span, StringUtils.substring(spannedString.toString(), spanStart, spanEnd))));
                        }
                    }
                    return result;
                }
                return result;
            } catch (Throwable err) {
                return result;
            }
        }

    }


    /**
     * With multi-tap, a single tap opens the link, except in detail mode when submission.isSelfPost() is
     * true. Double and triple taps vote as in setClickListeners.
     */
    private View.OnClickListener createThumbnailClickListener() {
        if (GesturePrefs.getInstance().isGestureVote()) {

            return new MultiClickListener() {
                @Override
                public void onDoubleClick(View v) {
                    openLinkMenu(v);
                }

                @Override
                public void onSingleClick(View v) {
                    if (!BooleanUtils.isTrue(submission.isSelfPost()) ||
                            !SubmissionContext.isCommentScreen(displayMode)) {
                        onSelfTextClick();
                    }
                }

                @Override
                public void onTripleClick(View v) {
                    openOverflowMenu(v);
                }
            };
        } else {
            // Without gesture voting, a single tap always opens the post, including self posts on
            // the detail screen.
            return new ClickListener() {
                @Override
                public void onClicked(View v) {
                    onSelfTextClick();
                }
            };
        }
    }

    /**
     * Chooses the URL for peeking at non-video media, so the peek uses the image already being
     * shown where possible.
     */
    private String getPeekUrl() {
        if (PostFlags.isPreviewMode(displayMode)) {
            boolean dataSaving = DataUsagePrefs.getInstance().isLowerQualityPreviewAllowed();
            if (!dataSaving) {
                return PostPresenter.getImageUrl(submission);
            }
            // A data-saving preview setting of 960 or more uses the resized preview URL. Smaller
            // settings peek at the full image instead.
            return DataUsagePrefs.getInstance().getLowerQualityPreview() >= 960 ? PostPresenter.getPreviewImageUrl(submission) : PostPresenter.getImageUrl(
                    submission);
        } else if (PostFlags.loadThumbnailImages(displayMode)) {
            boolean dataSaving = DataUsagePrefs.getInstance().isHigherQualityThumbnailAllowed();
            if (!dataSaving) {
                return PostPresenter.getImageUrl(submission);
            }
            // Same threshold for thumbnails. A high-quality thumbnail setting reuses the
            // data-saving thumbnail URL.
            return DataUsagePrefs.getInstance().getHigherQualityThumbnail() >= 960 ? getDataSavingThumbnailUrl(submission) : PostPresenter.getImageUrl(
                    submission);
        } else {
            return PostPresenter.getImageUrl(submission);
        }
    }

    /**
     * Returns the largest image of the first preview within maxResolution in both dimensions. The
     * unmodified source is preferred, then the resolutions from largest, then the first gallery
     * item's preview. Returns null when none fits or parsing throws.
     */
    public static String getThumbnailUrlForSize(Submission submission, int maxResolution) {
        try {
            JsonNode node = submission.getDataNode();

            JsonNode firstPreviewImage = DialogUtils2.hasPath(node, "preview", "images") ?
                    node.get("preview").get("images").get(0) : null;

            // For example, a 1080x1350 source with a cap of 960 fails on width and falls through
            // to the resolutions.
            if (DialogUtils2.hasPath(firstPreviewImage, "source")) {
                JsonNode source = firstPreviewImage.get("source");
                Thumbnails.Image thumb = Thumbnails.toImage(source);
                if (thumb.getWidth() <= maxResolution && thumb.getHeight() <= maxResolution) {
                    return UrlCache.getInstance().clean(thumb.getUrl());
                }
            }

            JsonNode resolutions = DialogUtils2.hasPath(firstPreviewImage, "resolutions") ?
                    firstPreviewImage.get("resolutions") : null;

            if (resolutions != null && resolutions.isArray()) {
                int size = resolutions.size();
                Thumbnails.Image[] thumbs = new Thumbnails.Image[size];
                for (int i = 0; i < size; i++) {
                    thumbs[i] = Thumbnails.toImage(resolutions.get(i));
                }
                for (int j = size - 1; j >= 0; j--) {
                    if (thumbs[j].getWidth() <= maxResolution && thumbs[j].getHeight() <= maxResolution) {
                        return UrlCache.getInstance().clean(thumbs[j].getUrl());
                    }
                }
            }

            // fall back to the first gallery item
            LinkType mediaFormat = LinkClassifier.classifySubmission(submission);
            // Galleries have no preview block, so the first item supplies the image at the same
            // cap.
            if (mediaFormat == LinkType.REDDIT_GALLERY) {
                List<GalleryItem> galleryItems = GalleryUtils.getGalleryItems(submission);
                if (!ListUtils.isEmpty(galleryItems)) {
                    return galleryItems.get(0).getPreviewUrl(maxResolution);
                }
            }
        } catch (Exception err) {
        }
        return null;

    }


    /**
     * Starts from the full image URL. With data saving on, it is replaced by a resized preview
     * when one fits the chosen resolution. Never returns null.
     */
    public static String getPreviewImageUrl(Submission submission) {
        String result = PostPresenter.getImageUrl(submission);

        boolean dataSaving = DataUsagePrefs.getInstance().isLowerQualityPreviewAllowed();
        if (dataSaving) {
            String previewFriendlyResolution = PostPresenter.getThumbnailUrlForSize(submission, DataUsagePrefs.getInstance().getLowerQualityPreview());
            if (!StringUtils.isBlank(previewFriendlyResolution)) {
                result = previewFriendlyResolution;
            }
        }

        // getImageUrl does not return null itself, but this guard keeps the never-null result rule
        // local.
        if (result == null) {
            result = "";
        }
        return result;
    }

    /**
     * Never returns null; a null submission gives "". For IMAGE links with a preview, it returns
     * the cleaned link URL and records the link-to-preview mapping in UrlCache. If that step
     * throws, the preview URL is returned instead.
     */
    public static String getImageUrl(Submission submission) {
        String imageUrl = "";
        if (submission == null) {
            return "";
        }
        // The preview source URL is the default result.
        if (submission.getThumbnails() != null) {
            imageUrl = submission.getThumbnails().getSource().getUrl();
        }
        if (!StringUtils.isBlank(imageUrl)) {
            String linkUrl = submission.getUrl();
            if (!StringUtils.isBlank(linkUrl)) {
                try {
                    if (LinkClassifier.classifySubmission(submission) == LinkType.IMAGE) {
                        // direct image links are loaded from the link itself, the preview is remembered for it
                        String cleanLinkUrl = UrlCache.getInstance().clean(linkUrl);
                        // The cleaned preview URL is stored under the cleaned link URL, so loads
                        // of the link can be served by the preview.
                        imageUrl = UrlCache.getInstance().clean(imageUrl);
                        UrlCache.getInstance().putMappedUrl(cleanLinkUrl, imageUrl);
                        return cleanLinkUrl;
                    }
                } catch (Throwable err) {
                }
            }
        } else if (LinkClassifier.classifySubmission(submission) == LinkType.REDDIT_GALLERY) {
            // Only reached when there is no preview source. Galleries take the first item at
            // unlimited size.
            List<GalleryItem> galleryItems = GalleryUtils.getGalleryItems(submission);
            if (!ListUtils.isEmpty(galleryItems)) {
                imageUrl = galleryItems.get(0).getPreviewUrl(Integer.MAX_VALUE);
            }
        } else if (LinkClassifier.classifySubmission(submission) == LinkType.RPAN) {
            // Live streams take their scrubber image URL instead.
            imageUrl = PostUtils.getRpanScrubberUrl(submission);
        }
        return imageUrl;
    }

    /**
     * Shared across all rows. Its bounds are the largest screen dimension on both sides, and color
     * 0 is fully transparent.
     */
    private Drawable getPlaceholderDrawable() {
        if (placeholderDrawable == null) {
            int width = DisplayUtils.getMaxScreenSize();
            int height = DisplayUtils.getMaxScreenSize();
            placeholderDrawable = new ColorDrawable(0);
            placeholderDrawable.setBounds(0, 0, width, height);
        }
        return placeholderDrawable;
    }

    /**
     * Returns the squared distance from a point to the nearest edge of the rect, and 0 when the
     * point is inside.
     */
    private static int distanceSquared(Rect rect, int targetX, int targetY) {
        if (rect == null) {
            return -1;
        }
        int hotSpotX = (rect.left + rect.right) / 2;
        int hotSpotY = (rect.top + rect.bottom) / 2;
        // For example, a rect from x 0 to 100 and y 0 to 20 with a touch at (110, 10) has its
        // centre at (50, 10). dx = 60 - 50 = 10 and dy = 0, giving 100.
        int distanceX = Math.max(Math.abs(targetX - hotSpotX) - rect.width() / 2, 0);
        int distanceY = Math.max(Math.abs(targetY - hotSpotY) - rect.height() / 2, 0);
        return distanceX * distanceX + distanceY * distanceY;
    }

    /**
     * Returns null when callbacks is not a ContributionFeedFragment or the difference is negative.
     */
    private Integer getUnreadCount() {
        Integer unreadCount = null;
        if (callbacks instanceof ContributionFeedFragment) {
            // The value is the post's index in the feed minus the ads counted before that index.
            // For example, index 10 with 2 earlier ads gives 8.
            Integer totalComment = ((ContributionFeedFragment) callbacks).indexOf(submission);
            int readCount = ((ContributionFeedFragment) callbacks).countAdsBefore(totalComment);
            unreadCount = totalComment - readCount;
        }
        return unreadCount != null && unreadCount >= 0 ? unreadCount : null;
    }

    /**
     * Starts from the post's own thumbnail URL. With high-quality thumbnails allowed it prefers a
     * resized preview, or the full image at the top setting. Returns "" instead of null.
     */
    public static String getDataSavingThumbnailUrl(Submission submission) {
        String rawThumbnailUrl = getRawThumbnailUrl(submission);
        String previewFriendlyThumbnailUrl = rawThumbnailUrl;
        boolean dataSaving = DataUsagePrefs.getInstance().isHigherQualityThumbnailAllowed();
        if (dataSaving) {
            // Any other setting value is used as the maximum resolution passed to
            // getThumbnailUrlForSize.
            int localisedUserDataSavingResolution = DataUsagePrefs.getInstance().getHigherQualityThumbnail();
            // the highest quality setting uses the full image instead of a resized preview
            if (localisedUserDataSavingResolution == DialogUtils2.getInteger(R.integer.data_saving_highest_quality_image)) {
                String thumbnailUrlForSize = PostPresenter.getImageUrl(submission);
                if (!StringUtils.isBlank(thumbnailUrlForSize)) {
                    previewFriendlyThumbnailUrl = thumbnailUrlForSize;
                }
            } else {
                String thumbnailUrlForSize = PostPresenter.getThumbnailUrlForSize(submission, localisedUserDataSavingResolution);
                if (!StringUtils.isBlank(thumbnailUrlForSize)) {
                    previewFriendlyThumbnailUrl = thumbnailUrlForSize;
                }

            }
        }
        if (previewFriendlyThumbnailUrl == null) {
            previewFriendlyThumbnailUrl = "";
        }
        return previewFriendlyThumbnailUrl;

    }

    /**
     * Returns the thumbnail field's text only when the field is non-null and getThumbnailType() reports URL;
     * otherwise "".
     */
    public static String getRawThumbnailUrl(Submission submission) {
        JsonNode thumbnailNode = submission.getDataNode().get("thumbnail");
        Submission.ThumbnailType thumbnailType = submission.getDataNode().hasNonNull("thumbnail") ? submission.getThumbnailType() : Submission.ThumbnailType.NONE;
        if (thumbnailType == Submission.ThumbnailType.URL) {
            return thumbnailNode.asText();
        } else {
            return "";
        }
    }


    /**
     * For example, if dpToPx(4) returns 8, the threshold is 64, so the 100 from the
     * distanceSquared example misses.
     */
    private static Integer getTouchSlopSquared() {
        if (touchSlopSquared == null) {
            int slop = DisplayUtils.dpToPx(4);
            touchSlopSquared = slop * slop;
        }
        return touchSlopSquared;
    }

    /**
     * Lists dim posts already in SubmissionCache to 0.6. The detail screen always uses full
     * opacity.
     */
    private void updateReadState() {
        if (SubmissionContext.isCommentScreen(displayMode)) {
            setReadAlpha(1f);
            return;
        }
        if (SubmissionCache.getInstance().hasEntryFor(submission)) {
            setReadAlpha(0.6f);
        } else {
            setReadAlpha(1f);
        }
    }


    /**
     * Saves the crosspost parent as read. If it was newly saved and new-comment counts are shown,
     * the cached title text is rebuilt.
     */
    public void refreshSubmission() {
        Submission fresh
                = PostUtils.getCrosspostParent(submission);
        if (SubmissionCache.getInstance().saveSubmission(fresh, false)) {
            if (ViewPrefs.getInstance().isNewCommentCountVisible(displayMode)) {
                // The cache entry is dropped before updateTitle, otherwise the list would keep
                // showing the old cached text.
                SubmissionTextFormatter.getInstance().invalidate(submission);
                updateTitle();
            }
        }
    }

    /**
     * Marks this submission read. Only when the save is new does it dim the row and, if
     * new-comment counts are shown, rebuild whichever line holds them.
     */
    public void refreshSubmissionState() {
        if (SubmissionCache.getInstance().saveSubmission(submission, false)) {
            setReadAlpha(0.6f);
            if (ViewPrefs.getInstance().isNewCommentCountVisible(displayMode)) {
                // When the comment line is hidden, the counts live in the title text, so its
                // cached text is dropped and rebuilt. Otherwise only the comment line is redrawn.
                if (PostFlags.isCommentLineHidden(displayMode)) {
                    SubmissionTextFormatter.getInstance().invalidate(submission);
                    updateTitle();
                } else {
                    updateInfoLine();
                }
            }
        }
    }

    /**
     * Treats a confirmation from the implemented listener as opening the post, so the row is
     * marked read.
     */
    @Override
    public void onConfirmed() {
        refreshSubmissionState();
    }

    /**
     * b hides both image areas. The call order matters: the tag comes first for the deferred
     * checks, visibilities are set before the tutorials, peek tags and video time that read them.
     */
    public void bind(boolean b) {
        hideButtons = b;
        // Replaced on every bind, so the menu always opens for the current presenter's submission.
        holder.overflowMenuIcon.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                refreshHelper();
            }
        });
        holder.setCallback(this);

        setViewTag();

        updateReadState();
        updateSubtitle();
        updateInfoLine();

        setupSubmissionMenu();
        setupQaIcon();
        setupSaveIcon();
        setupPublicHatIcon();
        setupMoreIcon();

        updateButtons();
        setClickListeners();

        updateTitle();
        updateSelfText();
        setupLinkIcon();
        updateSelfTextIcon();
        setupReplyIcon();

        onBindHook();

        setupTtsIcon();

        // Scheduled last, so peek tags see the visibilities set by every earlier step.
        scheduleVisibilityCheck();
        setupFlairClick();
        registerPeekView();
    }

    /**
     * Sets peek tags after layout, polling every 40 ms while the HideCheck refuses and stopping
     * once the row is rebound.
     */
    private void scheduleVisibilityCheck() {
        holder.itemView.post(new Runnable() {
            @Override
            public void run() {
                if (!isTagMatching()) {
                    return;
                }
                if (isHideCheckPassed()) {
                    setPeekTags();
                } else {
                    holder.itemView.postDelayed(this, 40L);
                }
            }
        });

    }

    /**
     * When clickable usernames are on and the touch hits a ContributionSpan, opens the
     * contribution menu and consumes the tap.
     */
    public static boolean handleDomainClick(TextView textView,
                                            PublicContribution publicContribution) {

        if (!ViewPrefs.getInstance().isClickableUsername()) {
            return false;
        }

        Pair<ContributionSpan, String> spanPair = findSpanAt(textView, ContributionSpan.class, false);
        if (spanPair != null && spanPair.first != null) {
            showContributionMenu(publicContribution);
            return true;
        }

        return false;
    }


    /**
     * The flair span under the touch only decides whether the tap is handled. The search itself
     * uses the submission's unescaped flair id, wrapped in quotes after a prefix from
     * RemoteConfig.
     */
    private boolean handleFlairClick(TextView textView) {
        if (!ViewPrefs.getInstance().isClickablePostFlair()) {
            return false;
        }
        Pair<FlairSpan, String> spanPair = findSpanAt(textView, FlairSpan.class, false);
        String flairText = (spanPair != null) ? spanPair.second : null;
        if (StringUtils.isBlank(flairText)) {
            return false;
        }

        flairText = StringEscapeUtils.unescapeHtml4(PostUtils.getIdOf(submission.getSubmissionFlair()));
        String queryToSearch
                = RemoteConfig.getInstance().getFlairSearchPrefix()
                + "\"" + flairText + "\"";

        // The search is limited to the post's subreddit, whose name is passed only when non-blank.
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra("limit_to_sub", true);
        if (!StringUtils.isBlank(submission.getSubredditName())) {
            intent.putExtra("erewrhg", submission.getSubredditName());
        }
        intent.putExtra("search_query", queryToSearch);
        activity.startActivity(intent);

        // Shows a snackbar hint, 500 ms after the search opens, until its key is marked shown.
        if (!TutorialMaster.getPrefs().allShown("CLICKABLE_POST_FLAIR")) {
            DialogUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TutorialMaster.showTextSnackbar(0L,
                            "CLICKABLE_POST_FLAIR",
                            DialogUtils2.getString(R.string.disable_post_flair_click_tutorial),
                            false);
                }
            }, 500L);

        }

        return true;

    }

    /**
     * Registers the image view of the current mode and the visible icon and comment views for
     * peeking. Each view is tagged with its peek type, the submission and a soft reference to this
     * presenter.
     */
    private void setPeekTags() {
        if (peekListener == null) {
            return;
        }

        View targetThumbnailView = null;

        if (PostFlags.isThumbnailMode(displayMode)) {
            targetThumbnailView = holder.thumbnailView;
        } else if (PostFlags.isPreviewMode(displayMode)) {
            targetThumbnailView = holder.previewImage;
        }

        if (targetThumbnailView != null) {
            peekListener.register(targetThumbnailView, holder.getAdapterPosition());
            String peekUrl;
            // Animated and video link types peek at the content URL itself. Every other type uses
            // the image URL chosen by getPeekUrl.
            switch (LinkClassifier.classify(submission.getUrl())) {
                case GIF:
                case GIPHY:
                case VID_ME:
                case IMGUR_LINK:
                case OG_VIDEO:
                case RPAN:
                case REDDIT_V:
                case REDDIT_MP4:
                case MPD:
                case M3U8:
                case RGIF:
                case STREAMABLE:
                    peekUrl = PostActions.getContentUrl(
                            submission);
                    break;
                default:
                    peekUrl = getPeekUrl();
            }
            // Only the image view carries a peek URL. The other targets give only the type and the
            // submission.
            targetThumbnailView.setTag(R.id.peek_url_id, peekUrl);
            targetThumbnailView.setTag(R.id.peek_type, PeekActionHandler.PeekType.media);
            targetThumbnailView.setTag(R.id.peek_submission, submission);
            targetThumbnailView.setTag(R.id.peek_weak_ref_config_submission, new SoftReference<>(this));

        }

        if (holder.previewIcon.getVisibility() == View.VISIBLE) {
            View iconView = holder.previewIcon;
            iconView.setTag(R.id.peek_type, PeekActionHandler.PeekType.selftext);
            iconView.setTag(R.id.peek_submission, submission);
            iconView.setTag(R.id.peek_weak_ref_config_submission, new SoftReference<>(this));
            peekListener.register(iconView, holder.getAdapterPosition());
        }

        if (holder.commentsView.getVisibility() == View.VISIBLE) {
            View commentsView = holder.commentsView;
            commentsView.setTag(R.id.peek_type, PeekActionHandler.PeekType.comments);
            commentsView.setTag(R.id.peek_submission, submission);
            commentsView.setTag(R.id.peek_weak_ref_config_submission, new SoftReference<>(this));
            peekListener.register(commentsView, holder.getAdapterPosition());
        }

        if (holder.linkIcon.getVisibility() == View.VISIBLE) {
            View linkIcon = holder.linkIcon;
            linkIcon.setTag(R.id.peek_type, PeekActionHandler.PeekType.webpage);
            linkIcon.setTag(R.id.peek_submission, submission);
            linkIcon.setTag(R.id.peek_weak_ref_config_submission, new SoftReference<>(this));
            peekListener.register(linkIcon, holder.getAdapterPosition());
        }
    }

    /**
     * Tap handlers are tried in order: crosspost link, subreddit name, flair, contribution span,
     * then copy-on-click. The first to handle the tap wins. Otherwise lists open the post and mark
     * it read, and the detail screen does nothing.
     */
    private void handleTitleClick() {
        TextView textView = holder.infoView;

        if (handleMentionClick(textView)) {
            return;
        }

        if (handleSubredditClick(textView)) {
            return;
        }

        if (handleFlairClick(textView)) {
            return;
        }
        if (handleDomainClick(textView,
                submission)) {
            return;
        }

        if (ViewPrefs.getInstance().isCopyOnClick()
                && copyClickedText(textView)) {
            return;
        }

        if (!SubmissionContext.isCommentScreen(displayMode)) {
            LinkOpener.open(
                    false,
                    activity,
                    submission,
                    false,
                    displayMode == SubmissionContext.TRACKING_LIST,
                    getExtendedCallback(),
                    getUnreadCount());
            refreshSubmissionState();
        }

    }

    /**
     * Crosspost spans are hit-tested across their whole line width. A hit opens the crosspost's
     * parent and marks that parent read.
     */
    private boolean handleMentionClick(TextView textView) {
        Pair<CrosspostSpan, String> spanPair = findSpanAt(textView, CrosspostSpan.class, true);
        if (spanPair == null || StringUtils.isBlank(spanPair.second)) {
            return false;
        }

        LinkOpener.open(false,
                activity,
                PostUtils.getCrosspostParent(submission),
                false,
                false,
                null,
                null
        );

        refreshSubmission();
        return true;
    }


    /**
     * Opens the tapped subreddit, taking the span's own text first and the covered text second.
     * Taps on the subreddit already shown, or with no name, are left to the next handler.
     */
    private boolean handleSubredditClick(TextView textView) {
        if (!ViewPrefs.getInstance().isClickableSubredditName()) {
            return false;
        }
        Pair<PrimarySpan, String> spanPair = findSpanAt(textView, PrimarySpan.class, false);
        String subreddit = null;
        if (spanPair != null) {
            if (spanPair.first != null) {
                subreddit = spanPair.first.getText();
            }
            if (StringUtils.isBlank(subreddit)) {
                subreddit = spanPair.second;
            }
        }

        // Checked before the blank test. isCurrentSubreddit is false for a null name, so both
        // cases return false either way.
        if (isCurrentSubreddit(subreddit)) {
            return false;
        }
        if (StringUtils.isBlank(subreddit)) {
            return false;
        }
        Intent intent = new Intent(activity, SubredditActivity.class);
        intent.putExtra("subreddit", subreddit);
        activity.startActivity(intent);
        if (!TutorialMaster.getPrefs().allShown("CLICKABLE_SUB_NAME")) {
            DialogUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TutorialMaster.showTextSnackbar(0L,
                            "CLICKABLE_SUB_NAME",
                            DialogUtils2.getString(R.string.disable_sub_click_tutorial),
                            false);
                }
            }, 500L);

        }

        return true;
    }

    /**
     * Lets the list delay image loads and tagging, for example while scrolling. Returning false
     * makes each deferred step retry 40 ms later.
     */
    public interface HideCheck {
        boolean isAllowed();
    }

    /**
     * A vote or action notification from the implemented callback dims the row as read, without
     * saving it.
     */
    @Override
    public void onAction() {
        setReadAlpha(0.6f);
    }


}
