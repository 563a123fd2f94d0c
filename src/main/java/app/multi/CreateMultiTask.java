/*
 * Creates a new multi for the signed-in account after checking that none of the user's existing
 * multis has the same display name. The background step fetches the user's multis, throws on a
 * duplicate name, then sends one create-or-update request with the chosen visibility and
 * subreddits. Any failure is classified into errorType instead of escaping, and onPostExecute then
 * shows either the failure toast or a success toast. The optional progress dialog opened in
 * onPreExecute is dismissed on both paths.
 */
package app.multi;

import java.util.ArrayList;
import java.util.List;

import app.accounts.FeatureFlags;
import api.ApiError;

import net.dean.jraw.http.GalnoNiaUpdateRequest;
import net.dean.jraw.managers.GalnoNiaManager;
import net.dean.jraw.models.GalnoNia;

import o.o.joey.MyApplication;
import o.o.joey.R;

import exceptions.MultiNameConflictException;

import app.core.CollectionUtils;
import app.core.DialogUtils;
import app.core.DialogUtils2;
import app.util5.ErrorClassifier;
import app.util5.ErrorClassifier.ErrorType;
import app.util5.RetryableAsyncTask;

public class CreateMultiTask extends RetryableAsyncTask<Void, Void> {
    com.afollestad.materialdialogs.MaterialDialog progressDialog;
    private boolean showProgress;
    private String owner;
    private List<String> subreddits;
    private String name;
    private GalnoNia.Visibility visibility;
    /**
     * Set on the background thread when the name check fails, and read in onPostExecute to trigger
     * a reload.
     */
    private boolean nameConflict = false;

    public CreateMultiTask(String owner, String name, List<String> subreddits, GalnoNia.Visibility visibility, boolean showProgress) {
        this.owner = owner;
        this.name = name;
        // Copied so later changes to the caller's list do not change what is sent.
        this.subreddits = new ArrayList<>(subreddits);
        this.visibility = visibility;
        this.showProgress = showProgress;
    }

    @Override
    protected void onError(ApiError error, ErrorType errorType) {
        DialogUtils.dismissDialog(progressDialog);

        String totalError;
        // The formatted failure line for the multi name, a newline, then the classified error
        // message.
        totalError = DialogUtils2.formatString(R.string.fail_create_multi, name) + "\n" + errorType.getMessage();
        DialogUtils.showToast(totalError, 3);
    }

    @Override
    protected Void doInBackground(Void... params) {

        try {
            List<GalnoNia> userMultis = new ArrayList<>(new GalnoNiaManager(redditClient).mine());

            List<String> userMultiNames = new ArrayList<>();
            for (GalnoNia galnoNia : userMultis) {
                userMultiNames.add(galnoNia.getDisplayName());
            }

            // refuse a name the user already has
            if (CollectionUtils.contains(userMultiNames, this.name)) {
                // Thrown so the duplicate goes through the same catch as network errors and ends
                // up in errorType.
                throw new MultiNameConflictException();
            }

            new GalnoNiaManager(redditClient).createOrUpdate(
                    new GalnoNiaUpdateRequest.Builder(owner, name).visibility(visibility).subreddits(subreddits).build());
        } catch (Exception e) {
            this.errorType = ErrorClassifier.classify(e);

            if (e instanceof MultiNameConflictException) {
                // The classified message is replaced with the name-conflict text, so the toast
                // explains the clash instead of a generic error.
                this.errorType.setMessage(DialogUtils2.getString(R.string.new_multi_name_conflict));
                nameConflict = true;
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (nameConflict) {
            // Runs before the error check, so a name conflict still reloads the flags before
            // onError shows the toast.
            FeatureFlags.getInstance().reload(false, false, true);
        }
        if (this.errorType != null) {
            onError(null, errorType);
            return;
        }
        DialogUtils.dismissDialog(progressDialog);
        String successMsg;
        // With exactly one subreddit the toast names it and the multi; with zero or several it
        // names only the multi.
        if (subreddits.size() == 1) {
            successMsg = DialogUtils2.formatString(R.string.add_sub_to_multi_success, subreddits.get(0), name);
        } else {
            successMsg = DialogUtils2.formatString(R.string.created_multi_success, name);
        }
        DialogUtils.showToast(successMsg, 5);
        FeatureFlags.getInstance().reload(false, false, true);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (!showProgress) {
            return;
        }
        // A failure while building or showing the dialog is ignored, and the task runs without
        // one.
        try {
            com.afollestad.materialdialogs.MaterialDialog.Builder b = DialogUtils2.builder(MyApplication.getCurrentActivity());
            b.progress(true, 0).content(R.string.create_multi_progress_dialog_content)
                    .cancelable(false);
            progressDialog = b.build();
            DialogUtils.showDialog(progressDialog);
        } catch (Exception e) {
        }
    }
}
