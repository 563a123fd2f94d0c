/*
 * Binds one submission into a PostHolder list row and wires its taps. bind() is the entry point:
 * it tags the row with the submission, then runs each bind step in a fixed order, setting text,
 * visibility and click listeners on the holder's views. Image and peek work is posted to the view
 * and retried every 40 ms until Readiness allows it. That work is dropped once isBoundToSubmission
 * shows the recycled row now holds another post. Title taps are matched to spans through
 * findClickedSpan, and the static helpers pick thumbnail and preview URLs from the submission's
 * JSON preview data under the data-usage settings.
 */
package app.presenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import androidx.fragment.app.Fragment;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.material.appbar.AppBarLayout;

import app.holder.ObjectTagHolder;

import app.photoviewer.ContributionDialog;
import app.photoviewer.SubredditFragment2;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import it.sephiroth.android.library.tooltip.Tooltip;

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

import app.ui3.ClickListener;
import p9.FlairSpan;
import app.ui.CrosspostSpan;
import app.ui3.PrimarySpan;
import app.ui3.SecondarySpan;
import app.ui3.TextSpanBase;

import app.comments2.ContributionFeedFragment;
import app.comments2.ContributionListing;
import app.comments2.PostHolder;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import app.util5.AsyncImageLoader;
import app.util5.AppUtils;
import app.util5.ContributionCache;
import app.util5.ContributionSpans;
import app.util5.DisplayUtils;
import app.util5.FragmentHolder;
import app.util5.GridLayoutHelper;
import app.util5.IconSpans;
import app.util5.ColorCache;
import app.util5.PostUtils;
import app.util5.RemoteConfig;
import app.util5.UiHelper;
import app.util5.ViewUtils;

import theme.ResolvedTheme;
import app.peek.PeekRegistrar;
import app.censor.BadWordFilter;
import app.censor.ThresholdGate;
import app.link.LinkOpener;
import app.feed2.PostActions;
import app.reply.ReplyPermissions;
import app.search.AmaDetector;
import click.MultiClickListener;
import app.cache2.SubmissionCache;
import app.filter4.LinkClassifier;
import app.text.ReplyCache;
import app.peek.PeekActionHandler;
import app.imageloading.ImageLoadHelper;
import app.imageloading.UrlCache;
import app.settings.AppSettings;
import app.prefs.DataUsagePrefs;
import app.prefs.GesturePrefs;
import app.prefs.ViewPrefs;
import app.gallery2.GalleryItem;
import app.gallery2.GalleryUtils;
import submissions.SubmissionTextFormatter;
import submissions.ThumbnailLayout;
import app.lists.ListUtils;
import videolength.VideoLengthFetcher;
import org.greenrobot.eventbus.EventBus;
import app.contribution.ContributionSpan;
import app.color.ColorResolver;
import app.notify.ContentStateCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import org.apache.commons.lang3.StringEscapeUtils;

public class PostPresenter implements SubmissionMenu.Callback, PostActions.VoteCallback {
    /**
     * Shared by all instances and built lazily in getPlaceholderDrawable as a transparent drawable
     * whose bounds are a square with the screen width as its side.
     */
    private static Drawable placeholderDrawable;
    private static StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
    /**
     * Squared tap tolerance in pixels, computed once from 4 dp in getMaxDistanceSquared and then
     * reused by every instance.
     */
    private static Integer maxDistanceSquared;
    ResolvedTheme themeProvider;
    /**
     * Used for the thumbnails and the touch target. It is built by createLinkListener in the
     * constructor, so its gesture mode is the one the setting had when this presenter was created.
     */
    View.OnClickListener linkClickListener;
    /**
     * Set by setupClickListeners during bind and shared by the title, the row, the self-text icon,
     * the info line and the self text's parent view.
     */
    View.OnClickListener contentClickListener = null;
    SubmissionMenu menuHelper;
    /**
     * Read by isPostReady; a null value counts as always ready.
     */
    Readiness readiness;
    /**
     * May be null, in which case bindPeekTags registers nothing.
     */
    PeekRegistrar peekController;
    /**
     * The container's background as it was when this presenter was constructed.
     */
    private final Drawable defaultBackground;
    private Activity activity;
    private PostHolder holder;
    private Submission submission;
    private AppBarLayout appBarLayout;
    private SubmissionContext listingType;
    /**
     * Set at the start of bind; when true, updateMediaVisibility hides both thumbnail groups
     * instead of loading them.
     */
    private boolean compact;
    private ReplyActivity.ReplyListener replyListener;
    /**
     * Only used when it is a ContributionFeedFragment, to supply the extended listener and the
     * adjusted position that onPostClick passes when opening the post.
     */
    ContributionListing postListener;

    /**
     * Outside the comment screen a long press marks the post visited and consumes the event; on
     * the comment screen it returns false, leaving the press unconsumed.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (SubmissionContext.isCommentScreen(listingType)){
                return false;
            }
            markVisited();
            return true;
        }
    };

    /**
     * Checked by the posted image and peek tasks; while it returns false they repost themselves
     * every 40 ms.
     */
    public interface Readiness {
        boolean isReady();
    }

    /**
     * The link listener is built before anything else, then the collaborators are stored. The
     * SubmissionMenu is created here with this presenter as its callback, and the container's
     * current background is kept. Nothing is shown until bind is called.
     */
    public PostPresenter(PostHolder holder,
                         Submission submission,
                         Activity activity,
                         AppBarLayout appBarLayout,
                         SubmissionContext listingType,
                         ReplyActivity.ReplyListener replyListener,
                         Readiness readiness,
                         ResolvedTheme themeProvider,
                         PeekRegistrar peekController,
                         ContributionListing postListener) {
        linkClickListener = createLinkListener();
        this.themeProvider = themeProvider;
        this.holder = holder;
        this.submission = submission;
        this.activity = activity;
        this.postListener = postListener;
        this.appBarLayout = appBarLayout;
        this.listingType = listingType;
        this.replyListener = replyListener;
        this.menuHelper = new SubmissionMenu(activity, submission, listingType, this, holder.itemView);
        this.readiness = readiness;
        this.peekController = peekController;
        defaultBackground = holder.container.getBackground();
    }

    /**
     * Routes taps on the title, the row, the self-text icon, the info line and the self text's
     * parent through one overflow listener, so each of them passes through onPostClick's span
     * checks. Long presses on the row and the self-text parent go to longClickListener.
     */
    private void setupClickListeners() {
        SubmissionContext.isCommentScreen(listingType);
        contentClickListener = createOverflowListener();
        holder.title.setOnClickListener(contentClickListener);
        holder.itemView.setOnClickListener(contentClickListener);
        holder.selfTextIcon.setOnClickListener(contentClickListener);
        holder.infoLine.setOnClickListener(contentClickListener);
        View clickParent = (View) holder.selfText.getParent();
        clickParent.setOnClickListener(contentClickListener);
        holder.itemView.setOnLongClickListener(longClickListener);
        clickParent.setOnLongClickListener(longClickListener);
    }

    /**
     * True only when the current fragment is a SubredditFragment2 showing the same subreddit,
     * compared ignoring case. StringUtils treats two nulls as equal, so a null name on both sides
     * also gives true.
     */
    private boolean isCurrentSubreddit(String subreddit) {
        Fragment fragment = FragmentHolder.getInstance().getFragment();
        if (fragment instanceof SubredditFragment2) {
            return StringUtils.equalsIgnoreCase(((SubredditFragment2) fragment).getSubredditName(), subreddit);
        }
        return false;
    }

    /**
     * Hidden in layouts that show a blurred thumbnail. Otherwise the text is the comment icon, the
     * distinguished text if any, two spaces, the score text, then the badge if any; each optional
     * piece gets a leading space only when it is non-empty.
     */
    private void bindInfoLine() {
        if (ThumbnailLayout.showsBlurredThumbnail(listingType)) {
            holder.infoLine.setVisibility(View.GONE);
        } else {
            holder.infoLine.setVisibility(View.VISIBLE);
            SpannableStringBuilder scoreText = SubmissionTextFormatter.buildScoreText(submission,
                    listingType, null);
            SpannableStringBuilder text = new SpannableStringBuilder(IconSpans.getInstance()
                    .getCommentIcon());
            SpannableStringBuilder distinguishedText = ContributionSpans.distinguishedSpan(submission, holder.itemView);
            if (distinguishedText.length() != 0) {
                text.append(" ");
                text.append(distinguishedText);
            }
            text.append("  ");
            text.append(scoreText);
            SpannableStringBuilder submissionBadge = ContributionSpans.submissionBadge(submission);
            if (submissionBadge.length() != 0) {
                text.append(" ");
                text.append(submissionBadge);
            }
            holder.infoLine.setText(text);
        }
    }

    /**
     * Gates only the Q&A tooltip: the row must be on the comment screen and the icon must already
     * be visible.
     */
    private boolean canShowQa(){
        return SubmissionContext.isCommentScreen(listingType) &&
                ViewUtils.isVisible(holder.qaIcon);
    }

    /**
     * Outside the comment screen, the snippet shows only when isSelfPost() is true, getSelftext() is non-empty,
     * firstParaSelftext is on and shouldShowSubmission allows it. On the comment screen it shows
     * whenever getSelftext() is not blank.
     */
    private void bindSelfText() {
        if (!SubmissionContext.isCommentScreen(listingType)
                && (SubmissionContext.isCommentScreen(listingType)
                || !BooleanUtils.isTrue(submission.isSelfPost())
                || StringUtils.isEmpty(submission.getSelftext())
                || !AppSettings.firstParaSelftext
                || !ThumbnailLayout.shouldShowSubmission(submission, listingType))) {
            holder.selfText.setVisibility(View.GONE);
        } else if (!StringUtils.isBlank(submission.getSelftext())) {
            // Renders the HTML form of the self text read straight from the JSON. Jackson's get
            // returns null for a missing key, so asText would then throw here.
            String selfText = submission.getDataNode().get("selftext_html").asText();
            if (!SubmissionContext.isCommentScreen(listingType)) {
                // Off the comment screen only the text before the first newline is kept, so
                // "ab\ncd" becomes "ab". A negative preview line count leaves the view's max line
                // setting unchanged.
                int index = selfText.contains("\n") ? selfText.indexOf("\n"): selfText.length();
                selfText = selfText.substring(0, index);
                if (ViewPrefs.getInstance()
                        .getPreviewTextLineCount() >= 0) {
                    holder.selfText.setMaxLineForVanilla(
                            ViewPrefs.getInstance()
                                    .getPreviewTextLineCount());
                }
            }
            holder.selfText.setVisibility(View.VISIBLE);
            holder.selfText.setTextHtml(selfText, HtmlDispaly.CommentType.Comment_Type_Normal);
        } else {
            holder.selfText.setVisibility(View.GONE);
        }
    }

    /**
     * Images are ready at once unless they are set to wait until scrolling stops; in that case the
     * Readiness decides, and a missing Readiness counts as ready.
     */
    private boolean isPostReady(){
        if (!ViewPrefs.getInstance().isShowImageAfterScrollStop()) {
            return true;
        }
        return readiness != null? readiness.isReady(): true;
    }

    /**
     * Shown only where compact hiding is allowed. A tap tags the row with a marker string and then
     * hides the post through SubmissionMenu.
     */
    private void bindHatPublicIcon() {
        ImageView icon = holder.hatIcon;
        if (SubmissionMenu.isCompactHideAllowed(listingType)) {
            icon.setVisibility(View.VISIBLE);
            icon.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View view) {
                    holder.itemView.setTag("HATPUBLIC");
                    SubmissionMenu.hidePost(submission, true);
                }
            });
        } else {
            icon.setVisibility(View.GONE);
        }

    }

    /**
     * Returns the span of the given class, with its text, whose on-screen rectangle lies within
     * the tap tolerance of the last touch recorded by the current BaseActivity. The first
     * qualifying rectangle in span order wins, not the nearest. Another activity type, an empty
     * span list or any throwable gives null.
     */
    private static <T> Pair<T, String> findClickedSpan(TextView view, Class<T> clazz, boolean zeroWidth) {
        try {
            Activity activity = MyApplication.getCurrentActivity();
            if (!(activity instanceof BaseActivity)){
                return null;
            }
            BaseActivity baseActivity = (BaseActivity) activity;
            // The horizontal touch coordinate is read from getTouchX(); y comes from
            // getTouchY().
            int x = (int) baseActivity.getTouchX();
            int y = (int) baseActivity.getTouchY();
            List<Pair<Rect, Pair<T, String>>> rectPairs = getSpanRects(view, clazz, zeroWidth);
            if (rectPairs != null && rectPairs.size() != 0) {
                for (Pair<Rect, Pair<T, String>> pair : rectPairs) {
                    int distance = squaredDistance(pair.first, x, y);
                    // The comparison is strict, so a touch exactly at the tolerance distance
                    // misses, while any touch inside a rectangle has distance 0 and hits.
                    if (distance < getMaxDistanceSquared()) {
                        return pair.second;
                    }
                }
            }
        }catch (Throwable e){

        }
        return null;
    }

    /**
     * Compact rows skip image binding altogether. The non-compact path binds the large thumbnail
     * first and the leading thumbnail section second.
     */
    private void updateMediaVisibility() {
        if (!compact) {
            bindThumbnail();
            loadLeadingThumbnailSection();
        } else {
            setPreviewVisibility(View.GONE);
            setThumbnailGroupVisibility(View.GONE);
        }
    }

    /**
     * Rows are recycled, so deferred tasks compare the menu button's tag, set by bindTag, with
     * this presenter's submission by identity. A mismatch means the row now shows another post and
     * the task must stop.
     */
    private boolean isBoundToSubmission(){
        return holder.menuButton.getTag() == submission;
    }

    private void bindTitle() {
        // The comment screen builds the text fresh, while lists use the formatter's
        // getSpannedText, which updateHiddenState and markVisited invalidate before rebinding.
        // finishSpans then decorates the result for the title view.
        SpannableStringBuilder spannableTitle = SubmissionContext.isCommentScreen(listingType) ?
                SubmissionTextFormatter.buildSubmissionText(submission, listingType,false, null) :
                SubmissionTextFormatter.getInstance().getSpannedText(submission);
        spannableTitle= ContributionSpans.finishSpans(spannableTitle, submission, activity, holder.title, listingType);
        holder.title.setText(spannableTitle, TextView.BufferType.SPANNABLE);
    }

    /**
     * Double-tap handler for both listener factories. It calls PostActions.downvote with the vote
     * views and this presenter as callback, then plays the burst animation at the last touch. Any
     * animation exception is ignored after the vote call has already been made.
     */
    private void handleShareAction(View view) {
        PostActions.downvote(activity, 
                submission, 
                holder.upvoteIcon,
                holder.downvoteIcon, 
                holder.scoreText,
                themeProvider.getSubjectBackground(),
                false,
                this);
        
        try {
            playSmallBangAnimation((ViewGroup) holder.itemView, submission, holder.upvoteIcon);
        } catch (Exception e) {
        }
    }

    /**
     * In thumbnail layouts with the compact action bar the icon is hidden and the method returns
     * before the tutorial check. Otherwise self posts hide it, and other posts show it with a tap
     * that opens the link.
     */
    private void bindLinkIcon() {
        ImageView icon = holder.linkIcon;
        if (ThumbnailLayout.isThumbnail(listingType) && 
                ViewPrefs.getInstance().isCompactThumbActionBar()) {
            icon.setVisibility(View.GONE);
            return;
        } else {
            if (BooleanUtils.isTrue(submission.isSelfPost())) {
                icon.setVisibility(View.GONE);
            } else {
                icon.setVisibility(View.VISIBLE);
                icon.setOnClickListener(new ClickListener() {
                    @Override
                    public void onClicked(View view) {
                        // A tap marks the link tutorial as seen, but only in the state where that
                        // tutorial could have been shown.
                        if (!TutorialMaster.getPrefs().allShown("POST_LINK_ICON2") && canShowLinkIcon()){
                            TutorialMaster.getPrefs().markShown("POST_LINK_ICON2");
                        }
                        openLink();
                    }
                });
            }
        }
        // Reached in both the self-post and the link case; showLinkTutorial itself requires the
        // icon to be visible.
        showLinkTutorial();
    }

    /**
     * Triple-tap handler. It calls PostActions.upvote with the same views and callback as the
     * double-tap path, then plays the same animation, ignoring its exceptions.
     */
    private void handleSaveAction(View view) {
        PostActions.upvote(activity,
                submission, 
                holder.upvoteIcon,
                holder.downvoteIcon,
                holder.scoreText,
                themeProvider.getSubjectBackground(),
                false,
                this);
        
        try {
            playSmallBangAnimation((ViewGroup) holder.itemView, submission, holder.upvoteIcon);
        } catch (Exception e) {
        }
    }

    /**
     * Pulses the link icon once it has been drawn, but only while canShowLinkIcon holds and until
     * the tutorial is marked shown.
     */
    private void showLinkTutorial(){
        if (TutorialMaster.getPrefs().allShown("POST_LINK_ICON2"))
            return;
        if (!canShowLinkIcon())
            return;
        TutorialMaster.runWhenPreDrawn(0,
                "POST_LINK_ICON2",
                holder.linkIcon,
                500,
                new Runnable() {
                    @Override
                    public void run() {
                        TutorialMaster.pulseView(holder.linkIcon,
                                "POST_LINK_ICON2",
                                0.5f,
                                2.0f,
                                Color.WHITE
                                );
                    }
                });
    }

    /**
     * Posts the holder on the default EventBus. The first time, the post waits until the tutorial
     * dialog runs the action; after the tutorial is marked shown it happens at once. A null holder
     * does nothing.
     */
    public static void showTtsQualityTutorial(ObjectTagHolder holder){
        if (holder == null)
            return;
        Runnable action = new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(holder);
            }
        };

        if (TutorialMaster.getPrefs().allShown("TVQT")){
            action.run();
        } else {
            TutorialMaster.showTutorialDialog(0,
                    null,
                    AppUtils.getString2(R.string.tts_voice_quality_tutorial_content),
                    MyApplication.getCurrentActivity(),
                    "TVQT",
                    action);
        }
    }

    /**
     * Skipped entirely when content-type icons are off. Otherwise it clears the old icon at once,
     * then loads the content-type icon once the row is ready, retrying every 40 ms, and gives up
     * if the row has been rebound.
     */
    private void loadPreviewImage(){
        if (!ViewPrefs.getInstance().isShowContentTypeIcon()){
            return;
        }
        ImageView preview = holder.previewImage;
        preview.setImageDrawable(null);
        preview.post(new Runnable() {
            @Override
            public void run() {
                if (!isBoundToSubmission()) {
                    return;
                }
                if (isPostReady()) {
                    // IMAGE and IMGUR_LINK posts get the icon only in layouts that show it on
                    // images.
                    if (isPreviewSupported()) {
                        AsyncImageLoader.loadImage(PostActions.getContentIcon(submission), preview);
                    }
                } else {
                    preview.postDelayed(this, 40);
                }
            }
        });
    }

    /**
     * True for the large-thumbnail and no-image layouts; setThumbnailGroupVisibility then lets the
     * preview icon follow the group.
     */
    private boolean isThumbnailVisible(){
        return ThumbnailLayout.usesLargeThumbnail(listingType) ||
                ThumbnailLayout.isNoImage(listingType);
    }

    /**
     * Opens the post's content, telling PostActions whether this is the comment screen, then
     * records the post as visited.
     */
    private void openLink() {
        PostActions.openSubmission(submission, activity, SubmissionContext.isCommentScreen(listingType));
        markVisited();
    }

    /**
     * Off the comment screen any alpha applies: 1 gives the main text color and any other value
     * the tint color, and the self text and the content take the same alpha. On the comment screen
     * only alpha 1 is applied, so rows there are not dimmed.
     */
    private void setItemAlpha(float alpha) {
        if (alpha == 1 || !SubmissionContext.isCommentScreen(listingType)) {
            if (alpha == 1) {
                holder.titleText.setTextColor(themeProvider.getMainTextColor());
            } else {
                holder.titleText.setTextColor(themeProvider.getTintColor());
            }
            holder.selfText.setAlpha(alpha);

            holder.setContentAlpha(alpha);
        }
    }

    /**
     * Shown only for self posts outside the comment screen; a null isSelfPost counts as false.
     */
    private void bindSelfTextIcon() {
        ImageView icon = holder.selfTextIcon;
        if (SubmissionContext.isCommentScreen(listingType)) {
            icon.setVisibility(View.GONE);
        } else if (BooleanUtils.isTrue(submission.isSelfPost())) {
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }
    }

    /**
     * The preview icon is forced to GONE whenever content-type icons are off, whatever visibility
     * was asked for.
     */
    private void setThumbnailVisibility(int visibility){
        if (ViewPrefs.getInstance().isShowContentTypeIcon()){
            holder.previewImage.setVisibility(visibility);
        } else {
            holder.previewImage.setVisibility(View.GONE);
        }
    }

    /**
     * Works only in large-thumbnail layouts. The URL from getBestMediaUrl is passed through
     * ColorCache.getText, and an empty result hides the whole group. Otherwise the view height is
     * set from the source aspect ratio before the image arrives, so the row keeps its final size
     * while loading.
     */
    private void bindThumbnail(){
        ImageView thumbnail = holder.thumbnail;
        if (ThumbnailLayout.usesLargeThumbnail(listingType)) {
            setThumbnailGroupVisibility(View.VISIBLE);
            // In lists the old image, the background and any pending load are cleared first,
            // because the view may still hold a recycled row's image.
            if (!SubmissionContext.isCommentScreen(listingType)) {
                thumbnail.setImageDrawable(null);
                thumbnail.setBackground(null);
                ImageLoadHelper.getInstance().cancel(thumbnail);
            }
            final String url = getBestMediaUrl(submission);
            final String url2 = ColorCache.getInstance().getText(url);
            if (StringUtils.isEmpty(url2)) {
                setThumbnailGroupVisibility(View.GONE);
            } else {
                loadPreviewImage();
                TextView domainText = holder.domainText;
                // The domain shows only for links that are not IMAGE; for images the preview icon
                // becomes INVISIBLE, which keeps its space, and the domain is hidden.
                if (AppSettings.showDomainInPreview && submission.getDomain() != null) {
                    if (LinkClassifier.classifySubmission(submission) != LinkClassifier.LinkType.IMAGE) {
                        holder.previewImage.setVisibility(View.VISIBLE);
                        domainText.setVisibility(View.VISIBLE);
                        domainText.setText(submission.getDomain());
                    } else {
                        holder.previewImage.setVisibility(View.INVISIBLE);
                        domainText.setVisibility(View.GONE);
                    }
                } else {
                    domainText.setVisibility(View.GONE);
                }

                Integer imageWidth = null;
                Integer imageHeight = null;
                if (submission.getThumbnails() != null) {
                    imageWidth = submission.getThumbnails().getSource().getWidth();
                    imageHeight = submission.getThumbnails().getSource().getHeight();
                }

                int width = GridLayoutHelper.getItemWidth(listingType);

                Double aspectRatio = null;
                if (imageWidth != null && imageHeight != null) {
                    // Height over width, later scaled by the item width: a 1920×1080 source at an
                    // item width of 1080 gives 0.5625 × 1080 = 607 after truncation.
                    aspectRatio = (double) imageHeight / imageWidth;
                }
                Integer height = aspectRatio != null ? (int) (aspectRatio * width) : null;

                ViewGroup.LayoutParams lp = thumbnail.getLayoutParams();
                // Without a usable height from the thumbnail source size, the view gets a fixed box and the shared
                // transparent placeholder. In 16:9 mode an item width of 1080 gives (1080 × 9) /
                // 16 = 607; otherwise the box is square.
                if (height == null || height <= 0) {
                    boolean shouldCrop = ThumbnailLayout.getThumbnailType(listingType) == SubmissionLayouts.ImageStyle._16_IS_TO_9;
                    if (shouldCrop) {
                        lp.height = (int) ((GridLayoutHelper.getItemWidth(listingType) * 9f) / 16f);
                    } else {
                        lp.height = GridLayoutHelper.getItemWidth(listingType);
                    }
                    thumbnail.setImageDrawable(getPlaceholderDrawable());
                    if (shouldCrop) {
                        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    } else {
                        thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }
                } else {
                    lp.height = height;
                    thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }

                thumbnail.setLayoutParams(lp);

                // Loading waits for the next frame and for readiness, retrying every 40 ms, and
                // stops if the row has been rebound.
                holder.itemView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isBoundToSubmission()){
                            return;
                        }
                        if (isPostReady()) {
                            loadThumbnail(url2);
                        } else {
                            holder.itemView.postDelayed(this, 40);
                        }
                    }
                });
            }
        } else {
            setThumbnailGroupVisibility(View.GONE);
        }
    }

    /**
     * The preview icon follows the group only in layouts where isThumbnailVisible. The domain text
     * follows it only when enabled and getDomain() is non-null.
     */
    private void setThumbnailGroupVisibility(int visibility){
        holder.thumbnail.setVisibility(visibility);
        if (isThumbnailVisible()) {
            setThumbnailVisibility(visibility);
        }
        if (AppSettings.showDomainInPreview && submission.getDomain() != null) {
            holder.domainText.setVisibility(visibility);
        } else {
            holder.domainText.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the large thumbnail after applying the NSFW and spoiler rules, then attaches the tap
     * and long-press listeners. An empty URL hides the group and attaches no listeners.
     */
    private void loadThumbnail(String url2){
        ImageView thumbnail = holder.thumbnail;
        String url = url2;

        if (!StringUtils.isEmpty(url)){
            thumbnail.post(new Runnable() {
                @Override
                public void run() {
                    String thumbUrl = url;
                    // When isNsfw() is true and previews are not shown, the blur setting picks the
                    // large thumbnail URL. Without blur, or when that URL is empty, the row shows
                    // the tiled background and no image.
                    if (BooleanUtils.isTrue(submission.isNsfw()) && !ThumbnailLayout.showNsfwPreviews()) {
                        if (ThumbnailLayout.blurNsfwPreviews()) {
                            thumbUrl = getLargeThumbnailUrl(submission);
                            if (StringUtils.isEmpty(thumbUrl)) {
                                thumbnail.setImageDrawable(null);
                                thumbnail.setBackgroundResource(R.drawable.bgrepeat_nsfw);
                            }
                        } else {
                            thumbnail.setImageDrawable(null);
                            thumbnail.setBackgroundResource(R.drawable.bgrepeat_nsfw);
                            thumbUrl = "";
                        }
                    }

                    // On a spoiler with isNsfw() true, the URL is replaced only if one survived the
                    // step above, so a hidden thumbnail stays hidden. On other spoilers the large
                    // thumbnail URL always replaces it.
                    if (ThumbnailLayout.isSpoiler(submission)) {
                        if (BooleanUtils.isTrue(submission.isNsfw())) {
                            if (!StringUtils.isEmpty(thumbUrl)) {
                                thumbUrl = getLargeThumbnailUrl(submission);
                            }
                        } else {
                            thumbUrl = getLargeThumbnailUrl(submission);
                        }
                    }

                    // The comment screen passes true as the last load argument and lists pass
                    // false. A blank URL clears the image and cancels any pending load.
                    if (!StringUtils.isBlank(thumbUrl)){
                        if (SubmissionContext.isCommentScreen(listingType)) {
                            ImageLoadHelper.getInstance().load(false, thumbnail, thumbUrl, null, true);
                        } else {
                            ImageLoadHelper.getInstance().load(false, thumbnail, thumbUrl, null, false);
                        }
                    } else {
                        thumbnail.setImageDrawable(null);
                        ImageLoadHelper.getInstance().cancel(thumbnail);
                    }
                }
            });

            // Follows the single-tap rule in createLinkListener. On the comment screen a self
            // post's thumbnail does nothing on a single tap, so the listener is attached only when
            // double taps are enabled.
            if (BooleanUtils.isTrue(submission.isSelfPost()) && SubmissionContext.isCommentScreen(listingType)){
                if (GesturePrefs.getInstance().isGestureVote()) {
                    thumbnail.setOnClickListener(linkClickListener);
                }
            } else {
                thumbnail.setOnClickListener(linkClickListener);
            }
            thumbnail.setOnLongClickListener(longClickListener);
        } else {
            setThumbnailGroupVisibility(View.GONE);
        }
    }

    /**
     * The leading thumbnail always takes the given visibility. The preview icon follows only in
     * layouts that show it with thumbnails, and making it visible also starts loading it.
     */
    private void setPreviewVisibility(int visibility){
        holder.leadingThumbnail.setVisibility(visibility);
        if (isPreviewIconShown()) {
            setThumbnailVisibility(visibility);
            if (visibility == View.VISIBLE){
                loadPreviewImage();
            }
        }
    }

    /**
     * Shows the Q&A icon only for posts AmaDetector accepts. A tap opens the post through
     * LinkOpener, passing whether this is the tracking list, and marks it visited. The tooltip
     * check runs in either case.
     */
    private void bindOverflowIcon() {
        ImageView icon = holder.qaIcon;

        if (AmaDetector.isAma(submission)) {
            icon.setVisibility(View.VISIBLE);
            icon.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View view) {
                    LinkOpener.open(true, activity, submission, false, listingType == SubmissionContext.TRACKING_LIST, null, null);
                    markVisited();
                }
            });
        } else {
            icon.setVisibility(View.GONE);
        }

        showQaTutorial();
    }

    private boolean isPreviewSupported(){
        LinkClassifier.LinkType linkType = LinkClassifier.classifySubmission(submission);
        // Because && binds before ||, the result is true for any link other than IMAGE and
        // IMGUR_LINK, and true for those two only when the layout shows icons on images.
        return linkType != LinkClassifier.LinkType.IMAGE
                && linkType != LinkClassifier.LinkType.IMGUR_LINK ||
                ThumbnailLayout.showsIconOnImages(listingType);
    }

    /**
     * Shows a tooltip under the Q&A icon after it is drawn, only while canShowQa holds and until
     * the tutorial is marked shown.
     */
    private void showQaTutorial(){
        if (TutorialMaster.getPrefs().allShown("POST_QA_ICON")){
            return;
        }
        if (!canShowQa()){
            return;
        }
        TutorialMaster.runWhenPreDrawn(0,
                "POST_QA_ICON",
                holder.qaIcon,
                500,
                new Runnable() {
                    @Override
                    public void run() {
                        TutorialMaster.showTooltip(0,
                                holder.qaIcon,
                                0.5f,
                                "POST_QA_ICON",
                                AppUtils.getString2(R.string.post_link_qa_tutorial),
                                Tooltip.Gravity.BOTTOM,
                                0,
                                null,
                                false,
                                null);
                    }
                });
    }

    /**
     * Opens a ContributionDialog for the contribution over the current activity; a null
     * contribution or a null activity does nothing.
     */
    public static void openContribution(PublicContribution comment) {
        if (comment == null) {
            return;
        }
        Activity context = MyApplication.getCurrentActivity();
        if (context == null) {
            return;
        }
        new ContributionDialog(context, comment).show();
    }

    /**
     * This method only shows and wires the icon on the comment screen when replying is allowed; it
     * never hides it, so in other cases the icon keeps the visibility it already had.
     */
    private void bindReplyIcon() {
        ImageView icon = holder.replyIcon;
        if (SubmissionContext.isCommentScreen(listingType) && ReplyPermissions.canReply(submission)) {
            icon.setVisibility(View.VISIBLE);
            icon.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View view) {
                    // The submission and the listener are not placed in the intent. Each is stored
                    // in its cache under a fresh random UUID, and only the two tokens travel as
                    // extras.
                    Intent intent = new Intent(activity, ReplyActivity.class);
                    String k = UUID.randomUUID().toString();
                    ContributionCache.getInstance().putContribution(k, submission);
                    intent.putExtra("extra_contribution_token", k);
                    String listnerToken = UUID.randomUUID().toString();
                    ReplyCache.getInstance().put(listnerToken, replyListener);
                    intent.putExtra("extra_listner_token", listnerToken);
                    activity.startActivity(intent);
                }
            });
        }
    }

    /**
     * Opens the submission menu; bind attaches this to the menu button.
     */
    private void refreshMenu(){
        menuHelper.show();
    }

    private void bindShareMenu(){
        // Binds the save icon through PostActions with the configured save action and the theme's
        // subject background.
        PostActions.bindFavoriteButton(submission, holder.saveIcon, activity, AppSettings.postSaveAsAction, themeProvider.getSubjectBackground());
    }

    private boolean isPreviewIconShown(){
        return ThumbnailLayout.showsIconWithThumbnail(listingType);
    }

    private void bindTag(){
        holder.menuButton.setTag(submission);
    }

    /**
     * Shown only when share is set as an action; a tap opens the share dialog anchored to the row.
     */
    private void bindMoreIcon() {
        ImageView icon = holder.moreIcon;
        if (ViewPrefs.getInstance().isShowShareAsAction()) {
            icon.setVisibility(View.VISIBLE);
            icon.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View view) {
                    SubmissionMenu.showShareDialog(activity, submission, holder.itemView);
                }
            });
        } else {
            icon.setVisibility(View.GONE);
        }
    }

    /**
     * With TTS on, the listener is attached even when the icon stays GONE; the icon is visible
     * only for self posts on the comment screen.
     */
    private void bindTtsIcon() {
        if (!AppSettings.ttsEnabled){
            holder.ttsIcon.setVisibility(View.GONE);
        } else {
            if (SubmissionContext.isCommentScreen(listingType) && BooleanUtils.isTrue(submission.isSelfPost())) {
                holder.ttsIcon.setVisibility(View.VISIBLE);
            } else {
                holder.ttsIcon.setVisibility(View.GONE);
            }
            holder.ttsIcon.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View view) {
                    showTtsQualityTutorial(new ObjectTagHolder(holder, submission));
                }
            });
        }
    }

    /**
     * Off the comment screen the previous image and pending load are cleared first. An empty URL
     * on a self post hides the view before the deferred load runs.
     */
    private void loadLeadingThumbnailSection(){
        ImageView leadingThumbnail = holder.leadingThumbnail;
        
        // Layouts without a leading thumbnail hide it, together with its icon, and skip loading.
        if (!ThumbnailLayout.isThumbnail(listingType)){
            setPreviewVisibility(View.GONE);
            return;
        }

        setPreviewVisibility(View.VISIBLE);

        if (!SubmissionContext.isCommentScreen(listingType)) {
            leadingThumbnail.setImageResource(R.color.transparent);
            ImageLoadHelper.getInstance().cancel(leadingThumbnail);
        }

        String url = getThumbnailUrl(submission);

        // The URL is passed through ColorCache.getText, and a null result becomes "" so the posted
        // task always receives a string.
        url = ColorCache.getInstance().getText(url);
        if (StringUtils.isEmpty(url)) {
            url = "";
        }

        if (StringUtils.isEmpty(url) && BooleanUtils.isTrue(submission.isSelfPost())){
            leadingThumbnail.setVisibility(View.GONE);
        }

        String finalUrl = url;
        holder.itemView.post(new Runnable() {
            @Override
            public void run() {
                if (!isBoundToSubmission()){
                    return;
                }
                if (isPostReady()){
                    applyThumbnail(finalUrl);
                } else {
                    holder.itemView.postDelayed(this, 40);
                }
            }
        });
    }

    /**
     * Runs from the posted task with the prepared URL. The NSFW and spoiler rules may swap in the
     * small thumbnail or a tile before the image loads. Finally the tap and long-press listeners
     * are attached, using the same self-post rule as the large thumbnail.
     */
    private void applyThumbnail(String url){
        ImageView leadingThumbnail = holder.leadingThumbnail;
        if (!StringUtils.isEmpty(url)) {
            if (ThumbnailLayout.showsThumbnailImage(listingType)) {
                // Records that a tile is already shown, so the empty-URL branch below does not
                // clear it.
                boolean isPlaceholder = false;
                // For hidden NSFW posts with blurring on, the small thumbnail URL replaces the
                // original, and the tile stays only if that URL is empty. With blurring off the
                // tile is shown and the URL is emptied.
                if (BooleanUtils.isTrue(submission.isNsfw()) && !ThumbnailLayout.showNsfwPreviews()) {
                    boolean showNsfwThumb = ThumbnailLayout.blurNsfwPreviews();
                    isPlaceholder = true;
                    if (showNsfwThumb) {
                        url = getSmallThumbnailUrl(submission);
                        if (StringUtils.isEmpty(url)) {
                            leadingThumbnail.setImageResource(R.drawable.tile_nsfw_thumbnail);
                        } else {
                            isPlaceholder = false;
                        }
                    } else {
                        leadingThumbnail.setImageResource(R.drawable.tile_nsfw_thumbnail);
                        url = "";
                    }
                }

                // Same spoiler rule as loadThumbnail, but with the small URL: an NSFW spoiler
                // whose URL was already emptied stays empty, and any other spoiler takes the small
                // URL.
                if (ThumbnailLayout.isSpoiler(submission)) {
                    if (BooleanUtils.isTrue(submission.isNsfw())) {
                        if (!StringUtils.isEmpty(url)) {
                            url = getSmallThumbnailUrl(submission);
                        }
                    } else {
                        url = getSmallThumbnailUrl(submission);
                    }
                }

                if (!StringUtils.isEmpty(url)) {
                    ImageLoadHelper.getInstance().load(false, leadingThumbnail, url, null, false);
                } else if (!isPlaceholder) {
                    leadingThumbnail.setImageResource(R.color.transparent);
                    ImageLoadHelper.getInstance().cancel(leadingThumbnail);
                }
            } else {
                // With no usable image URL, a post whose isSelfPost() is not true shows the generic web
                // icon; otherwise the leading thumbnail is hidden.
                if (!BooleanUtils.isTrue(submission.isSelfPost())) {
                    leadingThumbnail.setImageResource(R.drawable.web);
                } else {
                    setPreviewVisibility(View.GONE);
                }
            }
        } else {
            if (!BooleanUtils.isTrue(submission.isSelfPost())) {
                leadingThumbnail.setImageResource(R.drawable.web);
            } else {
                setPreviewVisibility(View.GONE);
            }
        }

        // A self post on the comment screen gets the tap listener only when gesture voting is on,
        // because its single tap does nothing there.
        if (BooleanUtils.isTrue(submission.isSelfPost()) && SubmissionContext.isCommentScreen(listingType)) {
            if (GesturePrefs.getInstance().isGestureVote()) {
                leadingThumbnail.setOnClickListener(linkClickListener);
            }
        } else {
            leadingThumbnail.setOnClickListener(linkClickListener);
        }

        leadingThumbnail.setOnLongClickListener(longClickListener);
    }

    /**
     * Sets the plain body text, passing it through the word filter first when ThresholdGate is
     * open.
     */
    private void bindTitleText() {
        String text = ContributionSpans.plainBody(submission);
        if (ThresholdGate.getInstance().isGateOpen()) {
            BadWordFilter censore = BadWordFilter.getInstance();
            text = censore.censor(text, true);
        }
        holder.titleText.setText(text);
    }

    private void bindPlaceholder(){
    }

    /**
     * Runs only when preloading previews is allowed. It hides the hidden view, then requests the
     * video length only in layouts that have images and only when each thumbnail the layout uses
     * is VISIBLE at this point. Because bind calls this last, it sees the visibility set earlier
     * by updateMediaVisibility.
     */
    private void bindPeekTarget(){
        if (!DataUsagePrefs.getInstance().isPreloadPreviewAllowed()) {
            return;
        }

        holder.hiddenView.setVisibility(View.GONE);
        if (!ThumbnailLayout.isNoImage(listingType)) {
            if (!ThumbnailLayout.usesLargeThumbnail(listingType) || holder.thumbnail.getVisibility() == View.VISIBLE) {
                if (!ThumbnailLayout.isThumbnail(listingType) || holder.leadingThumbnail.getVisibility() == View.VISIBLE) {
                    // The holder is passed through a WeakReference, so the pending request does
                    // not keep the holder strongly reachable.
                    VideoLengthFetcher.getInstance().requestLength(new WeakReference<>(holder), submission);
                }
            }
        }
    }

    /**
     * Wires the vote buttons and the score with this presenter as vote callback; onChanged and
     * onConfirmed then update the row.
     */
    private void bindCommentsMenu(){
        PostActions.bindVoteButtons(activity, 
                submission, 
                holder.upvoteIcon,
                holder.downvoteIcon,
                holder.scoreText, 
                themeProvider.getSubjectBackground(),
                this);
    }

    /**
     * The touch target opens the link under the same gesture rules as the thumbnails.
     */
    private void bindTouchListener(){
        holder.touchTarget.setOnClickListener(linkClickListener);
    }

    /**
     * Large variant: the last resolution whose width and height are both at most 1000 px.
     */
    public static String getLargeThumbnailUrl(Submission submission) {
        return getSizedThumbnailUrl(submission, 1000);
    }

    /**
     * Small variant used by the leading thumbnail, limited to 700 px on both sides.
     */
    public static String getSmallThumbnailUrl(Submission submission) {
        return getSizedThumbnailUrl(submission, 700);
    }

    /**
     * Returns the source URL if both getWidth() and getHeight() are within width. Otherwise it scans the
     * resolutions from the last entry back and returns the first that fits. It returns null when
     * nothing fits, a node is missing, or parsing throws.
     */
    public static String getSizedThumbnailUrl(Submission submission, int width) {
        try {
            JsonNode json = submission.getDataNode();
            JsonNode image = AppUtils.hasNonNullAtPath(json, "preview", "images") ?
                    json.get("preview").get("images").get(0) : null;

            if (AppUtils.hasNonNullAtPath(image, "variants", "obfuscated", "source")) {
                JsonNode source = image.get("variants").get("obfuscated").get("source");
                Thumbnails.Image setp = Thumbnails.toImage(source);
                // Only the first entry of preview.images is read; its source wins when both of its
                // dimensions fit.
                if (setp.getWidth() <= width && setp.getHeight() <= width) {
                    return ColorCache.getInstance().getText(setp.getUrl());
                }
            }

            JsonNode resolutionsNode = AppUtils.hasNonNullAtPath(image,
                    "variants", "obfuscated", "resolutions") ? image.get("variants").get("obfuscated").get("resolutions") : null;

            if (resolutionsNode != null && resolutionsNode.isArray()) {
                int len = resolutionsNode.size();

                Thumbnails.Image[] resolutions = new Thumbnails.Image[len];
                // Entries are parsed first and then scanned from the end. With entries of 320, 640
                // and 1080 px and a limit of 700, 1080 is skipped and 640 is returned.
                for (int a = 0; a < len; a++) {
                    resolutions[a] = Thumbnails.toImage(resolutionsNode.get(a));
                }

                for (int a = len - 1; a >= 0; a--) {
                    if (resolutions[a].getWidth() <= width && resolutions[a].getHeight() <= width) {
                        return ColorCache.getInstance().getText(resolutions[a].getUrl());
                    }
                }
            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Null unless the listener is a ContributionFeedFragment.
     */
    private ContributionFeedFragment getExtendedListener() {
        if (postListener instanceof ContributionFeedFragment){
            return (ContributionFeedFragment) postListener;
        }

        return null;
    }

    /**
     * Universal Image Loader options: memory cache only, no disk cache, EXIF orientation ignored,
     * and RGB_565 bitmaps, which use two bytes per pixel and have no alpha.
     */
    public static DisplayImageOptions buildImageOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(false)
                .build();
    }

    /**
     * Builds one screen rectangle for each line a span of the class covers, paired with the span
     * and its text. It holds HTMLTextView.spannableLock while reading the text and layout. Any
     * error returns whatever was collected so far.
     */
    private static <T> List<Pair<Rect, Pair<T, String>>> getSpanRects(TextView tv, Class<T> clazz, boolean zeroWidth) {
        synchronized (HTMLTextView.spannableLock) {
            List<Pair<Rect, Pair<T, String>>> result = new ArrayList<>();
            try {
                // This cast throws when the text is not Spanned; the catch then returns the empty
                // list.
                Spanned s = (Spanned) tv.getText();
                Layout layout = tv.getLayout();
                T[] spans = s.getSpans(0, s.length(), clazz);
                if (spans == null || spans.length == 0) {
                    return result;
                }
                for (T span : spans) {
                    int start = s.getSpanStart(span);
                    int end = s.getSpanEnd(span);
                    float startXCoord = layout.getPrimaryHorizontal(start);
                    float endXCoord = layout.getPrimaryHorizontal(end);
                    int startLine = layout.getLineForOffset(start);
                    int endLine = layout.getLineForOffset(end);
                    // A span that wraps gets one rectangle per line, from its start line to its
                    // end line.
                    for (int a = startLine; a <= endLine; a++) {
                        Rect bounds = new Rect();
                        layout.getLineBounds(a, bounds);

                        boolean useFullWidth = true;
                        // Spans that are not TextSpanBase always get the ascent-to-descent height.
                        // TextSpanBase spans get it only when isFlagged() is true;
                        // otherwise they keep the full line bounds.
                        if (span instanceof TextSpanBase) {
                            useFullWidth = ((TextSpanBase) span).isFlagged();
                        }
                        if (useFullWidth) {
                            Paint.FontMetrics fontMetrics = layout.getPaint().getFontMetrics();
                            bounds.top = (int) (layout.getLineBaseline(a) + fontMetrics.ascent);
                            bounds.bottom = (int) (layout.getLineBaseline(a) + fontMetrics.descent);
                        }

                        int width = bounds.right - bounds.left;
                        int xy[] = new int[2];
                        tv.getLocationOnScreen(xy);
                        // Line bounds are relative to the text view; move them to screen coordinates
                        double yDiff = xy[1] - tv.getScrollY() + tv.getCompoundPaddingTop();
                        bounds.top += yDiff;
                        bounds.bottom += yDiff;

                        // Only the first line starts at the span's x offset; later lines start at
                        // the line's left edge.
                        bounds.left += xy[0] + (a == startLine ? startXCoord : 0) + tv.getCompoundPaddingLeft() - tv.getScrollX();

                        // With zeroWidth each rectangle is as wide as its whole line. Otherwise
                        // the last line ends at the span's end x, measured from its start x when
                        // the span sits on one line: a span from x 40 to x 120 on one line is 80
                        // px wide.
                        if (zeroWidth) {
                            bounds.right = bounds.left + width;
                        } else {
                            bounds.right = (int) (bounds.left + (a == endLine ? endXCoord - (endLine == startLine ? startXCoord : 0) : width));
                        }

                        // StringUtils.substring clamps out-of-range offsets instead of throwing.
                        result.add(new Pair<>(bounds, new Pair<>(span, StringUtils.substring(s.toString(), start, end))));
                    }
                }
            } catch (Throwable e) {
            }
            return result;
        }
    }

    /**
     * With gesture voting on, one tap opens the link, two taps run handleShareAction and three run
     * handleSaveAction. With it off, every tap opens the link.
     */
    private View.OnClickListener createLinkListener() {
        if (GesturePrefs.getInstance().isGestureVote()) {
            return new MultiClickListener() {
                @Override
                public void onDoubleClick(View view) {
                    handleShareAction(view);
                }

                @Override
                public void onSingleClick(View view) {
                    // On the comment screen a self post ignores single taps, so this listener
                    // there only reacts to double taps.
                    if (!BooleanUtils.isTrue(submission.isSelfPost()) || !SubmissionContext.isCommentScreen(listingType)) {
                        openLink();
                    }
                }

                @Override
                public void onTripleClick(View view) {
                    handleSaveAction(view);
                }
            };
        }
        return new ClickListener() {
            @Override
            public void onClicked(View view) {
                openLink();
            }
        };
    }

    /**
     * Same gesture split as createLinkListener, except that a single tap runs onPostClick's span
     * checks instead of opening the link directly.
     */
    private View.OnClickListener createOverflowListener() {
        if (GesturePrefs.getInstance().isGestureVote()) {
            return new MultiClickListener() {
                @Override
                public void onDoubleClick(View view) {
                    handleShareAction(view);
                }

                @Override
                public void onSingleClick(View view) {
                    onPostClick();
                }

                @Override
                public void onTripleClick(View view) {
                    handleSaveAction(view);
                }
            };
        }
        return new ClickListener() {
            @Override
            public void onClicked(View view) {
                onPostClick();
            }
        };
    }

    /**
     * Chooses the URL handed to the peek view. Large-thumbnail layouts use the best media URL when
     * higher-quality thumbnails are allowed and the preview size is at least 960. Thumbnail-image
     * layouts use getThumbnailUrl when lower-quality previews are allowed and the thumbnail size
     * is at least 960. Every other case uses the default URL.
     */
    private String getPeekUrl(){
        if (ThumbnailLayout.usesLargeThumbnail(listingType)){
            if (DataUsagePrefs.getInstance().isHigherQualityThumbnailAllowed() && DataUsagePrefs.getInstance().getLowerQualityPreview() >= 960){
                return getBestMediaUrl(submission);
            } else {
                return getDefaultUrl(submission);
            }
        } else if (ThumbnailLayout.showsThumbnailImage(listingType)){
            if (DataUsagePrefs.getInstance().isLowerQualityPreviewAllowed() && DataUsagePrefs.getInstance().getHigherQualityThumbnail() >= 960){
                return getThumbnailUrl(submission);
            } else {
                return getDefaultUrl(submission);
            }
        }

        return getDefaultUrl(submission);
    }
    
    /**
     * Works like getSizedThumbnailUrl but reads the plain source and resolutions of the first
     * preview image. If nothing fits and the link is a gallery, it asks the first gallery item for
     * a preview at this width. It returns null when nothing is found or parsing throws.
     */
    public static String getMediaUrlForSize(Submission submission, int width) {
        try {
            JsonNode json = submission.getDataNode();
            JsonNode image = AppUtils.hasNonNullAtPath(json, "preview", "images") ? json.get("preview").get("images").get(0) : null;
            if (AppUtils.hasNonNullAtPath(image, "source")) {
                JsonNode source = image.get("source");
                Thumbnails.Image setp = Thumbnails.toImage(source);
                if (setp.getWidth() <= width && setp.getHeight() <= width) {
                    return ColorCache.getInstance().getText(setp.getUrl());
                }
            }
            JsonNode resolutionsNode = AppUtils.hasNonNullAtPath(image, "resolutions") ? image.get("resolutions") : null;
            if (resolutionsNode != null && resolutionsNode.isArray()) {
                int len = resolutionsNode.size();

                Thumbnails.Image[] resolutions = new Thumbnails.Image[len];
                for (int a = 0; a < len; a++) {
                    resolutions[a] = Thumbnails.toImage(resolutionsNode.get(a));
                }

                for (int a = len - 1; a >= 0; a--) {
                    if (resolutions[a].getWidth() <= width && resolutions[a].getHeight() <= width) {
                        return ColorCache.getInstance().getText(resolutions[a].getUrl());
                    }
                }
            }

            if (LinkClassifier.classifySubmission(submission) == LinkClassifier.LinkType.REDDIT_GALLERY) {
                List<GalleryItem> items = GalleryUtils.getGalleryItems(submission);
                if (!ListUtils.isEmpty(items)) {
                    return items.get(0).getPreviewUrl(width);
                }
            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Starts from getDefaultUrl and, when higher-quality thumbnails are allowed, prefers a URL
     * sized to getLowerQualityPreview if one is found; it never returns null.
     */
    public static String getBestMediaUrl(Submission submission) {
        String result = getDefaultUrl(submission);

        if (DataUsagePrefs.getInstance().isHigherQualityThumbnailAllowed()) {
            String temp = getMediaUrlForSize(submission, DataUsagePrefs.getInstance().getLowerQualityPreview());
            if (!StringUtils.isEmpty(temp)) {
                result = temp;
            }
        }

        return result == null ? "" : result;
    }

    /**
     * Returns "" for a null submission. For IMAGE links with a thumbnail source URL, it returns the
     * normalized getUrl() and records in UrlCache's memory map that it stands for the normalized
     * source URL.
     */
    public static String getDefaultUrl(Submission submission) {
        if (submission == null) return "";

        String url = "";
        if (submission.getThumbnails() != null) {
            url = submission.getThumbnails().getSource().getUrl();
        }

        // With no thumbnail source, galleries fall back to the first item's largest preview and
        // RPAN links to their scrubber URL; any other link keeps the empty string.
        if (StringUtils.isEmpty(url)) {
            if (LinkClassifier.classifySubmission(submission) == LinkClassifier.LinkType.REDDIT_GALLERY) {
                List<GalleryItem> items = GalleryUtils.getGalleryItems(submission);
                if (!ListUtils.isEmpty(items)) {
                    url = items.get(0).getPreviewUrl(Integer.MAX_VALUE);
                }
            } else if (LinkClassifier.classifySubmission(submission) == LinkClassifier.LinkType.RPAN) {
                url = PostUtils.getRpanScrubberUrl(submission);
            }
        } else {
            String key = submission.getUrl();
            if (!StringUtils.isEmpty(key)) {
                // Any throwable here is ignored, and the method then returns the thumbnail source
                // URL read above.
                try {
                    if (LinkClassifier.classifySubmission(submission) == LinkClassifier.LinkType.IMAGE) {
                        String k = ColorCache.getInstance().getText(key);
                        url = ColorCache.getInstance().getText(url);
                        UrlCache.getInstance().putCachedUrl(k, url);
                        return k;
                    }
                } catch (Throwable e) {

                }
            }
        }

        return url;
    }

    /**
     * Created once and shared; both width and height come from getScreenWidth, so the bounds are
     * square.
     */
    private Drawable getPlaceholderDrawable(){
        if (placeholderDrawable == null){
            int width = DisplayUtils.getScreenWidth();
            int height = DisplayUtils.getScreenWidth();
            placeholderDrawable = new ColorDrawable(Color.TRANSPARENT);
            placeholderDrawable.setBounds(0, 0, width, height);
        }

        return placeholderDrawable;
    }

    /**
     * Squared distance from the point to the nearest edge of the rectangle, 0 when the point is
     * inside. For a rectangle from (0,0) to (100,20) and a touch at (105,10): the centre is
     * (50,10), diffX = max(55 − 50, 0) = 5 and diffY = 0, giving 25. A null rectangle returns -1.
     */
    private static int squaredDistance(Rect rect, int x, int y) {
        if (rect == null) {
            return -1;
        }

        int offsetX = (rect.left + rect.right) / 2;
        int offsetY = (rect.top + rect.bottom) / 2;

        int diffX = Math.max(Math.abs(x - offsetX) - (rect.right - rect.left) / 2, 0);
        int diffY = Math.max(Math.abs(y - offsetY) - (rect.bottom - rect.top) / 2, 0);

        return diffX * diffX + diffY * diffY;
    }

    /**
     * The submission's index in the feed minus the ads counted before it, so index 7 with 2
     * earlier ads gives 5. The result is null when the listener is not a ContributionFeedFragment
     * or when it is negative.
     */
    private Integer getPostPosition() {
        Integer position = null;
        if (postListener instanceof ContributionFeedFragment) {
            ContributionFeedFragment extendedListener = (ContributionFeedFragment) postListener;
            position = extendedListener.indexOf(submission);
            int offset = extendedListener.countAdsBefore(position);
            position = position - offset;
        }
        return position != null && position >= 0 ? position : null;
    }

    /**
     * Starts from the raw thumbnail. When lower-quality previews are allowed, the configured size
     * picks a sized URL, with the highest-quality setting meaning the default URL, and a non-empty
     * sized URL replaces the raw one. Never returns null.
     */
    public static String getThumbnailUrl(Submission submission){
        String thumbUrl = getRawThumbnail(submission);
        if (DataUsagePrefs.getInstance().isLowerQualityPreviewAllowed()) {
            int thumbSize = DataUsagePrefs.getInstance().getHigherQualityThumbnail();
            String sizedUrl;
            if (thumbSize == AppUtils.getIntegerResource(R.integer.data_saving_highest_quality_image)) {
                sizedUrl = getDefaultUrl(submission);
            } else {
                sizedUrl = getMediaUrlForSize(submission, thumbSize);
            }
            if (!StringUtils.isEmpty(sizedUrl)) {
                thumbUrl = sizedUrl;
            }
        }
        return thumbUrl == null ? "" : thumbUrl;
    }

    /**
     * Returns "" unless the node exists and getThumbnailType() equals ThumbnailType.URL.
     */
    public static String getRawThumbnail(Submission submission) {
        JsonNode thumbnail = submission.getDataNode().get("thumbnail");
        return (submission.getDataNode().hasNonNull("thumbnail") ? submission.getThumbnailType() : Submission.ThumbnailType.NONE) == Submission.ThumbnailType.URL
                ? thumbnail.asText() : "";
    }

    /**
     * The squared pixel length of 4 dp: if 4 dp is 12 px on the device, the stored value is 144.
     */
    private static Integer getMaxDistanceSquared() {
        if (maxDistanceSquared == null) {
            int maxDistance = DisplayUtils.dpToPx(4);
            maxDistanceSquared = maxDistance * maxDistance;
        }
        return maxDistanceSquared;
    }

    /**
     * Only when clickable usernames are on: a hit on a ContributionSpan opens the contribution
     * dialog and consumes the tap.
     */
    public static boolean handleContributionClick(TextView tv, PublicContribution comment) {
        if (!ViewPrefs.getInstance().isClickableUsername()) {
            return false;
        }

        Pair<ContributionSpan, String> spanPair = findClickedSpan(tv, ContributionSpan.class, false);
        if (spanPair != null && spanPair.first != null) {
            openContribution(comment);
            return true;
        }
        return false;
    }

    /**
     * When a CrosspostSpan is hit, this opens the crosspost parent, not the span's text, and then marks
     * that parent visited.
     */
    private boolean handleUserClick(TextView tv) {
        // zeroWidth is true here, so each line the crosspost span covers counts in full as its hit
        // area.
        Pair<CrosspostSpan, String> spanPair = findClickedSpan(tv, CrosspostSpan.class, true);
        String url = spanPair != null ? spanPair.second : null;
        if (!StringUtils.isEmpty(url)) {
            LinkOpener.open(false, activity, PostUtils.getCrosspostParent(submission), false, false, null, null);
            // updateHiddenState records the crosspost parent, not this post, in SubmissionCache.
            updateHiddenState();
            return true;
        }
        return false;
    }

    /**
     * The clicked span's text only decides whether a flair was hit. The search itself uses the id
     * of getSubmissionFlair(), decoded and quoted: prefix P and id X give the query P"X".
     */
    private boolean handleFlairClick(TextView tv){
        if (!ViewPrefs.getInstance().isClickablePostFlair()){
            return false;
        }
        Pair<FlairSpan, String> spanPair = findClickedSpan(tv, FlairSpan.class, false);
        String flair = spanPair != null ? spanPair.second : null;
        if (StringUtils.isEmpty(flair)){
            return false;
        }
        flair = StringEscapeUtils.unescapeHtml4(PostUtils.getIdOf(submission.getSubmissionFlair()));
        String queryString = RemoteConfig.getInstance().getFlSp() + "\"" + flair + "\"";
        Intent intent = new Intent(activity, SearchActivity.class);
        // The search is limited to this subreddit, and the subreddit name is added only when it is
        // non-empty.
        intent.putExtra("limit_to_sub", true);
        if (!StringUtils.isEmpty(submission.getSubredditName())){
            intent.putExtra("erewrhg", submission.getSubredditName());
        }
        intent.putExtra("search_query", queryString);
        activity.startActivity(intent);
        // Until the tutorial is marked shown, a snackbar about turning this click off appears 500
        // ms after the search starts.
        if (!TutorialMaster.getPrefs().allShown("CLICKABLE_POST_FLAIR")){
            UiHelper.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TutorialMaster.showTextSnackbar(0,
                            "CLICKABLE_POST_FLAIR",
                            AppUtils.getString2(R.string.disable_post_flair_click_tutorial),
                            false);
                }
            }, 500);
        }
        return true;
    }

    /**
     * Peek tags are set on the next frame once the row is ready, retrying every 40 ms, and are
     * skipped if the row has been rebound.
     */
    private void scheduleIconPeek(){
        holder.itemView.post(new Runnable() {
            @Override
            public void run() {
                if (!isBoundToSubmission()){
                    return;
                }
                if (isPostReady()){
                    bindPeekTags();
                } else {
                    holder.itemView.postDelayed(this, 40);
                }
            }
        });
    }

    /**
     * Tries the tap handlers in a fixed order, and the first one that consumes the tap wins:
     * CrosspostSpan, subreddit, flair, contribution, then SecondarySpan. Only when none match, and only
     * outside the comment screen, does it open the post.
     */
    private void onPostClick() {
        TextView tv = holder.title;

        if (handleUserClick(tv)) {
            return;
        }

        if (handleSubredditClick(tv)) {
            return;
        }

        if (handleFlairClick(tv)) {
            return;
        }

        if (handleContributionClick(tv, submission)) {
            return;
        }

        // SecondarySpan taps count only when new comment counts are shown.
        if (ViewPrefs.getInstance().isShowNewCommentCount()) {
            if (handleCopyClick(tv)) {
                return;
            }
        }

        if (!SubmissionContext.isCommentScreen(listingType)) {
            // Opens the post with the feed fragment and the adjusted position, either of which may
            // be null, then marks it visited.
            LinkOpener.open(false, activity, submission, false, listingType == SubmissionContext.TRACKING_LIST, getExtendedListener(), getPostPosition());
            markVisited();
        }
    }

    /**
     * Registers the media view of the current layout, plus the self-text icon, info line and link
     * icon when visible, with the peek controller. Each view is tagged with its peek type, the
     * submission and a SoftReference to this presenter. Visibility is read when the posted task
     * runs, after bind has finished.
     */
    private void bindPeekTags(){
        if (peekController == null){
            return;
        }
        View tagView = null;

        if (ThumbnailLayout.isThumbnail(listingType)){
            tagView = holder.leadingThumbnail;
        } else if (ThumbnailLayout.usesLargeThumbnail(listingType)){
            tagView = holder.thumbnail;
        }

        if (tagView != null){
            peekController.register(tagView, holder.getAdapterPosition());

            String url = null;
            // Video, GIF, IMGUR_LINK and RPAN links peek at the content URL; all other links peek
            // at the image chosen by getPeekUrl.
            switch (LinkClassifier.classify(submission.getUrl())) {
                case REDDIT_MP4:
                case GIF:
                case RGIF:
                case GIPHY:
                case M3U8:
                case MPD:
                case REDDIT_V:
                case VID_ME:
                case STREAMABLE:
                case OG_VIDEO:
                case IMGUR_LINK:
                case RPAN:
                    url = PostActions.getContentUrl(submission);
                    break;
                default:
                    url = getPeekUrl();
                    break;
            }

            tagView.setTag(R.id.peek_url_id, url);
            tagView.setTag(R.id.peek_type, PeekActionHandler.PeekType.media);
            tagView.setTag(R.id.peek_submission, submission);
            tagView.setTag(R.id.peek_weak_ref_config_submission, new SoftReference<>(this));
        }

        if (holder.selfTextIcon.getVisibility() == View.VISIBLE) {
            tagView = holder.selfTextIcon;
            tagView.setTag(R.id.peek_type, PeekActionHandler.PeekType.selftext);
            tagView.setTag(R.id.peek_submission, submission);
            tagView.setTag(R.id.peek_weak_ref_config_submission, new SoftReference<>(this));
            peekController.register(tagView, holder.getAdapterPosition());
        }

        if (holder.infoLine.getVisibility() == View.VISIBLE) {
            tagView = holder.infoLine;
            tagView.setTag(R.id.peek_type, PeekActionHandler.PeekType.comments);
            tagView.setTag(R.id.peek_submission, submission);
            tagView.setTag(R.id.peek_weak_ref_config_submission, new SoftReference<>(this));
            peekController.register(tagView, holder.getAdapterPosition());
        }

        if (holder.linkIcon.getVisibility() == View.VISIBLE) {
            tagView = holder.linkIcon;
            tagView.setTag(R.id.peek_type, PeekActionHandler.PeekType.webpage);
            tagView.setTag(R.id.peek_submission, submission);
            tagView.setTag(R.id.peek_weak_ref_config_submission, new SoftReference<>(this));
            peekController.register(tagView, holder.getAdapterPosition());
        }
    }

    /**
     * Reads the subreddit from the PrimarySpan's own text, falling back to the tapped text. A tap
     * on the subreddit already on screen, or an empty name, leaves the tap unconsumed so
     * onPostClick continues with the next check.
     */
    private boolean handleSubredditClick(TextView tv) {
        if (!ViewPrefs.getInstance().isClickableSubredditName()) {
            return false;
        }

        Pair<PrimarySpan, String> spanPair = findClickedSpan(tv, PrimarySpan.class, false);
        String subreddit = null;
        if (spanPair != null) {
            if (spanPair.first != null) {
                subreddit = spanPair.first.getText();
            }
            if (StringUtils.isEmpty(subreddit)) {
                subreddit = spanPair.second;
            }
        }

        if (isCurrentSubreddit(subreddit)) {
            return false;
        }

        if (StringUtils.isEmpty(subreddit)) {
            return false;
        }

        Intent intent = new Intent(activity, SubredditActivity.class);
        intent.putExtra("subreddit", subreddit);
        activity.startActivity(intent);
        if (!TutorialMaster.getPrefs().allShown("CLICKABLE_SUB_NAME")){
            UiHelper.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TutorialMaster.showTextSnackbar(0,
                            "CLICKABLE_SUB_NAME",
                            AppUtils.getString2(R.string.disable_sub_click_tutorial),
                            false);
                }
            }, 500);
        }

        return true;
    }

    /**
     * Lists dim posts that SubmissionCache already holds to 0.6 alpha; the comment screen always
     * uses full opacity.
     */
    private void updateReadState() {
        if (SubmissionContext.isCommentScreen(listingType)) {
            setItemAlpha(1);
            return;
        }
        if (SubmissionCache.getInstance().hasEntryFor(submission)) {
            setItemAlpha(0.6f);
        } else {
            setItemAlpha(1);
        }
    }

    public static boolean handleCopyClick(TextView tv) {
        if (tv == null) {
            return false;
        }
        Pair<SecondarySpan, String> spanPair = findClickedSpan(tv, SecondarySpan.class, false);
        String text = null;
        if (spanPair != null) {
            text = spanPair.first.getText();
            if (text == null) {
                text = StringUtils.replace(StringUtils.trim(spanPair.second), "\u00A0", "");
            }
        }
        if (StringUtils.isEmpty(text)) {
            return false;
        }
        AppUtils.openUserProfile(tv.getContext(), text);
        return true;
    }

    /**
     * Plays a 20-dot burst in the vote color at the last touch point, placed relative to the
     * container, or relative to the activity content when the container is null. The duration
     * comes from RemoteConfig.getDtad. Any throwable, including one from a current activity that
     * is not a BaseActivity, is swallowed.
     */
    public static void playSmallBangAnimation(ViewGroup container, PublicContribution submission, View actionView) {
        try {
            BaseActivity activity = (BaseActivity) MyApplication.getCurrentActivity();

            int color = ColorResolver.resolve(ContentStateCache.getVote(submission), actionView);


            SmallBang smallBang = null;
            if (container != null) {
                smallBang = SmallBang.attach(container);
            } else {
                smallBang = SmallBang.attach(activity);
            }

            smallBang.setColors(new int[]{color, color});
            smallBang.setDotNumber(20);
            smallBang.setAnimateDuration(RemoteConfig.getInstance().getDtad());

            ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);

            int []loc = new int[2];
            if (container != null) {
                container.getLocationOnScreen(loc);
            } else {
                parent.getLocationOnScreen(loc);
            }

            // The touch point becomes a zero-size rectangle in the container's coordinates: a
            // touch at (500, 900) with the container at (0, 300) gives (500, 600).
            smallBang.bang(null,
                    275,
                    null,
                    new Rect(
                    (int) activity.getTouchX() - loc[0],
                    (int) activity.getTouchY() - loc[1],
                    (int) activity.getTouchX() - loc[0],
                    (int) activity.getTouchY() - loc[1]
            ));
        } catch (Throwable e) {
        }
    }


    /**
     * True only on the comment screen while the link icon is visible and neither thumbnail is.
     */
    private boolean canShowLinkIcon(){
        return SubmissionContext.isCommentScreen(listingType) &&
                ViewUtils.isVisible(holder.linkIcon) &&
                !ViewUtils.isVisible(holder.thumbnail) &&
                !ViewUtils.isVisible(holder.leadingThumbnail);
    }

    @Override
    public void onChanged() {
        // Vote callback: dims the row to 0.6 through setItemAlpha, which leaves rows on the
        // comment screen undimmed.
        setItemAlpha(0.6f);
    }

    @Override
    public void onConfirmed() {
        // When the vote is confirmed, the post is recorded as visited.
        markVisited();
    }

    /**
     * Entry point for each row. bindTag sets the tag that every posted task checks.
     * updateMediaVisibility runs before bindLinkIcon and bindPeekTarget, so the link tutorial
     * check and the video-length request see the thumbnail visibility it set.
     */
    public void bind(boolean isCompact) {
        compact = isCompact;
        holder.menuButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                refreshMenu();
            }
        });
        holder.setPostCallback(this);
        bindTag();
        updateReadState();
        bindTitleText();
        bindInfoLine();
        bindCommentsMenu();
        bindOverflowIcon();
        bindShareMenu();
        bindHatPublicIcon();
        bindMoreIcon();
        updateMediaVisibility();
        setupClickListeners();
        bindTitle();
        bindSelfText();
        bindLinkIcon();
        bindSelfTextIcon();
        bindReplyIcon();
        bindPlaceholder();
        bindTtsIcon();
        scheduleIconPeek();
        bindTouchListener();
        bindPeekTarget();
    }

    public void updateHiddenState() {
        // Records the crosspost parent returned by PostUtils as visited. If saveSubmission returns
        // true and new comment counts are shown, this post's cached title is invalidated and
        // rebuilt.
        Submission submission = PostUtils.getCrosspostParent(this.submission);
        boolean hiddenSubmission = SubmissionCache.getInstance().saveSubmission(submission, false);
        if (hiddenSubmission && ViewPrefs.getInstance().isNewCommentCountVisible(listingType)) {
            SubmissionTextFormatter.getInstance().invalidate(this.submission);
            bindTitle();
        }
    }

    public void markVisited() {
        // The row is updated only when saveSubmission returns true. It is then dimmed, and if new
        // comment counts are shown the title is rebuilt in blurred-thumbnail layouts, where
        // bindInfoLine hides the info line, and the info line is rebuilt otherwise.
        if (SubmissionCache.getInstance().saveSubmission(submission, false)) {
            setItemAlpha(0.6f);
            if (ViewPrefs.getInstance().isNewCommentCountVisible(listingType)) {
                if (ThumbnailLayout.showsBlurredThumbnail(listingType)) {
                    SubmissionTextFormatter.getInstance().invalidate(submission);
                    bindTitle();
                } else {
                    bindInfoLine();
                }
            }
        }
    }
}
