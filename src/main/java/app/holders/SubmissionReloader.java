/*
 * Listens for SubmissionEvent, refetches the submission by its id on a background task, and
 * answers by posting a SubmissionPairHolder to the default EventBus. The singleton registers
 * itself through EventBusUtil in its constructor, so events reach it only after getInstance has
 * been called once. When the fetch fails, an indefinite snackbar offers a retry that starts the
 * whole fetch again from the original submission.
 */
package app.holders;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import net.dean.jraw.models.Submission;

import o.o.joey.R;

import org.greenrobot.eventbus.ThreadMode;

import api.ApiError;
import app.core.DialogUtils;
import app.util5.ErrorClassifier;
import app.util5.ErrorClassifier.ErrorType;
import app.core.EventBusUtil;
import app.core.RetryableAsyncTask;
import app.holder.SubmissionEvent;
import app.holder.SubmissionPairHolder;

/**
 * Reloads an edited submission and posts a SubmissionPairHolder carrying both the old and the
 * new object.
 */
public class SubmissionReloader {

    private static SubmissionReloader instance;

    private SubmissionReloader() {
        EventBusUtil.registerBus(this);
    }

    public static synchronized SubmissionReloader getInstance() {
        if (instance == null) {
            instance = new SubmissionReloader();
        }
        return instance;
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SubmissionEvent event) {
        // Runs on the main thread; only the network fetch happens later, in doInBackground.
        Submission submission = event.getSubmission();
        new ReloadSubmissionTask(submission).start();
    }

    private class ReloadSubmissionTask extends RetryableAsyncTask<Void, Void> {

        Submission submission;
        /**
         * original is the event's submission, kept for its id and for retries; submission stays
         * null until a fetch succeeds.
         */
        Submission original;

        public ReloadSubmissionTask(Submission submission) {
            this.original = submission;
        }

        @Override
        protected void onError(ApiError apiError, ErrorType errorType) {
            Snackbar snackbar = DialogUtils.makeSnackbar(R.string.faile_to_load_edited_submission, Snackbar.LENGTH_INDEFINITE);
            // When no snackbar can be made, the failure is dropped and no retry is offered.
            if (snackbar == null) {
                return;
            }

            snackbar.setAction(R.string.retry, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each retry is a fresh task built from the same original, so repeated
                    // failures keep offering a retry.
                    new ReloadSubmissionTask(original).start();
                }
            });
            snackbar.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                submission = redditClient.getSubmission(original
                        .getId());
            } catch (Exception e) {
                // Errors are not thrown on; the classified errorType is what onPostExecute checks.
                errorType = ErrorClassifier.classify(e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A set errorType routes to onError; otherwise the pair is posted with the old object
            // first and the refetched one second.
            if (errorType != null) {
                onError(null, errorType);
            } else {
                org.greenrobot.eventbus.EventBus.getDefault()
                        .post(new SubmissionPairHolder(original, submission));
            }
        }
    }
}
