/*
 * Builds and shows the long-press bottom sheet for one comment. It offers inbox replies, viewing
 * replies, the author profile, copy, share, translate, report and award. show creates the
 * SheetDialog first and hands it to buildView, so every item's click handler can cancel the sheet
 * after doing its work. buildView fills a table one item at a time in a fixed order, and each add
 * method checks its own visibility rule and may add nothing. Work is handed to helpers such as
 * SubmissionMenu, CommentPresenter, ReportUtils and ShareLinks, while reply viewing goes through
 * the supplied callback.
 */
package app.presenter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import theme.ThemeCache;

import net.dean.jraw.models.Comment;
import net.dean.jraw.models.Submission;

import o.o.joey.Activities.UserProfileActivity;
import o.o.joey.R;

import com.afollestad.materialdialogs.MaterialDialog;

import app.ui3.ClickListener;
import app.ui.dialog.SheetDialog;
import app.comments.CommentPresenter;
import app.comments.CommentViewModel;
import app.util5.AppUtils;
import app.util5.ContributionSpans;
import app.util5.ResourceUtils;
import app.util5.ShareLinks;
import app.util5.UiHelper;
import report.ReportUtils;

public class CommentSheet {
    Context context;
    Submission submission;
    Comment comment;
    /**
     * Passed to CommentPresenter.isOwnComment and ContributionSpans.isHiddenItem to decide which
     * items appear.
     */
    CommentViewModel account;
    /**
     * Supplies the share dialog opened by the share item.
     */
    CommentPresenter actions;
    /**
     * Optional; when it is null the view-replies item is never added.
     */
    private final CommentPresenter.CommentCallback viewer;

    public CommentSheet(CommentPresenter actions, Context context, Submission submission, Comment comment, CommentViewModel account, CommentPresenter.CommentCallback viewer) {
        this.submission = submission;
        this.context = context;
        this.comment = comment;
        this.account = account;
        this.viewer = viewer;
        this.actions = actions;
    }

    private View buildView(final SheetDialog dialog) {
        View view = LayoutInflater.from(context).inflate(R.layout.submission_bs, null);
        TextView title_tv = view.findViewById(R.id.titleTextView);
        // The header runs the comment body through Html.fromHtml, so any entities or tags in it
        // are rendered rather than shown raw.
        title_tv.setText(Html.fromHtml(comment.getBody()));

        final TableLayout tableLayout = view.findViewById(R.id.bottom_sheet_container_table_layout);
        // A row is requested from SubmissionMenu before each item with a span count of one. The
        // request happens even when the following add method returns early and adds nothing.
        ViewGroup currentRow = SubmissionMenu.getRowForItem(tableLayout, context, spanCount());

        // The call order below fixes the top-to-bottom order of items in the sheet.
        addInboxOption(dialog, currentRow);
        currentRow = SubmissionMenu.getRowForItem(tableLayout, context, spanCount());

        addCommentsOption(dialog, currentRow);
        currentRow = SubmissionMenu.getRowForItem(tableLayout, context, spanCount());

        addUserOption(dialog, currentRow);
        currentRow = SubmissionMenu.getRowForItem(tableLayout, context, spanCount());

        addCopyOption(dialog, currentRow);
        currentRow = SubmissionMenu.getRowForItem(tableLayout, context, spanCount());

        addShareOption(dialog, currentRow);
        currentRow = SubmissionMenu.getRowForItem(tableLayout, context, spanCount());

        addTranslateOption(dialog, currentRow);
        currentRow = SubmissionMenu.getRowForItem(tableLayout, context, spanCount());

        addReportOption(dialog, currentRow);
        currentRow = SubmissionMenu.getRowForItem(tableLayout, context, spanCount());

        addAwardOption(dialog, currentRow);

        return view;
    }

    private void addAwardOption(final SheetDialog sheet, ViewGroup currentRow) {
        // Left out when SubmissionMenu.canAward rejects the comment.
        if (!SubmissionMenu.canAward(comment)) return;

        View awardLayout = SubmissionMenu.createItem(currentRow, R.drawable.award_cup, R.string.award_details);
        currentRow.addView(awardLayout);

        awardLayout.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                app.post.PostPresenter.showContributionMenu(comment);
                UiHelper.cancelDialog(sheet);
            }
        });
    }

    private void addCopyOption(final SheetDialog sheet, ViewGroup currentRow) {
        View commentsLayout = SubmissionMenu.createSubItem(currentRow, false, R.drawable.copy, AppUtils.getString2(R.string.copy_dialog_title));
        ImageView copyIV = commentsLayout.findViewById(R.id.subscribeImageView);
        // The trailing image, found by the subscribeImageView id, is replaced with a right arrow
        // tinted in the view theme's main text color.
        copyIV.setImageDrawable(ResourceUtils.getTintedDrawable(context, R.drawable.arrow_right_filled, ThemeCache.getThemeForView(copyIV).getMainTextColor()));
        currentRow.addView(commentsLayout);

        commentsLayout.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                // A fresh adapter is made for each tap. It is built before the dialog, and
                // setDialog below gives it the dialog so its rows can dismiss it.
                CommentCopyAdapter adapter = new CommentCopyAdapter(context, submission, comment);

                MaterialDialog.Builder builder = AppUtils.createStyledDialogBuilder(context);
                final MaterialDialog dialog = builder.
                        title(R.string.copy_dialog_title)
                        .adapter(adapter, null)
                        .build();
                adapter.setDialog(dialog);
                UiHelper.showFullscreenDialog(dialog);
                // The sheet is cancelled only after the copy dialog is shown, so the copy dialog
                // stays up while the sheet closes.
                UiHelper.cancelDialog(sheet);
            }
        });
    }

    private void addInboxOption(final SheetDialog sheet, ViewGroup currentRow) {
        // Shown only when CommentPresenter.isOwnComment accepts the comment for this account.
        if (!CommentPresenter.isOwnComment(comment, account)) return;

        View item = SubmissionMenu.createItem(currentRow, R.drawable.outline_edit_notifications_24, R.string.inbox_replies);
        currentRow.addView(item);
        item.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                CommentPresenter.showInboxRepliesMenu(context, comment);
                UiHelper.cancelDialog(sheet);
            }
        });
    }

    private void addReportOption(final SheetDialog sheet, ViewGroup currentRow) {
        // Report and translate share the same hiding rule from ContributionSpans.isHiddenItem.
        if (ContributionSpans.isHiddenItem(account)) return;

        View item = SubmissionMenu.createItem(currentRow, R.drawable.flag_outline, R.string.report);
        currentRow.addView(item);
        item.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                ReportUtils.showReportFragment(comment);
                UiHelper.cancelDialog(sheet);
            }
        });
    }

    private void addShareOption(final SheetDialog sheet, ViewGroup currentRow) {
        View commentsLayout = SubmissionMenu.createSubItem(currentRow, false, R.drawable.share, AppUtils.getString2(R.string.share_literal));
        ImageView shareIV = commentsLayout.findViewById(R.id.subscribeImageView);
        shareIV.setImageDrawable(ResourceUtils.getTintedDrawable(context, R.drawable.arrow_right_filled, ThemeCache.getThemeForView(shareIV).getMainTextColor()));
        currentRow.addView(commentsLayout);
        commentsLayout.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                // Sharing is handed to the presenter with only the context; the comment is not
                // passed here.
                actions.showShareDialog(context);
                UiHelper.cancelDialog(sheet);
            }
        });
    }

    private void addTranslateOption(final SheetDialog sheet, ViewGroup currentRow) {
        if (ContributionSpans.isHiddenItem(account)) return;

        View item = SubmissionMenu.createItem(currentRow, R.drawable.translate, R.string.translate_with_google);
        currentRow.addView(item);
        item.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                // ShareLinks.formatComment produces the text that is handed to the translator.
                ShareLinks.openTranslator(context, ShareLinks.formatComment(comment));
                UiHelper.cancelDialog(sheet);
            }
        });
    }

    private void addUserOption(final SheetDialog sheet, ViewGroup currentRow) {
        // The name comes from ContributionSpans.authorName. If it is a removed-text value, the
        // whole profile item is left out.
        final String username = ContributionSpans.authorName(comment);

        if (ContributionSpans.isRemovedText(username)) return;
        View commentsLayout = SubmissionMenu.createSubItem(currentRow, true, R.drawable.account_circle_outline, username);
        ImageView moreIV = commentsLayout.findViewById(R.id.subscribeImageView);
        moreIV.setImageDrawable(ResourceUtils.getTintedDrawable(context, R.drawable.more, ThemeCache.getThemeForView(moreIV).getMainTextColor()));
        // The trailing 'more' icon opens a user dialog and leaves the sheet open, unlike a tap on
        // the row itself.
        moreIV.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                SubmissionMenu.showUserDialog(context, username);
            }
        });
        currentRow.addView(commentsLayout);
        commentsLayout.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                // Opens the profile screen with the name under the 'username' extra key.
                Intent intent = new Intent(context, UserProfileActivity.class);
                intent.putExtra("username", username);
                context.startActivity(intent);

                UiHelper.cancelDialog(sheet);
            }
        });
    }

    private void addCommentsOption(final SheetDialog sheet, ViewGroup currentRow) {
        // Needs a viewer that reports isItemSelected as true; see canViewReplies.
        if (!canViewReplies()) return;

        View commentsLayout = SubmissionMenu.createItem(currentRow, R.drawable.comment_right_arrow_outline, R.string.view_comment_and_replies);
        currentRow.addView(commentsLayout);
        commentsLayout.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                // With both a viewer and a comment present, the viewer gets the comment's id. The
                // sheet is cancelled in either case.
                if (viewer != null && comment != null) {
                    viewer.onItemSelected(comment.getId());
                    UiHelper.cancelDialog(sheet);
                }

                UiHelper.cancelDialog(sheet);
            }
        });
    }

    /**
     * One item per row for every row this sheet requests.
     */
    private static int spanCount() {
        return 1;
    }

    private boolean canViewReplies() {
        // Returns false without a viewer, so the replies item is left out when the sheet is opened
        // without a callback.
        if (viewer != null) return viewer.isItemSelected();
        return false;
    }

    public void show() {
        // The dialog exists before the view is built because every item's handler captures it to
        // cancel the sheet.
        final SheetDialog sheetDialog = new SheetDialog(context, R.style.sheetDialog);
        View view = buildView(sheetDialog);
        sheetDialog.setContentView(view);
        UiHelper.showFullscreenDialog(sheetDialog);
    }
}
