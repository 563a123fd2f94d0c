/*
 * Creates a galnonia in the background after checking the user's existing multis for a clashing
 * name, then reports the outcome on the UI thread. onPreExecute can show a progress dialog that
 * the user cannot dismiss. doInBackground records any failure in the inherited errorType field
 * instead of throwing it. onPostExecute sends a recorded error to onError, or else shows a success
 * toast. Both the error path and the success path dismiss the dialog, and FeatureFlags is reloaded
 * after a name clash or a success.
 */
package app.galnonia;

import java.util.ArrayList;
import java.util.List;

import net.dean.jraw.http.GalnoNiaUpdateRequest;
import net.dean.jraw.managers.GalnoNiaManager;
import net.dean.jraw.models.GalnoNia;

import app.accounts.FeatureFlags;
import api.ApiError;
import app.util5.AppUtils;
import app.util5.ErrorClassifier;
import app.util5.RetryableAsyncTask;
import app.util5.StringListUtils;
import app.util5.UiHelper;

import com.afollestad.materialdialogs.MaterialDialog;

import errors.ReaderException;

import o.o.joey.MyApplication;
import o.o.joey.R;

/**
 * Creates a new galnonia, refusing a name already used by one of the user's multis, compared
 * ignoring case.
 */
public class CreateMultiTask extends RetryableAsyncTask<Void, Void> {
    private String ownerName;
    private String multiName;
    private List<String> subreddits;
    private GalnoNia.Visibility visibility;
    private boolean showProgress;
    MaterialDialog progressDialog;
    /**
     * Set only when the name clashes, so that onPostExecute reloads FeatureFlags before it reports
     * that error.
     */
    private boolean failed = false;

    public CreateMultiTask(String ownerName, String multiName,
                           List<String> subreddits, GalnoNia.Visibility visibility, boolean showProgress) {
        this.ownerName = ownerName;
        this.multiName = multiName;
        // A copy is kept, so later changes to the caller's list do not change what gets sent.
        this.subreddits = new ArrayList<>(subreddits);
        this.visibility = visibility;
        this.showProgress = showProgress;
    }

    @Override
    protected void onError(ApiError p, ErrorClassifier.ErrorType error) {
        UiHelper.dismissDialog(progressDialog);
        UiHelper.showShortToast(
                AppUtils.getFormattedString(R.string.fail_create_multi, multiName) +
                        "\n" + error.getMessage(), 3);

    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // All of the user's multis are fetched first, because the clash check needs every
            // existing name.
            List<GalnoNia> multis = new ArrayList<>(
                    new GalnoNiaManager(redditClient).mine()
            );
            List<String> existingMultiNames = new ArrayList<>();
            for (GalnoNia m : multis) {
                existingMultiNames.add(m.getDisplayName());
            }
            // The comparison ignores case, so "Pics" clashes with an existing "pics" and the
            // create call is never made.
            if (StringListUtils.containsIgnoreCase(existingMultiNames, multiName)) {
                // Used only as a marker, which the catch below spots so it can put in the
                // name-conflict message.
                throw new ReaderException();
            }
            new GalnoNiaManager(redditClient).createOrUpdate(
                    new GalnoNiaUpdateRequest.Builder(ownerName, multiName)
                            .visibility(visibility)
                            .subreddits(subreddits)
                            .build());

        } catch (Exception e) {
            // Every exception is classified, the marker included, but only the marker gets the
            // custom message and sets failed.
            errorType = ErrorClassifier.classify(e);
            if (e instanceof ReaderException) {
                errorType.setMessage(AppUtils.getString2(R.string.new_multi_name_conflict));
                failed = true;
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        super.onPostExecute(v);
        if (failed) {
            FeatureFlags.getInstance().reload(false, false,
                    true);
        }
        if (errorType != null) {
            onError(null, errorType);
            return;
        }
        UiHelper.dismissDialog(progressDialog);
        // With exactly one subreddit the toast names both it and the multi, for example adding
        // "aww" to "cute"; with any other count it names only the multi.
        UiHelper.showShortToast(subreddits.size() == 1 ?
                AppUtils.getFormattedString(R.string.add_sub_to_multi_success,
                        subreddits.get(0), multiName) :
                AppUtils.getFormattedString(R.string.created_multi_success, multiName), 5);
        FeatureFlags.getInstance().reload(false, false,
                true);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (showProgress) {
            // If building or showing the dialog throws, the task still runs, and progressDialog
            // may stay null when dismissDialog is later called.
            try {
                progressDialog = AppUtils.createStyledDialogBuilder(
                        MyApplication.getCurrentActivity())
                        .progress(true, 0)
                        .content(R.string.create_multi_progress_dialog_content)
                        .cancelable(false)
                        .build();
                UiHelper.showFullscreenDialog(progressDialog);
            } catch (Exception e) {}
        }
    }
}
