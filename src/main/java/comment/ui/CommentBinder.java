/*
 * Binds one comment row of a threaded comment list. bind() sets the row's visibility, indent, body
 * HTML, background and click handling, and binds the action buttons when the action row is
 * visible. Header, prefix and footer text is built on a shared background executor by
 * TextLoadTask, which holds HTMLTextView.spannableLock, and is applied to the holder in
 * onPostExecute. Each new text load cancels the previous one. Deleting and toggling inbox replies
 * run as RetryableAsyncTask subclasses that record an ErrorType off the UI thread and report it
 * afterwards. Selection on the CommentViewModel decides whether the action row and the tinted
 * background show, and reply and edit pass their objects to ReplyActivity through UUID tokens held
 * in caches.
 */
package comment.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;

import app.actions.ContributionActions;
import api.ApiError;
import cache.CommentNodeCache;
import click.MultiClickListener;
import app.censor.ContentBlocker;
import app.prefs.FilterPrefs;
import app.notify.ContentStateCache;
import app.holders.ThreadRef;
import app.holders.TypedValue2;
import app.feed.SubmissionViewHolder;
import app.ui3.ClickListener;
import app.ui3.SecondarySpan;
import app.feed2.PostActions;
import app.media2.ShareImageHelper;
import app.censor.ThresholdGate;
import app.presenter.CommentSheet;
import app.presenter.SubmissionLayouts;
import app.presenter.SubmissionContext;
import app.post.PostPresenter;
import app.prefs.GesturePrefs;
import app.prefs.CommentPrefs;
import app.prefs.MenuReplacer;
import app.prefs.ViewPrefs;
import app.account.AccountCache;
import app.accounts.AccountManager2;
import app.settings.AppSettings;
import theme.ResolvedTheme;
import theme.ThemeColorUtils;
import theme.ThemeCache;
import app.text.ReplyCache;

import net.dean.jraw.managers.AccountManager;
import net.dean.jraw.models.Comment;
import net.dean.jraw.models.CommentNode;
import net.dean.jraw.models.PublicContribution;
import net.dean.jraw.models.Submission;

import o.o.joey.Activities.ReplyActivity;
import o.o.joey.CustomViews.HTMLTextView;
import o.o.joey.CustomViews.HtmlDispaly;
import o.o.joey.MyApplication;
import o.o.joey.R;
import xyz.hanks.library.SmallBang;
import app.joey.Tutorial.TutorialMaster;

import app.util5.ThreadHelper;
import app.util5.ColorUtils;
import app.util5.ContributionCache;
import app.core.DialogUtils;
import app.core.DialogUtils2;
import app.util5.DisplayUtils;
import app.util5.ErrorClassifier;
import app.util5.ErrorClassifier.ErrorType;
import app.util5.FileUtils;
import app.core.MediaUtils;
import app.core.PostTextBuilder;
import app.util5.ResourceUtils;
import app.util5.RetryableAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.UUID;
import java.util.concurrent.Executor;
import app.reddit.model.Vote;
import app.comments.CommentListAdapter;
import app.comments.CommentViewHolder;
import app.comments.CommentNavigation;
import app.comments.CommentFormatter;
import app.comments.CommentViewModel;
import app.comments.MoreChildrenNode;

/**
 * Binds one CommentViewModel to a CommentViewHolder. Each bind pass creates a binder whose fields,
 * tasks and listeners belong to that pass.
 */
public class CommentBinder {

    private Activity activity;
    private CommentViewHolder holder;
    /**
     * commentNode and comment are read from the view model once, in the constructor, so this
     * binder keeps drawing the node it was created with even if the model later changes.
     */
    private CommentNode commentNode;
    private int depth;
    /**
     * Written by computeIndentColor and read by updateBackground and by TextLoadTask, so bind()
     * must call computeIndentColor before either of them runs.
     */
    private int depthColor;
    /**
     * Adapter position of this row. The share-as-image option uses it to find the laid-out holder,
     * and showShareImage passes it to every binder it creates.
     */
    int position;
    RecyclerView recyclerView;

    private int count;

    private CommentViewModel nodeItem;
    private Comment comment;
    private Submission submission;
    private CommentListAdapter adapter;

    /**
     * Set from the theme's subject background at the start of each bind, before updateBackground
     * reads it.
     */
    private int backgroundColor;

    private String label = null;

    private String highlight = null;

    /**
     * The field initializer runs before the constructor body, so GesturePrefs is read when the
     * binder is created. The listener bodies read fields such as nodeItem only when a click
     * happens, after the constructor has assigned them.
     */
    View.OnClickListener clickListener = createClickListener();

    private final Callbacks callbacks;

    private Drawable selectedBackground;
    private ResolvedTheme colors;
    /**
     * Shared by all binders, so text loads for every row queue on this one background executor.
     */
    public static Executor executor = ThreadHelper.backgroundExecutor;
    // Dimmed colors keyed by their source color
    private static Map<Integer, Integer> colorCache = new HashMap<>();


    /**
     * Kept only so showShareImage can build a PostPresenter for the submission header.
     */
    private AppBarLayout appBar;

    /**
     * Holds the ancestor tooltip created in showAncestorTutorial so the parent button's click can
     * hide it.
     */
    it.sephiroth.android.library.tooltip.Tooltip.TooltipView tooltip;

    /**
     * The last delete task started from this binder. The confirm handler checks it so that a
     * second confirmation while a delete is pending reopens its progress dialog instead of sending
     * another delete.
     */
    DeleteCommentTask deleteTask;


    /**
     * Only stores references and derives comment and commentNode from item, so item and its node
     * must be non-null. Nothing touches the views until bind() is called.
     */
    public CommentBinder(Callbacks callbacks, CommentViewHolder holder, CommentViewModel item, Activity activity, AppBarLayout appBar, Submission parent, CommentListAdapter adapter, ResolvedTheme colors, RecyclerView recyclerView, int position) {
        this.callbacks = callbacks;
        this.adapter = adapter;
        this.holder = holder;
        this.nodeItem = item;
        this.activity = activity;
        this.appBar = appBar;
        this.commentNode = nodeItem.getCommentNode();
        this.comment = commentNode.getComment();
        this.submission = parent;
        this.colors = colors;
        this.recyclerView = recyclerView;
        this.position = position;
        this.depth = 0;
        this.count = 0;
        this.selectedBackground = null;
    }

    /**
     * Calls collapse() on the view model. Click handling uses it as the counterpart of
     * toggleCollapsed, and swapCommentClick decides which gesture gets which.
     */
    private void refreshNode() {
        nodeItem.collapse();
    }

    /**
     * The container gets the clickListener field for taps and a long-click handler that does the
     * opposite action of a single tap. Header taps and long presses are forwarded to the
     * container, so the header behaves like the rest of the row.
     */
    private void bindClickListeners() {
        new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppSettings.swapCommentClick) {
                    toggleCollapsed();
                } else {
                    refreshNode();
                }
            }
        };
        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // With swapCommentClick on, a long press collapses and a tap toggles selection;
                // with it off, the roles are reversed. Returning true consumes the long press so
                // no tap is reported after it.
                if (AppSettings.swapCommentClick) {
                    refreshNode();
                } else {
                    toggleCollapsed();
                }
                return true;
            }
        };
        holder.container.setOnClickListener(clickListener);
        holder.container.setOnLongClickListener(longClickListener);
        holder.headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Link handling and copy-on-click get the tap first only on expanded rows. A tap
                // on a collapsed header always falls through to the container's click.
                if (nodeItem == null || nodeItem.isCollapsed() == false) {
                    if (PostPresenter.handleDomainClick(holder.headerView, comment)) {
                        return;
                    }
                    if (ViewPrefs.getInstance().isCopyOnClick() && PostPresenter.copyClickedText(holder.headerView)) {
                        return;
                    }
                }
                // callOnClick calls the container's listener directly, so the header tap follows
                // the same single, double or triple tap path as the row itself.
                holder.container.callOnClick();
            }
        });
        holder.headerView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return holder.container.performLongClick();
            }
        });
    }

    /**
     * Collapses the node and clears selection, which hides the action row on the next rebind.
     */
    private void bindCollapseButton() {
        holder.collapseButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                nodeItem.collapse();
                nodeItem.setSelected(false);
            }
        });
    }

    /**
     * A collapsed row hides the body entirely. A deleted one shows the bracketed placeholder
     * string, and any other row renders the comment's raw body_html.
     */
    private void bindTextHtml() {
        if (nodeItem.isCollapsed()) {
            holder.bodyView.setVisibility(View.GONE);
        } else {
            holder.bodyView.setVisibility(View.VISIBLE);
            if (nodeItem.isDeleted()) {
                holder.bodyView.setTextHtml(activity.getString(R.string.deleted_in_square_brackets), HtmlDispaly.CommentType.Comment_Type_Normal);
            } else {
                holder.bodyView.setTextHtml(getBodyHtml(), HtmlDispaly.CommentType.Comment_Type_Normal);
            }
        }
    }

    /**
     * Shows a yes/no confirmation. On yes, it either resurfaces the progress dialog of a delete
     * that is still pending or starts a fresh DeleteCommentTask and deselects the row.
     */
    private void bindDeleteButton() {
        holder.deleteButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                com.afollestad.materialdialogs.MaterialDialog dialog = DialogUtils2.builder(activity).title(R.string.delete_comment_dialog_title).positiveText(R.string.yes).onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                        final AsyncTask task = deleteTask;
                        // Any status other than FINISHED, meaning PENDING or RUNNING, counts as in
                        // progress.
                        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
                            deleteTask.showProgressDialog();
                            return;
                        }
                        deleteTask = new DeleteCommentTask();
                        deleteTask.start();
                        nodeItem.setSelected(false);
                    }
                }).cancelable(true).negativeText(R.string.no).onNegative(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                        dialog.dismiss();
                    }
                }).build();
                DialogUtils.showDialog(dialog);
            }
        });
    }

    /**
     * ReplyActivity receives tokens rather than objects. The node is stored in CommentNodeCache
     * and the adapter's presenter in ReplyCache, each under its own random UUID, and the edit flag
     * tells ReplyActivity to edit rather than reply.
     */
    private void bindEditButton() {
        holder.editButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                Intent intent = new Intent(activity, ReplyActivity.class);
                // A fresh random UUID for each click keeps two open editors from sharing a cache
                // entry.
                String token = UUID.randomUUID().toString();
                CommentNodeCache.getInstance().putComment(token, commentNode);
                intent.putExtra("extra_commentNode_token", token);
                intent.putExtra("extra_edit_comment", true);
                String token2 = UUID.randomUUID().toString();
                ReplyCache.getInstance().put(token2, adapter.getPresenter());
                intent.putExtra("extra_listner_token", token2);

                activity.startActivity(intent);
                nodeItem.setSelected(false);
            }
        });
    }

    /**
     * Binds the parent button. It hides any ancestor tooltip, asks the model to show the parent
     * and posts a ThreadRef for this item on the default EventBus.
     */
    private void bindOverflowButton() {
        holder.parentButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                TutorialMaster.hideTooltip(tooltip);
                nodeItem.showParent();
                org.greenrobot.eventbus.EventBus.getDefault().post(new ThreadRef(nodeItem));
            }
        });
    }

    /**
     * Toggles the downvote. If the cached vote is anything other than DOWNVOTE (for example
     * UPVOTE), it sends DOWNVOTE and redraws with the bang effect when vibeBang is set. If the
     * comment is already downvoted, it sends NO_VOTE and redraws without the effect. applyVote
     * reads the vote back from ContentStateCache to pick the icons.
     */
    private void applyDownvote(boolean vibeBang) {
        if (!ContributionActions.canVote(submission)) {
            PostActions.showVoteError(submission);
            return;
        }
        Vote voteState = ContentStateCache.getVote(comment);
        if (voteState != Vote.DOWNVOTE) {
            ContributionActions.doubleTapVote(Vote.DOWNVOTE, comment, activity, holder.downvoteButton);
            applyVote(vibeBang);
        } else {
            ContributionActions.doubleTapVote(Vote.NO_VOTE, comment, activity, holder.downvoteButton);
            applyVote(false);
        }
        // When vibeBang is set, the row is deselected 500 ms later, which closes the action row
        // after the button has been redrawn.
        if (vibeBang) {
            holder.downvoteButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    nodeItem.setSelected(false);
                }
            }, 500);
        }
    }

    /**
     * Static, so menus outside a bound row can use it. It returns silently on a null context or
     * contribution, and otherwise shows a bottom sheet whose items start an InboxReplyTask.
     */
    public static void showInboxMenu(final Context context, final PublicContribution publicContribution) {
        if (context == null || publicContribution == null) {
            return;
        }

        androidx.appcompat.view.menu.MenuBuilder inboxMenu = new androidx.appcompat.view.menu.MenuBuilder(context);

        // The sub-menu entry serves as the sheet's heading. The two real items follow it.
        inboxMenu.addSubMenu(R.string.inbox_replies);
        Drawable icon1 = ResourceUtils.getTintedDrawable(context, R.drawable.outline_notifications_active_24, ThemeCache.getThemeForContext(context).getMainTextColor());
        // Item ids 0 and 1 are what the click switch below tests. Item 0 enables inbox replies and
        // item 1 disables them.
        inboxMenu.add(0, 0, 0, DialogUtils2.getString(R.string.enable_literal)).setIcon(icon1);
        Drawable icon2 = ResourceUtils.getTintedDrawable(context, R.drawable.outline_notifications_off_24, ThemeCache.getThemeForContext(context).getMainTextColor());
        inboxMenu.add(0, 1, 1, DialogUtils2.getString(R.string.disable_literal)).setIcon(icon2);


        com.github.rubensousa.bottomsheetbuilder.BottomSheetBuilder builder = new com.github.rubensousa.bottomsheetbuilder.BottomSheetBuilder(context, R.style.sheetDialog);
        builder.setItemClickListener(new com.github.rubensousa.bottomsheetbuilder.adapter.BottomSheetItemClickListener() {
            @Override
            public void onBottomSheetItemClick(MenuItem item) {
                // Ids other than 0 and 1 fall through the switch and do nothing.
                switch (item.getItemId()) {
                    case 0: {
                        setInboxReplies(publicContribution, true);
                        break;
                    }

                    case 1: {
                        setInboxReplies(publicContribution, false);
                        break;
                    }
                }
            }
        });

        // The menu is translated before setMenu hands it to the builder, so the sheet shows the
        // translated titles.
        MenuReplacer.translateMenu(inboxMenu);

        int color = ThemeCache.getThemeForContext(context).getMainTextColor();
        int color2 = ThemeCache.getThemeForContext(context).getCanvasColor();
        com.github.rubensousa.bottomsheetbuilder.BottomSheetMenuDialog inboxMenuDialog = builder.setMenu(inboxMenu).setIconTintColor(color).setItemTextColor(color).setBackgroundColor(color2).createDialog();
        // Opens the sheet fully expanded instead of at its peek height.
        inboxMenuDialog.expandOnStart(true);
        DialogUtils.showDialog(inboxMenuDialog);
    }


    /**
     * Rows with getDepth() below 2 get no indent strip and a zero margin. Deeper rows get a strip
     * in the level color and a margin that grows with depth.
     */
    private void updateIndent() {
        View indent = holder.indentView;
        int depth2 = commentNode.getDepth();
        if (depth2 < 2) {
            indent.setVisibility(View.GONE);
            // The margin is reset explicitly because a recycled holder may still carry the larger
            // margin of a deeper row it showed before.
            ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
            params2.leftMargin = 0;
            holder.itemView.setLayoutParams(params2);
        } else {
            indent.setVisibility(View.VISIBLE);
            indent.setBackgroundColor(CommentNavigation.getLevelColor(activity, depth2));

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
            // Margin is (getDepth() - 2) times the indent width. A getDepth() of 4 with a width of 12 gives 24,
            // and a getDepth() of 2 gives 0 but still shows the colored indent strip.
            params.leftMargin = (depth2 - 2) * CommentPrefs.getInstance().getIndentWidth();
            holder.itemView.setLayoutParams(params);

            if (!TutorialMaster.getPrefs().allShown("INDENT_WIDTH_TUTORIAL")) {
                // The indent-width tutorial is attached only to a getDepth() 2 row, the first one
                // with a visible strip, and appears after the view is pre-drawn.
                if (depth2 == 2) {
                    TutorialMaster.runWhenPreDrawn(TutorialMaster.oneDayMillis, "INDENT_WIDTH_TUTORIAL", holder.indentView, 500, new Runnable() {
                        @Override
                        public void run() {
                            TutorialMaster.showTooltip(0, holder.indentView, 0.5f, "INDENT_WIDTH_TUTORIAL", DialogUtils2.getString(R.string.comment_indent_width_tutorial), it.sephiroth.android.library.tooltip.Tooltip.Gravity.RIGHT, 0, null, false, null);
                        }
                    });
                }

            }
        }
    }

    /**
     * Fields are written in doInBackground and read in onPostExecute. AsyncTask makes the
     * background writes visible on the UI thread, so no extra locking is needed for them.
     */
    private class TextLoadTask extends AsyncTask<Void, Void, Void> {
        SpannableStringBuilder footerText;
        SpannableStringBuilder bodyText;
        String authorText;
        ColorStateList tintList;

        @Override
        protected Void doInBackground(Void... params) {
            // All span building runs under HTMLTextView.spannableLock, so it is serialized with
            // any other code holding that lock, and loads for other rows on the shared executor
            // wait their turn.
            synchronized (HTMLTextView.spannableLock) {

                PostTextBuilder.prepare();
                // Depends on depthColor, which is why bind() computes the indent color before
                // starting this task.
                int color = ThemeColorUtils.blendWithSubjectBackground(holder.itemView, depthColor);
                authorText = CommentFormatter.formatPrefix(nodeItem);
                // tintList stays null when the prefix is blank, so onPostExecute then clears any
                // tint a recycled holder had.
                if (!org.apache.commons.lang3.StringUtils.isBlank(authorText)) {
                    tintList = DisplayUtils.createColorStateList(color);
                }
                bodyText = new SpannableStringBuilder("");
                footerText = new SpannableStringBuilder("");
                // There are three cases. A deleted comment gets only the placeholder. A collapsed
                // comment by a blocked or filtered author gets a bracketed notice plus a tutorial.
                // Any other comment gets the full header and the score-and-time footer.
                if (nodeItem.isDeleted()) {
                    bodyText.append(activity.getString(R.string.deleted_in_square_brackets));
                } else if (nodeItem.isCollapsed()
                        && (nodeItem.isAuthorBlocked() || nodeItem.isAuthorFiltered())) {
                    if (nodeItem.isAuthorBlocked()) {
                        bodyText.append(activity.getString(R.string.author_blocked_in_square_brackets));
                    } else if (nodeItem.isAuthorFiltered()) {
                        bodyText.append(activity.getString(R.string.author_filtered_in_square_brackets));
                    }
                    if (!TutorialMaster.getPrefs().allShown("BLOCKED_USER_COMMENT_REMOVE")) {
                        TutorialMaster.runWhenPreDrawn(0, "BLOCKED_USER_COMMENT_REMOVE", holder.headerView, 1000, new Runnable() {
                            @Override
                            public void run() {
                                TutorialMaster.showTooltip(0, holder.headerView, 0.5f, "BLOCKED_USER_COMMENT_REMOVE", DialogUtils2.getString(R.string.blocked_user_comment_remove_tutorial), it.sephiroth.android.library.tooltip.Tooltip.Gravity.BOTTOM, 0, null, false, null);

                            }
                        });
                    }
                } else {
                    // The header is assembled in this order: status prefix, lock mark, profile
                    // picture, author name, flair, user info, sticky mark and awards. The label is
                    // added after the branch.
                    SpannableStringBuilder content = PostTextBuilder.buildStatusPrefix(comment);
                    if (content.length() != 0) {
                        bodyText.append(content);
                    }

                    if (org.apache.commons.lang3.BooleanUtils.isTrue(comment.isLocked())) {
                        SpannableStringBuilder lockedMark = PostTextBuilder.buildLockedMark(comment, holder.itemView);
                        bodyText.append(lockedMark);
                    }

                    if (CommentPrefs.getInstance().isCommentProfilePic()) {
                        SpannableStringBuilder profilePicSsb = PostTextBuilder.buildProfilePic(comment, holder.headerView);
                        // The SecondarySpan over the whole picture carries the author's name.
                        profilePicSsb.setSpan(new SecondarySpan(comment.getAuthor(), false), 0, profilePicSsb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        bodyText.append(profilePicSsb);
                    }

                    SpannableStringBuilder name = PostTextBuilder.buildAuthorName(submission, comment, ThemeCache.getThemeForContext(activity));
                    // The name color depends on depth. Depth 1 uses the highlight color, depth 2
                    // or more uses that level's color blended with the background (for example
                    // getLevelColor for depth 3), and 0 or less uses the text color readable on
                    // the tint color.
                    int nodeDepth = CommentNavigation.getDepthOf(commentNode);
                    if (nodeDepth > 0) {
                        if (nodeDepth == 1) {
                            name.setSpan(new ForegroundColorSpan(colors.getHighlightColor()), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            name.setSpan(new ForegroundColorSpan(ThemeColorUtils.blendWithSubjectBackground(holder.itemView, CommentNavigation.getLevelColor(activity, nodeDepth))), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    } else {
                        name.setSpan(new ForegroundColorSpan(ColorUtils.getTextColorOn(colors.getTintColor())), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    bodyText.append(name);

                    SpannableStringBuilder flair = PostTextBuilder.buildFlair(comment, activity);
                    if (flair.length() != 0) {
                        bodyText.append(" ");
                        bodyText.append(flair);
                    }
                    // User info is added only when AccountCache is disabled and the label
                    // preference is on. The accent color is passed for both of its color
                    // arguments.
                    if (!AccountCache.isEnabled() && ViewPrefs.getInstance().isCommentUserLabel()) {
                        bodyText.append(" ");
                        int lightColor = ThemeCache.getThemeForContext(activity).getAccentColor();
                        SpannableStringBuilder userInfo = PostTextBuilder.buildUserInfo(comment, lightColor, lightColor);
                        bodyText.append(userInfo);
                    }

                    // buildStickyMark may return null, unlike the other builders here, which are
                    // checked by length.
                    SpannableStringBuilder sticky = PostTextBuilder.buildStickyMark(comment, ThemeCache.getThemeForContext(activity));
                    if (sticky != null) {
                        bodyText.append(" ");
                        bodyText.append(sticky);

                    }
                    SpannableStringBuilder awards = PostTextBuilder.buildAwards(comment, activity, holder.headerView);

                    // Awards are dropped only when ThresholdGate is open and ContentBlocker
                    // blocks comment.getBody(). The comment null check comes after the earlier use of
                    // comment, so it never changes the result here.
                    boolean hideAwards = ThresholdGate.getInstance().isGateOpen()
                            && comment != null && ContentBlocker.isBlocked(comment.getBody());
                    if (!hideAwards) {
                        if (awards.length() != 0) {
                            bodyText.append(" ");
                            bodyText.append(awards);
                        }
                    }

                    SpannableStringBuilder scoreAndTime = PostTextBuilder.buildScoreAndTime(comment, activity);
                    // Three plain spaces come before the score and time. This part of the footer
                    // exists only in the full-header branch.
                    footerText.append("   ");
                    footerText.append(scoreAndTime);
                }
                // The score text is computed for all three branches, so deleted and blocked rows
                // still show a score in the footer.
                String ups = PostTextBuilder.getScoreText(comment);

                // Two no-break spaces separate the score from what comes before. Deleted rows skip
                // them, so their footer starts with the score.
                if (!nodeItem.isDeleted()) {
                    footerText.append("\u00A0" + "\u00A0");
                }

                footerText.append(ups);
                footerText.append(" ");

                // This local shadows the label field. Labels are appended to the header in all
                // three branches, including after the deleted placeholder.
                SpannableStringBuilder label = PostTextBuilder.buildLabel(comment, holder.headerView);
                if (label.length() != 0) {
                    bodyText.append(" ");
                    bodyText.append(label);
                }

                return null;
            }
        }

        /**
         * Runs on the UI thread and copies the built texts into the prefix, header and footer
         * views of the holder.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // A cancelled AsyncTask normally gets onCancelled instead, and this check additionally
            // keeps a replaced task from writing into the holder.
            if (isCancelled()) {
                return;
            }
            // This is a reference comparison. The setter is skipped only when the same
            // ColorStateList object, or null on both sides, is already set.
            if (holder.prefixView.getBackgroundTintList() != tintList) {
                holder.prefixView.setBackgroundTintList(tintList);
            }
            holder.prefixView.setText(authorText);
            holder.headerView.setText(bodyText);
            holder.metaView.setText(footerText);


            if (!TutorialMaster.getPrefs().allShown("COMMENT_PROFILE_PIC")) {
                if (CommentPrefs.getInstance().isCommentProfilePic()) {
                    TutorialMaster.runWhenPreDrawn(0, "COMMENT_PROFILE_PIC", holder.headerView, 1000, new Runnable() {
                        @Override
                        public void run() {
                            TutorialMaster.showTooltip(0, holder.headerView, 0.0f, "COMMENT_PROFILE_PIC", DialogUtils2.getString(R.string.comment_profile_pic_tutorial), it.sephiroth.android.library.tooltip.Tooltip.Gravity.BOTTOM, 0, null, false, null);
                        }
                    });
                }


            }

            if (!TutorialMaster.getPrefs().allShown("N_COMMENT_PROFILE_PIC")) {
                // The second profile-picture tutorial comes only after the first has been fully
                // shown. It also needs profile pictures on, NSFW posts allowed, its own preference
                // off, the threshold gate open and an NSFW profile on this comment.
                if (TutorialMaster.allShown("COMMENT_PROFILE_PIC")) {
                    if (CommentPrefs.getInstance().isCommentProfilePic()
                            && AppSettings.isNsfwPostsAllowed()
                            && !CommentPrefs.getInstance().isNCommentProfilePic()
                            && ThresholdGate.getInstance().isGateOpen()
                            && MediaUtils.isNsfwProfile(comment)
                    ) {
                        TutorialMaster.runWhenPreDrawn(0, "N_COMMENT_PROFILE_PIC", holder.headerView, 1000, new Runnable() {
                            @Override
                            public void run() {

                                TutorialMaster.showTooltip(0, holder.headerView, 0.0f, "N_COMMENT_PROFILE_PIC", DialogUtils2.getString(R.string.nsfw_comment_profile_pic_tutorial), it.sephiroth.android.library.tooltip.Tooltip.Gravity.BOTTOM, 0, null, false, null);
                            }
                        });
                    }

                }
            }

        }
    }

    /**
     * The latest text load for this binder. loadTextAsync cancels it before replacing it, so only
     * the newest task writes to the holder.
     */
    TextLoadTask textLoadTask;

    /**
     * Returns true only when getDepth() exceeds 1, the item is at adapter index 2 or later, and the entry
     * just before it is an AncestorItem. An index of -1 (not found), 0 or 1 gives false. Any
     * exception is treated as false.
     */
    private boolean isAncestorShown() {
        try {
            if (commentNode != null && commentNode.getDepth() > 1) {
                if (adapter == null) {
                    return false;
                }
                int myIndex = adapter.indexOf(nodeItem);
                if (myIndex <= 1) {
                    return false;
                }
                // With myIndex at 2 or more, the entry checked is the one just above this row, and
                // only a MoreChildrenNode there gives true.
                if (adapter.getItem(myIndex - 1) instanceof MoreChildrenNode) {
                    return true;
                }
            }
        } catch (Throwable throwable) {

        }
        return false;
    }

    /**
     * Runs only until the ancestor tutorial has been shown. It waits 500 ms, posts once more onto
     * the parent button's queue, then checks isAncestorShown and stores the resulting tooltip in
     * the field.
     */
    private void showAncestorTutorial() {

        if (!TutorialMaster.getPrefs().allShown("ANCESTOR_COMMENT_ICON")) {
            holder.parentButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    holder.parentButton.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isAncestorShown()) {
                                tooltip = TutorialMaster.showTooltip(TutorialMaster.oneDayMillis, holder.parentButton, 0.5f, "ANCESTOR_COMMENT_ICON", DialogUtils2.getString(R.string.tutorial_ancestor_comment), it.sephiroth.android.library.tooltip.Tooltip.Gravity.TOP, 0, null, false, null);
                            }
                        }
                    });
                }
            }, 500);
        }
    }

    /**
     * A selected row shows the action row on the subject background and washes the container with
     * depthColor at alpha factor 0.27. An unselected row hides the action row, and new comments
     * get the dimmed background. showIfEnabled, called next in bind, can show the row again.
     */
    private void updateBackground() {
        if (nodeItem.isSelected()) {
            holder.buttonRow.setVisibility(View.VISIBLE);
            holder.buttonRow.setBackgroundColor(backgroundColor);
            int dimmedColor = ColorUtils.colorWithAlpha(depthColor, 0.27f);
            holder.container.setBackgroundColor(dimmedColor);
        } else {
            holder.buttonRow.setVisibility(View.GONE);
            // Example: an unselected row that isNew() gets getDimmedColor(backgroundColor), scaled
            // by 0.85 for a light color or 1.25 for a dark one. Any other unselected row keeps the
            // plain background.
            int effectiveDimmedColor = nodeItem.isNew() ? getDimmedColor(backgroundColor) : backgroundColor;
            holder.container.setBackgroundColor(effectiveDimmedColor);
        }
    }

    /**
     * Reads the saved state first and draws the state it is about to switch to. A saved comment
     * gets the tinted outline star, and an unsaved one gets the accent filled star with an
     * optional bang. Then it asks the server to flip the state. The parameters shadow the fields
     * of the same names; icon lookups use the field activity.
     */
    private void applyStar(final Comment comment, final Activity activity, final CommentViewHolder holder, boolean vibeBang) {
        ImageView star = holder.saveButton;
        boolean isSaved = ContentStateCache.isContributionSaved(comment);
        if (isSaved) {
            star.setImageDrawable(ResourceUtils.getDrawable(this.activity, R.drawable.star_outline));
            int color = colors.getTintColor();
            star.setBackgroundDrawable(null);
            star.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        } else {
            star.setImageDrawable(ResourceUtils.getDrawable(this.activity, R.drawable.star));
            int color = ThemeCache.getThemeForContext(this.activity).getAccentColor();
            star.setBackgroundDrawable(selectedBackground);
            star.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            if (vibeBang) {
                star.post(new Runnable() {
                    @Override
                    public void run() {
                        SmallBang mSmallBang = SmallBang.attach(activity);
                        mSmallBang.setColors(new int[]{color, color});
                        mSmallBang.bang(star);
                    }
                });
            }
        }
        ContributionActions.saveContribution(comment, !isSaved, activity);
    }

    /**
     * Also the entry point for the snackbar's Retry, which starts a new task with the same
     * contribution and flag.
     */
    private static void setInboxReplies(final PublicContribution contribution, final boolean enabled) {
        new InboxReplyTask(contribution, enabled).start();
    }


    /**
     * Linear scan of the visible items for the view model whose node equals the child's parent. It
     * returns null when the adapter is null or the parent row is not currently visible.
     */
    private CommentViewModel findParentItem(CommentViewModel child, CommentListAdapter adapter) {
        if (adapter == null) {
            return null;
        }
        CommentNode parent1 = child.getCommentNode().getParent();
        //get the parent item
        for (int i1 = 0; i1 < this.adapter.getVisibleCount(); i1++) {
            Object parent2 = this.adapter.getItem(i1);
            if (parent2 instanceof CommentViewModel) {
                CommentViewModel parentItem = (CommentViewModel) parent2;
                if (parentItem.getCommentNode().equals(parent1)) {
                    return parentItem;
                }
            }
        }
        return null;
    }


    /**
     * Builds an off-screen column holding the submission, then the comment chain from its topmost
     * ancestor down to this comment, and shares it as one image. Failures while building it show
     * an error toast.
     */
    private void showShareImage() {
        try {
            final Context context = activity;
            // Create the view
            final ScrollView scrollView = new ScrollView(context);
            scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            final LinearLayout ll = new LinearLayout(context);
            ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            ll.setBackgroundColor(colors.getCanvasColor());
            scrollView.addView(ll);
            ll.setOrientation(LinearLayout.VERTICAL);

            // The submission header is built with the comment-screen layout and bound by its own
            // PostPresenter, so the image starts with the post itself.
            SubmissionContext listingUtils = SubmissionContext.COMMENTSCREEN;
            View postView = SubmissionLayouts.createSubmissionView(ll, SubmissionLayouts.LayoutStyle.LIST, listingUtils);
            SubmissionViewHolder sumissionViewHolder = new SubmissionViewHolder(postView, listingUtils);
            sumissionViewHolder.bind(submission);
            PostPresenter postPresenter = new PostPresenter(
                    sumissionViewHolder, submission, activity, appBar,
                    listingUtils, adapter.getPresenter(), null, colors,
                    null, null);
            postPresenter.bind(false);
            ll.addView(sumissionViewHolder.itemView);

            // push the comment and its ancestors onto a stack while walking up the tree
            CommentViewModel currentComment = nodeItem;
            // Every binder in the chain is given this row's position, not the positions of its
            // ancestors.
            int realPosition = position;
            Stack<View> parentQueue = new Stack<>();
            // Walks upward, pushing each bound row. It stops when isTopLevel() is true for the current node
            // or when the parent row is not in the adapter, so ancestors that are not loaded are
            // left out.
            while (currentComment != null) {
                View itemView = LayoutInflater.from(ll.getContext()).inflate(R.layout.commentnode, ll, false);
                CommentViewHolder holder = new CommentViewHolder(itemView);
                // Each ancestor gets its own binder and a full bind, which also starts that
                // binder's asynchronous text load.
                CommentBinder commentNodeBinder = new CommentBinder(callbacks, holder, currentComment, activity, appBar, adapter.getSubmission(), adapter, colors, recyclerView, realPosition);
                commentNodeBinder.bind();
                // The stack reverses the upward walk. For a reply to a reply, this row is pushed
                // first and the top-level row last, so popping adds the top-level row first.
                parentQueue.push(holder.itemView);
                if (currentComment.getCommentNode().isTopLevel()) {
                    break;
                }
                currentComment = findParentItem(currentComment, adapter);
            }
            // add them to the layout from the topmost to the lowest
            while (!parentQueue.isEmpty()) {
                ll.addView(parentQueue.pop());
            }

            // The column is attached invisibly to the current activity's content view so that it
            // is measured and laid out. INVISIBLE still takes part in layout. It is removed again
            // before capture.
            final ViewGroup viewGroup = (ViewGroup) MyApplication.getCurrentActivity().getWindow().getDecorView().findViewById(android.R.id.content);
            scrollView.setVisibility(View.INVISIBLE);
            viewGroup.addView(scrollView);
            // The capture runs one second later. The wait toast lasts about as long.
            DialogUtils.showToast(R.string.please_wait, 5);
            final Context ctx = context;
            viewGroup.postDelayed(new Runnable() {

                @Override
                public void run() {
                    viewGroup.removeView(scrollView);
                    scrollView.setVisibility(View.VISIBLE);
                    final Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            File imageFile = ShareImageHelper.saveViewAsImage(ll, true);
                            FileUtils.shareFile(ctx, imageFile);
                        }
                    };

                    if (!TutorialMaster.getPrefs().allShown("LONG_IMAGE_SHARE_WARNING")) {
                        // Example: with a screen height of 2000 px, a measured height above 2500
                        // px triggers the long-image warning, unless it was turned off earlier.
                        final long threshold = DisplayUtils.getScreenHeight();
                        final long imageSz = ll.getMeasuredHeight();

                        if (imageSz > threshold * 1.25) {
                            com.afollestad.materialdialogs.MaterialDialog.Builder builder = DialogUtils2.builder(ctx);
                            builder.title(R.string.long_image_share_warning_title).positiveText(R.string.ok).onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                                    // The image is saved and shared only when OK is pressed;
                                    // dismissing the dialog shares nothing.
                                    runnable.run();
                                }
                            }).content(R.string.long_image_share_warning_content).checkBoxPrompt(DialogUtils2.getString(R.string.dont_show_message_again), false, new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    // The checkbox marks the warning as shown when ticked and
                                    // resets it when unticked, so the choice takes effect as soon
                                    // as it is toggled.
                                    if (isChecked) {
                                        TutorialMaster.getPrefs().markShown("LONG_IMAGE_SHARE_WARNING");
                                    } else {
                                        TutorialMaster.getPrefs().resetShown("LONG_IMAGE_SHARE_WARNING");
                                    }
                                }
                            });
                            DialogUtils.showDialog(builder.build());
                        } else {
                            runnable.run();
                        }
                    } else {
                        runnable.run();
                    }
                }
            }, 1000);

        } catch (Throwable e) {
            // Catches only failures while building and attaching the views. The delayed capture
            // runs later, outside this try.
            DialogUtils.showToast(ErrorClassifier.classify(e).getNoRetryMessage(), 6);
        }
    }

    /**
     * Edit and delete are shown only for the user's own editable comments. Their listeners are
     * bound in either case.
     */
    private void updateVisibility() {
        if (isCommentShown(comment, nodeItem)) {
            holder.editButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.VISIBLE);

        } else {
            holder.editButton.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.GONE);
        }
        bindDeleteButton();
        bindEditButton();
    }

    /**
     * True only when the current username equals comment.getAuthor(), ignoring case, and the item is not
     * read-only. This decides whether edit and delete are offered.
     */
    public static boolean isCommentShown(Comment comment, CommentViewModel nodeItem) {
        // Example: a username of "Name" matches an author of "name".
        return AccountManager2.getInstance().getUsername().equalsIgnoreCase(comment.getAuthor())
                && !PostTextBuilder.isReadOnly(nodeItem);
    }

    /**
     * Chooses icons, tints and backgrounds for the three vote states and plays the bang only for a
     * new upvote or downvote. It then restarts the text load, so during bind this cancels the load
     * bind() started just before.
     */
    private void applyVote(boolean vibeBang) {
        ImageView up = holder.upvoteButton;
        ImageView down = holder.downvoteButton;
        int upcolor = ResourceUtils.resolveColor(activity, R.color.upvote);
        int downcolor = ResourceUtils.resolveColor(activity, R.color.downvote);
        int initialColor = colors.getTintColor();
        Vote voteState = ContentStateCache.getVote(comment);
        switch (voteState) {
            // A downvote fills the down arrow in the downvote color and resets the up arrow to the
            // outline icon in the tint color.
            case DOWNVOTE:
                up.setImageDrawable(ResourceUtils.getDrawable(activity, R.drawable.upvote_arrow_outline));
                down.setImageDrawable(ResourceUtils.getDrawable(activity, R.drawable.downvote_arrow_filled));
                down.setColorFilter(downcolor, PorterDuff.Mode.SRC_ATOP);
                up.setColorFilter(initialColor, PorterDuff.Mode.SRC_ATOP);
                down.setBackgroundDrawable(selectedBackground);
                up.setBackgroundDrawable(null);
                if (vibeBang) {
                    down.post(new Runnable() {
                        @Override
                        public void run() {
                            SmallBang mSmallBang = SmallBang.attach(activity);
                            mSmallBang.setColors(new int[]{downcolor, downcolor});
                            mSmallBang.bang(down);
                        }
                    });
                }

                break;
            case UPVOTE:
                up.setImageDrawable(ResourceUtils.getDrawable(activity, R.drawable.upvote_arrow_filled));
                down.setImageDrawable(ResourceUtils.getDrawable(activity, R.drawable.downvote_arrow_outline));
                up.setColorFilter(upcolor, PorterDuff.Mode.SRC_ATOP);
                down.setColorFilter(initialColor, PorterDuff.Mode.SRC_ATOP);
                up.setBackgroundDrawable(selectedBackground);
                down.setBackgroundDrawable(null);

                if (vibeBang) {
                    up.post(new Runnable() {
                        @Override
                        public void run() {
                            SmallBang mSmallBang = SmallBang.attach(activity);
                            mSmallBang.setColors(new int[]{upcolor, upcolor});
                            mSmallBang.bang(up);
                        }
                    });
                }
                break;
            // No vote resets both arrows to outlines in the tint color and clears their
            // backgrounds.
            case NO_VOTE:
                up.setImageDrawable(ResourceUtils.getDrawable(activity, R.drawable.upvote_arrow_outline));
                down.setImageDrawable(ResourceUtils.getDrawable(activity, R.drawable.downvote_arrow_outline));
                up.setColorFilter(initialColor, PorterDuff.Mode.SRC_ATOP);
                down.setColorFilter(initialColor, PorterDuff.Mode.SRC_ATOP);
                up.setBackgroundDrawable(null);
                down.setBackgroundDrawable(null);
                break;
        }

        loadTextAsync();
    }

    /**
     * Uses the same threshold as updateIndent: depths below 2 use the theme tint and deeper ones
     * the level color, so the strip and the selected wash match.
     */
    private void computeIndentColor() {
        int depth2 = commentNode.getDepth();
        if (depth2 < 2) {
            depthColor = colors.getTintColor();
        } else {
            depthColor = CommentNavigation.getLevelColor(activity, depth2);
        }
    }

    private String getBodyHtml() {
        // Reads body_html straight from the comment's JSON data node.
        return comment.getDataNode().get("body_html").asText();
    }


    /**
     * Buttons are bound only while the action row is visible, that is when the row is selected or
     * actions are set to always show. Otherwise it returns before binding any of them.
     */
    private void updateButtonsRow() {

        if (holder.buttonRow.getVisibility() != View.VISIBLE) {
            return;
        }
        holder.buttonRow.setVisibility(View.VISIBLE);
        updateVisibility();
        bindSaveButton();
        bindVoteButtons();
        bindReplyButton();
        bindCollapseButton();
        bindMoreButton();
    }

    /**
     * When comment actions are set to always show, the row is made visible after updateBackground
     * may have hidden it.
     */
    private void showIfEnabled() {

        if (AppSettings.commentActionAlwaysShow) {
            holder.buttonRow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds the text-to-speech button. It is hidden when TTS is off or the row is collapsed. The
     * listener is set only when TTS is on.
     */
    private void bindShareButton() {

        if (!AppSettings.ttsEnabled) {
            holder.ttsButton.setVisibility(View.GONE);
        } else {
            holder.ttsButton.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    PostPresenter.showTtsTutorial(new TypedValue2(holder, nodeItem));
                }
            });
            if (nodeItem.isCollapsed()) {
                holder.ttsButton.setVisibility(View.GONE);
            } else {
                holder.ttsButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Mirror of applyDownvote. A cached vote other than UPVOTE becomes UPVOTE, and an existing
     * upvote becomes NO_VOTE without the bang.
     */
    private void applyUpvote(boolean vibeBang) {
        if (!ContributionActions.canVote(submission)) {
            PostActions.showVoteError(submission);
            return;
        }
        Vote voteState = ContentStateCache.getVote(comment);
        if (voteState != Vote.UPVOTE) {
            ContributionActions.doubleTapVote(Vote.UPVOTE, comment, activity, holder.upvoteButton);
            applyVote(vibeBang);
        } else {
            ContributionActions.doubleTapVote(Vote.NO_VOTE, comment, activity, holder.upvoteButton);
            applyVote(false);
        }
        if (vibeBang) {
            holder.upvoteButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    nodeItem.setSelected(false);
                }
            }, 500);
        }
    }

    private void bindVoteButtons() {
        ImageView up = holder.upvoteButton;
        ImageView down = holder.downvoteButton;
        // When voting is not allowed, the arrows become INVISIBLE rather than GONE, so they keep
        // their place in the row.
        if (ContributionActions.canVote(submission)
                && !PostTextBuilder.isReadOnly(nodeItem)) {
            up.setVisibility(View.VISIBLE);
            down.setVisibility(View.VISIBLE);
            applyVote(false);
            down.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyDownvote(true);
                }
            });
            up.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyUpvote(true);
                }
            });
        } else {
            up.setVisibility(View.INVISIBLE);
            down.setVisibility(View.INVISIBLE);
        }
    }

    private void bindSaveButton() {
        ImageView star = holder.saveButton;

        // Save button. Only shows up when user is logged in.
        if (!AccountManager2.getInstance().isLoggedIn() || nodeItem.isDeleted()) {
            star.setVisibility(View.INVISIBLE);
        } else {
            star.setVisibility(View.VISIBLE);
            if (ContentStateCache.isContributionSaved(comment)) {
                star.setImageDrawable(ResourceUtils.getDrawable(activity, R.drawable.star));
                int color = ThemeCache.getThemeForContext(activity).getAccentColor();
                star.setBackgroundDrawable(selectedBackground);
                star.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            } else {
                star.setImageDrawable(ResourceUtils.getDrawable(activity, R.drawable.star_outline));
                int color = colors.getTintColor();
                star.setBackgroundDrawable(null);
                star.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
            // A tap toggles the saved state with the bang, then deselects the row 500 ms later so
            // the action row closes.
            star.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyStar(comment, activity, holder, true);
                    star.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            nodeItem.setSelected(false);
                        }
                    }, 500);
                }
            });
        }
    }

    private void bindReplyButton() {
        ImageView reply = holder.replyButton;
        // Reply visibility depends on isVotable and read-only state. A locked comment still shows
        // the button, but is refused with a toast when tapped.
        if (ContributionActions.isVotable(submission)
                && !PostTextBuilder.isReadOnly(nodeItem)) {
            reply.setVisibility(View.VISIBLE);
            reply.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    if (org.apache.commons.lang3.BooleanUtils.isTrue(comment.isLocked())) {
                        DialogUtils.showToast(R.string.cannot_reply_to_locked_comment, 2);
                        return;
                    }
                    Intent i2 = new Intent(activity, ReplyActivity.class);
                    String token = UUID.randomUUID().toString();
                    // The comment goes to ContributionCache under a random token, and the
                    // presenter goes to ReplyCache under a second one. ReplyActivity receives only
                    // the two tokens.
                    ContributionCache.getInstance().putContribution(token, comment);
                    i2.putExtra("extra_contribution_token", token);

                    String token2 = UUID.randomUUID().toString();
                    ReplyCache.getInstance().put(token2, adapter.getPresenter());
                    i2.putExtra("extra_listner_token", token2);
                    activity.startActivity(i2);
                    nodeItem.setSelected(false);
                }
            });
        } else {
            reply.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * The chosen option is recognized by comparing its displayed text with the same string
     * resources. The list holds permalink, context-as-image and comment-as-image.
     */
    public void showShareMenu(final Context context) {
        final View v = holder.itemView;
        final List<String> contentList = new ArrayList<>();

        contentList.add(DialogUtils2.getString(R.string.share_comments_permalink));

        contentList.add(DialogUtils2.getString(R.string.share_comment_context_as_image));
        contentList.add(DialogUtils2.getString(R.string.share_comment_as_image));
        com.afollestad.materialdialogs.MaterialDialog dialog = DialogUtils2.builder(context).title(R.string.share_dialog_title).items(contentList).itemsCallback(new com.afollestad.materialdialogs.MaterialDialog.ListCallback() {
            @Override
            public void onSelection(com.afollestad.materialdialogs.MaterialDialog dialog, View view, int which, CharSequence text) {
                if (text.equals(context.getString(R.string.share_comments_permalink))) {
                    // Shares the comment's permalink with three levels of parent context, titled
                    // with the HTML-stripped getBodyHtml() text.
                    DialogUtils.shareText(Html.fromHtml(comment.getBodyHtml()).toString(),
                            "https://www.reddit.com"
                                    + submission.getPermalink()
                                    + comment.getId() + "?context=3", activity);
                } else if (org.apache.commons.lang3.StringUtils.equals(text, DialogUtils2.getString(R.string.share_comment_as_image))) {
                    // v is the holder's item view, captured when the menu was opened.
                    if (v == null) {
                        DialogUtils.showToast(ErrorType.UNKNOWN_EXCEPTION.getNoRetryMessage(), 6);
                        return;
                    }
                    try {
                        // Captures only the row currently laid out at position. If that row is off
                        // screen, the lookup fails inside the try and an error toast shows.
                        File file = ShareImageHelper.saveViewAsImage(recyclerView.findViewHolderForAdapterPosition(position).itemView, true);
                        FileUtils.shareFile(context, file);
                    } catch (Throwable e) {
                        DialogUtils.showToast(ErrorType.UNKNOWN_EXCEPTION.getNoRetryMessage(), 6);
                    }
                } else if (org.apache.commons.lang3.StringUtils.equals(text, DialogUtils2.getString(R.string.share_comment_context_as_image))) {
                    if (v == null) {
                        DialogUtils.showToast(ErrorType.UNKNOWN_EXCEPTION.getNoRetryMessage(), 6);
                        return;
                    }
                    try {
                        // showShareImage catches its own failures, so this empty catch adds
                        // nothing visible.
                        showShareImage();
                    } catch (Throwable e) {

                    }
                }
            }
        }).build();
        DialogUtils.showDialog(dialog);
    }

    /**
     * With gesture voting on, a single tap keeps the swapCommentClick behavior, a double tap
     * toggles the upvote and a triple tap toggles the downvote. Failures of the bang animation are
     * ignored. Otherwise only plain taps are handled.
     */
    private View.OnClickListener createClickListener() {
        if (GesturePrefs.getInstance().isGestureVote()) {
            return new MultiClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (AppSettings.swapCommentClick) {
                        toggleCollapsed();
                    } else {
                        refreshNode();
                    }
                }

                @Override
                public void onDoubleClick(View v) {
                    // vibeBang is false here, so the button's own bang and the delayed deselect
                    // are skipped; the bang below is shown instead.
                    applyUpvote(false);
                    try {
                        PostPresenter.showBang((ViewGroup) holder.itemView, comment, holder.upvoteButton);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onTripleClick(View v) {
                    applyDownvote(false);
                    try {
                        PostPresenter.showBang((ViewGroup) holder.itemView, comment, holder.upvoteButton);
                    } catch (Exception e) {
                    }
                }
            };
        } else {
            return new ClickListener() {
                @Override
                public void onClicked(View v) {
                    if (AppSettings.swapCommentClick) {
                        toggleCollapsed();
                    } else {
                        refreshNode();
                    }
                }
            };
        }
    }

    /**
     * Results are cached in a static map with one entry per distinct input color. The first call
     * for a color computes it, and later calls for the same int return the stored value.
     */
    public static int getDimmedColor(int color) {
        int newColor;
        if (colorCache.containsKey(color)) {
            newColor = colorCache.get(color);
        } else {
            // Light colors are scaled down by 0.85 and dark ones up by 1.25, so a new comment
            // stands out from the normal background in either theme.
            if (ColorUtils.isLight(color)) {
                newColor = ColorUtils.scaleValue(color, 0.85f);
            } else {
                newColor = ColorUtils.scaleValue(color, 1.25f);
            }
            colorCache.put(color, newColor);
        }
        return newColor;
    }

    /**
     * Static, so it holds no reference to a binder. It sends the inbox-replies setting in the
     * background, then shows a toast on success or a snackbar with Retry on failure.
     */
    private static class InboxReplyTask extends RetryableAsyncTask<Void, Void> {
        private PublicContribution contribution;
        private boolean enabled;

        public InboxReplyTask(PublicContribution contribution, boolean enabled) {
            this.contribution = contribution;
            this.enabled = enabled;
        }

        @Override
        protected void onError(ApiError apiError, ErrorType errorType) {
            if (errorType != null) {
                // The snackbar stays until dismissed. Its message is the enable or disable error
                // string followed by the ErrorType text.
                Snackbar snackbar = DialogUtils.makeSnackbar((enabled ? DialogUtils2.getString(R.string.error_enabling_inbox_reply) : DialogUtils2.getString(R.string.error_disabling_inbox_reply)) + " " + errorType.toString(), Snackbar.LENGTH_INDEFINITE);
                // If no snackbar could be made, the error is dropped without any message.
                if (snackbar == null) {
                    return;
                }
                snackbar.setAction(R.string.retry, new ClickListener() {
                    @Override
                    public void onClicked(View v) {
                        setInboxReplies(contribution, enabled);
                    }
                });
                snackbar.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                AccountManager am = new AccountManager(redditClient);
                am.sendRepliesToInbox(contribution, enabled);
            } catch (Throwable t) {
                // Any Throwable is turned into an ErrorType instead of propagating, and
                // onPostExecute reports it on the UI thread.
                errorType = ErrorClassifier.classify(t);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (errorType != null) {
                onError(null, errorType);
            } else {
                DialogUtils.showToast(enabled ? R.string.inbox_replies_enabled : R.string.inbox_replies_disabled, 5);
            }
        }
    }

    public void setHighlight(String highlight) {
        this.highlight = highlight;
    }

    /**
     * The order matters. The body is cleared so a recycled holder shows no old HTML. depthColor is
     * computed before the background and text use it. showIfEnabled runs before updateButtonsRow,
     * which binds buttons only when the row is visible. Hidden items are still fully bound.
     */
    public void bind() {

        if (!nodeItem.isVisible()) {
            holder.itemView.setVisibility(View.GONE);

        } else {
            holder.itemView.setVisibility(View.VISIBLE);
        }
        holder.bodyView.setTextHtml("", HtmlDispaly.CommentType.Comment_Type_Normal);
        backgroundColor = colors.getSubjectBackground();
        updateIndent();
        bindTextHtml();
        bindClickListeners();
        computeIndentColor();
        updateBackground();

        showIfEnabled();
        loadTextAsync();
        bindOverflowButton();
        updateButtonsRow();
        bindShareButton();
        showAncestorTutorial();
    }

    /**
     * Toggles selection, not collapse, and selection decides whether the action row and tinted
     * background appear.
     */
    private void toggleCollapsed() {
        boolean state = nodeItem.isSelected();
        nodeItem.setSelected(!state);
    }

    private void loadTextAsync() {
        // The previous load is cancelled before the new one is created, so an older task cannot
        // finish afterwards and overwrite newer text.
        DialogUtils.cancelTask(textLoadTask);
        textLoadTask = new TextLoadTask();
        textLoadTask.executeOnExecutor(executor);
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Lets the caller stop a pending load so that its onPostExecute does not write into this
     * holder.
     */
    public void cancelTextLoad() {
        DialogUtils.cancelTask(textLoadTask);
    }

    private void bindMoreButton() {
        holder.moreButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                // Deselects first, then opens the comment sheet with this binder, the submission,
                // the comment, the model and the callbacks.
                nodeItem.setSelected(false);
                CommentSheet commentMenu = new CommentSheet(CommentBinder.this, activity, submission, comment, nodeItem, callbacks);
                commentMenu.show();
            }
        });
    }

    public CommentNode getNode() {
        return commentNode;
    }

    /**
     * Not called in this class. It is only passed on to CommentSheet and to the binders built for
     * share images.
     */
    public static interface Callbacks {
        boolean isAllowed();

        void onTextChange(String text);
    }

    /**
     * Shows a progress dialog from onPreExecute and deletes the comment in the background. On
     * success it tells the presenter the node was deleted; on failure it shows an error dialog
     * whose Retry starts a new task and stores it in deleteTask.
     */
    private class DeleteCommentTask extends RetryableAsyncTask<Void, Void> {
        private com.afollestad.materialdialogs.MaterialDialog progressDialog;

        public DeleteCommentTask() {
            super();
            // The progress dialog is built once, in the constructor, so showProgressDialog can
            // reopen the same dialog while the task is pending.
            progressDialog = DialogUtils2.builder(activity).content(R.string.deleting).progress(true, 0).build();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                net.dean.jraw.managers.ModerationManager am = new net.dean.jraw.managers.ModerationManager(redditClient);
                am.delete(comment);
            } catch (Exception e) {
                // Only Exception is caught here, unlike InboxReplyTask, which catches any
                // Throwable.
                errorType = ErrorClassifier.classify(e);
            }
            return null;
        }

        /**
         * Dismisses the progress dialog before the error dialog appears, so only one dialog is on
         * screen.
         */
        private void showError(String message) {
            progressDialog.dismiss();

            String title = activity.getString(R.string.error_delete_comment);

            final com.afollestad.materialdialogs.MaterialDialog dialog = DialogUtils2.builder(activity).title(title)
                    .content(message)
                    .positiveText(R.string.retry).onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                            dialog.dismiss();
                            // A retry replaces deleteTask, so later confirmations check the new
                            // task's status.
                            deleteTask = new DeleteCommentTask();
                            deleteTask.start();
                        }
                    })
                    .negativeText(R.string.cancel).onNegative(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .build();
            DialogUtils.showDialog(dialog);
        }

        @Override
        protected void onError(ApiError apiError, ErrorType errorType) {
            // The ApiError is not used. The message is just the ErrorType text, the same as in
            // onPostExecute.
            showError(errorType.toString());
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            progressDialog.dismiss();
            if (errorType != null) {
                showError(errorType.toString());
            } else {
                adapter.getPresenter().onCommentDeleted(nodeItem);
            }
        }

        public void showProgressDialog() {
            // Null is checked before showing the progress dialog.
            if (progressDialog != null) {
                DialogUtils.showDialog(progressDialog);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }
    }
}
