/*
 * Binds one subreddit row of a multi, and adds or removes subreddits in a multi on the server.
 * Tapping a row opens that subreddit, and its remove button asks for confirmation and then calls
 * updateSubscription. updateSubscription posts a SubredditEvent at once and runs a SubUpdateTask
 * on a shared executor. The task sends the change; on success it refreshes the account's multis,
 * shows a toast and posts the same event again, and on failure it shows a toast and posts the
 * opposite event.
 */
package app.multi;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.accounts.AccountManager2;
import app.accounts.FeatureFlags;
import app.actions.ContributionActions;
import api.ApiError;
import app.holder.SubredditEvent;
import app.ui3.ClickListener;

import net.dean.jraw.managers.GalnoNiaManager;
import net.dean.jraw.models.MultiSubreddit;

import o.o.joey.Activities.SubredditActivity;
import o.o.joey.MyApplication;
import o.o.joey.R;

import app.core.DialogUtils;
import app.core.DialogUtils2;
import app.util5.ErrorClassifier;
import app.util5.ErrorClassifier.ErrorType;
import app.util5.RetryableAsyncTask;

public class MultiSubBinder {
    MultiSubHolder holder;
    MultiSubreddit multi;
    /**
     * Set from the list's multi name by the adapter, and passed to updateSubscription, which uses
     * it as the multi name.
     */
    String owner;

    public MultiSubBinder(MultiSubHolder holder, MultiSubreddit multi, String owner) {
        this.holder = holder;
        this.multi = multi;
        this.owner = owner;
    }

    public void bind() {
        holder.name.setText(multi.getDisplayName());

        // Opens SubredditActivity with the same multi.getDisplayName() value the row shows, passed as the
        // "subreddit" extra.
        holder.itemView.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                Context context = v.getContext();
                Intent toSubreddit = new Intent(context, SubredditActivity.class);
                toSubreddit.putExtra("subreddit", multi.getDisplayName());
                context.startActivity(toSubreddit);
            }
        });

        holder.remove.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                // If building or showing the dialog throws, the tap does nothing.
                try {
                    com.afollestad.materialdialogs.MaterialDialog.Builder dialogBuilder = DialogUtils2.builder(view.getContext());
                    dialogBuilder.content(DialogUtils2.formatString(R.string.remove_sub_from_multi_dialog_content, multi.getDisplayName()))
                            .positiveText( R.string.yes)
                            .onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                                    // Removal runs without a progress dialog, with the owner field
                                    // as the multi name.
                                    updateSubscription(false, owner, multi.getDisplayName(), false);
                                }
                            })
                            .negativeText(R.string.cancel)
                            .onNegative(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                                    // Cancel only closes the dialog; no event is posted and
                                    // nothing is sent.
                                    dialog.dismiss();
                                }
                            });

                    DialogUtils.showDialog(dialogBuilder.build());
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Adds subName to multiName when add is true and otherwise removes it, reporting the outcome
     * by toast and SubredditEvent.
     */
    public static class SubUpdateTask extends RetryableAsyncTask<Void, Void> {
        String multiName;
        String subName;
        boolean add;
        boolean showProgress;
        com.afollestad.materialdialogs.MaterialDialog progressDialog;

        public SubUpdateTask(boolean showProgress, String multiName, String subName, boolean add) {
            this.multiName = multiName;
            this.subName = subName;
            this.add = add;
            this.showProgress = showProgress;
        }

        @Override
        protected void onError(ApiError error, ErrorType errorType) {
            DialogUtils.dismissDialog(progressDialog);
            String errorMsg;
            if (add) {
                errorMsg = DialogUtils2.formatString(R.string.add_sub_to_multi_fail, subName, multiName);
            } else {
                errorMsg = DialogUtils2.formatString(R.string.remove_sub_to_multi_fail, subName, multiName);
            }

            // Example: a failed add shows the add-failure line for the sub and the multi, a
            // newline, then the classified message.
            errorMsg = errorMsg + "\n" + errorType.getMessage();

            DialogUtils.showToast(errorMsg, 3);
            // revert the change announced before the request
            org.greenrobot.eventbus.EventBus.getDefault().post(new SubredditEvent(multiName, subName, !add));

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                if (add) {
                    new GalnoNiaManager(redditClient).addSubreddit(multiName, subName);
                } else {
                    new GalnoNiaManager(redditClient).removeSubreddit(multiName, subName);
                }
            } catch (Exception e) {
                // The failure is kept in errorType and handled in onPostExecute.
                this.errorType = ErrorClassifier.classify(e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // A recorded error goes to onError with no ApiError, and onError posts the reversing
            // event.
            if (errorType != null) {
                onError(null, errorType);
                return;
            }
            DialogUtils.dismissDialog(progressDialog);
            // Multis are refreshed for whichever account is signed in now, not for one captured
            // when the task was created.
            FeatureFlags.getInstance().refreshMultis(AccountManager2.getInstance().getUsername());
            String successMessage;
            if (add) {
                successMessage = DialogUtils2.formatString(R.string.add_sub_to_multi_success, subName, multiName);
            } else {
                successMessage = DialogUtils2.formatString(R.string.remove_sub_to_multi_success, subName, multiName);
            }
            DialogUtils.showToast(successMessage, 5);
            // updateSubscription already posted this event, so on success listeners receive it a
            // second time.
            org.greenrobot.eventbus.EventBus.getDefault().post(new SubredditEvent(multiName, subName, add));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (!showProgress) {
                return;
            }

            // A failure here leaves progressDialog null, and the request still runs.
            try {
                String dialogMsg;

                if (add) {
                    dialogMsg = DialogUtils2.getString(R.string.adding_sub_to_multi_progress_dialog_content);
                } else {
                    dialogMsg = DialogUtils2.getString(R.string.removing_sub_from_multi_progress_dialog_content);
                }

                com.afollestad.materialdialogs.MaterialDialog.Builder dialogBuilder = DialogUtils2.builder(MyApplication.getCurrentActivity());
                dialogBuilder.progress(true, 0).content(dialogMsg)
                        .cancelable(false);
                progressDialog = dialogBuilder.build();
                DialogUtils.showDialog(progressDialog);
            } catch (Exception e) {
            }

        }

    }

    /**
     * multiOwner is used as the multi name for both the event and the request.
     */
    public static void updateSubscription(boolean showProgress, String multiOwner, String subName, boolean add) {
        // announce the change right away, the task reverts it on failure
        org.greenrobot.eventbus.EventBus.getDefault().post(new SubredditEvent(multiOwner, subName, add));
        SubUpdateTask s = new SubUpdateTask(showProgress, multiOwner, subName, add);
        // Runs on the shared ContributionActions executor.
        s.startOn(ContributionActions.executor);
    }
}
