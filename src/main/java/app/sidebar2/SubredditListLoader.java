/*
 * Searches subreddits for a query in the background and hands the filtered results to a
 * LoadListener on completion. If the gate is on and the query contains a bad word, the search is
 * skipped. Results are filtered on the main thread: nulls are dropped, adult-flagged names are
 * dropped while the gate is on, and names already in the selected list are dropped. Progress is
 * shown when the task starts and hidden on completion, error or cancellation.
 */
package app.sidebar2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import net.dean.jraw.models.Subreddit;

import app.censor.BadWordFilter;
import app.censor.ContentBlocker;
import app.censor.ThresholdGate;
import app.sidebar.SubredditSuggestAdapter;
import api.ApiError;
import app.util5.ErrorClassifier;
import app.util5.RetryableAsyncTask;
import app.util5.StringListUtils;

public class SubredditListLoader extends RetryableAsyncTask<Void, Void> {

    List<Subreddit> subreddits;
    private String query;
    LoadListener listener2;
    List<String> selectedNames;


    public interface LoadListener {
        void onSubredditsLoaded(String query, List<String> selectedSubreddits, List<Subreddit> subreddits);

        void showProgress();

        void hideProgress();
    }


    public SubredditListLoader(String query, List<String> selectedSubreddits, LoadListener listener) {
        this.listener2 = listener;
        this.query = query;

        // Copied because the names of kept results are appended to it below, which leaves the
        // caller's list unchanged.
        this.selectedNames = new ArrayList<>(selectedSubreddits);
    }

    @Override
    protected void onError(ApiError apiError, ErrorClassifier.ErrorType errorType) {
        listener2.hideProgress();
    }

    @Override
    public RetryableAsyncTask<Void, Void> startOn(Executor executor) {
        super.startOn(executor);
        // Progress is shown after scheduling; onPostExecute, onError and onCancelled each hide it.
        listener2.showProgress();
        return this;
    }

    @Override
    protected Void doInBackground(Void... voids) {

        try {

            // The bad-word check runs only when refreshGate returns true. A query it flags skips
            // the search and leaves subreddits null.
            boolean containsBadWord = ThresholdGate.getInstance().refreshGate() && BadWordFilter.getInstance().containsBadWord(query, false) ? true : false;
            if (!containsBadWord) {
                subreddits = redditClient.searchSubreddits(this.query, false);
            }


        } catch (Exception e) {
            errorType = ErrorClassifier.classify(e);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {

        super.onPostExecute(aVoid);

        if (errorType != null) {
            onError(null, errorType);
            return;
        } else {
            listener2.hideProgress();
        }


        // onSubredditsLoaded fires only for a non-null, nonempty search result; blocked or empty
        // searches only hide progress.
        if (subreddits != null && !subreddits.isEmpty()) {
            List<Subreddit> result = new ArrayList<>();
            for (Subreddit subreddit : subreddits) {
                if (subreddit == null) {
                    continue;
                }

                // Adult-flagged names are dropped only while the gate is on; names already
                // selected are dropped regardless of case.
                if (ThresholdGate.getInstance().refreshGate() && ContentBlocker.isAdultFlagged(subreddit.getDisplayName())) {
                    continue;
                } else if (StringListUtils.containsIgnoreCase(selectedNames, subreddit.getDisplayName())) {
                    continue;
                }

                result.add(subreddit);
                // Each kept name is appended with the INVISIBLE_SPACE prefix, the form
                // SuggestionInserter also accepts when it compares the top subreddit.
                selectedNames.add(SubredditSuggestAdapter.INVISIBLE_SPACE + subreddit.getDisplayName());


            }


            listener2.onSubredditsLoaded(this.query, selectedNames, result);
        }


    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        listener2.hideProgress();
    }
}
