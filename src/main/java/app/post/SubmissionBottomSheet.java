/*
 * Builds and shows the long-press action sheet for a single post, plus the smaller dialogs that
 * its entries open: share, copy, filter, edit, user, translate and flair. An instance holds the
 * post, the context, the screen the sheet was opened from and an optional anchor view. showMenu
 * inflates the sheet, and buildSheetView calls each add*Option method in a fixed order. Each of
 * those methods decides from login state, authorship, screen and preferences whether to add its
 * entry to a table row. Network changes such as flair, NSFW tagging and deletion run as
 * RetryableAsyncTask subclasses. Each task reports failure through a snackbar with a retry action
 * and success through an EventBus event plus a snackbar. The delete, flair-picker and NSFW tasks
 * are kept in fields so that a second request is refused while one is still pending or running.
 */
package app.post;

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

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.snackbar.Snackbar;

import app.holder.SubmissionHolder;
import app.holder.ThreadSubmissionHolder;
import app.holder.SubmissionArrayHolder;
import app.holder.SubmissionEvent;

import app.util5.UrlUtils;
import android.content.ClipData;
import app.util5.ColorCache;
import app.util5.ContributionCache;
import app.core.CollectionUtils;
import app.util5.CrashLog;
import app.core.DialogUtils;
import app.core.DialogUtils2;
import app.util5.ErrorClassifier;
import app.util5.ErrorClassifier.ErrorType;
import app.util5.FileUtils;
import app.util5.StringListDialogs;
import app.core.MediaUtils;
import app.core.PostTextBuilder;
import app.util5.ResourceUtils;
import app.util5.RetryableAsyncTask;
import app.util5.ShareLinks;

import app.media2.ShareImageHelper;

import app.actions.ContributionActions;
import app.actions.MediaCache;

import app.report.ReportActions;

import app.accounts.AccountManager2;
import app.accounts.SubredditCache;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import theme.ThemeConfig;
import theme.ThemeCache;
import theme.ThemeUtils;
import theme.ThemeManager;
import theme.ThemeEditor;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import app.prefs.FilterPrefs;
import settings.FeatureFlags;
import app.prefs.ViewPrefs;
import app.prefs.MenuReplacer;

import net.dean.jraw.managers.AccountManager;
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

import app.ui3.ClickListener;

import app.filter3.DomainFilter;

import app.ui.dialog.SheetDialog;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;

import com.nostra13.universalimageloader.core.assist.FailReason;
import api.ApiError;
import app.link.LinkOpener;
import app.link.LinkHandler;
import app.errors.NotFoundException;
import app.errors.CodedException;
import app.search.AmaDetector;
import bookmarks.BookmarkManager;
import app.elmevel.ElmeVelManager;
import app.comments.CommentPresenter;
import app.feed2.PostActions;
import app.lists.ListUtils;
import app.notify.ContentStateCache;
import app.cache2.SubmissionCache;
import app.display.PostFlags;
import org.greenrobot.eventbus.EventBus;
import styling.ViewStyler;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import app.settings.AppSettings;
import net.dean.jraw.ApiException;
import net.dean.jraw.models.FlairTemplate;
import app.presenter.SubmissionContext;
import app.presenter.SelectableTextDialog;
import app.presenter.FlairAdapter;

/**
 * Holds one post and the state needed to build its sheet; nothing is inflated or shown until
 * showMenu is called, and the static helpers can be used without an instance.
 */
public class SubmissionBottomSheet {

    private final Submission submission;
    private final Context context;
    /**
     * Screen the sheet was opened from; canHide, canHideAbove, isHiddenTab and the search check in
     * addHideOption compare it against SubmissionContext values to decide which hide entries
     * appear.
     */
    private final SubmissionContext location;
    /**
     * Called only from the Q&A entry, and only when SubmissionCache reports that saving the post
     * succeeded.
     */
    private final ActionListener listener;
    /**
     * May be null; it is passed to showShareDialog as the view captured by "share as image", which
     * shows a toast instead when it is null.
     */
    private final View anchorView;

    /**
     * Only stores the arguments; every dialog and view is built later, so the context must still
     * be usable when showMenu runs.
     */
    public SubmissionBottomSheet(Context context, Submission submission,
                                 SubmissionContext location, ActionListener listener,
                                 View anchorView) {
        this.context = context;
        this.submission = submission;
        this.location = location;
        this.listener = listener;
        this.anchorView = anchorView;
    }

    /**
     * Loads the flair templates a subreddit offers on a background thread while a cancelable
     * progress dialog is shown. It then opens a picker whose selection goes to callback and whose
     * remove button runs onCancel. Because an AsyncTask instance can execute only once, the retry
     * path builds a new task with the same five arguments.
     */
    public static class FlairSelectTask extends RetryableAsyncTask<Void, Void> {
        /**
         * Progress dialog built in onPreExecute and dismissed at the start of onPostExecute and
         * onError; showDialog re-shows it when the same request is made again while loading.
         */
        MaterialDialog dialog;
        Context context;
        String subreddit;
        List<FlairTemplate> flairs;
        FlairAdapter.FlairListener callback;
        /**
         * Run by the picker's neutral "remove flair" button; may be null, in which case that
         * button only closes the picker.
         */
        Runnable onCancel;
        /**
         * Passed to FlairAdapter.setEditable so that the adapter can let the user edit the flair
         * text.
         */
        boolean editMode;
        /**
         * Set only when the failure was an ApiException; a non-empty value makes onPostExecute
         * show the detailed snackbar instead of going through onError.
         */
        String errorMessage;
        ArrayList<String> flairNames;

        public FlairSelectTask(Context context, String subreddit, FlairAdapter.FlairListener callback, Runnable onCancel, boolean editMode) {
            this.context = context;
            this.subreddit = subreddit;
            this.callback = callback;
            this.onCancel = onCancel;
            this.editMode = editMode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is cancelable, so the user can dismiss it; the background request still
            // completes and onPostExecute still runs.
            dialog = DialogUtils2.builder(context)
                    .progress(true, 0)
                    .content(R.string.grabbing_flair)
                    .cancelable(true)
                    .build();
            DialogUtils.showDialog(dialog);
        }

        /**
         * Joins the generic flair error text with the detail when one is given, so a detail of "X"
         * yields the base text, a space, then "X". When makeSnackbar returns null nothing is shown
         * and no retry is offered.
         */
        private void showError(String errorMsg) {
            String s = MyApplication.getInstance().getString(R.string.error_grabbing_flair);
            if (!StringUtils.isEmpty(errorMsg)) {
                s += " "  + errorMsg;
            }
            Snackbar snackbar = DialogUtils.makeSnackbar(s, Snackbar.LENGTH_INDEFINITE);
            if (snackbar == null) return;
            snackbar.setAction(R.string.retry, new ClickListener() {
                @Override
                public void onClicked(View view) {
                    // Builds a fresh task instead of restarting this one, since a finished
                    // AsyncTask cannot run again.
                    new FlairSelectTask(context, subreddit, callback,
                            onCancel, editMode).start();
                }
            });
            snackbar.show();
        }

        @Override
        protected void onError(ApiError error, ErrorType errorType) {
            // The progress dialog is dismissed before any message so that it does not stay over
            // the toast or snackbar.
            DialogUtils.dismissDialog(dialog);
            // A 403 gets a fixed toast with no retry, since retrying would hit the same refusal;
            // every other error type gets the retry snackbar without detail text.
            if (errorType == ErrorType.FORBIDDEN_403) {
                DialogUtils.showToast(R.string.post_flair_not_allowed, 4);
            } else {
                showError(null);
            }
        }

        @Override
        protected Void doInBackground(Void... p1) {
            try {
                // Runs off the main thread; redditClient is not declared here and is used as
                // inherited.
                AccountManager accountManager = new AccountManager(redditClient);
                // The whole list is fetched in one call; an exception here leaves flairs
                // unassigned, and the catch block records why.
                flairs = accountManager.getFlairChoices(subreddit);

                flairNames = new ArrayList<String>();
                // Names are added in the same order as the templates, and a template without text
                // adds a null entry so that indexes still line up.
                for (FlairTemplate flairTemplate: flairs) {
                    String flairName = flairTemplate.getText();
                    if (flairName != null) {
                        // Flair text can contain HTML entities, so it is decoded into plain text
                        // before being stored.
                        flairName = Html.fromHtml(flairName).toString();
                    }
                    flairNames.add(flairName);
                }

            } catch (Exception t) {
                // Only ApiException carries a server explanation; other exceptions leave
                // errorMessage null and are reported through errorType alone.
                if (t instanceof ApiException) {
                    errorMessage = ((ApiException) t).getExplanation();
                }
                // errorType is set for every exception, including ApiException, so onPostExecute
                // falls back to it when the explanation is empty.
                errorType = ErrorClassifier.classify(t);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Dismissed before the superclass call and before any branch, so the progress dialog
            // never outlives the request on either path.
            DialogUtils.dismissDialog(dialog);
            super.onPostExecute(aVoid);
            // Order matters: a server explanation is preferred over the classified type, and the
            // picker is only built when neither was recorded.
            if (!StringUtils.isEmpty(errorMessage)) {
                showError(errorMessage);
            } else if (errorType != null) {
                onError(null, errorType);
            } else {
                // The adapter receives the callback directly, so choosing an entry calls
                // onFlairChanged with the template and text without going through this task.
                FlairAdapter strings = new FlairAdapter(flairs, callback);
                strings.setEditable(editMode);
                // The positive button is labelled cancel and has no handler, so it only closes the
                // picker; the neutral button is the remove path.
                MaterialDialog.Builder b = DialogUtils2.builder(context)
                        .title(R.string.set_post_flair)
                        .neutralText(R.string.remove_flair)
                        .onNeutral(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                if (onCancel != null) {
                                    onCancel.run();
                                }
                            }
                        }).positiveText(R.string.cancel);
                // With no templates the dialog shows a centred message instead of a list, and the
                // positive button is recoloured to the theme's main text colour.
                if (ListUtils.isEmpty(flairs)) {
                    b.content(R.string.no_flair_available).positiveColor(ThemeCache.getThemeForContext(context).getMainTextColor()).contentGravity(GravityEnum.CENTER);
                } else {
                    b.adapter(strings, null);
                }
                MaterialDialog materialDialog = b.build();
                // The adapter is given the dialog only after build, because the builder needed the
                // adapter before the dialog existed; the adapter can then close the picker itself.
                strings.setDialog(materialDialog);
                DialogUtils.showDialog(materialDialog);
            }
        }

        /**
         * Lets a repeated request bring back the loading dialog that the user dismissed, instead
         * of starting a second fetch.
         */
        public void showDialog() {
            if (dialog != null) {
                DialogUtils.showDialog(dialog);
            }
        }
    }

    /**
     * Sets or removes a post's flair. A null flairTemplate or one without an id (the removal
     * path's) selects the removal wording in both the error and success messages.
     */
    public static class FlairTask extends RetryableAsyncTask<Void, Void> {
        /**
         * When its id is null, the same task removes the flair rather than setting it, and both
         * messages use the removal wording.
         */
        FlairTemplate flairTemplate;
        Submission submission;
        /**
         * May be null; on the removal path from showEditMenu it is null together with an id-less
         * template.
         */
        String flairText;

        public FlairTask(FlairTemplate flairTemplate, String flairText, Submission submission) {
            this.flairTemplate = flairTemplate;
            this.submission = submission;
            this.flairText = flairText;
        }

        /**
         * The wording follows the same id test as onPostExecute, so a failed set and a failed
         * removal are reported differently.
         */
        @Override
        protected void onError(ApiError error, ErrorType errorType) {
            Snackbar snackbar;
            if (flairTemplate != null && flairTemplate.getId() != null) {
                snackbar = DialogUtils.makeSnackbar(R.string.error_setting_flair, Snackbar.LENGTH_INDEFINITE);
            } else {
                snackbar = DialogUtils.makeSnackbar(R.string.error_removing_flair, Snackbar.LENGTH_INDEFINITE);
            }
            if (snackbar == null) return;
            snackbar.setAction(R.string.retry, new ClickListener() {
                @Override
                public void onClicked(View view) {
                    // Retries with the same template, text and post in a new task instance.
                    new FlairTask(flairTemplate, flairText, submission).start();
                }
            });
            snackbar.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Both setting and removal go through the same setFlair call; only the template
                // and text passed differ.
                net.dean.jraw.managers.ModerationManager subredditManager = new net.dean.jraw.managers.ModerationManager(redditClient);
                subredditManager.setFlair(submission.getSubredditName(), flairTemplate,
                        flairText, submission);
            } catch (Exception t) {
                errorType = ErrorClassifier.classify(t);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Any recorded error stops here, before the event is posted, so listeners see a
            // SubmissionEvent only after a success.
            if (errorType != null) {
                onError(null, errorType);
                return;
            }
            // Posted before the snackbar so that anything showing this post can refresh even if no
            // snackbar can be made.
            EventBus.getDefault().post(new SubmissionEvent(submission));
            Snackbar snackbar;
            if (flairTemplate != null && flairTemplate.getId() != null) {
                snackbar = DialogUtils.makeSnackbar(R.string.flair_set_success,
                        Snackbar.LENGTH_SHORT);
            } else {
                snackbar = DialogUtils.makeSnackbar(R.string.flair_remove_success,
                        Snackbar.LENGTH_SHORT);
            }
            if (snackbar == null) return;
            snackbar.show();
        }
    }

    /**
     * An inner class, so it reads the enclosing sheet's submission and needs that instance alive
     * until it finishes.
     */
    private class NsfwTask extends RetryableAsyncTask<Void, Void> {
        /**
         * Target state: true tags the post as NSFW and false removes the tag; it also selects the
         * wording of every message.
         */
        private boolean nsfw;

        public NsfwTask(boolean nsfw) {
            super();
            this.nsfw = nsfw;
        }

        @Override
        protected void onError(ApiError error, ErrorType errorType) {
            Snackbar snackbar;
            if (nsfw) {
                snackbar = DialogUtils.makeSnackbar(R.string.faile_to_NSFW_submission,
                        Snackbar.LENGTH_INDEFINITE);
            } else {
                snackbar = DialogUtils.makeSnackbar(R.string.faile_to_UNNSFW_submission,
                        Snackbar.LENGTH_INDEFINITE);
            }
            if (snackbar == null) return;
            snackbar.setAction(R.string.retry, new ClickListener() {
                @Override
                public void onClicked(View view) {
                    // A retry keeps the same target state but bypasses the updateNsfw guard, since
                    // it builds and starts the task directly.
                    new NsfwTask(nsfw).start();
                }
            });
            snackbar.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                net.dean.jraw.managers.ModerationManager subredditManager = new net.dean.jraw.managers.ModerationManager(redditClient);
                // Sends the requested state as given; the task does not check whether the post
                // already has that state.
                subredditManager.setNsfw(submission, nsfw);
            } catch (Exception t) {
                errorType = ErrorClassifier.classify(t);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // On failure only the retry snackbar appears and no SubmissionEvent is posted.
            if (errorType != null) {
                onError(null, errorType);
                return;
            }
            EventBus.getDefault().post(new SubmissionEvent(submission));
            Snackbar snackbar;
            if (nsfw) {
                snackbar = DialogUtils.makeSnackbar(R.string.tagged_as_NSFW_success,
                        Snackbar.LENGTH_SHORT);
            } else {
                snackbar = DialogUtils.makeSnackbar(R.string.untagged_as_NSFW_success,
                        Snackbar.LENGTH_SHORT);
            }
            if (snackbar == null) return;
            snackbar.show();
        }
    }

    /**
     * An inner class that deletes the enclosing sheet's post; it has no fields of its own, so a
     * retry only needs a new instance.
     */
    private class DeletePostTask extends RetryableAsyncTask<Void, Void> {

        @Override
        protected void onError(ApiError error, ErrorType errorType) {
            Snackbar snackbar = DialogUtils.makeSnackbar(R.string.error_post_delete,
                    Snackbar.LENGTH_INDEFINITE);
            if (snackbar == null) return;
            snackbar.setAction(R.string.retry, new ClickListener() {
                @Override
                public void onClicked(View view) {
                    // The retry goes through callDeletePost(false), which skips the confirmation
                    // dialog but keeps the single-task guard.
                    callDeletePost(false);
                }
            });
            snackbar.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                net.dean.jraw.managers.ModerationManager submissionManager = new net.dean.jraw.managers.ModerationManager(redditClient);
                submissionManager.delete(submission);
            } catch (Exception t) {
                // Every exception is reduced to an ErrorType; onPostExecute treats any non-null
                // type as failure.
                errorType = ErrorClassifier.classify(t);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (errorType != null) {
                onError(null, errorType);
                return;
            }
            // Deletion posts a ThreadSubmissionHolder rather than the SubmissionEvent the flair
            // and NSFW tasks post, so a different set of subscribers is notified.
            EventBus.getDefault().post(new ThreadSubmissionHolder(submission));
            Snackbar snackbar = DialogUtils.makeSnackbar(R.string.post_delete_success,
                    Snackbar.LENGTH_SHORT);
            if (snackbar != null) {
                snackbar.show();
            }
        }
    }

    /**
     * With confirm true only a yes/no dialog is shown, and its yes button calls back with confirm
     * false; with confirm false the delete task starts immediately. The sheet's delete entry
     * passes true and the retry snackbar passes false.
     */
    private void callDeletePost(boolean confirm) {
        if (confirm) {
            DialogUtils.showDialog(DialogUtils2.builder(context)
                    .title(R.string.delete_submission_dialog_title)
                    .positiveText(R.string.yes)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // The confirmation dialog is dismissed before the task is started, so
                            // it is gone when the result snackbar appears.
                            DialogUtils.dismissDialog(dialog);
                            callDeletePost(false);
                        }
                    })
                    .cancelable(true).negativeText(R.string.no)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            DialogUtils.dismissDialog(dialog);
                        }
                    })
                    .build()
            );
        } else {
            // A task that is still PENDING or RUNNING blocks a new one, so a double tap or a quick
            // retry cannot send two deletes; a null or FINISHED task lets a new one start.
            if (deleteTask != null && deleteTask.getStatus() != AsyncTask.Status.FINISHED)
                return;
            deleteTask = new DeletePostTask();
            deleteTask.start();
        }
    }

    /**
     * One field per kind of task, each replaced by a new instance when a request starts and read
     * only by the guards that refuse a second request while the previous one is unfinished.
     */
    DeletePostTask deleteTask;
    FlairSelectTask flairTask;
    NsfwTask nsfwTask;

    /**
     * Offers the author's edit actions in a list built from the post's current state and
     * dispatches on the chosen label.
     */
    private void showEditMenu() {
        List<String> temp = new ArrayList<>();
        String editText = context.getString(R.string.edit_selftext);
        String flairText = context.getString(R.string.set_post_flair);
        String nsfwText = context.getString(R.string.mark_post_nsfw);
        String unNsfwText = context.getString(R.string.unmark_post_nsfw);

        // isSelfPost returns a Boolean; BooleanUtils.isTrue treats null as false, so a post with
        // an unknown type gets no self-text edit entry.
        if (BooleanUtils.isTrue(submission.isSelfPost())) {
            temp.add(editText);
        }
        temp.add(flairText);
        // Exactly one NSFW entry is offered, showing the opposite of the post's current state.
        if (submission.isNsfw()) {
            temp.add(unNsfwText);
        } else {
            temp.add(nsfwText);
        }

        MaterialDialog.Builder b = DialogUtils2.builder(context);
        // Titles can contain HTML entities, so the dialog title is decoded from HTML first.
        b.title(android.text.Html.fromHtml(submission.getTitle()));
        b.items(temp)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {

                        // Items are matched by their label, not by position, because the list
                        // varies. The edit entry appears only when submission.isSelfPost() is true, and
                        // only one of the two NSFW entries is present.
                        if (text.equals(editText)) {
                            Intent intent = new Intent(context, ReplyActivity.class);
                            // The post is put in ContributionCache under a fresh random token, and
                            // only that token goes into the intent, together with a flag marking
                            // this as an edit of a submission.
                            String token = UUID.randomUUID().toString();
                            ContributionCache.getInstance().putContribution(token, submission);
                            intent.putExtra("extra_contribution_token", token);
                            intent.putExtra("extra_edit_submission", true);
                            context.startActivity(intent);

                        } else if (text.equals(flairText)) {
                            // While a flair fetch is pending or running, choosing flair again
                            // re-shows its progress dialog instead of starting a second fetch.
                            if (flairTask != null && flairTask.getStatus() != AsyncTask.Status.FINISHED) {
                                flairTask.showDialog();
                                return;
                            }

                            // Selecting a template in the picker starts a FlairTask that sets it
                            // with the given text on this post.
                            FlairAdapter.FlairListener flairCallback = new FlairAdapter.FlairListener() {
                                @Override
                                public void onFlairChanged(FlairTemplate flairTemplate, String flairText) {
                                    new FlairTask(flairTemplate, flairText, submission).start();
                                }
                            };
                            Runnable onCancel = new Runnable() {
                                @Override
                                public void run() {
                                    // This is the remove-flair path. It sends a template built
                                    // from FlairTemplate.create(null, null) and a null flair text.
                                    new FlairTask(FlairTemplate.create(null, null), null, submission).start();
                                }
                            };
                            // Started in edit mode, so the picker's adapter is told that flair
                            // text may be edited.
                            flairTask = new FlairSelectTask(context, submission.getSubredditName(), flairCallback, onCancel, true);
                            flairTask.start();
                        } else if (text.equals(nsfwText)) {
                            // Both NSFW entries go through updateNsfw, which refuses a new change
                            // while one is still running.
                            updateNsfw(true);
                        } else if (text.equals(unNsfwText)) {
                            updateNsfw(false);
                        }

                    }
                });

        MaterialDialog dialog = b.build();
        DialogUtils.showDialog(dialog);
    }

    /**
     * Imports a theme posted as a post's self text. The CSS block is pulled out, parsed as JSON
     * into a ThemeConfig and validated, then saved under its own name and opened in theme
     * settings. Any exception from extraction, parsing or the throw below is caught at the end and
     * shown as the invalid-theme toast.
     */
    private void importTheme() {
        try {
            String theme = ThemeUtils.extractCssBlock(submission.getSelftext());
            // A new Jackson mapper for each import; readValue throws for text that is not JSON
            // matching ThemeConfig, which ends in the outer catch.
            ObjectMapper OBJECT_MAPPER = new ObjectMapper();
            final ThemeConfig themeData = OBJECT_MAPPER.readValue(theme, ThemeConfig.class);
            // Only a theme that passes this check is saved; an invalid one goes to the else branch
            // below.
            boolean valid = ThemeUtils.isValidTheme(themeData, false);
            if (valid) {
                try {
                    // When the name is already taken this call raises NotFoundException, which
                    // is caught below to offer an overwrite.
                    ThemeManager.getInstance().saveTheme(themeData, themeData.getName(), false, false, false);
                    openThemeSettings(themeData.getName());
                } catch (NotFoundException e) {

                    MaterialDialog.Builder b = DialogUtils2.builder(context);
                    b.title(R.string.overwrite_ask)
                            .content(e.getDescription())
                            .negativeText(R.string.no)
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    DialogUtils.dismissDialog(dialog);
                                }
                            });
                    b.positiveText(R.string.overwrite)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    try {
                                        // The same save as above except that the fourth argument
                                        // is true, which is the overwrite choice the user just
                                        // confirmed.
                                        ThemeManager.getInstance().saveTheme(themeData, themeData.getName(), false, true, false);
                                    } catch (CodedException e1) {
                                        DialogUtils.showToast(e1.getDescription(), 6);
                                    }
                                    openThemeSettings(themeData.getName());
                                }
                            });
                    MaterialDialog dialog = b.build();
                    DialogUtils.showDialog(dialog);
                } catch (CodedException e) {
                    DialogUtils.showToast(e.getDescription(), 6);
                }
            } else {
                // A theme that failed validation but has valid colours on a device without dynamic
                // colour support gets a specific toast; every other invalid theme throws here so
                // that the outer catch shows the invalid-theme toast.
                boolean isExportError = ThemeUtils.hasValidColors(themeData);
                if (isExportError && !ThemeEditor.isDynamicColorSupported()) {
                    DialogUtils.showToast(R.string.material_you_saving_error, 6);
                } else {
                    throw new NullPointerException();
                }
            }
        } catch (Exception e) {
            DialogUtils.showToast(R.string.invalid_theme, 6);
        }
    }

    /**
     * Starts the NSFW change unless the previous one is still pending or running, in which case
     * the request is dropped without any message.
     */
    private void updateNsfw(boolean nsfw) {
        if (nsfwTask != null && nsfwTask.getStatus() != AsyncTask.Status.FINISHED)
            return;
        nsfwTask = new NsfwTask(nsfw);
        nsfwTask.start();
    }

    /**
     * Returns either an empty string or the title followed by a newline, depending on the
     * include-title preference; callers append the link. For example, with the preference on, a
     * title "Cats" and the link U give "Cats\n" + U.
     */
    private static String buildShareText(Submission submission) {
        String s = "";
        String title = PostTextBuilder.getTitle(submission);
        boolean includeTitle = FeatureFlags.getInstance().isIncludeTitle();
        if (includeTitle) {
            s += title + "\n";
        }
        return s;
    }

    /**
     * Hiding needs a logged-in account and is limited to the subreddit, multireddit and search
     * screens; on every other screen, or when logged out, it returns false.
     */
    public static boolean canHide(SubmissionContext location) {
        if (!AccountManager2.getInstance().isLoggedIn()) return false;
        return location == SubmissionContext.NORMAL_SUB_VIEW
                || location == SubmissionContext.MULTI_VIEW
                || location == SubmissionContext.SEARCHSCREEN;
    }

    /**
     * Like canHide but without the search screen, so "hide above" is offered only in subreddit and
     * multireddit views.
     */
    public static boolean canHideAbove(SubmissionContext location) {
        if (!AccountManager2.getInstance().isLoggedIn()) return false;

        return location == SubmissionContext.NORMAL_SUB_VIEW
                || location == SubmissionContext.MULTI_VIEW;
    }

    /**
     * True when hiding is allowed and the hideAsAction setting is on; shouldShowHide uses it to
     * keep the hide entry out of the sheet in that case.
     */
    public static boolean canHideWithSetting(SubmissionContext location) {
        return canHide(location) && AppSettings.hideAsAction;
    }

    /**
     * For example, in a subreddit view while logged in, the entry is shown when hideAsAction is
     * off and left out when it is on.
     */
    private boolean shouldShowHide() {
        return canHide(location) && !canHideWithSetting(location);
    }

    /**
     * The unhide entry is offered only on the profile's hidden tab and only while logged in.
     */
    private boolean isHiddenTab() {
        if (!AccountManager2.getInstance().isLoggedIn()) return false;
        return location == SubmissionContext.USER_PROFILE_HIDDEN_TAB;
    }

    /**
     * The award entry needs a non-null contribution with at least one award. The "no awards"
     * display preference must be off, and at least one of the icon, total or coin-total display
     * preferences must be on.
     */
    public static boolean canAward(PublicContribution publicContribution) {
        if (publicContribution == null) return false;
        if (ViewPrefs.getInstance().isShouldDisplayNoAwards()) return false;
        return ListUtils.isNotEmpty(PostTextBuilder.getAwards(publicContribution))
                &&
                (ViewPrefs.getInstance().isShouldDisplayAwardIcon() || ViewPrefs.getInstance().isShouldDisplayAwardTotals() || ViewPrefs.getInstance().isShouldDisplayCoinTotalOfAwards());
    }

    /**
     * Opens the submit screen prefilled for a crosspost of this post. The full name goes under the
     * extra key shown, the title is added only when requested, and the post itself goes through
     * ContributionCache under a random token. A null context or post does nothing.
     */
    private static void startCrosspost(Submission submission, Context context,
                                       boolean includeTitle) {
        if (context == null || submission == null) return;
        Intent intent = new Intent(context, SubmitActivity.class);
        intent.putExtra("0dsldskl3209", submission.getFullName());
        if (includeTitle) {
            intent.putExtra("EXTRA_TITLE", PostTextBuilder.getTitle(submission));
        }

        String token = UUID.randomUUID().toString();
        ContributionCache.getInstance().putContribution(token, submission);

        intent.putExtra("EXTRA_SUBMISSION_TOKEN", token);
        context.startActivity(intent);
    }

    /**
     * Resolves the string resource and builds the same item as createTextItem, so the label also
     * passes through MenuReplacer.translate.
     */
    public static View createIconItem(ViewGroup parentView, int resId, int stringId) {
        String text = DialogUtils2.getString(stringId);
        return createTextItem(parentView, resId, text);
    }

    /**
     * Builds an item from the sub-item layout, which also has a subscribeImageView for a secondary
     * action. The icon is tinted with the theme's tint colour, and the item is optionally drawn as
     * a circle.
     */
    public static View createSubItem(ViewGroup parentView,
                                     boolean isRounded, int resId, String text) {

        Context context = parentView.getContext();
        View v = LayoutInflater.from(context)
                .inflate(R.layout.bottom_sheet_sub_item, parentView, false);
        final ShapeableImageView imageView = v.findViewById(R.id.imageView);
        TextView textView = v.findViewById(R.id.textView);

        imageView.setImageDrawable(ResourceUtils.getTintedDrawable(context, resId,
                ThemeCache.getThemeForContext(context).getTintColor())
        );

        if (isRounded) {
            // The corner size is set after layout, because before the view is measured getWidth
            // returns 0; a width of 48 gives a corner size of 24, which makes the image a circle.
            imageView.post(new Runnable() {
                @Override
                public void run() {
                    imageView.setShapeAppearanceModel(new ShapeAppearanceModel()
                            .withCornerSize(imageView.getWidth() / 2));
                }
            });
        }

        // Whole-word-only censoring is switched off for this label when the view is a CTextView.
        if (textView instanceof CTextView) {
            ((CTextView) textView).setCensorWholeWordsOnly(false);
        }
        // Unlike createTextItem, this text is set without passing through MenuReplacer.translate.
        textView.setText(text);
        // Taps on the horizontal scroll view inside the item would otherwise stop there, so they
        // are forwarded to the item's own click listener.
        attachTapListener(v.findViewById(R.id.hsv_submission_bottomsheet), v);
        return v;
    }

    /**
     * Builds a standard icon-and-label item, tinting the icon with the theme colour and passing
     * the label through MenuReplacer.translate before it is shown.
     */
    private static View createTextItem(ViewGroup parentView,
                                       int resId, String text) {
        Context context = parentView.getContext();
        View v = LayoutInflater.from(context)
                .inflate(R.layout.custom_bottom_sheet_item, parentView, false);
        ImageView imageView = v.findViewById(R.id.imageView);
        TextView textView = v.findViewById(R.id.textView);

        imageView.setImageDrawable(ResourceUtils.getTintedDrawable(context, resId,
                ThemeCache.getThemeForContext(context).getTintColor())
        );

        String censored = MenuReplacer.translate(text);
        if (textView instanceof CTextView) {
            ((CTextView) textView).setCensorWholeWordsOnly(false);
        }
        textView.setText(censored);
        attachTapListener(v.findViewById(R.id.hsv_submission_bottomsheet), v);
        return v;
    }

    /**
     * One column when the single-column sheet preference is on, otherwise two; read afresh on
     * every call, so a change takes effect on the next build.
     */
    private static int getColumnCount() {
        if (ViewPrefs.getInstance().isSingleColumnBottomsheet()) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Returns a row that can still take an item: the last row when it holds fewer than columnCount
     * children, otherwise a newly appended one. An empty table first gets a row, so the last child
     * always exists. With columnCount 2 and a full last row, a third row is appended and returned.
     */
    public static ViewGroup getOrCreateRow(TableLayout tableLayout, Context context, int columnCount) {
        // New rows fill the table's width and wrap their content's height.
        TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.WRAP_CONTENT
        );
        if (tableLayout.getChildCount() == 0) {
            TableRow row = new TableRow(context);
            row.setLayoutParams(layoutParams);
            tableLayout.addView(row);
        }
        int lastRowIndex = tableLayout.getChildCount() - 1;
        View v = tableLayout.getChildAt(lastRowIndex);
        // Only a TableRow counts; if the last child were some other view, a new row would be
        // appended.
        if (v instanceof TableRow) {
            TableRow tableRow = (TableRow) v;
            if (tableRow.getChildCount() < columnCount) {
                return tableRow;
            }
        }
        TableRow row = new TableRow(context);
        row.setLayoutParams(layoutParams);
        tableLayout.addView(row);
        return row;
    }

    // Moves all items out of their rows and refills the rows up to getColumnCount() items each.
    private void rebalanceRows(TableLayout tableLayout) {
        // Single-column sheets are left as built, because each row already holds one item.
        if (ViewPrefs.getInstance().isSingleColumnBottomsheet()) return;
        // Row count is taken once; rows are neither added nor removed below, so the same rows are
        // refilled.
        int childCount = tableLayout.getChildCount();
        LinkedList<View> linkedList = new LinkedList<>();
        for (int i = 0; i < childCount; i++) {
            View view = tableLayout.getChildAt(i);
            if (view instanceof TableRow) {
                TableRow tableRow = (TableRow) view;
                int childCount2 = tableRow.getChildCount();
                for (int j = 0; j < childCount2; j++) {
                    linkedList.add(tableRow.getChildAt(j));
                }
            }
        }
        // Each item is detached from its row first, since a view can only be added to a new parent
        // once it has none.
        for (View v : linkedList) {
            ViewParent viewParent = v.getParent();
            if (viewParent instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) viewParent;
                parent.removeView(v);
            }
        }
        // Items are dealt one per row per pass, so the order changes. With rows [A,B],[C,D],[E]
        // and two columns, the first pass gives A, B and C to rows 0 to 2, and the second gives D
        // and E to rows 0 and 1, ending as [A,D],[B,E],[C].
        while (!linkedList.isEmpty()) {
            for (int i = 0; i < childCount; i++) {
                View view = tableLayout.getChildAt(i);
                if (view instanceof TableRow) {
                    TableRow tableRow = (TableRow) view;
                    if (tableRow.getChildCount() < getColumnCount()) {
                        if (linkedList.isEmpty()) break;
                        View v = linkedList.poll();
                        if (v != null) {
                            tableRow.addView(v);
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds the author entry with a circular avatar icon. Tapping the item opens the profile, and
     * the separate "more" icon opens showUserDialog for that name. Nothing is added when the name
     * is empty or the literal "[deleted]".
     */
    private void addUserOption(final SheetDialog sheet, ViewGroup parentView) {
        final String user = PostTextBuilder.getAuthorName(submission);
        if (StringUtils.isEmpty(user)) return;
        if (StringUtils.equals(user, "[deleted]")) return;

        View v = createSubItem(parentView, true, R.drawable.account_circle_outline, user);
        ImageView plusIcon = v.findViewById(R.id.subscribeImageView);
        plusIcon.setImageDrawable(ResourceUtils.getTintedDrawable(context,
                R.drawable.more, ThemeCache.getThemeForView(plusIcon).getTintColor()));

        // The more-icon listener is set separately from the item's listener, so it opens the user
        // dialog without dismissing the sheet.
        plusIcon.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                showUserDialog(context, user);
            }
        });

        parentView.addView(v);
        v.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                Intent intent = new Intent(context, UserProfileActivity.class);
                // The profile intent uses submission.getAuthor(), while the label and the more-menu use
                // the name from PostTextBuilder.
                intent.putExtra("username", submission.getAuthor());
                context.startActivity(intent);
                DialogUtils.dismissDialog(sheet);
            }
        });
    }

    /**
     * Adds the subreddit entry. It can load the subreddit's icon over the placeholder, shows a
     * subscribe toggle for logged-in users, and opens the subreddit on tap. Nothing is added when
     * the name is empty.
     */
    private void addSubredditOption(final SheetDialog sheet, ViewGroup parentView) {
        final String subreddit = PostTextBuilder.getSubredditName(submission);
        if (StringUtils.isEmpty(subreddit)) return;
        View v = createSubItem(parentView, true, R.drawable.subreddit_r, subreddit);

        if (ViewPrefs.getInstance().isShowSubredditIcon()) {
            // The subreddit icon loads only when submission.isNsfw() is false or NSFW content is
            // allowed.
            if (BooleanUtils.isFalse(submission.isNsfw()) || PostFlags.isNsfwAllowed()) {
                final ImageView imageView = v.findViewById(R.id.imageView);
                if (imageView != null) {
                    // The cached pair is used as first, a colour key for the background, and
                    // second, the image address; an icon is loaded only when the second part is
                    // non-empty.
                    final Pair<String, String> thumb = SubredditCache.getInstance().getSubredditInfo(submission);
                    if (thumb != null && !StringUtils.isEmpty(thumb.second)) {
                        MediaCache.getImageLoader().loadImage(thumb.second, new ImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                // A colour that cannot be parsed is ignored, leaving the
                                // background unchanged while the bitmap is still set.
                                Integer color = null;
                                if (!StringUtils.isEmpty(thumb.first)) {
                                    try {
                                        color = ColorCache.getInstance().getColor(thumb.first);
                                    } catch (Throwable t) {
                                        // Invalid
                                    }
                                }
                                if (color != null) {
                                    imageView.setBackgroundColor(color);
                                }
                                if (thumb.second != null) {
                                    // Records the loaded image address in the crash log before the
                                    // bitmap is applied.
                                    CrashLog.logKeyValue("IU " + SubmissionBottomSheet.class.getSimpleName(), thumb.second);
                                }
                                imageView.setImageBitmap(loadedImage);
                            }

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }
                        });
                    }
                }
            }
        }

        final ImageView plusIcon = v.findViewById(R.id.subscribeImageView);
        // Sets the toggle's visibility from login state and its icon from whether the subreddit is
        // currently a favourite.
        updateSubscribeIcon(plusIcon, submission.getSubredditName());
        plusIcon.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                ContentStateCache.getInstance();
                // The toggle unsubscribes when the subreddit is already a favourite and subscribes
                // otherwise, then closes the sheet instead of updating the icon in place.
                if (ContentStateCache.isSubredditFavorite(submission.getSubredditName(), null)) {
                    app.accounts.FeatureFlags.setSubscribed(submission.getSubredditName(), false);
                } else {
                    app.accounts.FeatureFlags.setSubscribed(submission.getSubredditName(), true);
                }
                DialogUtils.dismissDialog(sheet);
            }
        });

        parentView.addView(v);
        v.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                Intent intent = new Intent(context, SubredditActivity.class);
                intent.putExtra("subreddit", submission.getSubredditName());
                context.startActivity(intent);
                DialogUtils.dismissDialog(sheet);
            }
        });
    }

    /**
     * Builds a two-line list row for the share and copy dialogs. The second line's scroll view
     * becomes visible only when line2 is non-empty. The right-hand button appears only when it has
     * text. Either runnable may be null, and a null one makes its tap do nothing.
     */
    private static View createMenuItem(ViewGroup parent,
                                       String line1, String line2, final Runnable onClick,
                                       String rightButtonText, final Runnable rightButtonRunnable) {
        // Inflated without a parent, so the layout parameters from XML are not applied; that is
        // why they are set explicitly below.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dialog_menu_item, null);
        TextView textView1 = v.findViewById(R.id.line1);
        TextView textView2 = v.findViewById(R.id.line2);
        HorizontalScrollView hsv = v.findViewById(R.id.hsv);

        textView1.setText(line1);
        textView2.setText(line2);
        if (!StringUtils.isEmpty(line2)) {
            hsv.setVisibility(View.VISIBLE);
        }
        v.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                if (onClick != null) {
                    onClick.run();
                }
            }
        });
        // Full width and wrap-content height, replacing the parameters lost by inflating with a
        // null parent.
        v.setLayoutParams(new ViewGroup.MarginLayoutParams(
                ViewGroup.MarginLayoutParams.MATCH_PARENT,
                ViewGroup.MarginLayoutParams.WRAP_CONTENT));

        // Taps on the scrolling second line are forwarded to this row so they also run onClick.
        attachTapListener(hsv, v);

        if (!StringUtils.isEmpty(rightButtonText)) {
            Button rightButton = v.findViewById(R.id.right_button);
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setText(rightButtonText);
            rightButton.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View view) {
                    if (rightButtonRunnable != null) {
                        rightButtonRunnable.run();
                    }
                }
            });
        }
        return v;
    }

    // Forwards single taps on a scrolling child to the item itself.
    private static void attachTapListener(View viewToAttach, final View parentView) {
        // Does nothing when either view is missing, for example when an inflated layout has no
        // scroll view with the expected id.
        if (viewToAttach == null || parentView == null) return;
        final GestureDetector gestureDetector = new GestureDetector(parentView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                parentView.performClick();
                return super.onSingleTapUp(e);
            }
        });
        viewToAttach.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                gestureDetector.onTouchEvent(motionEvent);
                return false;
            }
        });
    }

    /**
     * Offers to filter this post's subreddit, author, domain and flair. Each item is its label
     * string followed by the value, and the selection is matched back by that label prefix. Adding
     * a value already in a list leaves the list as it is, and the refresh toast appears after
     * every selection.
     */
    private void showFilterMenu() {
        List<String> items = new ArrayList<>();
        if (!StringUtils.isEmpty(submission.getSubredditName())) {
            items.add(DialogUtils2.getString(R.string.filter_sub_dialog_item) + submission.getSubredditName());
        }
        // The author is offered only when present and not hidden by
        // PostTextBuilder.isAuthorHidden.
        if (!StringUtils.isEmpty(submission.getAuthor()) && !PostTextBuilder.isAuthorHidden(submission)) {
            items.add(DialogUtils2.getString(R.string.filter_user_dialog_item) + submission.getAuthor());
        }
        // BooleanUtils.isNotTrue treats a null type as not a self post, so the domain is offered
        // for those as well when it is non-empty.
        if (BooleanUtils.isNotTrue(submission.isSelfPost())) {
            if (!StringUtils.isEmpty(submission.getDomain())) {
                items.add(DialogUtils2.getString(R.string.filter_domain_dialog_item) + submission.getDomain());
            }
        }
        if (!StringUtils.isBlank(DomainFilter.getDomain(submission))) {
            items.add(DialogUtils2.getString(R.string.filter_flair_dialog_item) + DomainFilter.getDomain(submission));
        }

        MaterialDialog.ListCallback listCallback = new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                if (StringUtils.startsWith(text, DialogUtils2.getString(R.string.filter_sub_dialog_item))) {
                    if (!CollectionUtils.contains(AppSettings.subredditFilterList, submission.getSubredditName())) {
                        AppSettings.subredditFilterList.add(submission.getSubredditName());
                        StringListDialogs.saveStringList(AppSettings.subredditFilterList, "PREF_SUBREDDIT_FILTER_LIST", null);
                    }
                } else if (StringUtils.startsWith(text, DialogUtils2.getString(R.string.filter_user_dialog_item))) {
                    // The logged-in user's own name, compared ignoring case, is refused with a
                    // toast instead of being added to the user filter list.
                    if (StringUtils.equalsIgnoreCase(AccountManager2.getInstance().getUsername(), submission.getAuthor())) {
                        DialogUtils.showToast(R.string.self_filter_block, 2);
                    } else if (!CollectionUtils.contains(AppSettings.userFilterList, submission.getAuthor())) {
                        AppSettings.userFilterList.add(submission.getAuthor());
                        StringListDialogs.saveStringList(AppSettings.userFilterList, "PREF_USER_FILTER_LIST", null);
                    }
                } else if (StringUtils.startsWith(text, DialogUtils2.getString(R.string.filter_domain_dialog_item))) {
                    if (!CollectionUtils.contains(AppSettings.domainFilterList, submission.getDomain())) {
                        AppSettings.domainFilterList.add(submission.getDomain());
                        StringListDialogs.saveStringList(AppSettings.domainFilterList, "PREF_DOMAIN_FILTER_LIST", null);
                    }
                } else if (StringUtils.startsWith(text, DialogUtils2.getString(R.string.filter_flair_dialog_item))) {
                    // The flair filter is stored through FilterPrefs instead of an AppSettings
                    // list, and no duplicate check is done here.
                    FilterPrefs.getInstance().addFlairFilter(DomainFilter.getDomain(submission));
                }
                DialogUtils.showToast(R.string.filter_applied_refresh, 5);
            }
        };
        MaterialDialog.Builder b = DialogUtils2.builder(context)
                .title(R.string.filter)
                .items(items)
                .itemsCallback(listCallback);
        MaterialDialog dialog = b.build();
        DialogUtils.showDialog(dialog);
    }

    /**
     * Hides or unhides the post on the server through ContributionActions. When hiding, it first
     * posts a SubmissionArrayHolder event for this post and afterwards offers a long snackbar
     * whose undo unhides it. Unhiding shows no snackbar and posts no event.
     */
    public static void setHidden(final Submission submission,
                                 boolean hidden) {
        if (hidden) {
            EventBus.getDefault().post(new SubmissionArrayHolder(new Submission[]{submission}));
        }
        ContributionActions.setHidden(hidden, submission);
        if (hidden) {
            Snackbar snackbar = DialogUtils.makeSnackbar(R.string.post_hidden, Snackbar.LENGTH_LONG);
            if (snackbar != null) {
                snackbar.setAction(R.string.undo, new ClickListener() {
                    @Override
                    public void onClicked(View view) {
                        // Undo calls ContributionActions directly, so it posts no event and shows
                        // no second snackbar.
                        ContributionActions.setHidden(false, submission);
                    }
                });
                snackbar.show();
            }
        }
    }

    private void reportPost() {
        // Reporting is handled entirely by ReportActions; the sheet only passes the post.
        ReportActions.showReportFragment(submission);
    }

    /**
     * Opens theme settings with the imported theme's name as the theme to preview.
     */
    private void openThemeSettings(String themeName) {
        Intent intent = new Intent(context, ThemeSettingsNew.class);
        intent.putExtra("EXTRA_PREVIEW_THEME_NAME", themeName);
        context.startActivity(intent);
    }

    /**
     * Shows the share dialog with a checkbox that saves the include-title preference as soon as it
     * changes. Below it come rows for crossposting, the post's link (non-self posts only), the
     * comments permalink, the short link and an image of the anchor view. Every row closes the
     * dialog after running.
     */
    public static void showShareDialog(final Context context, final Submission submission,
                                       final View anchor) {
        View v = LayoutInflater.from(context).inflate(R.layout.share_layout, null);
        AppCompatCheckBox compatCheckBox = v.findViewById(R.id.include_title_checkbox);
        ViewStyler.styleCheckBox(compatCheckBox, null);
        compatCheckBox.setVisibility(View.VISIBLE);
        // The checkbox starts from the stored preference, and every row reads the preference when
        // tapped, so a change made in this dialog affects the rows that follow.
        compatCheckBox.setChecked(FeatureFlags.getInstance().isIncludeTitle());
        compatCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                FeatureFlags.getInstance().setIncludeTitle(isChecked);
            }
        });
        TextView title = v.findViewById(R.id.title);
        title.setText(R.string.share_dialog_title);
        title.setVisibility(View.VISIBLE);
        final String str = PostTextBuilder.getTitle(submission);
        MaterialDialog dialog = DialogUtils2.builder(context)
                .customView(v, true)
                .build();
        DialogUtils.showDialog(dialog);
        final ViewGroup vg = v.findViewById(R.id.childHolder);

        String crosspostText = DialogUtils2.getString(R.string.crosspost_post);
        vg.addView(createMenuItem(vg, crosspostText, null, new Runnable() {
            @Override
            public void run() {
                // Crossposting needs a logged-in account; otherwise only a toast is shown, and the
                // dialog is still dismissed.
                if (AccountManager2.getInstance().isLoggedIn()) {
                    startCrosspost(submission, context,
                            FeatureFlags.getInstance().isIncludeTitle());
                } else {
                    DialogUtils.showToast(R.string.login_to_action,
                            6);
                }
                DialogUtils.dismissDialog(dialog);
            }
        }, null, null));

        if (BooleanUtils.isNotTrue(submission.isSelfPost())) {
            String general = DialogUtils2.getString(R.string.share_link_submission);

            vg.addView(createMenuItem(vg, general, submission.getUrl(), new Runnable() {
                @Override
                public void run() {
                    // The shared text is buildShareText's optional title line followed by the
                    // link, with the post title passed as the first argument.
                    DialogUtils.shareText(str, buildShareText(submission) + submission.getUrl(),
                            context);
                    DialogUtils.dismissDialog(dialog);
                }
            }, null, null));
        }

        String permalink = DialogUtils2.getString(R.string.share_comments_submission);
        // submission.getPermalink() is appended to the fixed host exactly as returned.
        vg.addView(createMenuItem(vg, permalink, "https://www.reddit.com" + submission.getPermalink(), new Runnable() {
            @Override
            public void run() {

                DialogUtils.shareText(str, buildShareText(submission) + "https://www.reddit.com" + submission.getPermalink(),
                        context);
                DialogUtils.dismissDialog(dialog);
            }
        }, null, null));

        String shortLink = DialogUtils2.getString(R.string.share_post_shortlink);
        // The short link is computed once for the row's second line and again when the row is
        // tapped.
        vg.addView(createMenuItem(vg, shortLink, MediaUtils.getShortLink(submission), new Runnable() {
            @Override
            public void run() {
                DialogUtils.shareText(str, buildShareText(submission) + MediaUtils.getShortLink(submission),
                        context);
                DialogUtils.dismissDialog(dialog);
            }
        }, null, null));

        String sharePostAsImage = DialogUtils2.getString(R.string.share_post_as_image);
        vg.addView(createMenuItem(vg, sharePostAsImage, null, new Runnable() {
            @Override
            public void run() {
                // Without an anchor there is nothing to capture, so the generic no-retry error
                // toast is shown and the dialog is left open.
                if (anchor == null) {
                    DialogUtils.showToast(ErrorType.UNKNOWN_EXCEPTION.getNoRetryMessage(), 6);
                    return;
                }
                try {
                    // Renders the anchor view into a file and hands it to the share sheet; any
                    // Throwable from either step gives the generic error toast, and the dialog is
                    // dismissed in both cases.
                    File toShare = ShareImageHelper.saveViewAsImage(anchor, true);
                    FileUtils.shareFile(context, toShare);
                } catch (Throwable t) {
                    DialogUtils.showToast(ErrorType.UNKNOWN_EXCEPTION.getNoRetryMessage(), 6);
                }
                DialogUtils.dismissDialog(dialog);
            }
        }, null, null));
    }

    /**
     * Shows copy rows for the title, self text (rendered and markdown), link, permalink, short
     * link and author. Each row copies its value and closes the dialog, and the self-text rows
     * also offer a custom button for picking part of the text. A null context or post does
     * nothing.
     */
    public static void showCopyDialog(final Context context, final Submission submission) {
        if (context == null || submission == null) return;
        View v = LayoutInflater.from(context).inflate(R.layout.share_layout, null);
        TextView title = v.findViewById(R.id.title);
        title.setText(R.string.copy_dialog_title);
        title.setVisibility(View.VISIBLE);

        final MaterialDialog dialog = DialogUtils2.builder(context)
                .customView(v, true)
                .build();
        DialogUtils.showDialog(dialog);
        final ViewGroup vg = v.findViewById(R.id.childHolder);

        final String str = PostTextBuilder.getTitle(submission);
        String copyText = DialogUtils2.getString(R.string.copy_title_submission);
        // The row shows the title it will copy as its second line.
        vg.addView(createMenuItem(vg, copyText, str, new Runnable() {
            @Override
            public void run() {
                copyToClipboard(context, dialog,
                        DialogUtils2.getString(R.string.copy_title_submission),
                        str);
            }
        }, null, null));

        // The self-text entries appear only when submission.isSelfPost() is true and the text is not
        // blank.
        if (BooleanUtils.isTrue(submission.isSelfPost()) &&
                !StringUtils.isBlank(MediaUtils.getSelfText(submission))) {
            String selftext = DialogUtils2.getString(R.string.copy_selftext_submission);
            // This row copies the self text as returned by MediaUtils.getSelfText, while the
            // markdown row below copies the raw getSelftext value.
            vg.addView(createMenuItem(vg, selftext, null, new Runnable() {
                @Override
                public void run() {
                    copyToClipboard(context, dialog,
                            DialogUtils2.getString(R.string.copy_selftext_submission),
                            MediaUtils.getSelfText(submission));
                }
            }, DialogUtils2.getString(R.string.custom), new Runnable() {
                @Override
                public void run() {
                    // The custom button opens a dialog where the user selects part of the text,
                    // then closes the copy dialog.
                    String title = MediaUtils.getSelfText(submission);
                    SelectableTextDialog.showCopyTextDialog(context, title);
                    DialogUtils.dismissDialog(dialog);
                }
            }));

            String selftextMd = DialogUtils2.getString(R.string.copy_selftext_markdown_submission);
            vg.addView(createMenuItem(vg, selftextMd, null, new Runnable() {
                @Override
                public void run() {
                    copyToClipboard(context, dialog,
                            DialogUtils2.getString(R.string.copy_selftext_markdown_submission),
                            submission.getSelftext());
                }
            }, DialogUtils2.getString(R.string.custom), new Runnable() {
                @Override
                public void run() {
                    SelectableTextDialog.showCopyTextDialog(context, submission.getSelftext());
                    DialogUtils.dismissDialog(dialog);
                }
            }));
        }

        // The link row is offered for every post whose type is not known to be self, matching the
        // share dialog's test.
        if (BooleanUtils.isNotTrue(submission.isSelfPost())) {
            vg.addView(createMenuItem(vg, DialogUtils2.getString(R.string.copy_link_URL_submission),
                    submission.getUrl(), new Runnable() {
                        @Override
                        public void run() {
                            copyToClipboard(context, dialog,
                                    DialogUtils2.getString(R.string.copy_link_URL_submission),
                                    submission.getUrl());
                        }
                    }, null, null));
        }

        vg.addView(createMenuItem(vg, DialogUtils2.getString(R.string.copy_permalink_submission),
                MediaUtils.getPermalink(submission), new Runnable() {
                    @Override
                    public void run() {
                        copyToClipboard(context, dialog,
                                DialogUtils2.getString(R.string.copy_permalink_submission),
                                MediaUtils.getPermalink(submission));
                    }
                }, null, null));

        vg.addView(createMenuItem(vg, DialogUtils2.getString(R.string.copy_shortlink_submission),
                MediaUtils.getShortLink(submission), new Runnable() {
                    @Override
                    public void run() {
                        copyToClipboard(context, dialog,
                                DialogUtils2.getString(R.string.copy_shortlink_submission),
                                MediaUtils.getShortLink(submission));
                    }
                }, null, null));

        vg.addView(createMenuItem(vg, DialogUtils2.getString(R.string.copy_author_submission),
                submission.getAuthor(), new Runnable() {
                    @Override
                    public void run() {
                        copyToClipboard(context, dialog,
                                DialogUtils2.getString(R.string.copy_author_submission),
                                submission.getAuthor());
                    }
                }, null, null));
    }

    /**
     * Copies plain text under the given label and then shows a toast and closes the dialog; a null
     * value is copied as an empty string, and a null context does nothing.
     */
    private static void copyToClipboard(Context context,
                                        MaterialDialog dialog,
                                        String label, String theString) {
        if (context == null) return;
        if (theString == null) {
            theString = "";
        }
        ClipboardManager clipboard = (ClipboardManager)
                context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(label, theString);
        clipboard.setPrimaryClip(clip);
        // The toast reuses the row label, so copying the title shows that label followed by "
        // Copied!".
        DialogUtils.showToast(label + " Copied!");
        DialogUtils.dismissDialog(dialog);
    }

    /**
     * Offers view profile, block and report for a user name. The choice is matched by label text
     * rather than position. A null context or name does nothing.
     */
    public static void showUserDialog(final Context context, final String user) {
        if (context == null || user == null) return;
        MaterialDialog.Builder b = DialogUtils2.builder(context);
        final String option1 = DialogUtils2.getString(R.string.view_profile);
        final String option2 = DialogUtils2.getString(R.string.block_account);
        final String option3 = DialogUtils2.getString(R.string.report_account);

        b.title(user).
                items(option1, option2, option3)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        if (StringUtils.equals(option1, text)) {
                            Intent intent = new Intent(context, UserProfileActivity.class);
                            intent.putExtra("username", user);
                            context.startActivity(intent);
                        } else if (StringUtils.equals(option2, text)) {
                            UserProfileActivity.showBlockUserDialog(context, user);
                        } else if (StringUtils.equals(option3, text)) {
                            ReportActions.reportUser(context, user);
                        }
                    }
                });

        MaterialDialog dialog = b.build();
        DialogUtils.showDialog(dialog);
    }

    /**
     * Offers to open the post's page, converted to an absolute address, in a browser for
     * translation, then runs onComplete after any selection. The neutral button shows an HTML help
     * text. A null context or permalink does nothing, and the anchor argument is not used by this
     * code.
     */
    public static void showTranslateDialog(final Context context,
                                           String permalink,
                                           View anchor,
                                           final Runnable onComplete) {
        if (context == null || permalink == null) return;
        final String translateUrl = UrlUtils.toAbsoluteRedditUrl(permalink);

        MaterialDialog.Builder b = DialogUtils2.builder(context)
                .items(DialogUtils2.getString(R.string.translate_page))
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        if (StringUtils.equals(DialogUtils2.getString(R.string.translate_page), text)) {
                            // The full page is opened in Chrome through LinkHandler with no extra
                            // options.
                            LinkHandler.openInChrome(context, translateUrl, null);
                        } else if (StringUtils.equals(
                                DialogUtils2.getString(R.string.translate_compact_page), text)) {
                            LinkHandler.openInChrome(context,
                                    UrlUtils.replaceHost(translateUrl, "i.reddit.com"), null);
                        }
                        if (onComplete != null) {
                            onComplete.run();
                        }
                    }
                })
                .neutralText(R.string.whatsthis)
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The help text is stored as HTML in resources and converted to styled
                        // text before being shown.
                        CharSequence text = Html.fromHtml(DialogUtils2.getString(R.string.translate_tutotrial_content));
                        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
                        MaterialDialog d = DialogUtils2.builder(context)
                                .content(spannableStringBuilder)
                                .positiveText(DialogUtils2.getString(R.string.got_it))
                                .build();
                        DialogUtils.showDialog(d);
                    }
                });
        MaterialDialog materialDialog = b.build();
        DialogUtils.showDialog(materialDialog);
    }

    /**
     * Always added; the tap starts the report flow and closes the sheet.
     */
    private void addReportOption(final SheetDialog sheet, ViewGroup parentView) {
        View v = createIconItem(parentView, R.drawable.flag_outline, R.string.report);
        parentView.addView(v);
        v.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                reportPost();
                DialogUtils.dismissDialog(sheet);
            }
        });
    }

    /**
     * Shown only when the post's author equals the current username ignoring case, so only the
     * author can change inbox replies for the post.
     */
    private void addInboxRepliesOption(final SheetDialog sheet, ViewGroup parentView) {
        String author = submission.getAuthor();
        if (StringUtils.equalsIgnoreCase(author, AccountManager2.getInstance().getUsername())) {
            View v = createIconItem(parentView,
                    R.drawable.outline_edit_notifications_24, R.string.inbox_replies);
            parentView.addView(v);
            v.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View view) {
                    CommentPresenter.showInboxRepliesMenu(context, submission);
                    DialogUtils.dismissDialog(sheet);
                }
            });
        }
    }

    /**
     * Offers theme import only for posts in the theme subreddit; the tap runs importTheme and then
     * closes the sheet.
     */
    private void addLoadThemeOption(final SheetDialog sheet, ViewGroup parentView) {
        String subreddit = submission.getSubredditName();
        // This entry is shown only when submission.getSubredditName() matches the theme_subreddit string,
        // ignoring case.
        if (!StringUtils.equalsIgnoreCase(subreddit, DialogUtils2.getString(R.string.theme_subreddit))) return;

        View v = createIconItem(parentView,
                R.drawable.paint_sponge, R.string.load_theme_bottomsheet);
        parentView.addView(v);
        v.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                importTheme();
                DialogUtils.dismissDialog(sheet);
            }
        });
    }

    /**
     * Shown only to the author, compared ignoring case; the tap asks for confirmation through
     * callDeletePost(true) before anything is deleted.
     */
    private void addDeleteOption(final SheetDialog sheet, ViewGroup parentView) {
        String author = submission.getAuthor();
        if (StringUtils.equalsIgnoreCase(author, AccountManager2.getInstance().getUsername())) {
            View v = createIconItem(parentView
                    , R.drawable.delete, R.string.delete);
            parentView.addView(v);
            v.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View view) {
                    callDeletePost(true);
                    DialogUtils.dismissDialog(sheet);
                }
            });
        }
    }

    /**
     * Shown only to the author; the tap opens the edit menu, whose entries depend on the post type
     * and NSFW state.
     */
    private void addEditOption(final SheetDialog sheet, ViewGroup parentView) {
        String author = submission.getAuthor();
        if (StringUtils.equalsIgnoreCase(author, AccountManager2.getInstance().getUsername())) {
            View v = createIconItem(parentView,
                    R.drawable.pencil_outline, R.string.edit_post_bottomsheet);
            parentView.addView(v);
            v.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View view) {
                    showEditMenu();
                    DialogUtils.dismissDialog(sheet);
                }
            });
        }
    }

    /**
     * Adds the Q&A view entry unless AmaDetector.isAma reports the post as one.
     */
    private void addQaOption(final SheetDialog sheet, ViewGroup parentView) {
        if (AmaDetector.isAma(submission)) return;

        View v = createIconItem(parentView, R.drawable.mic_outline, R.string.qa_view);
        parentView.addView(v);
        v.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                // Opens the post through LinkOpener, then saves it to SubmissionCache; the sheet's
                // listener is told only when that save returns true.
                LinkOpener.open(true, context, submission,
                        false, false, null, null);
                if (SubmissionCache.getInstance().saveSubmission(submission, false)) {
                    listener.onAction();
                }
                DialogUtils.dismissDialog(sheet);
            }
        });
    }

    /**
     * Label and icon show the bookmark state at build time, but the tap re-checks the state, so it
     * toggles correctly even if it changed while the sheet was open.
     */
    private void addBookmarkOption(final SheetDialog sheet, ViewGroup parentView) {
        String text = context.getString(R.string.bookmark_post);
        boolean b = BookmarkManager.getInstance().isBookmarked(submission.getFullName());
        if (b) {
            text = context.getString(R.string.unbookmark_post);
        }
        Drawable drawable;
        if (b) {
            drawable = ResourceUtils.getTintedDrawable(context,
                    R.drawable.bookmark_check, ThemeCache.getThemeForContext(context).getTintColor());
        } else {
            drawable = ResourceUtils.getTintedDrawable(context,
                    R.drawable.bookmark_plus_outline, ThemeCache.getThemeForContext(context).getTintColor());
        }
        // The item is built with the default icon, which is then replaced by the state-specific
        // tinted drawable chosen above.
        View v = createTextItem(parentView, R.drawable.bookmark_plus_outline, text);
        ImageView icon = v.findViewById(R.id.imageView);
        if (icon != null) {
            icon.setImageDrawable(drawable);
        }
        parentView.addView(v);
        v.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                if (BookmarkManager.getInstance().isBookmarked(submission.getFullName())) {
                    BookmarkManager.getInstance().removeBookmark(submission.getFullName());
                } else {
                    BookmarkManager.getInstance().addBookmark(submission.getFullName());
                }
                DialogUtils.dismissDialog(sheet);
            }
        });
    }

    /**
     * Toggles tracking of new comments on this post; label and icon reflect the state when the
     * sheet is built, and the tap re-checks it.
     */
    private void addTrackCommentOption(final SheetDialog sheet, ViewGroup parentView) {
        String text = context.getString(R.string.track_new_comment);
        boolean b = ElmeVelManager.getInstance().isMonitored(submission.getFullName());

        if (b) {
            text = context.getString(R.string.do_not_track_new_comment);
        }
        Drawable drawable;
        if (b) {
            drawable = ResourceUtils.getTintedDrawable(context,
                    R.drawable.eye_remove_outline, ThemeCache.getThemeForContext(context).getTintColor());
        } else {
            drawable = ResourceUtils.getTintedDrawable(context,
                    R.drawable.comment_eye, ThemeCache.getThemeForContext(context).getTintColor());
        }

        View v = createTextItem(parentView, R.drawable.comment_right_arrow_outline, text);
        ImageView icon = v.findViewById(R.id.imageView);
        if (icon != null) {
            icon.setImageDrawable(drawable);
        }

        parentView.addView(v);
        v.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                if (ElmeVelManager.getInstance().isMonitored(submission.getFullName())) {
                    ElmeVelManager.getInstance().removeComment(submission.getFullName());
                } else {
                    // Adding passes the whole post while removing uses only its full name; after
                    // adding, a tutorial dialog is shown.
                    ElmeVelManager.getInstance().addComment(submission);
                    TutorialMaster.showTutorialDialog(0L,
                            null, DialogUtils2.getString(R.string.tutorial_on_track_add),
                            context, "ON_TRACKING_ADD", null);
                }
                DialogUtils.dismissDialog(sheet);
            }
        });
    }

    /**
     * Shown only when shouldShowHide is true. On the search screen the tap shows a toast saying
     * hiding is unsupported; elsewhere it hides the post with undo.
     */
    private void addHideOption(final SheetDialog sheet, ViewGroup parentView) {
        if (shouldShowHide()) {
            View v = createIconItem(parentView, R.drawable.eye_off_outline, R.string.hide);
            parentView.addView(v);
            v.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View view) {
                    if (location == SubmissionContext.SEARCHSCREEN) {
                        DialogUtils.showToast(R.string.hide_not_supprorted_search, 6);
                    } else {
                        setHidden(submission, true);
                    }
                    DialogUtils.dismissDialog(sheet);
                }
            });
        }
    }

    /**
     * Shown only on the profile's hidden tab while logged in; unhiding shows no undo snackbar.
     */
    private void addUnhideOption(final SheetDialog sheet, ViewGroup parentView) {
        if (isHiddenTab()) {
            View v = createIconItem(parentView, R.drawable.eye_outline, R.string.unhide);
            parentView.addView(v);
            v.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View view) {
                    setHidden(submission, false);
                    DialogUtils.dismissDialog(sheet);
                }
            });
        }
    }

    private void addHideAboveOption(final SheetDialog sheet, ViewGroup parentView) {
        if (canHideAbove(location)) {
            View v = createIconItem(parentView, R.drawable.arrow_collapse_up, R.string.hide_above);
            parentView.addView(v);
            v.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View view) {
                    // Only posts a SubmissionHolder event for this post; hiding the posts above it
                    // is left to whatever receives the event.
                    EventBus.getDefault().post(new SubmissionHolder(submission));
                    DialogUtils.dismissDialog(sheet);
                }
            });
        }
    }

    /**
     * Adds save or unsave, but not when logged out or when saving is shown as an action elsewhere.
     * A saved post gets a filled star in the accent colour, and an unsaved one gets an outline
     * star in the tint colour.
     */
    private void addSaveOption(final SheetDialog sheet, ViewGroup parentView) {
        String saveText = context.getString(R.string.save);
        boolean b = ContentStateCache.isContributionSaved(submission);
        if (b) {
            saveText = context.getString(R.string.unsave);
        }
        if (!AccountManager2.getInstance().isLoggedIn() || AppSettings.postSaveAsAction) return;

        Drawable drawable;
        if (b) {
            drawable = ResourceUtils.getTintedDrawable(context,
                    R.drawable.star, ThemeCache.getThemeForContext(context).getAccentColor());
        } else {
            drawable = ResourceUtils.getTintedDrawable(context,
                    R.drawable.star_outline, ThemeCache.getThemeForContext(context).getTintColor());
        }
        View v = createTextItem(parentView, R.drawable.star_outline, saveText);
        ImageView icon = v.findViewById(R.id.imageView);
        if (icon != null) {
            icon.setImageDrawable(drawable);
        }
        parentView.addView(v);
        v.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                // PostActions.toggleSave decides from the current state whether to save or unsave.
                PostActions.toggleSave(submission, context);
                DialogUtils.dismissDialog(sheet);
            }
        });
    }

    private void addCopyOption(final SheetDialog sheet, ViewGroup parentView) {
        View v = createIconItem(parentView, R.drawable.copy, R.string.copy_dialog_title);
        parentView.addView(v);
        v.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                showCopyDialog(context, submission);
                DialogUtils.dismissDialog(sheet);
            }
        });
    }

    private void addFilterOption(final SheetDialog sheet, ViewGroup parentView) {
        View v = createIconItem(parentView, R.drawable.filter_outline, R.string.filter);
        parentView.addView(v);
        v.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                showFilterMenu();
                DialogUtils.dismissDialog(sheet);
            }
        });
    }

    /**
     * Adds translation: tapping the item opens the translator with the formatted post, while the
     * more icon opens showTranslateDialog, which closes the sheet through its onComplete.
     */
    private void addTranslateOption(final SheetDialog sheet, ViewGroup parentView) {
        String text = DialogUtils2.getString(R.string.translate_with_google);

        View v = createSubItem(parentView,
                false, R.drawable.translate, text);

        final ImageView imageView = v.findViewById(R.id.subscribeImageView);
        // The more icon is tinted with the colour of the theme found for that view instead of the
        // context.
        imageView.setImageDrawable(ResourceUtils.getTintedDrawable(context, R.drawable.more,
                ThemeCache.getThemeForView(imageView).getTintColor()));
        imageView.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                showTranslateDialog(context, submission.getPermalink(), imageView, new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.dismissDialog(sheet);
                    }
                });
            }
        });

        parentView.addView(v);
        v.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                ShareLinks.openTranslator(context, ShareLinks.formatSubmission(submission));
                DialogUtils.dismissDialog(sheet);
            }
        });
    }

    private void addAwardOption(final SheetDialog sheet, ViewGroup parentView) {
        // Nothing is added unless canAward passes for this post.
        if (!canAward(submission)) return;
        View v = createIconItem(parentView, R.drawable.award_cup, R.string.award_details);
        parentView.addView(v);
        v.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                PostPresenter.showContributionMenu(submission);
                DialogUtils.dismissDialog(sheet);
            }
        });
    }

    private void addOpenExternallyOption(final SheetDialog sheet, ViewGroup parentView) {
        View v = createIconItem(parentView, R.drawable.openexternally, R.string.open_externally);
        parentView.addView(v);
        v.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                // Opens the post's link address, which for a self post is the post's own address.
                LinkHandler.openHtmlLink(submission.getUrl(), context);
                DialogUtils.dismissDialog(sheet);
            }
        });
    }

    /**
     * Label offers the opposite of the current layout; the tap flips the preference, closes this
     * sheet and opens a new one, so getColumnCount reads the new value while rows are built.
     */
    private void addSwitchColumnOption(final SheetDialog sheet, ViewGroup parentView) {
        String text;
        boolean inSingleColumn = ViewPrefs.getInstance().isSingleColumnBottomsheet();
        if (inSingleColumn) {
            text = DialogUtils2.getString(R.string.switch_bottomsheet_to_two_column);
        } else {
            text = DialogUtils2.getString(R.string.switch_bottomsheet_to_single_column);
        }
        View v = createTextItem(parentView, R.drawable.swap_horizontal, text);

        parentView.addView(v);
        v.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                ViewPrefs.getInstance().setSingleColumnBottomsheet(!ViewPrefs.getInstance().isSingleColumnBottomsheet());
                DialogUtils.dismissDialog(sheet);
                showMenu();
            }
        });
    }

    private void addCrosspostOption(final SheetDialog sheet, ViewGroup parentView) {
        // Left out when sharing is shown as an action elsewhere; the tap opens the share dialog
        // with this sheet's anchor view for the image option.
        if (ViewPrefs.getInstance().isShowShareAsAction()) return;
        View v = createIconItem(parentView, R.drawable.share, R.string.share_crosspost);
        parentView.addView(v);
        v.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                showShareDialog(context, submission, anchorView);
                DialogUtils.dismissDialog(sheet);
            }
        });
    }

    /**
     * Hidden when logged out and shown otherwise; both icons use the accent colour, a check for a
     * favourite and a plus for the rest.
     */
    private void updateSubscribeIcon(ImageView plusIcon, String subreddit) {
        if (!AccountManager2.getInstance().isLoggedIn()) {
            plusIcon.setVisibility(View.GONE);
        } else {
            plusIcon.setVisibility(View.VISIBLE);
        }
        ContentStateCache.getInstance();
        if (ContentStateCache.isSubredditFavorite(subreddit, null)) {
            plusIcon.setImageDrawable(
                    ResourceUtils.getTintedDrawable(context, R.drawable.check_circle,
                            ThemeCache.getThemeForContext(context).getAccentColor())
            );
        } else {
            plusIcon.setImageDrawable(
                    ResourceUtils.getTintedDrawable(context, R.drawable.plus_outline,
                            ThemeCache.getThemeForContext(context).getAccentColor())
            );
        }
    }

    /**
     * Builds the sheet content. Entries appear in the order of the add calls. Each call is handed
     * the current row from getOrCreateRow before the method decides whether to add anything, so a
     * skipped entry leaves its row free for the next one. rebalanceRows then redistributes the
     * items across the rows.
     */
    private View buildSheetView(final SheetDialog sheet) {
        View v = LayoutInflater.from(context).inflate(R.layout.submission_bs, null);
        TextView titleTextView = v.findViewById(R.id.titleTextView);
        // The sheet title uses PostTextBuilder's title, unlike the edit menu, which decodes the
        // raw title as HTML.
        titleTextView.setText(PostTextBuilder.getTitle(submission));

        TableLayout tableLayout = v.findViewById(R.id.bottom_sheet_container_table_layout);
        addInboxRepliesOption(sheet, getOrCreateRow(tableLayout, context, getColumnCount()));
        addEditOption(sheet, getOrCreateRow(tableLayout, context, getColumnCount()));
        addDeleteOption(sheet, getOrCreateRow(tableLayout, context, getColumnCount()));
        addLoadThemeOption(sheet, getOrCreateRow(tableLayout, context, getColumnCount()));
        addQaOption(sheet, getOrCreateRow(tableLayout, context, getColumnCount()));
        addHideOption(sheet, getOrCreateRow(tableLayout, context, getColumnCount()));
        addHideAboveOption(sheet, getOrCreateRow(tableLayout, context, getColumnCount()));
        addUnhideOption(sheet, getOrCreateRow(tableLayout, context, getColumnCount()));
        addUserOption(sheet, getOrCreateRow(tableLayout, context, getColumnCount()));
        addSubredditOption(sheet, getOrCreateRow(tableLayout, context, getColumnCount()));
        addBookmarkOption(sheet, getOrCreateRow(tableLayout, context, getColumnCount()));
        addTrackCommentOption(sheet, getOrCreateRow(tableLayout, context, getColumnCount()));
        addSaveOption(sheet, getOrCreateRow(tableLayout, context, getColumnCount()));
        addCopyOption(sheet, getOrCreateRow(tableLayout, context, getColumnCount()));
        addCrosspostOption(sheet, getOrCreateRow(tableLayout, context, getColumnCount()));
        addOpenExternallyOption(sheet, getOrCreateRow(tableLayout, context, getColumnCount()));
        addFilterOption(sheet, getOrCreateRow(tableLayout, context, getColumnCount()));
        addReportOption(sheet, getOrCreateRow(tableLayout, context, getColumnCount()));
        addTranslateOption(sheet, getOrCreateRow(tableLayout, context, getColumnCount()));
        addAwardOption(sheet, getOrCreateRow(tableLayout, context, getColumnCount()));
        addSwitchColumnOption(sheet, getOrCreateRow(tableLayout, context, getColumnCount()));
        // Runs after every entry has been added, since it redistributes the items already in the
        // rows.
        rebalanceRows(tableLayout);
        return v;
    }

    /**
     * Each call builds a new sheet dialog and passes it into buildSheetView so that every entry's
     * click can dismiss it; addSwitchColumnOption relies on this to rebuild the sheet with the new
     * layout.
     */
    public void showMenu() {
        SheetDialog sheetDialog = new SheetDialog(context, R.style.sheetDialog);
        sheetDialog.setContentView(buildSheetView(sheetDialog));
        DialogUtils.showDialog(sheetDialog);
    }

    /**
     * Callback from the sheet to its owner; onAction is called only after the Q&A entry has saved
     * the post to SubmissionCache.
     */
    public interface ActionListener {
        void onAction();
    }
}
