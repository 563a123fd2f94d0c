/*
 * Loads pages of original-content submissions into a ContributionFeedFragment feed. load builds a
 * LoadTask and starts it on the fragment's executor. In the background the task builds or reuses
 * an OriginalContentPaginator, fetches one page and updates exhausted; onPostExecute then hands
 * the page to addSubmissions or reports an error. The paginator is kept between loads, so later
 * calls keep paging until a refresh or clearState drops it.
 */
package app.feed;

import java.util.ArrayList;

import net.dean.jraw.models.Submission;

import app.filter4.SubmissionFilter;


import app.comments2.ContributionFeedFragment;

import app.util5.AppUtils;
import app.util5.ErrorClassifier;
import app.util5.RetryableAsyncTask;
import app.util5.UiHelper;

import api.ApiError;
import net.dean.jraw.paginators.OriginalContentPaginator;
import net.dean.jraw.paginators.OriginalContentType;
import net.dean.jraw.paginators.Paginator;
import net.dean.jraw.paginators.Sorting;
import net.dean.jraw.paginators.TimePeriod;

public class SubmissionLoader extends ContributionFeedFragment {
    /**
     * Kept between loads so each non-refresh load fetches the next page; when it is null, the next
     * load starts again from the first page.
     */
    private Paginator<Submission> paginator;

    OriginalContentType sort;
    /**
     * sortOrder holds a TimePeriod and timeSpan holds a Sorting; both start from AppUtils
     * defaults, and configure applies both to each new paginator.
     */
    TimePeriod sortOrder = AppUtils.getDefaultTimeSpan();
    Sorting timeSpan = AppUtils.getDefaultSortType();

    boolean compact;
    /**
     * The most recently started task, kept so cancelLoad and onUnobserved can stop it.
     */
    private LoadTask loadTask;

    /**
     * Runs once for each new paginator: 25 items per page, the stored sorting and period, all
     * items included, and hide state from SubmissionFilter based on compact.
     */
    private void configure() {
        paginator.setLimit(25);
        paginator.setSorting(timeSpan);
        paginator.setTimePeriod(sortOrder);
        paginator.setIncludeAll(true);
        SubmissionFilter.updateHideState(paginator, compact);
    }

    @Override
    protected void clearState() {
        paginator = null;
        items = null;
        exhausted = false;
    }

    /**
     * Each setter calls refresh before it stores its value, and returns this so calls can be
     * chained.
     */
    public SubmissionLoader setCompact(boolean compact) {
        refresh();
        this.compact = compact;
        return this;
    }

    public SubmissionLoader setSort(OriginalContentType sort) {
        refresh();
        this.sort = sort;
        return this;
    }

    public SubmissionLoader setTimeSpan(Sorting timeSpan) {
        refresh();
        this.timeSpan = timeSpan;
        return this;
    }

    public SubmissionLoader setSortOrder(TimePeriod sortOrder) {
        refresh();
        this.sortOrder = sortOrder;
        return this;
    }

    @Override
    protected void cancelLoad() {
        // loading is cleared even when no task has been started yet.
        loading = false;
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    @Override
    protected void onUnobserved() {
        super.onUnobserved();

        UiHelper.cancelTask(loadTask);
    }

    /**
     * The new task is stored in loadTask before it starts, so a later cancel can reach it; its
     * constructor has already called startLoading.
     */
    @Override
    protected void load(boolean refresh) {
        (loadTask = new LoadTask(refresh)).startOn(executor);
    }

    private class LoadTask extends RetryableAsyncTask<Void, ArrayList<Submission>> {
        private final boolean refresh;

        public LoadTask(boolean refresh) {
            this.refresh = refresh;
            // Loading state begins here at construction, before the task is started on the
            // executor.
            startLoading(refresh);
        }

        @Override
        protected void onError(ApiError apiError, ErrorClassifier.ErrorType errorType) {
            // The outer onError gets no ApiError, only the classified type, and loading is then
            // marked finished.
            SubmissionLoader.this.onError(null, errorType);
            finishLoading(true);
        }

        @Override
        protected ArrayList<Submission> doInBackground(Void... voids) {
            try {
                ArrayList<Submission> submissions = new ArrayList<>();

                // A fresh paginator is needed on refresh or on the first load
                if (refresh || paginator == null) {
                    // A new paginator starts again from the first page, so any earlier exhausted
                    // state no longer applies.
                    exhausted = false;
                    paginator =
                            new OriginalContentPaginator(redditClient, sort);
                    configure();
                }
                // exhausted is set when no page remains, when the fetched page is empty, or when
                // the fetched page was the last; for example, a listing with one page returns that
                // page and marks exhausted in the same load.
                if (!paginator.hasNext()) exhausted = true;
                else {
                    submissions.addAll(paginator.next());
                    if (submissions.isEmpty()) exhausted = true;
                    if (!paginator.hasNext()) exhausted = true;
                }

                // Prefetching runs here on the background thread, and runs even for an empty list.
                prefetchLinks(submissions);
                prefetchCrossposts(submissions);
                return submissions;
            } catch (Exception e) {
                // Any failure is recorded as errorType and null is returned, which onPostExecute
                // treats as the error signal.
                this.errorType = ErrorClassifier.classify(e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<Submission> submissions) {
            super.onPostExecute(submissions);

            // null comes only from the exception path of doInBackground.
            if (submissions == null) {
                onError(null, errorType);
                return;
            }

            addSubmissions(submissions, refresh, compact, true, false, false, null);
        }
    }
}
