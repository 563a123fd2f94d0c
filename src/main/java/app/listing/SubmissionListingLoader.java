/*
 * Keeps one OriginalContentPaginator across pages and rebuilds it on a reset load or once
 * clearState has dropped it. load creates a LoadListingTask, whose constructor calls startLoading
 * before the task runs on the executor. The background step fetches one page and updates
 * exhausted; onPostExecute then passes the page to addSubmissions, or reports the error and calls
 * finishLoading(true). Sorting, time period, source filter and reset are read only when a
 * paginator is built.
 */
package app.listing;

import java.util.ArrayList;

import net.dean.jraw.models.Submission;

import app.filter4.SubmissionFilter;


import app.comments2.ContributionFeedFragment;

import app.core.DialogUtils;
import app.core.DialogUtils2;
import app.util5.ErrorClassifier;
import app.util5.ErrorClassifier.ErrorType;
import api.ApiError;
import app.util5.RetryableAsyncTask;
import net.dean.jraw.paginators.OriginalContentPaginator;
import net.dean.jraw.paginators.OriginalContentType;
import net.dean.jraw.paginators.Paginator;
import net.dean.jraw.paginators.Sorting;
import net.dean.jraw.paginators.TimePeriod;

/**
 * Loads submissions page by page through a submission paginator.
 */
public class SubmissionListingLoader extends ContributionFeedFragment {

    /**
     * Kept between pages; null makes the next load build a fresh one.
     */
    private Paginator<Submission> cachedListing;
    private LoadListingTask loadTask;

    /**
     * This field differs from LoadListingTask.reset. It goes to SubmissionFilter.updateHideState and to
     * addSubmissions as a separate argument.
     */
    boolean reset;
    OriginalContentType sourceFilter;
    Sorting sortType = DialogUtils2.getDefaultSort();
    TimePeriod timePeriod = DialogUtils2.getDefaultTimePeriod();

    private void applyListingSettings() {
        // Runs only right after doInBackground builds a paginator, so cachedListing is non-null;
        // each page asks for up to 25 submissions.
        cachedListing.setLimit(25);
        cachedListing.setTimePeriod(timePeriod);
        cachedListing.setSorting(sortType);
        cachedListing.setIncludeAll(true);
        SubmissionFilter.updateHideState(cachedListing, reset);
    }

    @Override
    protected void clearState() {
        // With the paginator gone, the next doInBackground rebuilds it, even on a non-reset load.
        this.cachedListing = null;
        this.items = null;
        this.exhausted = false; // and reset complete flag.
    }

    /**
     * Setters store values only. applyListingSettings runs when a paginator is built, so changes
     * take effect on the next refresh or after clearState.
     */
    public SubmissionListingLoader setReset(boolean reset) {
        refresh();
        this.reset = reset;
        return this;
    }

    public SubmissionListingLoader setSourceFilter(OriginalContentType type) {
        refresh();
        sourceFilter = type;
        return this;
    }

    public SubmissionListingLoader setTimePeriod(TimePeriod time) {
        refresh();
        timePeriod = time;
        return this;
    }

    public SubmissionListingLoader setSortType(Sorting order) {
        refresh();
        this.sortType = order;
        return this;
    }

    @Override
    protected void cancelLoad() {
        // loading is cleared even when no task exists; only the task from the latest load call is
        // referenced, so that is the one cancelled.
        loading = false;
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    @Override
    protected void onUnobserved() {
        super.onUnobserved();
        // The running task is also cancelled whenever the loader loses its observers.
        DialogUtils.cancelTask(loadTask);
    }

    @Override
    protected void load(boolean refresh) {
        // Replaces loadTask; startLoading runs now, on the calling thread, inside the task
        // constructor.
        loadTask = new LoadListingTask(refresh);
        loadTask.startOn(executor);
    }

    private class LoadListingTask extends RetryableAsyncTask<Void, ArrayList<Submission>> {
        /**
         * The task's own reset decides whether this load rebuilds the paginator, and it goes to
         * addSubmissions as the second argument.
         */
        private final boolean reset;

        public LoadListingTask(boolean reset) {
            this.reset = reset;
            SubmissionListingLoader.this.startLoading(reset);
        }

        @Override
        protected void onError(ApiError apiError, ErrorType errorType) {
            SubmissionListingLoader.this.onError(null, errorType);
            // Both the null-result path and a direct onError call end loading with
            // finishLoading(true) after the outer onError.
            SubmissionListingLoader.this.finishLoading(true);
        }

        @Override
        protected ArrayList<Submission> doInBackground(Void... params) {
            try {
                ArrayList<Submission> submissions = new ArrayList<>();
                if (reset || cachedListing == null) {
                    exhausted = false;
                    cachedListing = new OriginalContentPaginator(redditClient, sourceFilter);
                    applyListingSettings();
                }

                if (cachedListing.hasNext()) {
                    submissions.addAll(cachedListing.next());
                    // Example: a full page of 25 with more available leaves exhausted false; a
                    // page of 10 after which hasNext is false, or an empty page, sets it true.
                    if (submissions.isEmpty()) {
                        exhausted = true; // in event nothing is returned
                    }
                    if (!cachedListing.hasNext()) {
                        exhausted = true; // in event no more data is possible
                    }

                } else {
                    // With no page left, an empty list is returned rather than null, so
                    // onPostExecute treats it as success.
                    exhausted = true;
                }

                prefetchLinks(submissions);
                prefetchCrossposts(submissions);
                return submissions;
            } catch (Exception e) {
                // A null return is the only failure signal onPostExecute reads; an empty list
                // never counts as one.
                errorType = ErrorClassifier.classify(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Submission> submissions) {
            super.onPostExecute(submissions);
            if (submissions == null) {
                onError(null, errorType);
            } else {
                addSubmissions(submissions, reset, SubmissionListingLoader.this.reset,
                        true,
                        false,
                        false, null);
            }
        }
    }
}
