/*
 * Each loadRules call stores the subreddit and starts a RulesLoadTask, cancelling the previous
 * one, so only the latest request is tracked. The task fetches the rules with redditClient in the
 * background and records any thrown failure as an error type. On completion it either posts the
 * rules or shows the error type as a toast and posts null. Observers read the result through
 * getRules.
 */
package app.rules;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import net.dean.jraw.models.Rules.ContentRules;

import org.apache.commons.lang3.StringUtils;

import api.ApiError;
import app.util5.ErrorClassifier;
import app.util5.RetryableAsyncTask;
import app.util5.UiHelper;

/**
 * Loads a subreddit's content rules and exposes them as LiveData. Null is posted for input
 * rejected by StringUtils.isBlank and after any failure.
 */
public class SubredditRulesViewModel extends AndroidViewModel {

    private RulesLoadTask rulesTask;
    private String subreddit;
    private MutableLiveData<ContentRules> rules = new MutableLiveData<>();


    public SubredditRulesViewModel(Application application) {
        super(application);
    }

    private void startRulesTask() {
        // The running task is cancelled before the field is replaced, so a later request
        // supersedes an earlier one.
        UiHelper.cancelTask(this.rulesTask);
        this.rulesTask = new RulesLoadTask();
        this.rulesTask.start();
    }


    private class RulesLoadTask extends RetryableAsyncTask<Void, Void> {

        private ContentRules fetchedRules;


        @Override
        protected void onError(ApiError apiError, ErrorClassifier.ErrorType errorType) {
            if (errorType != null) {
                UiHelper.showShortToast(errorType.toString(), 3);
            }
            postRules(null);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Throwable is caught so that even errors leave errorType set instead of ending
                // the task.
                fetchedRules = redditClient.getRules(subreddit);
            } catch (Throwable e) {
                errorType = ErrorClassifier.classify(e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            super.onPostExecute(aVoid);

            // The errorType set in the background decides between the error path and posting the
            // fetched rules.
            if (errorType != null) {
                onError(null, errorType);
                return;
            }

            postRules(fetchedRules);


        }


    }


    private void postRules(ContentRules rules) {
        // setValue must run on the main thread, so postRules is meant for main-thread callers such
        // as onPostExecute.
        this.rules.setValue(rules);
    }


    public LiveData<ContentRules> getRules() {
        return rules;
    }


    public void loadRules(String subreddit) {

        if (StringUtils.isBlank(subreddit)) {
            postRules(null);
            return;
        }

        // Stored before the task starts because doInBackground reads this field.
        this.subreddit = subreddit;

        startRulesTask();

    }


}
