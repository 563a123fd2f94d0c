/*
 * Pages through the submissions that a DuplicatesPaginator returns for one submission, 25 per
 * page, newest first, over all time. load creates a LoadTask, which marks loading in its
 * constructor, fetches one page in the background, then merges the filtered page into items on the
 * main thread and notifies listeners. paginator, items, exhausted and errorType are shared between
 * the task and the loader. withSubmission clears all of this so a new submission starts from page
 * one.
 */
package app.discussion;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import net.dean.jraw.models.Submission;

import api.ApiError;
import app.core.DialogUtils;
import app.util5.ErrorClassifier;
import app.util5.RetryableAsyncTask;
import app.comments2.ContributionFeedFragment;
import app.filter4.SubmissionFilter;
import net.dean.jraw.paginators.DuplicatesPaginator;
import net.dean.jraw.paginators.Paginator;
import net.dean.jraw.paginators.Sorting;
import net.dean.jraw.paginators.TimePeriod;

public class DiscussionLoader extends ContributionFeedFragment {
    private LoadTask loadTask;
    private Paginator<Submission> paginator;
    Submission submission;

    public DiscussionLoader(Submission submission) {
        super();
        this.submission = submission;
    }


    /**
     * The running task is cancelled before the state is cleared, so a late result cannot write
     * into the emptied list.
     */
    protected void reload(){
        cancelLoad();
        clearState();
        notifyReset();
        clearError();
    }

    @Override
    protected void clearState(){
        paginator = null;
        items = null;
        exhausted = false;
    }

    /**
     * Reset happens before the new submission is stored, and this is returned so calls can be
     * chained.
     */
    public DiscussionLoader withSubmission(Submission sub){
        reload();
        submission = sub;
        return this;
    }

    @Override
    protected void cancelLoad() {
        loading = false;
        if (loadTask != null) loadTask.cancel(true);
    }

    @Override
    protected void onUnobserved() {
        super.onUnobserved();
        DialogUtils.cancelTask(loadTask);
    }

    @Override
    protected void load(boolean force) {
        // Only the newest task is kept in loadTask, and cancelLoad and onUnobserved act on it.
        loadTask = new LoadTask(force);
        loadTask.start();
    }

    private class LoadTask extends RetryableAsyncTask<Void, ArrayList<Submission>> {
        private final boolean force;

        public LoadTask(boolean force) {
            super();
            this.force = force;
            // startLoading runs on the calling thread, before any background work.
            startLoading(force);
        }

        @Override
        protected void onError(ApiError error, ErrorClassifier.ErrorType type) {
            // The ApiError is dropped; only the error type is passed on, and loading is ended.
            DiscussionLoader.this.onError(null, type);
            finishLoading(true);
        }

        @Override
        protected ArrayList<Submission> doInBackground(Void... params) {
            try {
                ArrayList<Submission> res = new ArrayList<>();
                // A forced load or the first load builds a new paginator, which restarts from the
                // first page; otherwise the next page of the existing one is read.
                if (force || paginator == null) {
                    exhausted = false;
                    paginator = new DuplicatesPaginator(redditClient,submission);
                    paginator.setLimit(25);
                    paginator.setSorting(Sorting.NEW);
                    paginator.setTimePeriod(TimePeriod.ALL);
                    SubmissionFilter.updateHideState(paginator, false);
                }

                // exhausted is set when no page is left, when a page is empty, or after the last
                // page; a final page of 10 is still returned, with exhausted true.
                if (!paginator.hasNext()) {
                    exhausted = true;
                    return res;
                }

                res.addAll(paginator.next());
                if (res.isEmpty()) {
                    exhausted = true;
                }

                if (!paginator.hasNext()) {
                    exhausted = true;
                }
                return res;
            } catch (Exception e) {
                // Returning null tells onPostExecute that the fetch failed, and it reports
                // errorType.
                errorType = ErrorClassifier.classify(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<Submission> res) {
            super.onPostExecute(res);
            if (res == null) {
                // This resolves to LoadTask's own onError, which reports the type and ends
                // loading.
                onError(null, errorType);
                return;
            }

            int hiddenCount = 0;
            if (res.isEmpty()) {
                // Handle empty view
                if (!exhausted) {
                    // An empty page while more remain is reported as a NO_EXCEPTION error.
                    DiscussionLoader.this.onError(null, ErrorClassifier.ErrorType.NO_EXCEPTION);
                }
            } else {
                int start = 0;
                // New items go at position 0 for a first or forced load, otherwise after the
                // current list.
                if (items == null || force) {
                    start = 0;
                } else {
                    start = items.size();
                }

                // LinkedHashSet keeps page order and drops equal entries within the page.
                Set<Submission> set = new LinkedHashSet<>();
                for (Submission sub : res) {
                    // Posts for which isFilteredPost returns false are counted as hidden and
                    // skipped.
                    if (!SubmissionFilter.isFilteredPost(sub)) {
                        hiddenCount++;
                    } else {
                        set.add(sub);
                    }
                }

                if (start == 0) {
                    // Brand new list
                    items = new ArrayList<>();
                    items.addAll(set);
                    notifyReset();
                } else {
                    // Entries already in items are removed first; with 25 items and a page of 25
                    // holding 3 repeats, 22 are appended and notifyItemMoved(25, 22) is sent.
                    set.removeAll(items);
                    items.addAll(set);
                    notifyItemMoved(start, set.size());
                }
            }

            finishLoading(true);

            // The snackbar appears only when at least one post was skipped.
            if (hiddenCount != 0) {
                SubmissionFilter.showFilteredSnackbar(hiddenCount);
            }
        }
    }
}
