/*
 * Binds one row showing a subreddit of a galnonia, and runs the add or remove request for such a
 * membership. bind makes a tap open SubredditActivity and makes the remove button show a
 * confirmation dialog, whose Yes calls updateMembership. updateMembership posts a SubredditEvent
 * to EventBus and then starts MultiSubredditUpdateTask on ContributionActions.executor. That task
 * calls GalnoNiaManager off the UI thread. On failure it shows a toast and posts an inverted
 * event; on success it refreshes the account's multis, shows a toast and posts the event again.
 */
package app.galnonia;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.accounts.AccountManager2;
import app.accounts.FeatureFlags;
import app.actions.ContributionActions;
import app.holder.SubredditEvent;
import api.ApiError;
import app.ui3.ClickListener;
import app.util5.AppUtils;
import app.util5.ErrorClassifier;
import app.util5.RetryableAsyncTask;
import app.util5.UiHelper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import net.dean.jraw.managers.GalnoNiaManager;
import net.dean.jraw.models.MultiSubreddit;

import o.o.joey.Activities.SubredditActivity;
import o.o.joey.MyApplication;
import o.o.joey.R;

import org.greenrobot.eventbus.EventBus;

/**
 * Binds one subreddit row inside a galnonia. A tap opens SubredditActivity, and the remove
 * button asks for confirmation first.
 */
public class MultiSubredditBinder {
    /**
     * multi supplies both the text shown in the row and the name sent to SubredditActivity.
     * subredditName is only passed on to updateMembership.
     */
    MultiSubredditViewHolder holder;
    MultiSubreddit multi;
    String subredditName;

    public MultiSubredditBinder(MultiSubredditViewHolder holder, MultiSubreddit multi, String subredditName) {
        this.holder = holder;
        this.multi = multi;
        this.subredditName = subredditName;
    }

    public void bind() {
        holder.nameView.setText(multi.getDisplayName());
        holder.itemView.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                Context context = v.getContext();
                Intent intent = new Intent(context, SubredditActivity.class);
                // SubredditActivity receives the display name under the extra key "subreddit".
                intent.putExtra("subreddit", multi.getDisplayName());
                context.startActivity(intent);
            }
        });

        holder.removeView.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                // Any exception while building or showing the dialog is swallowed, so the tap then
                // does nothing.
                try {
                    MaterialDialog.Builder b =
                            AppUtils.createStyledDialogBuilder(v.getContext());
                    MaterialDialog dialog = b.content(
                            AppUtils.getFormattedString(
                                    R.string.remove_sub_from_multi_dialog_content, multi.getDisplayName()))
                            .positiveText(R.string.yes)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    // Removal runs without a progress dialog, with add set to
                                    // false.
                                    updateMembership(false, subredditName, multi.getDisplayName(), false);
                                }
                            }).negativeText(R.string.cancel)
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    // Cancel only closes the dialog: no event is posted and no
                                    // request is made.
                                    dialog.dismiss();
                                }
                            })
                            .build();
                    UiHelper.showFullscreenDialog(dialog);
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * The event is posted before the server call so listeners update at once. The task then runs
     * on ContributionActions.executor, and its onError posts the reverse event if the call fails.
     */
    public static void updateMembership(boolean showProgress, String subredditName, String multiName, boolean add) {
        // Posting happens on the calling thread before the task starts, so listeners see the
        // change before any network work.
        EventBus.getDefault().post(new SubredditEvent(subredditName,
                multiName, add));
        new MultiSubredditUpdateTask(showProgress, subredditName,
                multiName, add).startOn(ContributionActions.executor);
    }

    /**
     * Adds or removes one subreddit from a galnonia in the background. Failures are recorded in
     * errorType rather than thrown, and onPostExecute routes them to onError.
     */
    public static class MultiSubredditUpdateTask extends RetryableAsyncTask<Void, Void> {
        /**
         * Stays null unless showProgress is true and the dialog was built. onError and
         * onPostExecute both pass it to dismissDialog.
         */
        MaterialDialog progressDialog;
        String multiName;
        String subredditName;
        /**
         * true calls addSubreddit and false calls removeSubreddit. The same flag picks the toast
         * text and the event direction.
         */
        boolean addMode;
        boolean showProgress;

        /**
         * Takes the galnonia name before the subreddit name; doInBackground hands them to
         * GalnoNiaManager in that same order.
         */
        public MultiSubredditUpdateTask(boolean showProgress,
                                        String multiName, String subredditName, boolean add) {
            this.multiName = multiName;
            this.subredditName = subredditName;
            this.addMode = add;
            this.showProgress = showProgress;
        }

        @Override
        protected void onError(ApiError p, ErrorClassifier.ErrorType error) {
            UiHelper.dismissDialog(progressDialog);
            // The message comes from addMode, and error.getNoRetryMessage() is added after a
            // newline.
            UiHelper.showShortToast(
                    (addMode ? AppUtils.getFormattedString(R.string.add_sub_to_multi_fail,
                            subredditName, multiName) :
                            AppUtils.getFormattedString(R.string.remove_sub_to_multi_fail,
                                    subredditName, multiName)) + "\n" + error.getNoRetryMessage(), 3);
            //we got error; invert optimistic
            EventBus.getDefault().post(new SubredditEvent(multiName,
                    subredditName, !addMode));
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                if (addMode) {
                    new GalnoNiaManager(redditClient).addSubreddit(
                            multiName, subredditName);
                } else {
                    new GalnoNiaManager(redditClient).removeSubreddit(
                            multiName, subredditName);
                }
            } catch (Exception e) {
                // Exceptions are never rethrown. A non-null errorType is the only signal
                // onPostExecute has that the call failed.
                errorType = ErrorClassifier.classify(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            if (errorType != null) {
                onError(null, errorType);
                return;
            }
            UiHelper.dismissDialog(progressDialog);
            // Cached multis for the current account are refreshed only after a successful call.
            FeatureFlags.getInstance().refreshMultis(AccountManager2.getInstance().getUsername());
            UiHelper.showShortToast(
                    addMode ? AppUtils.getFormattedString(R.string.add_sub_to_multi_success,
                            subredditName, multiName) :
                            AppUtils.getFormattedString(R.string.remove_sub_to_multi_success,
                                    subredditName, multiName), 5);

            // The final state is posted once more after success, in addition to the optimistic
            // event from updateMembership.
            EventBus.getDefault().post(new SubredditEvent(multiName, subredditName, addMode));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (showProgress) {
                try {
                    // The dialog text depends on addMode. Exceptions from building or showing it
                    // are swallowed, as in CreateMultiTask.
                    String content = addMode ?
                            AppUtils.getString2(
                                    R.string.adding_sub_to_multi_progress_dialog_content) :
                            AppUtils.getString2(R.string.removing_sub_from_multi_progress_dialog_content);
                    progressDialog = AppUtils.createStyledDialogBuilder(
                            MyApplication.getCurrentActivity())
                            .progress(true, 0)
                            .content(content)
                            .cancelable(false)
                            .build();
                    UiHelper.showFullscreenDialog(progressDialog);
                } catch (Exception e) {}
            }
        }
    }
}
