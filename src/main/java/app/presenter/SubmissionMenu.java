/*
 * Builds and shows a bottom-sheet action menu for one submission, and supplies static share, copy,
 * translate, user and hide helpers that other screens can call. show() creates the sheet, and
 * buildBottomSheet calls each add...Item method in a fixed order, giving each one the row returned
 * by getRowForItem for the current column count. Each item adds itself only when its condition
 * holds against the submission, the logged-in account, the preferences or the viewType. Most click
 * handlers start an activity, a dialog or a background task, then cancel the sheet. The delete,
 * flair and NSFW tasks are kept in fields so that a second tap does not start a duplicate while
 * one is still running.
 */
package app.presenter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.util.Pair;

import app.accounts.AccountManager2;
import app.accounts.FeatureFlags;
import app.accounts.SubredditCache;
import app.feed2.PostActions;
import app.elmevel.ElmeVelManager;
import app.search.AmaDetector;
import net.dean.jraw.ApiException;
import bookmarks.BookmarkManager;
import org.greenrobot.eventbus.EventBus;
import app.cache2.SubmissionCache;
import app.media2.ShareImageHelper;
import app.comments.CommentPresenter;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import app.errors.CodedException;
import app.errors.NotFoundException;
import app.holder.SubmissionArrayHolder;
import app.holder.SubmissionEvent;
import app.holder.SubmissionHolder;
import app.holder.ThreadSubmissionHolder;
import app.filter3.DomainFilter;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import submissions.ThumbnailLayout;
import app.link.LinkHandler;
import app.link.LinkOpener;
import app.ui3.ClickListener;
import app.lists.ListUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import app.actions.ContributionActions;
import com.nostra13.universalimageloader.core.ImageLoader;
import app.prefs.FilterPrefs;
import app.prefs.MenuReplacer;
import app.prefs.StatePrefs;
import app.prefs.ViewPrefs;
import report.ReportUtils;
import app.settings.AppSettings;
import app.ui.dialog.SheetDialog;
import app.notify.ContentStateCache;
import api.ApiError;
import theme.ThemeCache;
import theme.ThemeConfig;
import theme.ThemeEditor;
import theme.ThemeManager;
import theme.ThemeUtils;
import app.theme.ThemeTinter;
import app.util5.AppUtils;
import app.util5.ClipUtils;
import app.util5.ColorCache;
import app.util5.ContributionCache;
import app.util5.ContributionSpans;
import app.util5.CrashLog;
import app.util5.ErrorClassifier;
import app.util5.FileUtils;
import app.util5.PostUtils;
import app.util5.ResourceUtils;
import app.util5.RetryableAsyncTask;
import app.util5.ShareLinks;
import app.util5.StringListDialogs;
import app.util5.StringListUtils;
import app.util5.UiHelper;
import app.util5.UrlUtils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import net.dean.jraw.managers.AccountManager;
import net.dean.jraw.managers.ModerationManager;
import net.dean.jraw.models.FlairTemplate;
import net.dean.jraw.models.PublicContribution;
import net.dean.jraw.models.Submission;

import o.o.joey.Activities.ReplyActivity;
import o.o.joey.Activities.SubmitActivity;
import o.o.joey.Activities.SubredditActivity;
import o.o.joey.Activities.UserProfileActivity;
import o.o.joey.ConfigViews.CTextView;
import o.o.joey.MyApplication;
import o.o.joey.R;
import o.o.joey.SettingActivities.ThemeSettingsNew;
import app.joey.Tutorial.TutorialMaster;

/**
 * One instance serves one submission shown in one screen context; every field except the three
 * task slots is final and set once by the constructor.
 */
public class SubmissionMenu {
    /**
     * Most recent delete task; confirmDeletePost starts a new one only when this is null or
     * FINISHED, so taps made while a delete is pending are ignored.
     */
    DeletePostTask deleteTask;
    /**
     * Most recent flair-loading task; while it is still running, choosing "set flair" again
     * re-shows its progress dialog instead of starting a second load.
     */
    FlairLoadTask flairTask;
    /**
     * Most recent NSFW toggle task, guarded in setNsfw the same way as deleteTask.
     */
    NsfwTask nsfwTask;
    private final Submission submission;
    /**
     * Decides which hide, hide-above and unhide entries appear, and makes the hide entry show a
     * toast on the search screen instead of hiding.
     */
    private final SubmissionContext viewType;
    /**
     * Told of a change only by the Q&A item, and only when SubmissionCache reports that saving the
     * submission did something.
     */
    private final Callback callback;
    private final Context context;
    /**
     * View rendered to an image by "share as image"; when it is null that option shows an error
     * toast and leaves the share dialog open.
     */
    private final View anchorView;
    /**
     * Only stores its arguments; no views are built until show() is called.
     */
    public SubmissionMenu(Context context, Submission submission, SubmissionContext viewType, Callback callback, View anchorView) {
        this.context = context;
        this.submission = submission;
        this.viewType = viewType;
        this.callback = callback;
        this.anchorView = anchorView;
    }

    /**
     * Adds the inbox-replies entry only when the submission's author matches the logged-in
     * username, ignoring case, so it appears only on the user's own posts.
     */
    private void addInboxRepliesItem(final SheetDialog sheetDialog, ViewGroup parent) {
        if (StringUtils.equalsIgnoreCase(submission.getAuthor(), AccountManager2.getInstance().getUsername())) {
            final View view = createItem(parent, R.drawable.outline_edit_notifications_24, R.string.inbox_replies);
            parent.addView(view);
            view.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    CommentPresenter.showInboxRepliesMenu(context, submission);
                    UiHelper.cancelDialog(sheetDialog);
                }
            });
        }
    }
    /**
     * Offered only in the subreddit whose name, ignoring case, matches the theme_subreddit string,
     * where post bodies are parsed as themes by loadThemeFromText.
     */
    private void addLoadThemeItem(final SheetDialog sheetDialog, ViewGroup parent) {
        if (StringUtils.equalsIgnoreCase(submission.getSubredditName(),
                AppUtils.getString2(R.string.theme_subreddit))) {
            final View view = createItem(parent, R.drawable.paint_sponge, R.string.load_theme_bottomsheet);
            parent.addView(view);
            view.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    loadThemeFromText();
                    UiHelper.cancelDialog(sheetDialog);
                }
            });
        }
    }
    /**
     * Always added; opens the submission's URL through LinkHandler.openHtmlLink and then closes
     * the sheet.
     */
    private void addOpenExternallyItem(final SheetDialog sheetDialog, ViewGroup parent) {
        final View view = createItem(parent, R.drawable.openexternally, R.string.open_externally);
        parent.addView(view);
        view.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                LinkHandler.openHtmlLink(submission.getUrl(), context);
                UiHelper.cancelDialog(sheetDialog);
            }
        });
    }
    /**
     * The Q&A view entry is left out whenever AmaDetector.isAma returns true for this submission.
     */
    private void addQaItem(final SheetDialog sheetDialog, ViewGroup parent) {
        if (AmaDetector.isAma(submission)) {
            return;
        }
        final View view = createItem(parent, R.drawable.mic_outline, R.string.qa_view);
        parent.addView(view);
        view.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                LinkOpener.open(true,context, submission, false,false,null, null);
                // SubmissionCache reports whether saving changed anything; only a true result
                // notifies the callback, so the owning list refreshes just when needed.
                if (SubmissionCache.getInstance().saveSubmission(submission, false)) {
                    callback.onChanged();
                }
                UiHelper.cancelDialog(sheetDialog);
            }
        });
    }
    /**
     * Always added; the report UI comes from ReportUtils through showReportDialog.
     */
    private void addReportItem(final SheetDialog sheetDialog, ViewGroup parent) {
        final View view = createItem(parent, R.drawable.flag_outline, R.string.report);
        parent.addView(view);
        view.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                showReportDialog();
                UiHelper.cancelDialog(sheetDialog);
            }
        });
    }
    /**
     * The save entry appears only for a logged-in user when saving is not already offered as a
     * separate post action; the label and icon reflect the saved state at build time.
     */
    private void addSaveItem(final SheetDialog sheetDialog, ViewGroup parent) {
        String label = context.getString(R.string.save);
        if (ContentStateCache.isContributionSaved(submission)) {
            label = context.getString(R.string.unsave);
        }
        if (AccountManager2.getInstance().isLoggedIn()
                && !AppSettings.postSaveAsAction) {
            Drawable drawable;
            // A saved post gets a filled star in the theme highlight color, an unsaved one an
            // outline star in the main text color.
            if (ContentStateCache.isContributionSaved(submission)) {
                drawable = ResourceUtils.getTintedDrawable(context, R.drawable.star, ThemeCache.getThemeForContext(context).getHighlightColor());
            } else {
                drawable = ResourceUtils.getTintedDrawable(context, R.drawable.star_outline, ThemeCache.getThemeForContext(context).getMainTextColor());
            }

            // Built with the outline star first; the state-dependent drawable chosen above then
            // replaces the icon, because createItemWithText always tints with the main text color.
            final View view = createItemWithText(parent,  R.drawable.star_outline,  label);

            ImageView icon = view.findViewById(R.id.imageView);
            if (icon != null) icon.setImageDrawable(drawable);

            parent.addView(view);
            view.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    // PostActions.toggleSave reads the current state itself, so the click acts
                    // correctly even if the state changed after the sheet was built.
                    PostActions.toggleSave(submission, context);

                    UiHelper.cancelDialog(sheetDialog);
                }
            });
        }
    }
    /**
     * The share/crosspost entry is shown only when share is not already a separate action, so the
     * two never appear together.
     */
    private void addShareCrosspostItem(final SheetDialog sheetDialog, ViewGroup parent) {
        if (!ViewPrefs.getInstance().isShowShareAsAction()) {
            final View view = createItem(parent, R.drawable.share, R.string.share_crosspost);
            parent.addView(view);
            view.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    showShareDialog(context, submission, anchorView);
                    UiHelper.cancelDialog(sheetDialog);
                }
            });
        }
    }
    private void addSwitchColumnsItem(final SheetDialog sheetDialog, ViewGroup parent) {
        // The label names the layout the user would switch to: "two column" while the sheet is
        // single-column, and "single column" otherwise.
        final View view = createItemWithText(parent, R.drawable.swap_horizontal, ViewPrefs.getInstance().isSingleColumnBottomsheet() ? AppUtils.getString2(R.string.switch_bottomsheet_to_two_column) : AppUtils.getString2(R.string.switch_bottomsheet_to_single_column));
        parent.addView(view);
        view.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                // Flips the preference, closes this sheet and calls show() again, which rebuilds
                // every item with the new columnCount.
                ViewPrefs.getInstance().setSingleColumnBottomsheet(!ViewPrefs.getInstance().isSingleColumnBottomsheet());
                UiHelper.cancelDialog(sheetDialog);
                show();
            }
        });
    }
    /**
     * Adds the comment-tracking entry. Whether the post is monitored is read once, at build time,
     * for the label and icon; the click handler checks again.
     */
    private void addTrackCommentItem(final SheetDialog sheetDialog, ViewGroup parent) {
        String label = context.getString(R.string.track_new_comment);
        Drawable drawable;
        // Monitoring is keyed by the submission's id, while bookmarks further down are keyed by
        // its full name.
        boolean isMonitored = ElmeVelManager.getInstance().isMonitored(submission.getId());
        if (isMonitored) {
            label = context.getString(R.string.do_not_track_new_comment);
        }
        if (isMonitored) {
            drawable = ResourceUtils.getTintedDrawable(context, R.drawable.eye_remove_outline, ThemeCache.getThemeForContext(context).getMainTextColor());
        } else {
            drawable = ResourceUtils.getTintedDrawable(context, R.drawable.comment_eye, ThemeCache.getThemeForContext(context).getMainTextColor());
        }
        final View view = createItemWithText(parent, R.drawable.comment_right_arrow_outline, label);
        ImageView icon = view.findViewById(R.id.imageView);
        if (icon != null) icon.setImageDrawable(drawable);
        parent.addView(view);
        view.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                // Re-checked at click time: a monitored post makes ElmeVelManager post a comment
                // event, and an unmonitored one is added and then gets the one-time tutorial
                // dialog keyed "ON_TRACKING_ADD".
                if (ElmeVelManager.getInstance().isMonitored(submission.getId())) {
                    ElmeVelManager.getInstance().postCommentEvent(submission);
                } else {
                    ElmeVelManager.getInstance().addComment(submission);
                    TutorialMaster.showTutorialDialog(0L, null, AppUtils.getString2(R.string.tutorial_on_track_add), context,  "ON_TRACKING_ADD",null);
                }
                UiHelper.cancelDialog(sheetDialog);
            }
        });
    }
    /**
     * Adds a two-part translate row. Tapping the row sends the formatted submission text to the
     * translator; tapping the trailing "more" icon opens showTranslateDialog for the permalink
     * instead.
     */
    private void addTranslateItem(SheetDialog sheetDialog, ViewGroup parent) {
        String text = AppUtils.getString2(R.string.translate_with_google);
        final View view = createSubItem(parent, false, R.drawable.translate, text);
        final ImageView subscribeIcon = view.findViewById(R.id.subscribeImageView);
        subscribeIcon.setImageDrawable(ResourceUtils.getTintedDrawable(context, R.drawable.more, ThemeCache.getThemeForView(subscribeIcon).getMainTextColor()));
        subscribeIcon.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                // The sheet is cancelled from the dialog's selection callback, not here, so it
                // stays open if the user backs out of the translate dialog.
                showTranslateDialog(context, submission.getPermalink(), subscribeIcon, new Runnable() {
                    @Override public void run() {
                        UiHelper.cancelDialog(sheetDialog);
                    }
                });
            }
        });
        parent.addView(view);
        view.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                ShareLinks.openTranslator(context, ShareLinks.formatSubmission(submission));
                UiHelper.cancelDialog(sheetDialog);
            }
        });
    }

    /**
     * Shown only on the logged-in user's hidden tab; unhiding passes false to hidePost, which
     * skips the event and the undo snackbar.
     */
    private void addUnhideItem(final SheetDialog sheetDialog, ViewGroup parent) {
        if (isHiddenTab()) {
            final View view = createItem(parent, R.drawable.eye_outline, R.string.unhide);
            parent.addView(view);
            view.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    hidePost(submission, false);
                    UiHelper.cancelDialog(sheetDialog);
                }
            });
        }
    }
    /**
     * Adds the author row unless the display name is blank or exactly "[deleted]". The "more" icon
     * opens the block/report/profile dialog, and tapping the row opens the profile directly.
     */
    private void addAuthorItem(final SheetDialog sheetDialog, ViewGroup parent) {
        final String author = ContributionSpans.authorName(submission);
        if (!StringUtils.isBlank(author) && !StringUtils.equals(author, "[deleted]")) {
            View view = createSubItem(parent, true, R.drawable.account_circle_outline, author);
            final ImageView subscribeIcon = view.findViewById(R.id.subscribeImageView);
            subscribeIcon.setImageDrawable(ResourceUtils.getTintedDrawable(context, R.drawable.more, ThemeCache.getThemeForView(subscribeIcon).getMainTextColor()));
            subscribeIcon.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    // Unlike the other actions this leaves the sheet open beneath the user dialog.
                    showUserDialog(context, author);
                }
            });
            parent.addView(view);
            view.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    Intent intent = new Intent(context, UserProfileActivity.class);
                    // The profile is opened with the raw getAuthor() value, while the row's text
                    // and the user dialog use the display name from ContributionSpans.
                    intent.putExtra("username", submission.getAuthor());
                    context.startActivity(intent);
                    UiHelper.cancelDialog(sheetDialog);
                }
            });
        }
    }
    /**
     * Shows a dialog of copy targets for a submission and does nothing when either argument is
     * null. Title, permalink, shortlink and author are always listed; the plain and markdown
     * self-text entries appear only for self posts with non-empty plain text; the link URL appears
     * only for link posts.
     */
    public static void showCopyDialog(final Context context, final Submission submission) {
        if (context == null || submission == null) {
            return;
        }
        View dialogView = LayoutInflater.from(context).inflate(R.layout.share_layout, null);

        TextView titleTextView = dialogView.findViewById(R.id.title);
        titleTextView.setText(R.string.copy_dialog_title);
        titleTextView.setVisibility(View.VISIBLE);

        final MaterialDialog dialog = AppUtils.createStyledDialogBuilder(context)
                .customView(dialogView, true)
                .build();
        // The dialog is shown before its rows are added to childHolder; rows added afterwards
        // still appear in the dialog that is already open.
        UiHelper.showFullscreenDialog(dialog);
        ViewGroup parent = dialogView.findViewById(R.id.childHolder);

        // The plain title is computed once and used both as the preview text and as the copied
        // value.
        final String title = ContributionSpans.plainBody(submission);
        parent.addView(createCopyItem(parent, AppUtils.getString2(R.string.copy_title_submission),
                title,

                new Runnable() {
                    @Override
                    public void run() {
                        copyToClipboard(context, dialog, AppUtils.getString2(R.string.copy_title_submission), title);
                    }
                },
                null, null
        ));
        // BooleanUtils.isTrue treats a null isSelfPost() as false, so a null flag shows neither
        // the self-text entries nor, further down, the link entry.
        if (BooleanUtils.isTrue(submission.isSelfPost())
                && !StringUtils.isEmpty(PostUtils.getSelfTextPlain(submission))
        ) {
            // The preview content is null, so the body is not shown in the row; the "custom"
            // button opens a selectable-text dialog for copying only part of it.
            parent.addView(createCopyItem(parent, AppUtils.getString2(R.string.copy_selftext_submission),
                    null,

                    new Runnable() {
                        @Override
                        public void run() {
                            copyToClipboard(context, dialog, AppUtils.getString2(R.string.copy_selftext_submission), PostUtils.getSelfTextPlain(submission));
                        }
                    },
                    AppUtils.getString2(R.string.custom),
                    new Runnable() {
                        @Override
                        public void run() {
                            String output = PostUtils.getSelfTextPlain(submission);
                            SelectableTextDialog.showCopyTextDialog(context, output);
                            UiHelper.dismissDialog(dialog);
                        }
                    }
                ));
            // Copies getSelftext() unchanged as markdown, in contrast to the plain-text entry
            // above, which goes through PostUtils.getSelfTextPlain.
            parent.addView(createCopyItem(parent, 
                AppUtils.getString2(R.string.copy_selftext_markdown_submission),
                    null,

                    new Runnable() {
                        @Override
                        public void run() {
                            copyToClipboard(context, dialog, AppUtils.getString2(R.string.copy_selftext_markdown_submission), submission.getSelftext());
                        }
                    },
                    AppUtils.getString2(R.string.custom),
                    new Runnable() {
                        @Override
                        public void run() {
                            SelectableTextDialog.showCopyTextDialog(context, submission.getSelftext());
                            UiHelper.dismissDialog(dialog);
                        }
                    }
                ));
        }
        // isFalse is strict: only an explicit FALSE adds the link-URL entry, and null does not.
        if (BooleanUtils.isFalse(submission.isSelfPost())) {
            parent.addView(createCopyItem(parent, AppUtils.getString2(R.string.copy_link_URL_submission),
                    submission.getUrl(),

                    new Runnable() {
                        @Override
                        public void run() {
                            copyToClipboard(context, dialog, AppUtils.getString2(R.string.copy_link_URL_submission), submission.getUrl());
                        }
                    },
                    null, null
            ));
        }
        
        parent.addView(createCopyItem(parent, AppUtils.getString2(R.string.copy_permalink_submission),
                PostUtils.getPermalinkUrl(submission),

                new Runnable() {
                    @Override
                    public void run() {
                        copyToClipboard(context, dialog, AppUtils.getString2(R.string.copy_permalink_submission), PostUtils.getPermalinkUrl(submission));
                    }
                },
                null, null
        ));
        parent.addView(createCopyItem(parent, AppUtils.getString2(R.string.copy_shortlink_submission),
                PostUtils.getShortUrl(submission),

                new Runnable() {
                    @Override
                    public void run() {
                        copyToClipboard(context, dialog, AppUtils.getString2(R.string.copy_shortlink_submission), PostUtils.getShortUrl(submission));
                    }
                },
                null, null
        ));
        parent.addView(createCopyItem(parent, AppUtils.getString2(R.string.copy_author_submission),
                submission.getAuthor(),

                new Runnable() {
                    @Override
                    public void run() {
                        copyToClipboard(context, dialog, AppUtils.getString2(R.string.copy_author_submission), submission.getAuthor());
                    }
                },
                null, null
        ));
    }
    /**
     * Starts SubmitActivity to crosspost. The submission id goes in under a fixed extra key, the
     * plain title is added only when includeTitle is set, and the Submission object itself is left
     * in ContributionCache under a random token.
     */
    private static void submitCrosspost(Submission submission, Context context, boolean includeTitle) {
        if (context == null || submission == null) {
            return;
        }
        Intent intent = new Intent(context, o.o.joey.Activities.SubmitActivity.class);
        intent.putExtra("0dsldskl3209", submission.getId());
        if (includeTitle) {
            intent.putExtra("EXTRA_TITLE",
                    ContributionSpans.plainBody(submission));
        }
        // A fresh random UUID gives each crosspost its own cache key, so two crossposts started
        // close together cannot overwrite each other's entry.
        String token = UUID.randomUUID().toString();
        ContributionCache.getInstance().putContribution(token, submission);
        intent.putExtra("EXTRA_SUBMISSION_TOKEN", token);

        context.startActivity(intent);
    }
    /**
     * Runs in two phases. With true it shows a yes/no prompt whose "yes" calls this again with
     * false, and with false it starts the delete; the retry snackbar calls with false directly and
     * skips the prompt.
     */
    private void confirmDeletePost(boolean showFirstPrompt) {
        if (showFirstPrompt) {
            MaterialDialog dialog = AppUtils.createStyledDialogBuilder(context)
                    .title(R.string.delete_submission_dialog_title)
                    .positiveText(R.string.yes)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            UiHelper.dismissDialog(dialog);
                            confirmDeletePost(false);
                        }
                    })
                    .cancelable(true)
                    .negativeText(R.string.no)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            UiHelper.dismissDialog(dialog);
                        }
                    })
                    .build();
            UiHelper.showFullscreenDialog(dialog);
        } else {
            // The field is read into a local once; a task that is pending or running turns this
            // call into a no-op, so double taps cannot issue two deletes.
            AsyncTask task = deleteTask;
            if ((task == null || task.getStatus() == AsyncTask.Status.FINISHED)) {
                deleteTask = new DeletePostTask();
                deleteTask.start();
            }
        }
    }
    /**
     * Lists the owner's edit actions: self-text editing for self posts only, post flair always,
     * and one NSFW entry whose direction follows the current flag. The selection is matched by
     * label text, not by position, because the list varies.
     */
    private void showEditMenu() {
        List<String> items = new ArrayList<>();
        final String selfTextLabel = context.getString(R.string.edit_selftext);
        final String flairLabel = context.getString(R.string.set_post_flair);
        final String nsfwLabel = context.getString(R.string.mark_post_nsfw);
        final String unNsfwLabel = context.getString(R.string.unmark_post_nsfw);

        if (BooleanUtils.isTrue(submission.isSelfPost())) {
            items.add(selfTextLabel);
        }
        items.add(flairLabel);
        if (submission.isNsfw()) {
            items.add(unNsfwLabel);
        } else {
            items.add(nsfwLabel);
        }

        MaterialDialog.Builder dialogBuilder = AppUtils.createStyledDialogBuilder(context);
        dialogBuilder.title(Html.fromHtml(submission.getTitle()));
        dialogBuilder.items(items);
        dialogBuilder.itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {

                if (text.equals(selfTextLabel)) {
                    // The edit screen receives only a cache token and an edit flag; the Submission
                    // itself is stored in ContributionCache.
                    Intent i = new Intent(context, ReplyActivity.class);
                    String token = UUID.randomUUID().toString();
                    ContributionCache.getInstance().putContribution(token, submission);
                    i.putExtra("extra_contribution_token", token);
                    i.putExtra("extra_edit_submission", true);
                    context.startActivity(i);
                } else if (text.equals(flairLabel)) {
                    AsyncTask task = flairTask;
                    if ((task == null || task.getStatus() == AsyncTask.Status.FINISHED)) {
                        // Choosing a flair starts a FlairSetTask with that template and text, and
                        // the remove callback starts one built from FlairTemplate.create(null,
                        // null) with null text.
                        flairTask = new FlairLoadTask(context, submission.getSubredditName(), new FlairAdapter.FlairListener() {
                            @Override
                            public void onFlairChanged(FlairTemplate flairTemplate, String flairText) {
                                new FlairSetTask(flairTemplate, flairText, submission).start();
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                // FlairSetTask chooses its "removing" messages whenever the
                                // template's id is null, so this path reports removal and not
                                // setting.
                                new FlairSetTask(FlairTemplate.create(null, null), null, submission).start();
                            }
                        }, true);
                        flairTask.start();
                    } else {
                        // A load is still running, so its progress dialog is shown again and no
                        // second request is made.
                        flairTask.showProgress();
                    }
                } else if (text.equals(nsfwLabel)) {
                    setNsfw(true);
                } else if (text.equals(unNsfwLabel)) {
                    setNsfw(false);
                }
            }
        });
        UiHelper.showFullscreenDialog(dialogBuilder.build());
    }
    /**
     * Offers up to four filters built from the submission: its subreddit, its author (unless blank
     * or deleted), its domain for link posts, and the value from DomainFilter.getDomain when that
     * is non-empty. Each entry is a localized prefix followed by the value, and the selection is
     * routed by its prefix.
     */
    private void showFilterDialog() {
        List<String> items = new ArrayList<String>();
        if (!StringUtils.isBlank(submission.getSubredditName())) {
            items.add(AppUtils.getString2(R.string.filter_sub_dialog_item) + submission.getSubredditName());
        }
        if (!StringUtils.isBlank(submission.getAuthor()) && !ContributionSpans.isDeletedAuthor(submission)) {
            items.add(AppUtils.getString2(R.string.filter_user_dialog_item) + submission.getAuthor());
        }
        if (BooleanUtils.isFalse(submission.isSelfPost())
                && !StringUtils.isBlank(submission.getDomain())) {
            items.add((AppUtils.getString2(R.string.filter_domain_dialog_item) + submission.getDomain()));
        }
        if (!StringUtils.isEmpty(DomainFilter.getDomain(submission))) {
            items.add((AppUtils.getString2(R.string.filter_flair_dialog_item) + DomainFilter.getDomain(submission)));
        }

        MaterialDialog dialog = AppUtils.createStyledDialogBuilder(context)
                .title(R.string.filter)
                .items(items)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        if (StringUtils.startsWith(text, AppUtils.getString2(R.string.filter_sub_dialog_item))) {
                            // The case-insensitive check prevents duplicates such as "Pics" next
                            // to "pics", and the list is persisted under its preference key only
                            // when it changed.
                            if (!StringListUtils.containsIgnoreCase(AppSettings.subredditFilterList, submission.getSubredditName())) {
                                AppSettings.subredditFilterList.add(submission.getSubredditName());
                                StringListDialogs.saveStringList(AppSettings.subredditFilterList,
                                        "PREF_SUBREDDIT_FILTER_LIST", null);
                            }
                        } else if (StringUtils.startsWith(text, AppUtils.getString2(R.string.filter_user_dialog_item))) {
                            // Filtering one's own username is refused with a toast, and the list
                            // is left unchanged.
                            if (StringUtils.equalsIgnoreCase(AccountManager2.getInstance().getUsername(), submission.getAuthor())) {
                                UiHelper.showShortToastRes(R.string.self_filter_block, 2);
                            } else {
                                if (!StringListUtils.containsIgnoreCase(AppSettings.userFilterList, submission.getAuthor())) {
                                    AppSettings.userFilterList.add(submission.getAuthor());
                                    StringListDialogs.saveStringList(AppSettings.userFilterList, "PREF_USER_FILTER_LIST", null);
                                }
                            }
                        } else if (StringUtils.startsWith(text, AppUtils.getString2(R.string.filter_domain_dialog_item))) {
                            if (!StringListUtils.containsIgnoreCase(AppSettings.domainFilterList, submission.getDomain())) {
                                AppSettings.domainFilterList.add(submission.getDomain());
                                StringListDialogs.saveStringList(AppSettings.domainFilterList, "PREF_DOMAIN_FILTER_LIST", null);
                            }
                        } else if (StringUtils.startsWith(text, AppUtils.getString2(R.string.filter_flair_dialog_item))) {
                            // This entry goes to FilterPrefs.addFlairFilter rather than to an
                            // AppSettings list.
                            FilterPrefs.getInstance().addFlairFilter(DomainFilter.getDomain(submission));
                        }

                        // Shown after every selection, including the refused self-filter and the
                        // entries that were already listed.
                        UiHelper.showShortToastRes(R.string.filter_applied_refresh, 5);
                    }
                }).build();
        UiHelper.showFullscreenDialog(dialog);
    }
    /**
     * Reads a theme from the post body: ThemeUtils extracts a block from the self-text, and
     * Jackson maps it onto ThemeConfig. A valid theme is saved and opened in the theme settings
     * preview; a NotFoundException from the save turns into an overwrite prompt; any other
     * exception, including a parse failure, ends in the invalid_theme toast.
     */
    private void loadThemeFromText() {
        try {
            String jsonString = ThemeUtils.extractCssBlock(submission.getSelftext());
            ObjectMapper om = new ObjectMapper();
            final ThemeConfig config;
            config = om.readValue(jsonString, ThemeConfig.class);
            if (ThemeUtils.isValidTheme(config, false)) {
                try {
                    // The first save passes false as the fourth flag; only the overwrite button
                    // below repeats it with true.
                    ThemeManager.getInstance().saveTheme(config, config.getName(), false, false, false);
                    openThemeSettings(config.getName());
                } catch (NotFoundException error) {
                    MaterialDialog dialog = AppUtils.createStyledDialogBuilder(context)
                            .title(R.string.overwrite_ask)
                            .content(error.getDescription())
                            .negativeText(R.string.no)
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    UiHelper.dismissDialog(dialog);
                                }
                            })
                            .positiveText(R.string.overwrite)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    try {
                                        ThemeManager.getInstance().saveTheme(config, config.getName(), false, true, false);
                                    } catch (CodedException ce) {
                                        UiHelper.showShortToast(ce.getDescription(), 6);
                                    }
                                    // Runs after the overwrite attempt whether or not that attempt
                                    // threw.
                                    openThemeSettings(config.getName());
                                }
                            })
                            .build();
                    UiHelper.showFullscreenDialog(dialog);
                } catch (CodedException ce) {
                    UiHelper.showShortToast(ce.getDescription(), 6);
                }
            } else {
                // A theme whose colors are valid still fails on devices without dynamic color, and
                // those get a dedicated message.
                if (ThemeUtils.hasValidColors(config) && !ThemeEditor.isDynamicColorSupported()) {
                    UiHelper.showToastRes(R.string.material_you_saving_error);
                } else {
                    // Throwing here sends control to the outer catch, so every other invalid theme
                    // shows the same invalid_theme toast as a parse error.
                    throw new NullPointerException();
                }
            }
        } catch (Exception exception) {
            UiHelper.showShortToastRes(R.string.invalid_theme, 6);
        }
    }
    private void showReportDialog() {
        ReportUtils.showReportFragment(submission);
    }
    /**
     * Shows the share dialog with a crosspost entry, a link entry for link posts only,
     * comment-page and shortlink entries, and "share as image". The checkbox writes the
     * share-title preference as soon as it changes, and shareHeader reads that preference at tap
     * time, so toggling it before choosing an entry changes the shared text.
     */
    public static void showShareDialog(final Context context, final Submission submission, View anchorView) {
        final View dialogView = LayoutInflater.from(context).inflate(R.layout.share_layout, null);
        AppCompatCheckBox checkBox = dialogView.findViewById(R.id.include_title_checkbox);
        ThemeTinter.tintCheckBox(checkBox, null);
        checkBox.setVisibility(View.VISIBLE);
        checkBox.setChecked(StatePrefs.getInstance().isShareTitleWithLink());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                StatePrefs.getInstance().setShareTitleWithLink(b);
            }
        });

        TextView titleTextView = dialogView.findViewById(R.id.title);
        titleTextView.setText(R.string.share_dialog_title);
        titleTextView.setVisibility(View.VISIBLE);

        final MaterialDialog dialog = AppUtils.createStyledDialogBuilder(context)
                .customView(dialogView, true)
                .build();
        UiHelper.showFullscreenDialog(dialog);
        ViewGroup parent = dialogView.findViewById(R.id.childHolder);

        final String title = ContributionSpans.plainBody(submission);

        parent.addView(createCopyItem(parent,
                AppUtils.getString2(R.string.crosspost_post),
                null,
                new Runnable() {
                    @Override
                    public void run() {
                        // Crossposting needs a logged-in account; without one a toast is shown,
                        // and the dialog closes in both cases.
                        if (AccountManager2.getInstance().isLoggedIn()) {
                            submitCrosspost(submission, context, StatePrefs.getInstance().isShareTitleWithLink());
                        } else {
                            UiHelper.showShortToastRes(R.string.login_to_action, 6);
                        }
                        UiHelper.dismissDialog(dialog);
                    }
                },
                null, null
        ));

        if (BooleanUtils.isFalse(submission.isSelfPost())) {
            parent.addView(createCopyItem(parent, AppUtils.getString2(R.string.share_link_submission),
                    submission.getUrl(),

                    new Runnable() {
                        @Override
                        public void run() {
                            // The shared text is the header followed by the URL: with the title
                            // preference on, a post titled "Hi" shares "Hi" and a newline and then
                            // the URL; with it off, only the URL.
                            UiHelper.shareText(title, shareHeader(submission)
                                    +
                                    submission.getUrl(), context);
                            UiHelper.dismissDialog(dialog);
                        }
                    }
                    , null, null
            ));
        }
        String url = "https://www.reddit.com" + submission.getPermalink();
        parent.addView(createCopyItem(parent, AppUtils.getString2(R.string.share_comments_submission),
                url,
                
                new Runnable() {
                    @Override
                    public void run() {
                        UiHelper.shareText(title, shareHeader(submission)
                                +
                                "https://www.reddit.com" + submission.getPermalink(), context);
                        UiHelper.dismissDialog(dialog);
                    }
                },
                null, null
        ));


        parent.addView(createCopyItem(parent, AppUtils.getString2(R.string.share_post_shortlink),
                PostUtils.getShortUrl(submission),

                new Runnable() {
                    @Override
                    public void run() {
                        UiHelper.shareText(title, shareHeader(submission)
                                +
                                PostUtils.getShortUrl(submission), context);
                        UiHelper.dismissDialog(dialog);
                    }
                },
                null, null
        ));

        parent.addView(createCopyItem(parent, AppUtils.getString2(R.string.share_post_as_image),
                null,
                new Runnable() {
                    @Override
                    public void run() {
                        // Returns without dismissing, so after this toast the share dialog stays
                        // open.
                        if (anchorView == null) {
                            UiHelper.showShortToast(ErrorClassifier.ErrorType.UNKNOWN_EXCEPTION.getNoRetryMessage(), 6);
                            return;
                        }
                        // Any failure while saving or sharing the image shows an error toast, and
                        // the dialog still closes.
                        try {
                            File file = ShareImageHelper.saveViewAsImage(anchorView, true);
                            FileUtils.shareFile(context, file);
                        } catch (Throwable ignored) {
                            UiHelper.showShortToast(ErrorClassifier.ErrorType.UNKNOWN_EXCEPTION.getNoRetryMessage(), 6);
                        }
                        UiHelper.dismissDialog(dialog);
                    }
                },
                null, null
        ));
    }
    /**
     * Resolves the string resource and delegates to createItemWithText.
     */
    public static View createItem(ViewGroup parent, int drawable, int textId) {
        return createItemWithText(parent, drawable, AppUtils.getString2(textId));
    }
    /**
     * Inflates one sheet entry with its tinted icon and label. The view is inflated against parent
     * only for layout parameters and is not attached, so every caller must add it itself.
     */
    private static View createItemWithText(ViewGroup parent, int drawable, String text) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.custom_bottom_sheet_item, parent, false);
        ImageView imageView = view.findViewById(R.id.imageView);
        TextView textView = view.findViewById(R.id.textView);
        imageView.setImageDrawable(ResourceUtils.getTintedDrawable(context, drawable, ThemeCache.getThemeForContext(context).getMainTextColor()));
        // The label passes through MenuReplacer.translate before display, so the text shown may
        // differ from the resource string.
        text = MenuReplacer.translate(text);
        if (textView instanceof CTextView) {
            ((CTextView)textView).setCensorWholeWordsOnly(false);
        }
        textView.setText(text);
        // Taps on the inner horizontal scroll area are forwarded to the row's click handler, so
        // tapping the label still triggers the action.
        attachTapListener(view.findViewById(R.id.hsv_submission_bottomsheet), view);
        return view;
    }
    /**
     * The number of items per table row: 1 in single-column mode, otherwise 2.
     */
    private static int columnCount() {
        if (ViewPrefs.getInstance().isSingleColumnBottomsheet()) return 1;
        else return 2;
    }
    /**
     * Returns the row that the next item should go into, creating rows on demand. The last row is
     * reused while it has fewer than maxCount children. With maxCount 2, a last row holding one
     * item is returned and a full one causes a new row to be appended. An item that decides not to
     * add itself leaves its row empty, and the next call reuses that same row, so empty rows do
     * not pile up.
     */
    public static ViewGroup getRowForItem(TableLayout parent, Context context, int maxCount) {
        TableLayout.LayoutParams tableLayoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,  TableLayout.LayoutParams.WRAP_CONTENT);
        // Seeds the first row so that getChildAt below always has something to return.
        if (parent.getChildCount() == 0) {
            TableRow newRow = new TableRow(context);
            newRow.setLayoutParams(tableLayoutParams);
            parent.addView(newRow);
        }
        View childView = parent.getChildAt(parent.getChildCount() - 1);
        if (childView instanceof TableRow && ((TableRow) childView).getChildCount() < maxCount) {
            return (ViewGroup)childView;
        } else {
            TableRow newRow = new TableRow(context);
            newRow.setLayoutParams(tableLayoutParams);
            parent.addView(newRow);
            return newRow;
        }
    }
    /**
     * Inflates a row with an icon, a name and a trailing image view that callers fill in. With
     * isSubscribe set the icon becomes a circle: the corner size is half its width, so a
     * 96-pixel-wide icon gets 48-pixel corners.
     */
    public static View createSubItem(ViewGroup parent, boolean isSubscribe, int drawable, String subName) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.bottom_sheet_sub_item, parent, false);
        ShapeableImageView icon = view.findViewById(R.id.imageView);
        TextView textView = view.findViewById(R.id.textView);
        icon.setImageDrawable(ResourceUtils.getTintedDrawable(context, drawable, ThemeCache.getThemeForContext(context).getMainTextColor()));
        if(isSubscribe) {
            // Posted to run after layout because getWidth() returns 0 before the view has been
            // measured, which would leave square corners.
            icon.post(new Runnable() {
                @Override
                public void run() {
                    icon.setShapeAppearanceModel(new ShapeAppearanceModel().withCornerSize(icon.getWidth() / 2));
                }
            });
        }
        if (textView instanceof CTextView) {
            ((CTextView)textView).setCensorWholeWordsOnly(false);
        }
        textView.setText(subName);
        attachTapListener(view.findViewById(R.id.hsv_submission_bottomsheet), view);
        return view;
    }
    /**
     * Builds one dialog row: a title line, an optional content line inside a horizontal scroll
     * view, an optional right-hand button and a click action. Null runnables make the row or the
     * button do nothing.
     */
    private static View createCopyItem(ViewGroup parent, String title, String content,
                                       final Runnable runnable, String buttonText, final Runnable buttonAction) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Inflated without a parent, so the layout params are set explicitly below to fill the
        // width and wrap the height.
        View view = layoutInflater.inflate(R.layout.dialog_menu_item, null);
        TextView textContent = view.findViewById(R.id.line1);
        TextView textContent2 = view.findViewById(R.id.line2);
        HorizontalScrollView hsv = view.findViewById(R.id.hsv);
        textContent.setText(title);
        textContent2.setText(content);
        // The scrolling second line is switched to visible only when there is non-blank content to
        // preview.
        if (!StringUtils.isBlank(content)) {
            hsv.setVisibility(View.VISIBLE);
        }
        view.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                if (runnable != null) runnable.run();

            }
        });
        view.setLayoutParams(new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Forwards single taps from the scroll area to the row, so tapping the preview text runs
        // the row's action while scrolling still works.
        attachTapListener(hsv, view);

        // The right button is shown only when non-blank text is given, as for the "custom" copy
        // buttons.
        if (!StringUtils.isBlank(buttonText)) {
            Button btn = view.findViewById(R.id.right_button);
            btn.setVisibility(View.VISIBLE);
            btn.setText(buttonText);
            btn.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    if (buttonAction != null) {
                        buttonAction.run();
                    }
                }
            });
        }
        return view;
    }
    /**
     * Returns the plain title followed by a newline when the share-title preference is on, and an
     * empty string otherwise; "Hello" becomes "Hello\n".
     */
    private static String shareHeader(Submission submission) {
        String str = ContributionSpans.plainBody(submission);

        boolean includeTitle = StatePrefs.getInstance().isShareTitleWithLink();
         return includeTitle ? (str + "\n") :  "";
    }
    /**
     * True only when the contribution is non-null, the "show no awards" preference is off, at
     * least one award survives ContributionSpans.filterAwards, and at least one of the icon, total
     * or coin-total award display preferences is on.
     */
    public static boolean canAward(PublicContribution contribution) {
        if (contribution == null) { return false; }

        if (ViewPrefs.getInstance().isShouldDisplayNoAwards()) {
            return false;
        }
        return ListUtils.isNotEmpty(ContributionSpans.filterAwards(contribution))
                && (ViewPrefs.getInstance().isShouldDisplayAwardIcon()
                || ViewPrefs.getInstance().isShouldDisplayAwardTotals()
                || ViewPrefs.getInstance().isShouldDisplayCoinTotalOfAwards());
    }
    /**
     * Hides or unhides a post. Hiding first posts a SubmissionArrayHolder event for the single
     * submission, then calls setHidden and offers an undo snackbar. Undo calls this again with
     * false, which only calls setHidden and shows nothing.
     */
    public static void hidePost(final Submission submission, boolean isHide) {
        if (isHide) {
            EventBus.getDefault().post(new SubmissionArrayHolder(new Submission[]{submission}));
        }
        ContributionActions.setHidden(isHide, submission);
        if (isHide) {
            Snackbar snackbar = UiHelper.showSnackbarRes(R.string.post_hidden,
                    Snackbar.LENGTH_LONG);
            // showSnackbarRes can return null, in which case the hide still happens but no undo is
            // offered.
            if (snackbar != null) {
                snackbar.setAction(R.string.undo, new ClickListener() {
                    @Override
                    public void onClicked(View v) {
                        hidePost(submission, false);
                    }
                });
                snackbar.show();
            }
        }
    }
    /**
     * Opens the theme settings screen and passes the theme name as the preview extra.
     */
    private void openThemeSettings(String name) {
        Intent intent = new Intent(context, ThemeSettingsNew.class);
        intent.putExtra("EXTRA_PREVIEW_THEME_NAME", name);
        context.startActivity(intent);
    }
    /**
     * Hides the subscribe icon when logged out and picks its drawable from the subreddit's
     * favorite state: a highlighted check for favorites and a plus in the toolbar color otherwise.
     * The drawable is set even when the icon is hidden.
     */
    private void updateSubscribeIcon(ImageView imageView, String subredditName) {

        if (!AccountManager2.getInstance().isLoggedIn()) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }

        if (ContentStateCache.getInstance().isSubredditFavorite(subredditName, null)) {
            imageView.setImageDrawable(ResourceUtils.getTintedDrawable(context, R.drawable.check_circle, ThemeCache.getThemeForContext(context).getHighlightColor()));
        } else {
            imageView.setImageDrawable(ResourceUtils.getTintedDrawable(context, R.drawable.plus_outline, ThemeCache.getThemeForContext(context).getToolbarItemColor()));
        }
    }
    /**
     * Redistributes items across the existing rows in single-column order, up to columnCount per
     * row, and returns at once in single-column mode. All items are collected in row order and
     * detached first, then refilled into the same rows; with rows holding [2, 2, 1] in two-column
     * mode the result is again [2, 2, 1].
     */
    private void rebalanceRows(TableLayout parent) {
        if (ViewPrefs.getInstance().isSingleColumnBottomsheet()) {
            return;
        }

        // The row count is captured once, and no rows are created here, so the refill relies on
        // the existing rows having room for every collected item, which holds because each one
        // came from these rows.
        int rowCount = parent.getChildCount();
        LinkedList<View> orphans = new LinkedList<>();
        for (int i = 0;i < rowCount;i++) {
            View rowView = parent.getChildAt(i);
            if (rowView instanceof TableRow) {
                TableRow row = (TableRow)rowView;
                int itemCount = row.getChildCount();
                for (int j = 0;j < itemCount;j++) {
                    orphans.add(row.getChildAt(j));
                }
            }
        }
        for (View orphan :orphans) {
            // A View can have only one parent, and adding one that is still attached throws, so
            // every item is removed from its old row before any is re-added.
            ViewParent orphanParent = orphan.getParent();
            if (orphanParent instanceof ViewGroup) {
                ((ViewGroup)orphanParent).removeView(orphan);
            }
        }


        // Each pass walks the rows in order and tops up any row below columnCount until the queue
        // is empty.
        while (!orphans.isEmpty()) {
            for (int i = 0;i < rowCount;i++) {
                View rowView = parent.getChildAt(i);
                if (rowView instanceof TableRow) {
                    TableRow row = (TableRow)rowView;
                    if (row.getChildCount() < columnCount()) {
                        if (!orphans.isEmpty()) {
                            View orphan = orphans.poll();
                            if (orphan != null) row.addView(orphan);
                        } else {
                            // Stops the pass as soon as the queue is empty, so the remaining rows
                            // are left as they are.
                            break;
                        }
                    }
                }
            }
        }
    }
    /**
     * Makes single taps on v perform a click on container, and does nothing when either view is
     * null.
     */
    private static void attachTapListener(View v, final View container) {
        if (v == null || container == null) {
            return;
        }
        final GestureDetector gestureDetector
                = new GestureDetector(container.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // performClick runs the container's own OnClickListener, so the same action fires
                // whether the tap lands on the row or on its scroll area.
                container.performClick();
                return super.onSingleTapUp(e);
            }
        });
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Returning false leaves the event to v's own handling, so the scroll view still
                // scrolls while the detector only watches for taps.
                return false;
            }
        });
    }
    /**
     * Starts the NSFW change only when no earlier NSFW task is pending or running.
     */
    private void setNsfw(boolean isNsfw) {
        AsyncTask task = nsfwTask;
        if ((task == null || task.getStatus() == AsyncTask.Status.FINISHED)) {
            nsfwTask = new NsfwTask(isNsfw);
            nsfwTask.start();
        }
    }
    /**
     * Hiding is offered only to a logged-in user, and only in a subreddit, galnonia or search
     * list.
     */
    public static boolean canShowHideAction(SubmissionContext viewType) {
        if (!AccountManager2.getInstance().isLoggedIn()) {
            return false;
        }
        if (viewType == SubmissionContext.NORMAL_SUB_VIEW
                || viewType == SubmissionContext.MULTI_VIEW
                || viewType == SubmissionContext.SEARCHSCREEN) {
            return true;
        }
        return false;
    }
    /**
     * "Hide above" needs a logged-in user and a subreddit or galnonia list; search is left out.
     */
    public static boolean canHideAbove(SubmissionContext viewType) {
        if (!AccountManager2.getInstance().isLoggedIn()) {
            return false;
        }
        if (viewType == SubmissionContext.NORMAL_SUB_VIEW
                || viewType == SubmissionContext.MULTI_VIEW) {
            return true;
        }
        return false;
    }
    /**
     * True when hiding is allowed here and AppSettings.hideAsAction is on, meaning hide is offered
     * as a separate action rather than in this sheet.
     */
    public static boolean isCompactHideAllowed(SubmissionContext viewType) {
        return canShowHideAction(viewType) && AppSettings.hideAsAction;
    }
    /**
     * The sheet's own hide entry appears only where hiding is allowed and is not already offered
     * as a separate action.
     */
    private boolean canHideSelf() {
        return (canShowHideAction(viewType) && !isCompactHideAllowed(viewType));
    }

    /**
     * True only for a logged-in user viewing the profile's hidden tab, which is where the unhide
     * entry is offered.
     */
    private boolean isHiddenTab() {
        if (!AccountManager2.getInstance().isLoggedIn()) {
            return false;
        }
        if (viewType == SubmissionContext.USER_PROFILE_HIDDEN_TAB) {
            return true;
        }
        return false;
    }

    /**
     * Offers two ways of opening a page for translation: the absolute URL built from
     * subContentSuffix, or that URL with its host passed through UrlUtils.replaceHost as
     * "i.reddit.com". It returns without showing anything when context or suffix is null. The
     * neutral button opens a help dialog rendered from HTML.
     */
    public static void showTranslateDialog(final Context context, final String subContentSuffix, final View anchor, final Runnable onSelection) {
        if (context == null || subContentSuffix == null) return;

        final String translatorUrl = UrlUtils.toAbsoluteRedditUrl(subContentSuffix);
        MaterialDialog dialog = AppUtils.createStyledDialogBuilder(context)
                .items(AppUtils.getString2(R.string.translate_page),
                        AppUtils.getString2(R.string.translate_compact_page)
                )
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        if (StringUtils.equals(AppUtils.getString2(R.string.translate_page), text)) {
                            LinkHandler.openInChrome(context, translatorUrl, null);
                        } else if (StringUtils.equals(AppUtils.getString2(R.string.translate_compact_page), text)) {
                            LinkHandler.openInChrome(context, UrlUtils.replaceHost(translatorUrl, "i.reddit.com"), null);
                        }
                        // onSelection runs after any item is chosen, which lets the caller close
                        // its own sheet only once a choice has been made.
                        if (onSelection != null) {
                            onSelection.run();
                        }
                    }
                })
                .neutralText(R.string.whatsthis).onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        SpannableStringBuilder content = new SpannableStringBuilder(Html.fromHtml((AppUtils.getString2(R.string.translate_tutotrial_content))));

                        MaterialDialog helpDialog = AppUtils.createStyledDialogBuilder(context)
                                .content(content)
                                .positiveText(AppUtils.getString2(R.string.got_it))
                                .build();
                        UiHelper.showFullscreenDialog(helpDialog);
                    }
                 })
                .build();
        UiHelper.showFullscreenDialog(dialog);
    }
    /**
     * Copies content to the clipboard under itemText as the label, toasts the label followed by "
     * Copied!", and closes the dialog; a null context returns before anything happens, and null
     * content is copied as an empty string.
     */
    private static void copyToClipboard(Context c, MaterialDialog dialog, String itemText, String content) {
        if (c == null) {return;}
        content = content == null ? "" : content;
        ClipboardManager clipboard = (ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipUtils.createClip(itemText, content);
        clipboard.setPrimaryClip(clip);
        UiHelper.showToast(itemText + " Copied!");
        UiHelper.dismissDialog(dialog);
    }
    /**
     * Shows a titled dialog for one user with profile, block and report entries, routing the
     * selection by comparing the chosen text with each label; it does nothing when context or
     * userName is null.
     */
    public static void showUserDialog(final Context context, final String userName) {
        if (context == null || userName == null) return;
        MaterialDialog dialog = AppUtils.createStyledDialogBuilder(context)
                .title(userName)
                .items(AppUtils.getString2(R.string.view_profile),
                        AppUtils.getString2(R.string.block_account), AppUtils.getString2(R.string.report_account))
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        if (StringUtils.equals(
                                AppUtils.getString2(R.string.view_profile)
                                , text)) {
                            Intent intent = new Intent(context, UserProfileActivity.class);
                            intent.putExtra("username", userName);
                            context.startActivity(intent);
                        } else if (StringUtils.equals(AppUtils.getString2(R.string.block_account), text)) {
                            UserProfileActivity.showBlockUserDialog(context, userName);
                        } else if (StringUtils.equals(AppUtils.getString2(R.string.report_account), text)) {
                            ReportUtils.reportUser(context, userName);
                        }
                    }
                })
                .build();
        UiHelper.showFullscreenDialog(dialog);
    }

    /**
     * Inflates the sheet, puts the plain title on top and fills the table. The order of the add
     * calls below is the order of the items on screen. Each call asks for a row with the current
     * column count, and items that decide not to add themselves leave that row free for the next
     * one.
     */
    private View buildBottomSheet(final SheetDialog sheetDialog) {
        final View view = LayoutInflater.from(context).inflate(
                R.layout.submission_bs, null);
        TextView titleTextView = view.findViewById(R.id.titleTextView);
        titleTextView.setText(ContributionSpans.plainBody(submission));
        TableLayout parent = view.findViewById(R.id.bottom_sheet_container_table_layout);

        addInboxRepliesItem(sheetDialog, getRowForItem(parent, context, columnCount()));
        addEditItem(sheetDialog, getRowForItem(parent, context, columnCount()));
        addDeleteItem(sheetDialog, getRowForItem(parent, context, columnCount()));
        addLoadThemeItem(sheetDialog, getRowForItem(parent, context, columnCount()));
        addQaItem(sheetDialog, getRowForItem(parent, context, columnCount()));
        addHideItem(sheetDialog, getRowForItem(parent, context, columnCount()));
        addHideAboveItem(sheetDialog, getRowForItem(parent, context, columnCount()));
        addUnhideItem(sheetDialog, getRowForItem(parent, context, columnCount()));
        addAuthorItem(sheetDialog, getRowForItem(parent, context, columnCount()));
        addSubredditItem(sheetDialog, getRowForItem(parent, context, columnCount()));
        addBookmarkItem(sheetDialog, getRowForItem(parent, context, columnCount()));
        addTrackCommentItem(sheetDialog, getRowForItem(parent, context, columnCount()));
        addSaveItem(sheetDialog, getRowForItem(parent, context, columnCount()));
        addCopyItem(sheetDialog, getRowForItem(parent, context, columnCount()));
        addShareCrosspostItem(sheetDialog, getRowForItem(parent, context, columnCount()));
        addOpenExternallyItem(sheetDialog, getRowForItem(parent, context, columnCount()));
        addFilterItem(sheetDialog, getRowForItem(parent, context, columnCount()));
        addReportItem(sheetDialog, getRowForItem(parent, context, columnCount()));
        addTranslateItem(sheetDialog, getRowForItem(parent, context, columnCount()));
        addAwardItem(sheetDialog, getRowForItem(parent, context, columnCount()));
        addSwitchColumnsItem(sheetDialog, getRowForItem(parent, context, columnCount()));
        // Runs after every item has been placed, so the final layout follows the column count.
        rebalanceRows(parent);

        return view;
    }
    /**
     * Added only when canAward allows it; the click opens the contribution menu from PostPresenter
     * and then closes the sheet.
     */
    private void addAwardItem(SheetDialog sheetDialog, ViewGroup parent) {
        if (!canAward(submission)) {
            return;
        }
        final View view = createItem(parent, R.drawable.award_cup, R.string.award_details);
        parent.addView(view);
        view.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                app.post.PostPresenter.showContributionMenu(submission);
                UiHelper.cancelDialog(sheetDialog);
            }
        });
    }
    /**
     * Bookmarks are keyed by the submission's full name. The label and icon reflect the state at
     * build time, and the click re-checks it before adding or removing.
     */
    private void addBookmarkItem(final SheetDialog sheetDialog, ViewGroup parent) {
        String label = context.getString(R.string.bookmark_post);
        Drawable drawable;
        boolean isMonitored = BookmarkManager.getInstance().isBookmarked(submission.getFullName());
        if (isMonitored) {
            label = context.getString(R.string.unbookmark_post);
        }
        if (isMonitored) {
            drawable = ResourceUtils.getTintedDrawable(context, R.drawable.bookmark_check, ThemeCache.getThemeForContext(context).getMainTextColor());
        } else {
            drawable = ResourceUtils.getTintedDrawable(context, R.drawable.bookmark_plus_outline, ThemeCache.getThemeForContext(context).getMainTextColor());
        }
        // Created with the plus icon, then given the state-dependent drawable chosen above.
        final View view = createItemWithText(parent, R.drawable.bookmark_plus_outline, label);
        ImageView icon = view.findViewById(R.id.imageView);
        if (icon != null) icon.setImageDrawable(drawable);
        parent.addView(view);
        view.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                if (BookmarkManager.getInstance().isBookmarked(submission.getFullName())) {
                    BookmarkManager.getInstance().removeBookmark(submission.getFullName());
                } else {
                    BookmarkManager.getInstance().addBookmark(submission.getFullName());
                }
                UiHelper.cancelDialog(sheetDialog);
            }
        });
    }
    /**
     * Always added; opens showCopyDialog, which lists the copy targets, and closes the sheet.
     */
    private void addCopyItem(final SheetDialog sheetDialog, ViewGroup parent) {
        final View copyView = createItem(parent, R.drawable.copy, R.string.copy_dialog_title);
        parent.addView(copyView);
        copyView.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                showCopyDialog(context, submission);
                UiHelper.cancelDialog(sheetDialog);
            }
        });
    }
    /**
     * Only the author, compared with the logged-in username ignoring case, sees delete; the sheet
     * closes while the confirmation prompt from confirmDeletePost stays up.
     */
    private void addDeleteItem(final SheetDialog sheetDialog, ViewGroup parent) {
        if (StringUtils.equalsIgnoreCase(submission.getAuthor(), AccountManager2.getInstance().getUsername())) {
            final View view = createItem(parent, R.drawable.delete, R.string.delete);
            parent.addView(view);
            view.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    confirmDeletePost(true);
                    UiHelper.cancelDialog(sheetDialog);
                }
            });
        }
    }
    /**
     * Shown under the same owner check as delete, and opens showEditMenu.
     */
    private void addEditItem(final SheetDialog sheetDialog, ViewGroup parent) {
        if (StringUtils.equalsIgnoreCase(submission.getAuthor(), AccountManager2.getInstance().getUsername())) {
            final View view = createItem(parent, R.drawable.pencil_outline, R.string.edit_post_bottomsheet);
            parent.addView(view);
            view.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    showEditMenu();
                    UiHelper.cancelDialog(sheetDialog);
                }
            });
        }
    }
    /**
     * Always added; the filter choices themselves are built in showFilterDialog.
     */
    private void addFilterItem(final SheetDialog sheetDialog, ViewGroup parent) {
        final View view = createItem(parent, R.drawable.filter_outline,
                R.string.filter
        );
        parent.addView(view);
        view.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                showFilterDialog();
                UiHelper.cancelDialog(sheetDialog);
            }
        });
    }
    /**
     * Adds the subreddit row unless its display name is blank. The row opens the subreddit, and
     * the trailing icon toggles the subscription.
     */
    private void addSubredditItem(final SheetDialog sheetDialog, ViewGroup parent) {
        final String subName = ContributionSpans.displayName(submission);
        if (!StringUtils.isBlank(subName)) {
            View view = createSubItem(parent, true, R.drawable.subreddit_r, subName);

            // The subreddit's own icon is loaded only when the icon preference is on and the post
            // is NSFW or the small tablet thumbnail layout is in use; otherwise the tinted default
            // icon stays.
            if (ViewPrefs.getInstance().isShowSubredditIcon() &&
                    (BooleanUtils.isTrue(submission.isNsfw()) || ThumbnailLayout.isTabletSmallLayout())) {
                final ImageView imageView = view.findViewById(R.id.imageView);
                {
                    if (imageView != null) {
                        // From the cached pair, first is read as a color string and second as the
                        // image URL passed to the loader.
                        final Pair<String, String> pair = SubredditCache.getInstance().getSubredditInfo(submission);
                        if (pair != null && !StringUtils.isBlank(pair.second)) {
                            // Only a completed load changes anything; a failed or cancelled load
                            // leaves the tinted default icon in place.
                            ImageLoader.getInstance().loadImage(pair.second, new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {

                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    Integer color;
                                    // A blank or unparsable color leaves color null, and the icon
                                    // then gets no background fill.
                                    if (!StringUtils.isBlank(pair.first)) {
                                        try {
                                            color = ColorCache.getInstance().getColor(pair.first);
                                        } catch (Throwable t) {
                                            color = null;
                                        }
                                    } else {
                                        color = null;
                                    }
                                    if (color != null) {
                                        imageView.setBackgroundColor(color);
                                    }
                                    if (pair.second != null) {
                                        // Records the loaded image URL in the crash log under a
                                        // key that includes this class's name.
                                        CrashLog.logKeyValue("IU " + SubmissionMenu.class.getSimpleName(), pair.second);
                                    }
                                    imageView.setImageBitmap(loadedImage);
                                }
                            });
                        }

                    }

                }
            }

            // The icon's look comes from updateSubscribeIcon, and a click sets the subscription to
            // the opposite of the current favorite state and then closes the sheet.
            final ImageView subscribeIcon = view.findViewById(R.id.subscribeImageView);
            updateSubscribeIcon(subscribeIcon, submission.getSubredditName());
            subscribeIcon.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {

                    if (ContentStateCache.getInstance().isSubredditFavorite(submission.getSubredditName(), null)) {
                        FeatureFlags.setSubscribed(submission.getSubredditName(), false);
                    } else {
                        FeatureFlags.setSubscribed(submission.getSubredditName(), true);
                    }

                    UiHelper.cancelDialog(sheetDialog);
                }
            });

            parent.addView(view);
            view.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    // The subreddit screen receives the raw subreddit name, not the display name
                    // shown on the row.
                    Intent intent = new Intent(context, SubredditActivity.class);
                    intent.putExtra("subreddit", submission.getSubredditName());
                    context.startActivity(intent);
                    UiHelper.cancelDialog(sheetDialog);
                }
            });
        }
    }
    /**
     * Shown only where canHideAbove allows; the click only posts a SubmissionHolder event on the
     * default EventBus and closes the sheet.
     */
    private void addHideAboveItem(final SheetDialog sheetDialog, ViewGroup parent) {
        if (canHideAbove(viewType)) {
            final View view = createItem(parent, R.drawable.arrow_collapse_up, R.string.hide_above);
            parent.addView(view);
            view.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    EventBus.getDefault().post(new SubmissionHolder(submission));
                    UiHelper.cancelDialog(sheetDialog);
                }
            });
        }
    }
    /**
     * Added only when canHideSelf allows; on the search screen it shows a "not supported" toast
     * and does not hide.
     */
    private void addHideItem(final SheetDialog sheetDialog, ViewGroup parent) {
        if (canHideSelf()) {
            final View view = createItem(parent, R.drawable.eye_off_outline, R.string.hide);
            parent.addView(view);
            view.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    if (viewType == SubmissionContext.SEARCHSCREEN) {
                        UiHelper.showToastRes(R.string.hide_not_supprorted_search);
                    } else {
                        hidePost(submission, true);
                    }
                    UiHelper.cancelDialog(sheetDialog);
                }
            });
        }
    }
    /**
     * Builds a new sheet on every call, including the rebuild after switching columns; the sheet
     * is passed into the builder so that the item handlers can cancel it.
     */
    public void show() {
        SheetDialog sheetDialog = new SheetDialog(context, R.style.sheetDialog);
        sheetDialog.setContentView(buildBottomSheet(sheetDialog));
        UiHelper.showFullscreenDialog(sheetDialog);
    }
    /**
     * Deletes this menu's submission in the background using the inherited client. A failure is
     * recorded in the inherited errorType and handled in onPostExecute on the UI thread.
     */
    private class DeletePostTask extends RetryableAsyncTask<Void, Void> {
        @Override
        protected void onError(ApiError apiError, ErrorClassifier.ErrorType type) {
            // The error snackbar stays up until it is acted on; retry goes through
            // confirmDeletePost(false), so it skips the confirmation prompt.
            Snackbar snackbar = UiHelper.showSnackbarRes(R.string.error_post_delete, Snackbar.LENGTH_INDEFINITE);
            if (snackbar == null) return;
            snackbar.setAction(R.string.retry, new ClickListener() {
                @Override
                public void onClicked(View v) {
                    confirmDeletePost(false);
                }
            });
            snackbar.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                new ModerationManager(redditClient).delete(submission);
            } catch (Exception error) {
                // Records the classified error instead of throwing, so onPostExecute can pick the
                // error path.
                errorType = ErrorClassifier.classify(error);
                return null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (errorType != null) {
                onError(null, errorType);
            } else {
                // On success a ThreadSubmissionHolder event is posted for listeners, followed by a
                // short confirmation.
                EventBus.getDefault().post(new ThreadSubmissionHolder(submission));
                Snackbar snackbar = UiHelper.showSnackbarRes(R.string.post_delete_success, Snackbar.LENGTH_SHORT);
                if (snackbar != null) snackbar.show();
            }
        }
    }
    /**
     * Sets or removes a submission's flair. It does not depend on an outer instance, so it can be
     * created and retried on its own. A template with a non-null id is reported as setting flair;
     * anything else is reported as removal.
     */
    public static class FlairSetTask extends RetryableAsyncTask<Void, Void> {
        FlairTemplate flairTemplate;
        String flairText;
        Submission flairSubmission;

        public FlairSetTask(FlairTemplate flairTemplate, String flairText, Submission flairSubmission) {
            this.flairTemplate = flairTemplate;
            this.flairText = flairText;
            this.flairSubmission = flairSubmission;
        }

        @Override
        protected void onError(ApiError apiError, ErrorClassifier.ErrorType type) {
            Snackbar snackbar = UiHelper.showSnackbarRes(
                    flairTemplate != null && flairTemplate.getId() != null ? R.string.error_setting_flair : R.string.error_removing_flair
                    , Snackbar.LENGTH_INDEFINITE);
            if (snackbar == null) return;
            snackbar.setAction(R.string.retry, new ClickListener() {
                @Override
                public void onClicked(View v) {
                    // Retry creates a new task with the same arguments, because an AsyncTask
                    // instance can be executed only once.
                    new FlairSetTask(flairTemplate, flairText, flairSubmission).start();
                }
            });
            snackbar.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                new ModerationManager(redditClient).setFlair(flairSubmission.getSubredditName(), flairTemplate, flairText, flairSubmission);
            } catch (Exception error) {
                errorType = ErrorClassifier.classify(error);
                return null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (errorType != null) {
                onError(null, errorType);
            } else {
                // On success a SubmissionEvent is posted so that listeners can react, followed by
                // a set or removed confirmation.
                EventBus.getDefault().post(new SubmissionEvent(flairSubmission));
                Snackbar snackbar = UiHelper.showSnackbarRes(
                        flairTemplate != null && flairTemplate.getId() != null ? R.string.flair_set_success : R.string.flair_remove_success
                        , Snackbar.LENGTH_SHORT);
                if (snackbar != null) snackbar.show();
            }
        }
    }
    /**
     * Loads a subreddit's flair choices and lets the user pick one. onPreExecute shows a progress
     * dialog, doInBackground fetches the templates, and onPostExecute closes the progress and
     * shows either an error or the choice dialog, whose picks go to flairCallback.
     */
    public static class FlairLoadTask extends RetryableAsyncTask<Void, Void> {

        Context context;
        String subredditName;
        /**
         * Holds each template's text with HTML entities decoded, in the same order as flairList;
         * null texts are kept as null entries.
         */
        ArrayList<String> flairTemplates;
        List<FlairTemplate> flairList;
        FlairAdapter.FlairListener flairCallback;
        boolean removeAllowed;
        Runnable onRemoveFlair;
        /**
         * Created in onPreExecute; showProgress re-shows it, and it is dismissed in both the error
         * and success paths.
         */
        MaterialDialog progressDialog;
        /**
         * Filled only from an ApiException's explanation, and it takes precedence over errorType
         * in onPostExecute.
         */
        String errorMessage;

        public FlairLoadTask(Context context, String subredditName, FlairAdapter.FlairListener flairCallback, Runnable onRemoveFlair, boolean removeAllowed) {
            this.context = context;
            this.subredditName = subredditName;
            this.flairCallback = flairCallback;
            this.onRemoveFlair = onRemoveFlair;
            this.removeAllowed = removeAllowed;
        }

        /**
         * Appends the server message to the generic flair error when one is given; the retry
         * button starts a new task with the same arguments.
         */
        private void showFlairError(String message) {
            String errorMessage = MyApplication.getInstance().getString(R.string.error_grabbing_flair);
            if (!StringUtils.isBlank(message)) {
                errorMessage = errorMessage + " " + message;
            }
            Snackbar snackbar = UiHelper.makeSnackbarForCurrent(errorMessage, Snackbar.LENGTH_INDEFINITE);
            if (snackbar == null) return;
            snackbar.setAction(R.string.retry, new ClickListener() {
                @Override
                public void onClicked(View v) {
                    FlairLoadTask task = new FlairLoadTask(context, subredditName, flairCallback, onRemoveFlair, removeAllowed);
                    task.start();
                }
            });
            snackbar.show();
        }

        @Override
        protected void onError(ApiError apiError, ErrorClassifier.ErrorType type) {
            UiHelper.dismissDialog(progressDialog);
            // A 403 gets a short "not allowed" toast with no retry, while every other error gets
            // the retryable snackbar.
            if (type == ErrorClassifier.ErrorType.FORBIDDEN_403) {
                UiHelper.showShortToastRes(R.string.post_flair_not_allowed, 4);
            } else {
                showFlairError(null);
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                flairList = new AccountManager(redditClient).getFlairChoices(subredditName);
                flairTemplates = new ArrayList<>();
                for (FlairTemplate flair : flairList) {
                    String text = flair.getText();
                    if (text != null) {
                        // Html.fromHtml decodes entities such as "&amp;" to "&" before the text is
                        // stored.
                        text = Html.fromHtml(text).toString();
                    }
                    flairTemplates.add(text);
                }
            } catch (Exception error) {
                if (error instanceof ApiException) {
                    errorMessage = ((ApiException) error).getExplanation();
                }
                errorType = ErrorClassifier.classify(error);
                return null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            UiHelper.dismissDialog(progressDialog);
            super.onPostExecute(aVoid);
            // Checks in order: a server explanation first, then a classified error type, and only
            // with neither does it build the choice dialog.
            if (!StringUtils.isBlank(errorMessage)) {
                showFlairError(errorMessage);
            } else if (errorType != null) {
                onError(null, errorType);
            } else {
                FlairAdapter flairAdapter = new FlairAdapter(flairList, flairCallback);
                flairAdapter.setEditable(removeAllowed);
                MaterialDialog.Builder dialogBuilder = AppUtils.createStyledDialogBuilder(context)
                        .title(R.string.set_post_flair);

                // The neutral button runs onRemoveFlair when one was supplied and does nothing
                // otherwise.
                dialogBuilder.neutralText(R.string.remove_flair).onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        Runnable runnable = onRemoveFlair;
                        if (runnable != null) runnable.run();
                    }
                });
                dialogBuilder.positiveText(R.string.cancel);
                // An empty or null flair list shows a centered "no flair" message in place of the
                // adapter.
                if (ListUtils.isEmpty(flairList)) {
                    dialogBuilder
                            .content(R.string.no_flair_available)
                            .contentColor(ThemeCache.getThemeForContext(context).getMainTextColor())
                            .contentGravity(GravityEnum.CENTER);
                } else {
                    dialogBuilder.adapter(flairAdapter, null);
                }


                MaterialDialog flairSelectDialog = dialogBuilder.build();
                // The adapter receives the dialog after build(), since the dialog does not exist
                // before then.
                flairAdapter.setDialog(flairSelectDialog);

                UiHelper.showFullscreenDialog(flairSelectDialog);
            }
        }

        /**
         * Does nothing until onPreExecute has created the progress dialog.
         */
        public void showProgress() {
            MaterialDialog dialog = progressDialog;
            if (dialog != null) {
                UiHelper.showFullscreenDialog(dialog);
            }
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            {
                MaterialDialog progressDialog = AppUtils.createStyledDialogBuilder(context)
                        .progress(true, 0)
                        .content(R.string.grabbing_flair)
                        .cancelable(true)
                        .build();
                this.progressDialog = progressDialog;
                UiHelper.showFullscreenDialog(progressDialog);
            }
        }
    }

    /**
     * Marks or unmarks this menu's submission as NSFW in the background; markNsfw chooses the
     * direction and the message wording in both the error and success paths.
     */
    private class NsfwTask extends RetryableAsyncTask<Void, Void> {
        private boolean markNsfw;

        public NsfwTask(boolean markNsfw) {
            this.markNsfw = markNsfw;
        }

        @Override
        protected void onError(ApiError apiError, ErrorClassifier.ErrorType type) {
            Snackbar snackbar;
            if (markNsfw) {
                snackbar = UiHelper.showSnackbarRes(R.string.faile_to_NSFW_submission, Snackbar.LENGTH_INDEFINITE);
            } else {
                snackbar = UiHelper.showSnackbarRes(R.string.faile_to_UNNSFW_submission, Snackbar.LENGTH_INDEFINITE);
            }
            if (snackbar == null) return;
            snackbar.setAction(R.string.retry, new ClickListener() {
                @Override
                public void onClicked(View v) {
                    // Retry starts a new task with the same direction, because an AsyncTask
                    // instance can run only once.
                    new NsfwTask(markNsfw).start();
                }
            });
            snackbar.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                new ModerationManager(redditClient).setNsfw(submission, markNsfw);
            } catch (Exception error) {
                errorType = ErrorClassifier.classify(error);
                return null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (errorType != null) {
                onError(null, errorType);
            } else {
                // On success a SubmissionEvent is posted, then a short confirmation for the
                // direction that was applied.
                EventBus.getDefault().post(new SubmissionEvent(submission));
                Snackbar snackbar;
                if (markNsfw) {
                    snackbar = UiHelper.showSnackbarRes(R.string.tagged_as_NSFW_success, Snackbar.LENGTH_SHORT);
                } else {
                    snackbar = UiHelper.showSnackbarRes(R.string.untagged_as_NSFW_success, Snackbar.LENGTH_SHORT);
                }
                if (snackbar == null) return;
                snackbar.show();
            }
        }
    }
    /**
     * Implemented by the screen that owns the menu; onChanged is called only when the Q&A item's
     * save reports a change.
     */
    public interface Callback {
        void onChanged();
    }
}
