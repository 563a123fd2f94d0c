/*
 * Binds one comment row to its view model and handles the actions started from that row. The
 * constructor takes the comment node and comment from the view model, and bind() then fills the
 * row in a fixed order: visibility, indent, body, click handlers, indent color, background, action
 * row, info button and tutorials. Header and meta spans are built on the shared static executor by
 * a TextLoadTask and applied on the UI thread. Vote, save, reply, edit and delete buttons read and
 * update vote and save state through ContentStateCache and ContributionActions. Dialogs from the
 * row share the comment as a link, as an image of this row, or as an image of the post plus the
 * chain of loaded ancestor comments, and they turn inbox replies on or off.
 */
package app.comments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;

import app.accounts.AccountManager2;
import app.account.AccountCache;
import app.comments2.PostHolder;
import app.censor.ContentBlocker;
import app.censor.ThresholdGate;
import app.feed2.PostActions;
import app.actions.ContributionActions;
import app.holder.FeedHolder;
import app.holder.ObjectTagHolder;
import app.media2.ShareImageHelper;
import app.notify.ContentStateCache;
import app.prefs.CommentPrefs;
import app.prefs.GesturePrefs;
import app.prefs.MenuReplacer;
import app.prefs.ViewPrefs;
import app.presenter.CommentSheet;
import app.post.PostPresenter;
import app.presenter.SubmissionContext;
import app.presenter.SubmissionLayouts;
import app.reddit.model.Vote;
import app.settings.AppSettings;
import app.text.ReplyCache;
import theme.ResolvedTheme;
import theme.ThemeCache;
import theme.ThemeColorUtils;
import app.ui3.ClickListener;
import app.ui3.SecondarySpan;
import app.util5.AppUtils;
import app.util5.ContributionCache;
import app.util5.ContributionSpans;
import app.util5.DisplayUtils;
import app.util5.ErrorClassifier;
import app.util5.ErrorClassifier.ErrorType;
import app.util5.FileUtils;
import app.util5.ColorUtils;
import app.util5.PostUtils;
import app.util5.ResourceUtils;
import app.util5.RetryableAsyncTask;
import app.util5.ThreadHelper;
import app.util5.UiHelper;
import click.MultiClickListener;
import cache.CommentNodeCache;

import o.o.joey.CustomViews.HTMLTextView;
import o.o.joey.CustomViews.HtmlDispaly;
import o.o.joey.MyApplication;
import o.o.joey.R;
import xyz.hanks.library.SmallBang;
import app.joey.Tutorial.TutorialMaster;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.UUID;
import java.util.concurrent.Executor;

import net.dean.jraw.managers.AccountManager;
import net.dean.jraw.models.Comment;
import net.dean.jraw.models.CommentNode;
import net.dean.jraw.models.PublicContribution;
import net.dean.jraw.models.Submission;

import o.o.joey.Activities.ReplyActivity;

public class CommentPresenter {
    /**
     * Every presenter runs its header text task on this one shared executor. loadTextAsync passes
     * it to executeOnExecutor, so replacing it changes where all comment headers are built.
     */
    public static Executor executor = ThreadHelper.backgroundExecutor;
    /**
     * Memo table for getLightenedColor, keyed by input color. It is static and is never cleared,
     * so it gains one entry for each distinct background color passed in and holds it for the life
     * of the process.
     */
    private static Map<Integer, Integer> colorCache = new HashMap<>();
    /**
     * Not called here. It is handed on to CommentSheet and to the presenters that
     * shareContextAsImage creates for ancestor rows.
     */
    private final CommentCallback callback;
    private Activity activity;
    private CommentViewModel commentItem;
    private CommentNode commentNode;
    private Comment comment;
    private CommentListAdapter commentList;
    private CommentViewHolder holder;
    private Submission submission;
    /**
     * Set from the theme's subject background at the start of bind(), before bindBackground reads
     * it.
     */
    private int backgroundColor;
    /**
     * Written by computeIndentColor. Read by bindBackground for the action-row tint and by
     * TextLoadTask for the prefix tint, so it must be computed before either runs.
     */
    private int indentColor;
    private AppBarLayout appBar;
    private ResolvedTheme themeColors;
    /**
     * The most recent header task. loadTextAsync cancels it before starting a new one, so only the
     * latest bind or vote change writes into the header views.
     */
    TextLoadTask textTask;
    /**
     * Checked by the delete confirmation so that a second confirm while a delete is running
     * re-shows its progress dialog instead of sending another delete.
     */
    DeleteCommentTask deleteTask;
    private int unusedOffset;
    private int unusedIndex;
    /**
     * Drawn behind a save star or vote arrow that is in its active state. Inactive icons get a
     * null background instead.
     */
    private Drawable selectedBackground;
    /**
     * With position, this lets share-as-image look up whichever view holder currently shows this
     * adapter position.
     */
    RecyclerView recyclerView;
    /**
     * Adapter position of this row. shareContextAsImage also hands it to every presenter it builds
     * for ancestor rows.
     */
    int position;
    /**
     * Holds the ancestor-comment tooltip from showAncestorTutorial so that a tap on the parent
     * button can hide it.
     */
    it.sephiroth.android.library.tooltip.Tooltip.TooltipView tooltip;
    private String highlightId = null;

    /**
     * Built while the fields are initialized, before the constructor body assigns holder and
     * comment. That works because the listener reads them only when a click arrives. GesturePrefs
     * is read once here, so a change to gesture voting affects only presenters created afterwards.
     */
    View.OnClickListener clickListener = createClickListener();

    /**
     * A comment counts as the user's own when the signed-in username equals its author, ignoring
     * case, and the item is not hidden.
     */
    public static boolean isOwnComment(Comment comment,
                                       CommentViewModel commentItem) {
        return AccountManager2.getInstance().getUsername().equalsIgnoreCase(comment.getAuthor()) &&
                !ContributionSpans.isHiddenItem(commentItem);
    }

    /**
     * Depths below 2 get no indent bar and no margin. From 2 up the bar shows,
     * and the left margin is (level - 2) times the indent width. For example, level 4 with width
     * 12 gives 24, and level 2 gives 0, so level 2 differs from level 1 only by the bar.
     */
    private void bindIndent() {
        View indentView = holder.indentView;
        int level = commentNode.getDepth();
        if (level < 2) {
            indentView.setVisibility(View.GONE);
            // Setting the margin to 0 here matters because a reused holder may still carry the
            // margin from a deeper comment it showed before.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
            params.leftMargin = 0;
            holder.itemView.setLayoutParams(params);
        } else {
            indentView.setVisibility(View.VISIBLE);
            // Each depth gets its own bar color from CommentNavigation. TextLoadTask uses the same
            // per-level colors for deeper author names.
            indentView.setBackgroundColor(CommentNavigation.getLevelColor(activity, level));
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
            params.leftMargin = (level - 2) * CommentPrefs.getInstance().getIndentWidth();
            holder.itemView.setLayoutParams(params);

            // The indent-width tooltip is tried only on depth-2 rows, the first depth whose bar is
            // visible, and only until the tutorial is marked shown.
            if (!TutorialMaster.getPrefs().allShown("INDENT_WIDTH_TUTORIAL") && level == 2) {
                Runnable showTutorial = new Runnable() {
                    @Override
                    public void run() {
                        TutorialMaster.showTooltip(0, holder.indentView, 50f / 100f,
                                "INDENT_WIDTH_TUTORIAL",
                                AppUtils.getString2(R.string.comment_indent_width_tutorial),
                                it.sephiroth.android.library.tooltip.Tooltip.Gravity.RIGHT, 0, null,
                                false, null);
                    }
                };
                // The tooltip runnable goes to TutorialMaster.runWhenPreDrawn with the indent bar
                // as its anchor instead of being shown right away, so the anchor view is in place
                // when the tooltip is placed.
                TutorialMaster.runWhenPreDrawn(TutorialMaster.oneDayMillis, "INDENT_WIDTH_TUTORIAL", holder.indentView, 500, showTutorial);
            }
        }
    }

    private void loadTextAsync() {
        // Cancelling the earlier task first means a slow task from an earlier bind cannot
        // overwrite newer text. Its onPostExecute also returns early if it is cancelled.
        UiHelper.cancelTask(textTask);
        textTask = new TextLoadTask();
        textTask.executeOnExecutor(executor);
    }

    /**
     * Builds the prefix, header and meta text on the executor and stores them in the fields below.
     * onPostExecute then applies them on the UI thread, and it is the only place they reach the
     * views.
     */
    private class TextLoadTask extends AsyncTask<Void, Void, Void> {
        SpannableStringBuilder bodyText;
        SpannableStringBuilder metaText;
        String titleText;
        ColorStateList titleTint;

        @Override
        protected Void doInBackground(Void... voids) {
            // All span building under this lock is serialized with other code that holds
            // HTMLTextView.spannableLock. ContributionSpans.prepare() runs inside the lock, before
            // any span is created.
            synchronized (HTMLTextView.spannableLock) {
                ContributionSpans.prepare();
                // The indent color blended with the toolbar color. It is used only for the prefix
                // background tint below.
                int color = ThemeColorUtils.blendWithViewToolbarColor(holder.itemView, indentColor);
                this.titleText = CommentFormatter.formatPrefix(commentItem);
                // titleTint is set only when org.apache.commons.lang3.StringUtils.isBlank(titleText) is false. Otherwise it stays null
                // and onPostExecute applies a null tint.
                if (!org.apache.commons.lang3.StringUtils.isBlank(titleText)) {
                    titleTint = DisplayUtils.createColorStateList(color);
                }

                this.bodyText = new SpannableStringBuilder("");
                this.metaText = new SpannableStringBuilder("");

                // Three layouts follow. A deleted comment gets only the deleted label. A collapsed
                // comment whose author is blocked or filtered gets only that label. Every other
                // comment gets the full header. A blocked author's comment that is expanded still
                // gets the full header.
                if (commentItem.isDeleted()) {
                    bodyText.append(activity.getString(R.string.deleted_in_square_brackets));
                } else if (commentItem.isCollapsed() && (commentItem.isAuthorBlocked() || commentItem.isAuthorFiltered())) {
                    if (commentItem.isAuthorBlocked()) {
                        bodyText.append(activity.getString(R.string.author_blocked_in_square_brackets));
                    } else if (commentItem.isAuthorFiltered()) {
                        bodyText.append(activity.getString(R.string.author_filtered_in_square_brackets));
                    }
                    // This tutorial about removing a blocked user's comment is anchored to the
                    // header. It is tried only on rows that actually show the blocked or filtered
                    // label.
                    if (!TutorialMaster.getPrefs().allShown("BLOCKED_USER_COMMENT_REMOVE")) {
                        Runnable showRemoveTutorial = new Runnable() {
                            @Override
                            public void run() {
                                TutorialMaster.showTooltip(0, holder.headerView, 50f / 100f,
                                        "BLOCKED_USER_COMMENT_REMOVE",
                                        AppUtils.getString2(R.string.blocked_user_comment_remove_tutorial),
                                        it.sephiroth.android.library.tooltip.Tooltip.Gravity.BOTTOM, 0, null,
                                        false, null);
                            }
                        };
                        TutorialMaster.runWhenPreDrawn(0, "BLOCKED_USER_COMMENT_REMOVE", holder.headerView, 1000, showRemoveTutorial);
                    }
                } else {
                    // The full header is built in this order: stickied marker, locked span,
                    // optional profile picture, author line, cake icon, karma label, underline
                    // span, flair, and last the trailing body spans. Most pieces are appended only
                    // when they are not empty.
                    SpannableStringBuilder submittedByText = ContributionSpans.stickiedSpan(comment);
                    if (submittedByText.length() != 0) {
                        bodyText.append(submittedByText);
                    }


                    // BooleanUtils.isTrue treats a null locked flag as false, so comments without
                    // the field get no span here.
                    if (org.apache.commons.lang3.BooleanUtils.isTrue(comment.isLocked())) {
                        SpannableStringBuilder lockedSpan = ContributionSpans.distinguishedSpan(comment, holder.itemView);
                        bodyText.append(lockedSpan);
                    }


                    if (CommentPrefs.getInstance().isCommentProfilePic()) {
                        SpannableStringBuilder thumbnail = ContributionSpans.buildUserFlair(comment, holder.headerView);
                        // The SecondarySpan carries the author name across the whole picture span,
                        // so it is attached to the picture text as well.
                        thumbnail.setSpan(new SecondarySpan(comment.getAuthor(), false), 0, thumbnail.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        bodyText.append(thumbnail);
                    }

                    SpannableStringBuilder userFlair = ContributionSpans.buildCommentAuthorLine(submission, comment, ThemeCache.getThemeForContext(activity));

                    // The author color depends on depth. Depth 0 uses the readable text color on
                    // the tint, and depth 1 uses the theme highlight. Depth 2 and up use the level
                    // color blended with the toolbar, so depth 3 takes getLevelColor(activity, 3)
                    // after blending.
                    int depthLevel = CommentNavigation.getDepthOf(commentNode);
                    ForegroundColorSpan levelColorSpan;
                    if (depthLevel > 0) {
                        if (depthLevel == 1) {
                            levelColorSpan = new ForegroundColorSpan(themeColors.getHighlightColor());
                        } else {
                            levelColorSpan = new ForegroundColorSpan(ThemeColorUtils.blendWithViewToolbarColor(holder.itemView, CommentNavigation.getLevelColor(activity, depthLevel)));
                        }
                    } else {
                        levelColorSpan = new ForegroundColorSpan(ColorUtils.getTextColorOn(themeColors.getTintColor()));
                    }
                    userFlair.setSpan(levelColorSpan, 0,
                            userFlair.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    bodyText.append(userFlair);


                    // The icon is added only when the span is not empty, and it is preceded by one
                    // space.
                    SpannableStringBuilder userFlag = ContributionSpans.cakeIconFor(comment, activity);
                    if (userFlag.length() != 0) {
                        bodyText.append(" ");
                        bodyText.append(userFlag);
                    }

                    // The karma label appears only when AccountCache is disabled and the
                    // user-label preference is on. The theme tint color is passed for both of its
                    // color arguments.
                    if (!AccountCache.isEnabled() && ViewPrefs.getInstance().isCommentUserLabel()) {
                        bodyText.append(" ");
                        bodyText.append(ContributionSpans.buildKarmaLabel(comment,
                                ThemeCache.getThemeForContext(activity).getTintColor(),
                                ThemeCache.getThemeForContext(activity).getTintColor()));
                    }

                    // Unlike the spans around it, this one can come back null, so it is appended
                    // only when present.
                    SpannableStringBuilder cqsSpan = ContributionSpans.authorUnderlined(comment, ThemeCache.getThemeForContext(activity));
                    if (cqsSpan != null) {
                        bodyText.append(" ");
                        bodyText.append(cqsSpan);
                    }

                    SpannableStringBuilder attribution = ContributionSpans.buildCommentFlair(comment, activity, holder.headerView);
                    // When ThresholdGate is enabled and ContentBlocker reports the author flair as
                    // blocked, the attribution span is dropped even if it is not empty.
                    boolean isBlocked = ThresholdGate.getInstance().isGateOpen()
                            && comment != null
                            && ContentBlocker.isBlocked(comment.getAuthorFlair().getText());
                    if (!isBlocked && attribution.length() != 0) {
                        bodyText.append(" ");
                        bodyText.append(attribution);
                    }

                    // The score goes into the meta line and not the header, after three plain
                    // spaces.
                    SpannableStringBuilder scoreSpan = ContributionSpans.commentScore(comment, activity);
                    metaText.append("   ");
                    metaText.append(scoreSpan);
                }


                // The timestamp is added in all three cases, including deleted comments. Only
                // non-deleted ones get the two non-breaking spaces before it, so a deleted
                // comment's meta line is just the age plus a trailing space.
                String ageSpan = ContributionSpans.timestampLabel(comment);
                if (!commentItem.isDeleted()) {
                    metaText.append("\u00a0\u00a0");
                }
                metaText.append(ageSpan);
                metaText.append(" ");

                // These trailing spans are appended after whichever header case ran, with a single
                // space before them.
                SpannableStringBuilder actions = ContributionSpans.buildBodyText(comment, holder.headerView);
                if (actions.length() != 0) {
                    bodyText.append(" ");
                    bodyText.append(actions);
                }


            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (isCancelled()) {
                return;
            }

            // The tint is compared by reference and is reset only when it differs. A blank prefix
            // leaves titleTint null, which clears any tint left over from a previous bind.
            if (holder.prefixView.getBackgroundTintList() != titleTint) {
                holder.prefixView.setBackgroundTintList(titleTint);
            }
            holder.prefixView.setText(titleText);


            holder.headerView.setText(bodyText);
            holder.metaView.setText(metaText);


            // The profile-picture tooltip is tried only while profile pictures are on and the
            // tutorial has not been shown.
            if (!TutorialMaster.getPrefs().allShown("COMMENT_PROFILE_PIC")
                    && CommentPrefs.getInstance().isCommentProfilePic()) {
                Runnable showTutorial2 = new Runnable() {
                    @Override
                    public void run() {
                        TutorialMaster.showTooltip(0, holder.headerView, 0f, "COMMENT_PROFILE_PIC",
                                AppUtils.getString2(R.string.comment_profile_pic_tutorial),
                                it.sephiroth.android.library.tooltip.Tooltip.Gravity.BOTTOM, 0, null,
                                false, null);
                    }
                };
                TutorialMaster.runWhenPreDrawn(0, "COMMENT_PROFILE_PIC",
                        holder.headerView, 1000, showTutorial2);
            }
            // This second tutorial waits until COMMENT_PROFILE_PIC has been shown, so the two
            // tooltips appear on different binds. It also needs profile pictures on, the NSFW
            // setting allowed, its own preference off, ThresholdGate open, and a comment that
            // PostUtils.isNsfw accepts.
            if (!TutorialMaster.getPrefs().allShown("N_COMMENT_PROFILE_PIC")
                    && TutorialMaster.allShown("COMMENT_PROFILE_PIC")
                    && CommentPrefs.getInstance().isCommentProfilePic()
                    && AppSettings.isNsfwPostsAllowed()
                    && !CommentPrefs.getInstance().isNCommentProfilePic()
                    && ThresholdGate.getInstance().isGateOpen()
                    && PostUtils.isNsfw(comment)) {
                Runnable showTutorial2 = new Runnable() {
                    @Override
                    public void run() {
                        TutorialMaster.showTooltip(0, holder.headerView, 0f,
                                "N_COMMENT_PROFILE_PIC",
                                AppUtils.getString2(R.string.nsfw_comment_profile_pic_tutorial),
                                it.sephiroth.android.library.tooltip.Tooltip.Gravity.BOTTOM, 0, null,
                                false, null);
                    }
                };
                TutorialMaster.runWhenPreDrawn(0, "N_COMMENT_PROFILE_PIC",
                        holder.headerView, 1000, showTutorial2);
            }
        }
    }

    /**
     * Uses the same threshold as bindIndent: depths below 2 take the theme
     * indent color, and the rest take the per-level color. This keeps the tint and the indent bar
     * in agreement.
     */
    private void computeIndentColor() {
        int level = commentNode.getDepth();
        if (level < 2) {
            indentColor = themeColors.getTintColor();
        } else {
            indentColor = CommentNavigation.getLevelColor(activity, level);
        }
    }

    /**
     * The star is INVISIBLE rather than GONE when logged out or on deleted comments, so the
     * buttons beside it keep their places in the row.
     */
    private void bindSaveButton() {
        ImageView starView = holder.saveButton;
        if (!AccountManager2.getInstance().isLoggedIn() || commentItem.isDeleted()) {
            starView.setVisibility(View.INVISIBLE);
            return;
        }
        starView.setVisibility(View.VISIBLE);
        // The icon reflects the saved state cached in ContentStateCache. Saved shows a filled star
        // in the accent color, and unsaved shows an outline in the tint color.
        if (ContentStateCache.isContributionSaved(comment)) {
            starView.setImageDrawable(ResourceUtils.getDrawable(activity, R.drawable.star));
            int accentColor = ThemeCache.getThemeForContext(activity).getAccentColor();
            starView.setBackgroundDrawable(selectedBackground);
            starView.setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
        } else {
            starView.setImageDrawable(ResourceUtils.getDrawable(activity, R.drawable.star_outline));
            int iconColor = themeColors.getTintColor();
            starView.setBackgroundDrawable(null);
            starView.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
        }

        // A tap flips the state with an animation and then hides the action row 500 ms later, so
        // the burst plays before the row closes.
        starView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateStarred(comment, activity, holder, true);
                starView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        commentItem.setActionsShown(false);
                    }
                }, 500);
            }
        });

    }


    /**
     * Updates the icon first, based on the cached state before the change, then asks
     * ContributionActions to apply the opposite state. For example, a saved comment gets the
     * outline icon and saveContribution(comment, false, activity). Drawables come from the field
     * activity, while the burst attaches to the parameter.
     */
    private void updateStarred(Comment comment, final Activity activity, final CommentViewHolder holder, boolean animate) {
        final ImageView starView = holder.saveButton;

        boolean wasSaved = ContentStateCache.isContributionSaved(comment);
        if (wasSaved) {
            starView.setImageDrawable(ResourceUtils.getDrawable(this.activity, R.drawable.star_outline));
            int iconColor = themeColors.getTintColor();
            starView.setBackgroundDrawable(null);
            starView.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
        } else {
            starView.setImageDrawable(ResourceUtils.getDrawable(this.activity, R.drawable.star));
            final int accentColor = ThemeCache.getThemeForContext(this.activity).getAccentColor();
            starView.setBackgroundDrawable(selectedBackground);
            starView.setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
            if (animate) {
                starView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The burst plays only when moving to saved with animate set. Un-saving
                        // never animates.
                        SmallBang smallBang = SmallBang.attach(activity);
                        smallBang.setColors(new int[]{accentColor, accentColor});
                        smallBang.bang(starView);
                    }
                });
            }
        }

        ContributionActions.saveContribution(comment, !wasSaved, activity);
    }

    /**
     * The parent button hides any ancestor tooltip, asks the view model to show its parent, and
     * posts a FeedHolder wrapping this item on the default EventBus for other components to react
     * to.
     */
    private void bindTutorialClick() {
        holder.parentButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                TutorialMaster.hideTooltip(tooltip);
                commentItem.showParent();
                org.greenrobot.eventbus.EventBus.getDefault().post(new FeedHolder(commentItem));
            }
        });
    }

    /**
     * Turns reddit's send-replies-to-inbox flag on or off for one contribution. Failures in the
     * background are stored in the task's errorType and reported from the UI thread, with a retry
     * that starts a fresh task using the same arguments.
     */
    private static class InboxRepliesTask extends RetryableAsyncTask<Void, Void> {
        private PublicContribution contribution;
        private boolean enableInbox;

        public InboxRepliesTask(PublicContribution contribution, boolean enableInbox) {
            this.contribution = contribution;
            this.enableInbox = enableInbox;
        }

        @Override
        protected void onError(api.ApiError apiError, ErrorType errorType) {
            // A null errorType means there is nothing to report. When no snackbar can be made for
            // the current screen, the error is dropped without any message.
            if (errorType != null) {
                String message = AppUtils.getString2(enableInbox ? R.string.error_enabling_inbox_reply : R.string.error_disabling_inbox_reply);
                message += " " + errorType.toString();
                Snackbar snackbar = UiHelper.makeSnackbarForCurrent(message, Snackbar.LENGTH_INDEFINITE);
                if (snackbar == null) {
                    return;
                }
                snackbar.setAction(R.string.retry, new ClickListener() {
                    @Override
                    public void onClicked(View view) {
                        // Retry goes through setInboxReplies, so it runs a new task and does not
                        // restart this one.
                        setInboxReplies(InboxRepliesTask.this.contribution, InboxRepliesTask.this.enableInbox);
                    }
                });
                snackbar.show();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Any Throwable is turned into an ErrorType instead of being thrown, so
                // onPostExecute can report it.
                net.dean.jraw.managers.AccountManager manager = new net.dean.jraw.managers.AccountManager(redditClient);
                manager.sendRepliesToInbox(contribution, enableInbox);
            } catch (Throwable t) {
                errorType = ErrorClassifier.classify(t);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // onPostExecute calls onError itself with a null ApiError, because only the classified
            // type is known here.
            if (errorType != null) {
                onError(null, errorType);
                return;
            }

            // On success a short toast confirms which state was set.
            UiHelper.showShortToastRes(enableInbox ? R.string.inbox_replies_enabled : R.string.inbox_replies_disabled, 5);
        }
    }

    /**
     * Shows a bottom sheet with two items, Enable and Disable. Their item ids 0 and 1 are what the
     * click switch below expects. A null context or contribution makes this return without showing
     * anything.
     */
    public static void showInboxRepliesMenu(Context context, final PublicContribution contribution) {
        if (context == null || contribution == null) {
            return;
        }

        MenuBuilder toolbarMenu = new MenuBuilder(context);
        // The submenu added first works as the sheet's heading.
        toolbarMenu.addSubMenu(R.string.inbox_replies);

        int iconColor = ThemeCache.getThemeForContext(context).getMainTextColor();
        Drawable onDrawable = ResourceUtils.getTintedDrawable(context, R.drawable.outline_notifications_active_24, iconColor);
        int onItem = 0;
        int onGroup = 0;
        int onOrder = 0;
        toolbarMenu.add(onGroup, onItem, onOrder, AppUtils.getString2(R.string.enable_literal))
                .setIcon(onDrawable);

        Drawable offDrawable = ResourceUtils.getTintedDrawable(context, R.drawable.outline_notifications_off_24, ThemeCache.getThemeForContext(context).getMainTextColor());
        int offItem = 1;
        int offGroup = 0;
        int offOrder = 1;
        toolbarMenu.add(offGroup, offItem, offOrder, AppUtils.getString2(R.string.disable_literal))
                .setIcon(offDrawable);


        com.github.rubensousa.bottomsheetbuilder.BottomSheetBuilder menuHelper = new com.github.rubensousa.bottomsheetbuilder.BottomSheetBuilder(context, R.style.sheetDialog);
        menuHelper.setItemClickListener(new com.github.rubensousa.bottomsheetbuilder.adapter.BottomSheetItemClickListener() {
            @Override
            public void onBottomSheetItemClick(MenuItem item) {
                // Id 0 turns inbox replies on and id 1 turns them off. Any other id, such as the
                // heading, does nothing.
                switch (item.getItemId()) {
                    case 0:
                        setInboxReplies(contribution, true);
                        break;
                    case 1:
                        setInboxReplies(contribution, false);
                        break;
                }
            }
        });
        // The menu text is passed through MenuReplacer before the sheet is built from it.
        MenuReplacer.translateMenu(toolbarMenu);
        com.github.rubensousa.bottomsheetbuilder.BottomSheetMenuDialog menuSheetView = menuHelper.setMenu(toolbarMenu)
                .setIconTintColor(ThemeCache.getThemeForContext(context).getMainTextColor())
                .setItemTextColor(ThemeCache.getThemeForContext(context).getMainTextColor())
                .setBackgroundColor(ThemeCache.getThemeForContext(context).getCanvasColor())
                .createDialog();
        // The sheet opens fully expanded instead of peeking.
        menuSheetView.expandOnStart(true);
        UiHelper.showFullscreenDialog(menuSheetView);
    }

    /**
     * Each call builds and starts a new task, so repeated taps send repeated requests.
     */
    private static void setInboxReplies(PublicContribution contribution, boolean inboxReplies) {
        new InboxRepliesTask(contribution, inboxReplies).start();
    }

    /**
     * Returns true only when the depth is above 1, the item sits at list index 2 or later,
     * and the item right before it is a MoreChildrenNode. Any exception counts as false, so this
     * check never breaks the row.
     */
    private boolean hasAncestorComment() {
        try {
            if (commentNode == null || commentNode.getDepth() <= 1) {
                return false;
            }
            if (commentList == null) {
                return false;
            }
            // An item that is not in the adapter gives an index below 2 (for example -1), so it
            // returns false here.
            int currIndex = commentList.indexOf(commentItem);
            if (currIndex <= 1) {
                return false;
            }
            int prevPos = currIndex - 1;
            Object prevItem = commentList.getItem(prevPos);
            // Only the item directly above this one is inspected.
            if (prevItem instanceof MoreChildrenNode) {
                return true;
            } else {
                return false;
            }
        } catch (Throwable ignore) {
            return false;
        }
    }

    /**
     * Shows the ancestor-comment tooltip at most until it is marked shown. The check runs 500 ms
     * after binding and is then posted once more. hasAncestorComment is evaluated at that point,
     * against the list as it stands after the delay.
     */
    private void showAncestorTutorial() {
        if (TutorialMaster.getPrefs().allShown("ANCESTOR_COMMENT_ICON")) {
            return;
        }
        long offset = 500;
        holder.parentButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                holder.parentButton.post(new Runnable() {
                    @Override
                    public void run() {
                        if (hasAncestorComment()) {
                            // The tooltip is stored so the parent button's click handler can hide
                            // it.
                            tooltip = TutorialMaster.showTooltip(TutorialMaster.oneDayMillis, holder.parentButton, 50f / 100f, "ANCESTOR_COMMENT_ICON", AppUtils.getString2(R.string.tutorial_ancestor_comment), it.sephiroth.android.library.tooltip.Tooltip.Gravity.TOP, 0, null, false, null);
                        }
                    }
                });

            }
        }, offset);

    }

    /**
     * Lists three share modes. The selection is handled by comparing the chosen text with the
     * string resources, not by its index, so each branch matches its own label whatever the list
     * order.
     */
    public void showShareDialog(final Context context) {
        View itemView = this.holder.itemView;
        List<String> modeArr = new ArrayList<String>();
        modeArr.add(AppUtils.getString2(R.string.share_comments_permalink));
        modeArr.add(AppUtils.getString2(R.string.share_comment_context_as_image));
        modeArr.add(AppUtils.getString2(R.string.share_comment_as_image));
        com.afollestad.materialdialogs.MaterialDialog.Builder b = AppUtils.createStyledDialogBuilder(context).title(R.string.share_dialog_title)
                .items(modeArr)
                .itemsCallback(new com.afollestad.materialdialogs.MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(com.afollestad.materialdialogs.MaterialDialog dialog, View view, int position, CharSequence text) {
                        // The first check uses context.getString and the later ones use
                        // AppUtils.getString2. Both must resolve to the same text as the list
                        // items for a branch to match.
                        if (text.equals(context.getString(R.string.share_comments_permalink))) {
                            // The shared text is the comment's HTML converted to plain text. The
                            // link joins the permalink, the comment id and context=3.
                            UiHelper.shareText(
                                    Html.fromHtml(comment.getBody()).toString(),
                                    "https://www.reddit.com" + submission.getPermalink()
                                            + comment.getId() + "?context=3",
                                    activity);
                            return;
                        }
                        if (org.apache.commons.lang3.StringUtils.equals(
                                text, AppUtils.getString2(R.string.share_comment_as_image))) {
                            // itemView is captured when the dialog is built. A missing row gives a
                            // generic no-retry toast.
                            if (itemView == null) {
                                UiHelper.showShortToast(
                                        ErrorClassifier.ErrorType.UNKNOWN_EXCEPTION
                                                .getNoRetryMessage(),
                                        6);
                                return;
                            }

                            try {
                                // The holder is looked up fresh by position because the row may
                                // have scrolled or been rebound since the dialog opened. A null
                                // result, such as when the row is off screen, gives the same
                                // toast.
                                RecyclerView.ViewHolder shareHolder =
                                        recyclerView.findViewHolderForAdapterPosition(
                                                CommentPresenter.this.position);
                                if (shareHolder == null) {
                                    UiHelper.showShortToast(
                                            ErrorClassifier.ErrorType.UNKNOWN_EXCEPTION
                                                    .getNoRetryMessage(),
                                            6);
                                    return;
                                }
                                File uri = ShareImageHelper.saveViewAsImage(
                                        shareHolder.itemView, true);
                                // Failures while saving or sharing the image are swallowed, so
                                // nothing is shown to the user.
                                FileUtils.shareFile(context, uri);
                            } catch (Throwable e) {
                            }
                            return;
                        }
                        if (org.apache.commons.lang3.StringUtils.equals(
                                text,
                                AppUtils.getString2(R.string.share_comment_context_as_image))) {
                            if (itemView == null) {
                                UiHelper.showShortToast(
                                        ErrorClassifier.ErrorType.UNKNOWN_EXCEPTION
                                                .getNoRetryMessage(),
                                        6);
                                return;
                            }
                            try {
                                // Errors from the context image are also swallowed here.
                                // shareContextAsImage catches its own failures and shows a toast
                                // for them.
                                shareContextAsImage();
                            } catch (Throwable ignore) {
                            }
                            return;
                        }
                    }
                })


        ;
        com.afollestad.materialdialogs.MaterialDialog toShow = b.build();
        UiHelper.showFullscreenDialog(toShow);
    }


    /**
     * Builds a view tree off screen that stacks the submission row, the chain of loaded ancestors
     * and this comment. It attaches the tree invisibly to the current activity's content so it
     * gets laid out, and after 1000 ms detaches it, draws it to a file and shares it. Images
     * taller than 1.25 screens first show a warning.
     */
    private void shareContextAsImage() {
        try {
            Context context = this.activity;
            // Full width, with a height that grows
            // with the stacked rows.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ScrollView scrollView = new ScrollView(context);
            scrollView.setLayoutParams(params);

            LinearLayout layout = new LinearLayout(context);
            layout.setLayoutParams(params);
            // The canvas color is painted behind the stack so the saved image has a solid
            // background.
            int color = this.themeColors.getCanvasColor();
            layout.setBackgroundColor(color);
            scrollView.addView(layout);
            layout.setOrientation(LinearLayout.VERTICAL);

            // The submission row uses the list layout for the comment screen and is bound through
            // a new PostPresenter with bind(false), before any comment rows are added.
            View view = SubmissionLayouts.createSubmissionView(
                    layout, SubmissionLayouts.LayoutStyle.LIST, SubmissionContext.COMMENTSCREEN);
            PostHolder postHolder = new PostHolder(view, SubmissionContext.COMMENTSCREEN);
            Submission post = this.submission;
            postHolder.setSubmission(post);
            CommentViewModel currCommentItem;
            PostPresenter postPresenter = new PostPresenter(
                    postHolder,
                    submission,
                    this.activity,
                    this.appBar,
                    SubmissionContext.COMMENTSCREEN,
                    this.commentList.getPresenter(),
                    null,
                    this.themeColors,
                    null,
                    null);
            postPresenter.bind(false);
            layout.addView(postHolder.itemView);

            // Every row made below receives this same position, the position of the comment that
            // started the share.
            int originalPosition;
            currCommentItem = this.commentItem;
            originalPosition = position;

            // Parents are collected bottom-up and added top-down
            Stack<View> viewStack = new Stack<>();
            // Walks upward from this comment. Each pass inflates and binds a fresh row for the
            // current item, then moves to its parent. The walk ends when
            // the item is top-level, or when findParentComment finds no parent in
            // the list, so ancestors that are not loaded are left out of the image.
            while (currCommentItem != null) {
                View commentView = LayoutInflater.from(layout.getContext()).inflate(
                        R.layout.commentnode, layout, false);
                CommentViewHolder commentViewHolder = new CommentViewHolder(commentView);
                // Each row gets a new presenter and a fresh inflated view, so the rows on screen
                // are not touched. bind() starts each row's header task asynchronously, so header
                // text arrives on the UI thread after this loop ends.
                CommentPresenter commentPresenter = new CommentPresenter(
                        callback,
                        commentViewHolder,
                        currCommentItem,
                        this.activity,
                        this.appBar,
                        this.commentList.getSubmission(),
                        this.commentList,
                        this.themeColors,
                        recyclerView,
                        originalPosition);
                commentPresenter.bind();
                viewStack.push(commentViewHolder.itemView);
                // The walk stops at a top-level comment even if more items remain above it in the
                // list.
                if (currCommentItem.getCommentNode().isTopLevel()) {
                    break;
                }
                currCommentItem = findParentComment(currCommentItem, this.commentList);
            }
            // Popping reverses the walk. For a depth-2 comment C under B under top-level A, the
            // pushes are C, B, A, so A is added first and C last, directly under the post.
            while (!viewStack.isEmpty()) {
                layout.addView(viewStack.pop());
            }

            // The tree is added INVISIBLE to the current activity's content. INVISIBLE views still
            // take part in layout, so the stack gets measured without appearing on screen.
            ViewGroup contentView = MyApplication.getCurrentActivity().getWindow().getDecorView().findViewById(android.R.id.content);
            scrollView.setVisibility(View.INVISIBLE);
            contentView.addView(scrollView);
            UiHelper.showShortToastRes(R.string.please_wait, 5);
            Context ctx = context;

            // After 1000 ms the tree is removed from the screen and made VISIBLE again before it
            // is drawn into the image file.
            contentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    contentView.removeView(scrollView);
                    scrollView.setVisibility(View.VISIBLE);
                    Runnable showShare = new Runnable() {
                        @Override
                        public void run() {
                            boolean share = true;
                            File imageFile = ShareImageHelper.saveViewAsImage(layout, share);
                            FileUtils.shareFile(ctx, imageFile);
                        }
                    };
                    // Once the user has chosen not to see the long-image warning again, sharing
                    // starts at once.
                    if (TutorialMaster.getPrefs().allShown("LONG_IMAGE_SHARE_WARNING")) {
                        showShare.run();
                        return;
                    }
                    long screenHeight = DisplayUtils.getScreenHeight();
                    // The warning is shown when the stack is more than 1.25 times the screen
                    // height. On a 2000 px screen, a 2600 px stack triggers it and a 2400 px stack
                    // does not. Sharing then waits for OK.
                    if (layout.getMeasuredHeight() > screenHeight * 1.25) {
                        com.afollestad.materialdialogs.MaterialDialog.Builder b = AppUtils.createStyledDialogBuilder(ctx);
                        b.title(
                                        R.string.long_image_share_warning_title)
                                .positiveText(R.string.ok)
                                .onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                                        showShare.run();
                                    }
                                })
                                .content(
                                        R.string.long_image_share_warning_content)
                                .checkBoxPrompt(AppUtils.getString2(
                                                R.string.dont_show_message_again), false,
                                        new CompoundButton.OnCheckedChangeListener() {
                                            @Override
                                            public void onCheckedChanged(
                                                    CompoundButton buttonView, boolean isChecked) {
                                                // The checkbox sets the flag when checked and clears
                                                // it when unchecked, so unchecking before pressing
                                                // OK undoes the choice.
                                                if (isChecked) {
                                                    TutorialMaster.getPrefs().markShown(
                                                            "LONG_IMAGE_SHARE_WARNING");
                                                } else {
                                                    TutorialMaster.getPrefs().resetShown(
                                                            "LONG_IMAGE_SHARE_WARNING");
                                                }
                                            }

                                            ;
                                        });
                        com.afollestad.materialdialogs.MaterialDialog toShow = b.build();
                        UiHelper.showFullscreenDialog(toShow);
                        return;
                    }
                    showShare.run();
                }
            }, 1000);
        } catch (Throwable e) {
            // Any failure while building the views shows a toast with the classified error's
            // no-retry message.
            UiHelper.showShortToast(ErrorClassifier.classify(e).getNoRetryMessage(), 6);
        }
    }

    /**
     * Scans the list linearly for the item whose node is the parent of the given item's node.
     * Returns null when the list is null or the parent is not in it.
     */
    private CommentViewModel findParentComment(CommentViewModel commentItem,
                                               CommentListAdapter commentList) {
        if (commentList == null) {
            return null;
        }
        CommentNode parentNode = commentItem.getCommentNode().getParent();
        // Only the first getVisibleCount() items are scanned, and nodes are matched with equals.
        for (int i = 0; i < commentList.getVisibleCount(); i++) {
            Object item = commentList.getItem(i);
            if (item instanceof CommentViewModel) {
                CommentViewModel currCommentItem = (CommentViewModel) item;
                if (currCommentItem.getCommentNode().equals(parentNode)) {
                    return currCommentItem;
                }
            }
        }
        return null;
    }

    /**
     * Deletes this comment on reddit while a progress dialog is shown. onPreExecute shows the
     * dialog, the background step calls ModerationManager.delete, and onPostExecute dismisses it
     * and either reports the error or notifies the list presenter.
     */
    private class DeleteCommentTask extends RetryableAsyncTask<Void, Void> {
        private com.afollestad.materialdialogs.MaterialDialog progressDialog;


        public DeleteCommentTask() {
            com.afollestad.materialdialogs.MaterialDialog.Builder b = AppUtils.createStyledDialogBuilder(activity)
                    .content(R.string.deleting)
                    .progress(true, 0);
            progressDialog = b.build();
        }


        /**
         * Dismisses the progress dialog, then shows a dialog titled with the generic delete error
         * and with the error type as its content. Retry builds a new task because an AsyncTask can
         * only be executed once.
         */
        private void showDeleteError(String title) {
            progressDialog.dismiss();
            Activity activity2 = CommentPresenter.this.activity;
            String message = activity2.getString(R.string.error_delete_comment);

            com.afollestad.materialdialogs.MaterialDialog.Builder b = AppUtils.createStyledDialogBuilder(activity2)
                    .title(message)
                    .content(title)
                    .positiveText(R.string.retry)
                    .onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                            dialog.dismiss();
                            deleteTask = new DeleteCommentTask();
                            deleteTask.start();
                        }
                    })
                    .negativeText(R.string.cancel)
                    .onNegative(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                            dialog.dismiss();
                        }
                    });
            com.afollestad.materialdialogs.MaterialDialog toShow = b.build();
            UiHelper.showFullscreenDialog(toShow);
        }

        @Override
        protected void onError(api.ApiError apiError, ErrorType errorType) {
            // Routes errors from the base task into the same dialog that onPostExecute uses.
            showDeleteError(errorType.toString());

        }


        @Override
        protected Void doInBackground(Void... voids) {
            try {
                net.dean.jraw.managers.ModerationManager manager = new net.dean.jraw.managers.ModerationManager(redditClient);
                manager.delete(comment);
            } catch (Exception error) {
                // The classified error is left in errorType, which onPostExecute checks to choose
                // between the error dialog and the deletion callback.
                this.errorType = ErrorClassifier.classify(error);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            if (errorType != null) {
                showDeleteError(errorType.toString());
            } else {
                // On success the list presenter receives this item through onCommentDeleted.
                commentList.getPresenter().onCommentDeleted(commentItem);
            }
        }

        /**
         * Shows the progress dialog, not cancels it. It runs from onPreExecute and again when the
         * user confirms a delete while this task is still running.
         */
        public void cancelProgress() {
            if (progressDialog != null) {
                UiHelper.showFullscreenDialog(progressDialog);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            cancelProgress();
        }
    }

    ;

    /**
     * Opens ReplyActivity in edit mode. The comment node is not put in the Intent: it goes into
     * CommentNodeCache under a random UUID, and the list presenter goes into ReplyCache under a
     * second UUID. Only the two tokens and the edit flag travel as extras.
     */
    private void bindEditClick() {
        holder.editButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                Intent intent = new Intent(activity, ReplyActivity.class);
                String cacheToken = UUID.randomUUID().toString();
                CommentNodeCache.getInstance().putComment(cacheToken, commentNode);
                intent.putExtra("extra_commentNode_token", cacheToken);
                intent.putExtra("extra_edit_comment", true);
                String listenerToken = UUID.randomUUID().toString();
                ReplyCache.getInstance().put(listenerToken, commentList.getPresenter());
                intent.putExtra("extra_listner_token", listenerToken);
                activity.startActivity(intent);
                commentItem.setActionsShown(false);
            }
        });
    }


    /**
     * Asks for confirmation before deleting. A delete that has not finished is reused, and its
     * progress is shown again. Otherwise a new task starts and the action row is hidden.
     */
    private void bindDeleteClick() {
        holder.deleteButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                com.afollestad.materialdialogs.MaterialDialog.Builder b = AppUtils.createStyledDialogBuilder(activity)
                        .title(R.string.delete_comment_dialog_title)
                        .positiveText(R.string.yes)
                        .onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                                // A task in PENDING or RUNNING state counts as in progress. Only a
                                // FINISHED or absent task lets a new delete start.
                                if (deleteTask != null &&
                                        deleteTask.getStatus()
                                                != AsyncTask.Status.FINISHED) {
                                    deleteTask.cancelProgress();
                                } else {
                                    deleteTask = new DeleteCommentTask();
                                    deleteTask.start();
                                    commentItem.setActionsShown(false);
                                }
                            }
                        })
                        .cancelable(true)
                        .negativeText(R.string.no)
                        .onNegative(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                                dialog.dismiss();
                            }
                        });
                com.afollestad.materialdialogs.MaterialDialog toShow = b.build();
                UiHelper.showFullscreenDialog(toShow);
            }
        });
    }

    /**
     * Shows the cached vote on both arrows. The active arrow gets its filled icon, the vote color
     * and selectedBackground, and the other arrow gets its outline, the tint color and no
     * background. The burst plays only on the newly active arrow when animate is set.
     */
    private void updateVoteColors(boolean animate) {
        final CommentViewHolder holderToUse = this.holder;
        final ImageView upvote = holderToUse.upvoteButton;
        final ImageView downvote = holderToUse.downvoteButton;

        final int arrowHighlightColorPositive = ResourceUtils.resolveColor(activity,
                R.color.upvote);
        final int arrowHighlightColorNegative = ResourceUtils.resolveColor(activity,
                R.color.downvote);

        int iconColor = themeColors.getTintColor();

        Vote vote =
                ContentStateCache.getVote(comment);

        // NO_VOTE resets both arrows to outlines in the tint color with no background, and it
        // never animates.
        switch (vote) {
            case UPVOTE: {
                upvote.setImageDrawable(ResourceUtils.getDrawable(
                        activity, R.drawable.upvote_arrow_filled));
                downvote.setImageDrawable(ResourceUtils.getDrawable(activity,
                        R.drawable.downvote_arrow_outline));

                upvote.setColorFilter(arrowHighlightColorPositive,
                        PorterDuff.Mode.SRC_ATOP);
                downvote.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);

                upvote.setBackgroundDrawable(selectedBackground);
                downvote.setBackgroundDrawable(null);
                if (animate) {
                    upvote.post(new Runnable() {
                        @Override
                        public void run() {
                            SmallBang smallBang =
                                    SmallBang.attach(activity);
                            smallBang.setColors(
                                    new int[]
                                            {arrowHighlightColorPositive,
                                                    arrowHighlightColorPositive});
                            smallBang.bang(upvote);
                        }
                    });
                }
                break;
            }
            case DOWNVOTE: {
                upvote.setImageDrawable(ResourceUtils.getDrawable(activity,
                        R.drawable.upvote_arrow_outline));
                downvote.setImageDrawable(ResourceUtils.getDrawable(activity,
                        R.drawable.downvote_arrow_filled));

                downvote.setColorFilter(arrowHighlightColorNegative,
                        PorterDuff.Mode.SRC_ATOP);
                upvote.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);

                downvote.setBackgroundDrawable(selectedBackground);
                upvote.setBackgroundDrawable(null);
                if (animate) {
                    downvote.post(new Runnable() {
                        @Override
                        public void run() {
                            SmallBang smallBang = SmallBang.attach(activity);
                            smallBang.setColors(new int[]{arrowHighlightColorNegative, arrowHighlightColorNegative});
                            smallBang.bang(downvote);
                        }
                    });
                }
                break;
            }
            case NO_VOTE: {
                upvote.setImageDrawable(
                        ResourceUtils.getDrawable(activity, R.drawable.upvote_arrow_outline));
                downvote.setImageDrawable(
                        ResourceUtils.getDrawable(activity, R.drawable.downvote_arrow_outline));

                upvote.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
                downvote.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);

                upvote.setBackgroundDrawable(null);
                downvote.setBackgroundDrawable(null);
                break;
            }
        }
        // Reruns the header task so the meta line, including its score span, is rebuilt with the
        // new vote state.
        loadTextAsync();
    }

    /**
     * Sets an upvote, or clears it when the comment is already upvoted. For example, DOWNVOTE or
     * NO_VOTE becomes UPVOTE, and UPVOTE becomes NO_VOTE. When voting is not allowed on the
     * submission, it shows the vote error and changes nothing.
     */
    private void voteUp(boolean animate) {
        if (!ContributionActions.canVote(submission)) {
            PostActions.showVoteError(submission);
            return;
        }

        Vote vote =
                ContentStateCache.getVote(comment);

        if (vote != Vote.UPVOTE) {
            ContributionActions.doubleTapVote(Vote.UPVOTE, comment, activity, holder.upvoteButton);
            // Clearing a vote always redraws without animation. Only a new vote can animate.
            updateVoteColors(animate);
        } else {
            ContributionActions.doubleTapVote(Vote.NO_VOTE, comment, activity, holder.upvoteButton);
            updateVoteColors(false);
        }
        // Only button taps pass animate=true, so the action row hides 500 ms later only then. The
        // double- and triple-tap gestures leave it as it is.
        if (animate) {
            holder.upvoteButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    commentItem.setActionsShown(false);
                }
            }, 500);
        }
    }

    /**
     * Same rules as voteUp for downvotes. DOWNVOTE becomes NO_VOTE, and any other state becomes
     * DOWNVOTE.
     */
    private void voteDown(boolean animate) {
        if (!ContributionActions.canVote(submission)) {
            PostActions.showVoteError(submission);
            return;
        }

        Vote vote =
                ContentStateCache.getVote(comment);
        if (vote != Vote.DOWNVOTE) {
            ContributionActions.doubleTapVote(Vote.DOWNVOTE, comment, activity, holder.downvoteButton);
            updateVoteColors(animate);

        } else {
            ContributionActions.doubleTapVote(Vote.NO_VOTE, comment, activity, holder.downvoteButton);
            updateVoteColors(false);

        }
        if (animate) {
            holder.downvoteButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    commentItem.setActionsShown(false);
                }
            }, 500);
        }
    }

    /**
     * Hides both arrows with INVISIBLE when the submission cannot be voted on or the item is
     * hidden, which also leaves their old click listeners in place. Otherwise it draws the current
     * vote without animation and wires taps to animated votes.
     */
    private void bindVoteButtons() {
        final CommentViewHolder holderToUse = this.holder;
        final ImageView upvote = holderToUse.upvoteButton;
        final ImageView downvote = holderToUse.downvoteButton;

        if (!ContributionActions.canVote(submission) || ContributionSpans.isHiddenItem(commentItem)) {
            upvote.setVisibility(View.INVISIBLE);
            downvote.setVisibility(View.INVISIBLE);
            return;
        }
        upvote.setVisibility(View.VISIBLE);
        downvote.setVisibility(View.VISIBLE);

        updateVoteColors(false);

        downvote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voteDown(true);
            }
        });

        upvote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voteUp(true);
            }
        });
    }

    /**
     * The reply button shows when the submission allows interaction and the item is not hidden.
     * The locked check happens on each tap, so a comment locked after binding still gets the toast
     * instead of the reply screen.
     */
    private void bindReplyButton() {
        ImageView replyButton = this.holder.replyButton;
        if (ContributionActions.canInteract(submission) &&
                !ContributionSpans.isHiddenItem(commentItem)) {
            replyButton.setVisibility(View.VISIBLE);
            replyButton.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View view) {
                    if (org.apache.commons.lang3.BooleanUtils.isTrue(comment.isLocked())) {
                        int length = 2;
                        UiHelper.showShortToastRes(
                                R.string.cannot_reply_to_locked_comment, length);

                        return;
                    }
                    Intent intent = new Intent(activity, ReplyActivity.class);
                    String cacheToken = UUID.randomUUID().toString();
                    // As in editing, the comment goes through ContributionCache under a random
                    // token, and the list presenter goes through ReplyCache under a second token.
                    ContributionCache.getInstance().putContribution(cacheToken, comment);
                    intent.putExtra("extra_contribution_token", cacheToken);
                    String listenerToken = UUID.randomUUID().toString();
                    ReplyCache.getInstance().put(listenerToken, commentList.getPresenter());
                    intent.putExtra("extra_listner_token", listenerToken);
                    activity.startActivity(intent);
                    commentItem.setActionsShown(false);
                }
            });


        } else {
            replyButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Binds the action buttons only when the action row is visible. bind() calls it after
     * bindBackground and showIndicatorIfEnabled have set that visibility, so moving it earlier
     * would check a stale state.
     */
    private void bindViews() {
        if (holder.actionsContainer.getVisibility() != View.VISIBLE) {
            // Action buttons are bound only while the action row is visible
            return;
        }
        holder.buttonRow.setVisibility(View.VISIBLE);


        bindReplyVisibility();
        bindSaveButton();
        bindVoteButtons();
        bindReplyButton();
        bindCollapseClick();
        bindMoreOptions();
    }

    /**
     * Must run on the UI thread after construction, and again whenever the item's state changes.
     * Its steps run in order: computeIndentColor must come before bindBackground and
     * loadTextAsync, which read indentColor, and bindViews must come after the steps that decide
     * whether the action row is visible.
     */
    public void bind() {
        if (!commentItem.isVisible()) {
            holder.itemView.setVisibility(View.GONE);
        } else {
            holder.itemView.setVisibility(View.VISIBLE);
        }
        // Clearing the body first matters for collapsed rows, where bindBody hides the view
        // without setting any text.
        holder.bodyView.setTextHtml("",
                HtmlDispaly.CommentType.Comment_Type_Normal);
        this.backgroundColor = this.themeColors.getSubjectBackground();

        bindIndent();
        bindBody();

        bindClickListeners();
        computeIndentColor();
        bindBackground();
        showIndicatorIfEnabled();
        loadTextAsync();
        bindTutorialClick();
        bindViews();
        bindInfoButton();
        showAncestorTutorial();

    }


    /**
     * Edit and delete are visible only on the signed-in user's own, non-hidden comments. Their
     * listeners are attached either way.
     */
    private void bindReplyVisibility() {
        if (!isOwnComment(comment, commentItem)) {
            holder.editButton.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.GONE);
        } else {
            holder.editButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.VISIBLE);
        }

        bindDeleteClick();
        bindEditClick();
    }

    /**
     * With actions shown, the row body gets the indent color at alpha 0.27 and the action row the
     * subject background. Otherwise the action row is GONE, and comments flagged new get
     * getLightenedColor of the background.
     */
    private void bindBackground() {
        if (commentItem.isActionsShown()) {
            holder.actionsContainer.setVisibility(View.VISIBLE);
            holder.actionsContainer.setBackgroundColor(backgroundColor);
            int lightenedIndicatorColor = ColorUtils.colorWithAlpha(indentColor, 0.27f);
            holder.container.setBackgroundColor(lightenedIndicatorColor);
        } else {
            holder.actionsContainer.setVisibility(View.GONE);
            int finalBackgroundColor;
            if (commentItem.isNew()) {
                finalBackgroundColor = getLightenedColor(backgroundColor);
            } else {
                finalBackgroundColor = backgroundColor;
            }
            holder.container.setBackgroundColor(finalBackgroundColor);
        }

    }

    /**
     * Without gesture voting, a single tap acts alone. With it, a double tap upvotes and a triple
     * tap downvotes, and both show the burst at the upvote button. AppSettings.swapCommentClick
     * decides whether a single tap toggles the action row or collapses the comment.
     */
    private View.OnClickListener createClickListener() {
        if (!GesturePrefs.getInstance().isGestureVote()) {
            return new ClickListener() {
                @Override
                public void onClicked(View view) {
                    if (AppSettings.swapCommentClick) {
                        toggleCollapsed();
                    } else {
                        collapse();
                    }
                }
            };
        }
        return new MultiClickListener() {
            @Override
            public void onDoubleClick(View v) {
                voteUp(false);
                // Failures in the burst effect are swallowed, so the vote already applied stands.
                try {
                    PostPresenter.showBang(
                            (ViewGroup) holder.itemView, comment, holder.upvoteButton);
                } catch (Exception error) {
                }
            }

            @Override
            public void onSingleClick(View v) {
                if (AppSettings.swapCommentClick) {
                    toggleCollapsed();
                } else {
                    collapse();
                }
            }

            @Override
            public void onTripleClick(View view) {
                voteDown(false);
                try {
                    PostPresenter.showBang(
                            (ViewGroup) holder.itemView, comment, holder.upvoteButton);
                } catch (Exception error) {
                }
            }
        };
    }

    /**
     * Flips whether the action row is shown. It does not change the comment's collapsed state.
     */
    private void toggleCollapsed() {
        boolean orignallyCollapsed = commentItem.isActionsShown();
        commentItem.setActionsShown(!orignallyCollapsed);
    }

    private void collapse() {
        commentItem.collapse();
    }

    /**
     * Lets code outside the class stop the pending header task. AsyncTask then skips
     * onPostExecute, so its text is never applied.
     */
    public void cancelTextLoad() {
        UiHelper.cancelTask(textTask);
    }

    /**
     * Hides the action row before opening the CommentSheet for this comment.
     */
    private void bindMoreOptions() {
        holder.moreButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                commentItem.setActionsShown(false);
                CommentSheet m = new CommentSheet(CommentPresenter.this, activity, submission, comment, commentItem, callback);
                m.show();
            }
        });

    }

    /**
     * Collapses the comment and hides the action row in the same tap.
     */
    private void bindCollapseClick() {
        holder.collapseButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                commentItem.collapse();
                commentItem.setActionsShown(false);
            }
        });

    }

    /**
     * Renders the "body_html" field of the comment's data.
     */
    private String getBodyHtml() {
        return comment.getDataNode().get("body_html").asText();
    }

    /**
     * Collapsed comments hide the body. Deleted ones show the deleted label, and all others render
     * the body_html field.
     */
    private void bindBody() {
        if (commentItem.isCollapsed()) {
            holder.bodyView.setVisibility(View.GONE);
        } else {
            holder.bodyView.setVisibility(View.VISIBLE);
            if (commentItem.isDeleted()) {
                holder.bodyView.setTextHtml(
                        activity.getString(R.string.deleted_in_square_brackets),
                        HtmlDispaly.CommentType.Comment_Type_Normal);
            } else {
                holder.bodyView.setTextHtml(getBodyHtml(),
                        HtmlDispaly.CommentType.Comment_Type_Normal);

            }
        }
    }

    /**
     * When the always-show setting is on, this overrides the GONE state that bindBackground set.
     * The row body then keeps its plain background, and bindViews binds the buttons.
     */
    private void showIndicatorIfEnabled() {
        if (AppSettings.commentActionAlwaysShow) {
            holder.actionsContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A long press on the container does the opposite of a single tap: it collapses when taps
     * toggle actions, and toggles actions otherwise. A tap on the header first tries a link under
     * the touch and then, if enabled, copying the tapped text, and it forwards to the container
     * only when neither handled it.
     */
    private void bindClickListeners() {
        View.OnClickListener collapseListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppSettings.swapCommentClick) {
                    toggleCollapsed();
                } else {
                    collapse();
                }
            }
        };

        View.OnLongClickListener extraListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (AppSettings.swapCommentClick) {
                    collapse();
                } else {
                    toggleCollapsed();
                }
                return true;
            }
        };
        holder.container.setOnClickListener(clickListener);
        holder.container.setOnLongClickListener(extraListener);

        holder.headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Link and copy handling is skipped on collapsed comments, so any tap on a
                // collapsed header acts like a container tap.
                if (commentItem == null || !commentItem.isCollapsed()) {
                    if (PostPresenter.handleDomainClick(holder.headerView, comment)) {
                        return;
                    }
                    if (ViewPrefs.getInstance().isCopyOnClick()
                            && PostPresenter.copyClickedText(holder.headerView)) {
                        return;
                    }
                }
                holder.container.callOnClick();
                return;
            }

        });
        holder.headerView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return holder.container.performLongClick();
            }
        });
    }


    /**
     * Supplied by the screen that owns the list. This class stores it only to pass it to
     * CommentSheet and to the presenters it builds for share images.
     */
    public interface CommentCallback {
        boolean isItemSelected();

        void onItemSelected(String commentId);
    }

    /**
     * The TTS button is GONE when TTS is off or the comment is collapsed. The click listener is
     * attached before the collapsed check, so it is ready when the row is next bound expanded.
     */
    private void bindInfoButton() {
        if (!AppSettings.ttsEnabled) {
            holder.ttsButton.setVisibility(View.GONE);
            return;
        }
        holder.ttsButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                PostPresenter.showTtsTutorial(new ObjectTagHolder(holder, commentItem));
            }
        });
        if (commentItem.isCollapsed()) {
            holder.ttsButton.setVisibility(View.GONE);
            return;
        }
        holder.ttsButton.setVisibility(View.VISIBLE);
    }

    /**
     * Colors that ColorUtils reports as dark are scaled by 0.85 and others by 1.25, and the result
     * is kept in colorCache. A later call with the same input returns the stored value without
     * computing it again.
     */
    public static int getLightenedColor(int color) {
        if (colorCache.containsKey(color)) {
            return colorCache.get(color);
        }
        int lightenedColor;
        if (ColorUtils.isDark(color)) {
            lightenedColor = ColorUtils.scaleValue(color,
                    0.85f);
        } else {
            lightenedColor = ColorUtils.scaleValue(color,
                    1.25f);
        }
        colorCache.put(color, lightenedColor);
        return lightenedColor;
    }

    public void setHighlightId(String highlightId) {
        this.highlightId = highlightId;
    }

    public CommentNode getCommentNode() {
        return commentNode;
    }

    /**
     * Only stores references and takes the node and comment from the view model, which must
     * therefore have a comment node. Nothing is drawn until bind() is called.
     */
    public CommentPresenter(CommentCallback callback,
                            final CommentViewHolder holder,
                            final CommentViewModel commentItem,
                            final Activity activity,
                            AppBarLayout appBar, Submission submission,
                            CommentListAdapter commentList,
                            ResolvedTheme themeColors, RecyclerView recyclerView, int position) {
        this.callback = callback;
        this.commentList = commentList;
        this.holder = holder;
        this.commentItem = commentItem;
        this.activity = activity;
        this.appBar = appBar;
        this.commentNode = commentItem.getCommentNode();
        this.comment = commentNode.getComment();
        this.submission = submission;
        this.themeColors = themeColors;
        this.recyclerView = recyclerView;
        this.position = position;
        this.unusedIndex = 0;
        this.unusedOffset = 0;
        this.selectedBackground = null;
    }

}
