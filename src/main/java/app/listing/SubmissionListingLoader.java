package app.listing;

import java.util.ArrayList;

import net.dean.jraw.models.Submission;

import app.filter4.SubmissionFilter;


import app.feed.ContributionFeed;

import app.core.DialogUtils;
import app.core.DialogUtils2;
import app.util5.ErrorClassifier;
import app.util5.ErrorClassifier.ErrorType;
import api.ApiError;
import app.core.RetryableAsyncTask;
import net.dean.jraw.paginators.OriginalContentPaginator;
import net.dean.jraw.paginators.OriginalContentType;
import net.dean.jraw.paginators.Paginator;
import net.dean.jraw.paginators.Sorting;
import net.dean.jraw.paginators.TimePeriod;

/**
 * Loads submissions page by page through a submission paginator.
 */
public class SubmissionListingLoader extends ContributionFeed {

    /**
     * The paginator persists across loads, so each load continues from its current page. A null
     * value or a refresh builds a new one.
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
        // Each next() call returns at most 25 submissions.
        cachedListing.setLimit(25);
        cachedListing.setTimePeriod(timePeriod);
        cachedListing.setSorting(sortType);
        cachedListing.setIncludeAll(true);
        SubmissionFilter.updateHideState(cachedListing, reset);
    }

    @Override
    protected void resetState() {
        this.cachedListing = null;
        this.cachedData = null;
        this.complete = false; // and reset complete flag.
    }

    /**
     * Setters store values only. applyListingSettings runs when a paginator is built, so changes
     * take effect on the next refresh or after resetState.
     */
    public SubmissionListingLoader setReset(boolean reset) {
        onConfigChange();
        this.reset = reset;
        return this;
    }

    public SubmissionListingLoader setSourceFilter(OriginalContentType type) {
        onConfigChange();
        sourceFilter = type;
        return this;
    }

    public SubmissionListingLoader setTimePeriod(TimePeriod time) {
        onConfigChange();
        timePeriod = time;
        return this;
    }

    public SubmissionListingLoader setSortType(Sorting order) {
        onConfigChange();
        this.sortType = order;
        return this;
    }

    @Override
    protected void cancelLoading() {
        // loading is cleared before cancelling, and cancel(true) may interrupt a request that is
        // already running.
        loading = false;
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        DialogUtils.cancelTask(loadTask);
    }

    @Override
    protected void load(boolean refresh) {
        loadTask = new LoadListingTask(refresh);
        loadTask.startOn(backgroundExecutor);
    }

    private class LoadListingTask extends RetryableAsyncTask<Void, ArrayList<Submission>> {
        private final boolean reset;

        public LoadListingTask(boolean reset) {
            this.reset = reset;
            // Runs in the constructor, on the thread that calls load, before the background work
            // starts.
            SubmissionListingLoader.this.onLoadStart(reset);
        }

        @Override
        protected void onError(ApiError apiError, ErrorType errorType) {
            SubmissionListingLoader.this.onLoadError(null, errorType);
            SubmissionListingLoader.this.setErrorState(true);
        }

        @Override
        protected ArrayList<Submission> doInBackground(Void... params) {
            try {
                ArrayList<Submission> submissions = new ArrayList<>();
                // A fresh paginator starts from the first page, so complete is cleared to allow
                // further loads.
                if (reset || cachedListing == null) {
                    complete = false;
                    cachedListing = new OriginalContentPaginator(redditClient, sourceFilter);
                    applyListingSettings();
                }

                if (cachedListing.hasNext()) {
                    submissions.addAll(cachedListing.next());
                    // complete is set if the page is empty or no page follows; a 10-item last page
                    // returns its items and still marks complete.
                    if (submissions.isEmpty()) {
                        complete = true; // in event nothing is returned
                    }
                    if (!cachedListing.hasNext()) {
                        complete = true; // in event no more data is possible
                    }

                } else {
                    // With no next page, an empty list is returned and the listing is complete.
                    complete = true;
                }

                // Prefetching runs on the background thread before the page is handed to the UI.
                prefetchSubmissions(submissions);
                prefetchThumbnails(submissions);
                return submissions;
            } catch (Exception e) {
                errorType = ErrorClassifier.classify(e);
                // Null marks failure for onPostExecute; an empty list is still a valid result.
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Submission> submissions) {
            super.onPostExecute(submissions);
            if (submissions == null) {
                onError(null, errorType);
            } else {
                // Both the task's refresh flag and the loader's reset setting are passed.
                addSubmissions(submissions, reset, SubmissionListingLoader.this.reset,
                        true,
                        false,
                        false, null);
            }
        }
    }
}
