/*
 * Fetches a submission again by id whenever a SubmissionEvent arrives, then broadcasts the old and
 * new copies together. A single lazily created instance registers on the event bus in its
 * constructor. Each event starts an EditedSubmissionLoader, which fetches in the background. On
 * the main thread the loader then either posts a SubmissionPairHolder or shows an indefinite
 * snackbar whose retry action starts a fresh loader for the same submission.
 */
package app.holder;

import android.view.View;

import api.ApiError;
import app.util5.EventBusHelper;
import app.util5.ErrorClassifier;
import app.util5.RetryableAsyncTask;
import app.util5.UiHelper;

import com.google.android.material.snackbar.Snackbar;

import net.dean.jraw.models.Submission;

import o.o.joey.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SubmissionEditor {
    private static SubmissionEditor instance;

    /**
     * Creation is guarded by the class lock, so concurrent first calls still build and register
     * exactly one instance.
     */
    public static SubmissionEditor getInstance() {
        synchronized (SubmissionEditor.class) {
            if (instance == null) {
                instance = new SubmissionEditor();
            }
            return instance;
        }
    }

    /**
     * Runs on the main thread per ThreadMode.MAIN; each event starts its own loader, so repeated
     * events for one submission fetch it repeatedly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SubmissionEvent event) {
        Submission submission = event.getSubmission();

        new EditedSubmissionLoader(submission).start();
    }

    private SubmissionEditor() {
        EventBusHelper.registerSafely(this);
    }

    private class EditedSubmissionLoader extends RetryableAsyncTask<Void, Void> {
        Submission submission;
        Submission fetched;

        public EditedSubmissionLoader(Submission submission) {
            this.submission = submission;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                fetched = redditClient.getSubmission(submission.getId());
            } catch (Exception e) {
                errorType = ErrorClassifier.classify(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // A null errorType means the fetch did not throw, so the pair is posted with fetched
            // as its second element.
            if (errorType != null) {
                onError(null, errorType);
            } else {
                // Posts the original and the reloaded submission
                EventBus.getDefault().post(new SubmissionPairHolder(submission, fetched));
            }
        }

        @Override
        protected void onError(ApiError apiError, ErrorClassifier.ErrorType error) {
            Snackbar snackbar = UiHelper.showSnackbarRes(R.string.faile_to_load_edited_submission, Snackbar.LENGTH_INDEFINITE);

            // If UiHelper returns no snackbar, no error is shown and no retry is offered.
            if (snackbar == null) {
                return;
            }

            snackbar.setAction(R.string.retry, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Retries with a brand-new loader built on the outer editor through getOuter,
                    // not by rerunning this one.
                    getOuter().new EditedSubmissionLoader(submission).start();
                }
            });
            snackbar.show();
        }

        final SubmissionEditor getOuter() {
            return SubmissionEditor.this;
        }
    }
}
