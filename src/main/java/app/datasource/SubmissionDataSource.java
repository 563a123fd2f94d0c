/*
 * Loads a fixed set of posts into a ContributionFeedFragment feed in a single background pass.
 * load builds a LoadTask, whose constructor marks loading as started on the calling thread, and
 * runs it on the executor. The background pass calls the prepare hook, then reads posts from
 * SubmissionStore or fetches them by id through a SpecificPaginator. onPostExecute then passes the
 * list to addSubmissions or sends a failure to onError. Ids, limit and authenticated must be set
 * before load for the paginator path to use them.
 */
package app.datasource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.dean.jraw.models.Submission;
import net.dean.jraw.paginators.SpecificPaginator;

import api.ApiError;
import app.comments2.ContributionFeedFragment;
import app.filter4.SubmissionFilter;
import app.util5.ErrorClassifier;
import app.util5.RetryableAsyncTask;
import app.util5.UiHelper;
import store.SubmissionStore;

/**
 * The tracked posts, read by their ids in one page: all of them, or only those the last check
 * found with new comments. Tracked posts show even when a filter would hide them when showAll is
 * set.
 */
public class SubmissionDataSource extends ContributionFeedFragment {

    public enum Where {
        all,
        newly_commented
    }

    /**
     * newly_commented reads the store and ignores commentIds, limit and authenticated; all fetches
     * by the ids in commentIds.
     */
    private final Where where;
    private final boolean showAll;
    protected String[] commentIds;
    private int limit = 25;
    private boolean authenticated;
    private LoadTask loadTask;

    public SubmissionDataSource(Where where, boolean showAll) {
        this.where = where;
        this.showAll = showAll;
    }

    public void setCommentIds(String[] commentIds) {
        this.commentIds = commentIds;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public String getTitle() {
        return null;
    }

    /**
     * Runs on the loading thread before the posts are read; subclasses find the ids here.
     */
    protected void prepare(boolean reset) throws IOException {
    }

    @Override
    protected void clearState() {
        // Clears the loaded posts and exhausted so the next load starts from the beginning.
        items = null;
        exhausted = false;
    }

    @Override
    protected void cancelLoad() {
        // Cleared even when no task exists; passing true lets a running task be interrupted.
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

    @Override
    public void load(boolean reset) {
        loadTask = new LoadTask(reset);
        loadTask.startOn(executor);
    }

    private class LoadTask extends RetryableAsyncTask<Void, List<Submission>> {
        private final boolean reset;

        LoadTask(boolean reset) {
            this.reset = reset;
            startLoading(reset);
        }

        @Override
        protected void onError(ApiError apiError, ErrorClassifier.ErrorType errorType) {
            // Also reached from onPostExecute when the background pass returned null, so each
            // failure both reports its type and calls finishLoading(true).
            SubmissionDataSource.this.onError(null, errorType);
            finishLoading(true);
        }

        @Override
        protected List<Submission> doInBackground(Void... params) {
            List<Submission> submissions = new ArrayList<>();
            try {
                // Runs inside the try, so an IOException thrown by a subclass's prepare is
                // classified and reported like any other failure.
                prepare(reset);
                if (where == Where.newly_commented) {
                    submissions.addAll(SubmissionStore.getAll(SubmissionStore.Category.newly_commented));
                } else if (commentIds != null && commentIds.length > 0) {
                    SpecificPaginator paginator = new SpecificPaginator(redditClient, commentIds);
                    paginator.setLimit(limit);
                    SubmissionFilter.updateHideState(paginator, authenticated);
                    // Only one page is requested, however many ids there are.
                    if (paginator.hasNext()) {
                        submissions.addAll(paginator.next());
                    }
                }
                // All tracked posts come in one page.
                exhausted = true;
                prefetchLinks(submissions);
                return submissions;
            } catch (Exception e) {
                errorType = ErrorClassifier.classify(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<Submission> submissions) {
            super.onPostExecute(submissions);
            if (submissions == null) {
                // This resolves to LoadTask's own onError rather than the outer one, so
                // finishLoading(true) runs as well.
                onError(null, errorType);
                return;
            }
            addSubmissions(submissions, reset, showAll, true, showAll, false, null);
        }
    }
}
