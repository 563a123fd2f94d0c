/*
 * Pages through a galnonia's submissions for a ContributionFeedFragment feed. The chainable
 * setters call refresh and then store their option. load starts a FetchSubmissionsTask, and each
 * run of that task fetches one page. The paginator field lasts across runs, so later loads
 * continue from the next page. clearState drops the paginator and resets items and exhausted, so
 * the next load starts again from the first page.
 */
package app.galnonia;

import java.util.ArrayList;
import java.util.List;

import net.dean.jraw.models.Submission;

import app.comments2.ContributionFeedFragment;
import app.filter4.SubmissionFilter;
import api.ApiError;
import app.util5.ErrorClassifier;
import app.util5.UiHelper;
import net.dean.jraw.paginators.SubmissionPaginator;
import net.dean.jraw.paginators.Sorting;
import net.dean.jraw.paginators.TimePeriod;


public class SubmissionListLoader extends ContributionFeedFragment {
    private SubmissionPaginator paginator;
    private FetchSubmissionsTask loadTask;
    private boolean fresh;
    /**
     * listener and filter reach the paginator only when a new one is built, so a change takes
     * effect on the next refresh or after clearState.
     */
    private Sorting listener;
    private TimePeriod filter;
    private String sort;
    private String time;

    public SubmissionListLoader setFresh(boolean fresh) {
        refresh();
        this.fresh = fresh;
        return this;
    }

    public SubmissionListLoader setSort(String sort) {
        refresh();
        this.sort = sort;
        return this;
    }

    public SubmissionListLoader setListener(Sorting listener) {
        refresh();
        this.listener = listener;
        return this;
    }

    public SubmissionListLoader setFilter(TimePeriod filter) {
        refresh();
        this.filter = filter;
        return this;
    }

    public SubmissionListLoader setTime(String time) {
        refresh();
        this.time = time;
        return this;
    }

    @Override
    protected void clearState() {
        paginator = null;
        items = null;
        exhausted = false;
    }

    @Override
    protected void cancelLoad() {
        loading = false;
        // loadTask is null until the first load. Setting loading to false happens even when there
        // is no task to cancel.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    @Override
    protected void onUnobserved() {
        super.onUnobserved();
        UiHelper.cancelTask(loadTask);
    }

    @Override
    protected void load(boolean reset) {
        // Each call replaces loadTask, so cancelLoad and onUnobserved act only on the newest task.
        loadTask = new FetchSubmissionsTask(reset);
        loadTask.start();
    }

    private class FetchSubmissionsTask extends GalnoNiaLoadTask<Void, ArrayList<Submission>> {
        private final boolean refresh;

        public FetchSubmissionsTask(boolean refresh) {
            super(time, sort);
            this.refresh = refresh;
            // startLoading runs in the constructor, on the thread that creates the task, before it
            // starts.
            startLoading(refresh);
        }

        @Override
        protected void onError(ApiError p, ErrorClassifier.ErrorType error) {
            SubmissionListLoader.this.onError(null, error);
            finishLoading(true);
        }

        @Override
        protected ArrayList<Submission> doInBackground(Void... params) {
            try {
                ArrayList<Submission> submissions = new ArrayList<>();
                // A refresh, or a first load with no paginator, builds a new paginator on
                // galnoNia's path. It fetches 25 items per page.
                if (refresh || paginator == null) {
                    exhausted = false;
                    paginator = new SubmissionPaginator(redditClient,
                            galnoNia.getPath());
                    paginator.setLimit(25);
                    paginator.setSorting(SubmissionListLoader.this.listener);
                    paginator.setTimePeriod(filter);
                    paginator.setIncludeAll(true);
                    // Hide-filter state is applied to the paginator with the current fresh flag.
                    SubmissionFilter.updateHideState(paginator, fresh);
                }

                // With no next page the task returns an empty list and marks the feed exhausted.
                // onPostExecute still passes the empty list to addSubmissions.
                if (!paginator.hasNext()) {
                    exhausted = true;
                    prefetchLinks(submissions);
                    prefetchCrossposts(submissions);
                    return submissions;
                }
                List<Submission> submissionList = paginator.next();
                submissions.addAll(submissionList);
                // An empty page, or the last page, marks the feed exhausted; for example, a final
                // page of 12 posts with hasNext false.
                if (submissions.isEmpty()) exhausted = true;
                if (!paginator.hasNext()) exhausted = true;
                prefetchLinks(submissions);
                prefetchCrossposts(submissions);
                return submissions;
            } catch (Exception e) {
                // The classified error goes into the inherited error field, which onPostExecute
                // passes to onError when the result is null.
                error = ErrorClassifier.classify(e);
            }
            // Null signals failure, and onPostExecute reports error.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<Submission> v) {
            super.onPostExecute(v);
            if (v == null) {
                onError(null, error);
                return;
            }
            addSubmissions(v, refresh, fresh,
                    true,
                    false,
                    false,
                    null);
        }
    }
}
