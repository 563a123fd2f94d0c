/*
 * Loads a multi's submissions page by page into the inherited feed list. Each setter calls
 * refresh() and then stores its value; load() starts a LoadPageTask, which builds a paginator on
 * refresh or when none exists, fetches one page and marks the feed exhausted once no more pages
 * remain. Pages go to addSubmissions, and failures go to this loader's onError. The static
 * accessors give the inner task direct access to the loader's fields.
 */
package app.multi;

import java.util.ArrayList;

import net.dean.jraw.models.Submission;

import api.ApiError;

import app.comments2.ContributionFeedFragment;

import app.filter4.SubmissionFilter;


import app.core.DialogUtils;
import app.util5.ErrorClassifier;
import app.util5.ErrorClassifier.ErrorType;
import net.dean.jraw.paginators.MultiRedditPaginator;
import net.dean.jraw.paginators.Sorting;
import net.dean.jraw.paginators.TimePeriod;

public class MultiFeedLoader extends ContributionFeedFragment {
    private MultiRedditPaginator fetcher;
    /**
     * Time period handed to the paginator when it is built.
     */
    private TimePeriod listener;
    private Sorting sort;
    private String multiName;
    private String user;
    private boolean allowNsfw;
    /**
     * Most recently started page task; cancelLoad and onUnobserved cancel only this one.
     */
    private LoadPageTask loadTask;

    @Override
    protected void onUnobserved() {
        super.onUnobserved();
        DialogUtils.cancelTask(loadTask);
    }

    @Override
    protected void cancelLoad() {
        loading = false;

        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    @Override
    protected void load(boolean refreshing) {
        // Replaces loadTask without cancelling any earlier task still running.
        loadTask = new LoadPageTask(refreshing);
        loadTask.start();
    }

    @Override
    protected void clearState() {
        // Dropping the paginator makes the next task build a fresh one even when it is not a
        // refresh.
        fetcher = null;
        items = null;
        exhausted = false;
    }

    public MultiFeedLoader setUser(String user) {
        refresh();
        this.user = user;
        return this;
    }

    public MultiFeedLoader setSort(Sorting sort) {
        refresh();
        this.sort = sort;
        return this;
    }

    public MultiFeedLoader setMultiName(String multiName) {
        refresh();
        this.multiName = multiName;
        return this;
    }

    public MultiFeedLoader setListener(TimePeriod listener) {
        refresh();
        this.listener = listener;
        return this;
    }

    public MultiFeedLoader setAllowNsfw(boolean allowNsfw) {
        refresh();
        this.allowNsfw = allowNsfw;
        return this;
    }

    private class LoadPageTask extends GalnoNiaTaskBase<Void, ArrayList<Submission>> {
        private final boolean refreshing;

        public LoadPageTask(boolean refreshing) {
            // User and multi name are read once here, so a setter called after construction does
            // not change what this task loads.
            super(getUser(MultiFeedLoader.this), getMultiName(MultiFeedLoader.this));
            this.refreshing = refreshing;
            // Loading state begins when load() creates the task, before start() runs it.
            startLoading(refreshing);
        }

        @Override
        protected void onError(ApiError error, ErrorType errorType) {
            MultiFeedLoader.this.onError(null, errorType);
            finishLoading(true);
        }

        @Override
        protected ArrayList<Submission> doInBackground(Void... params) {
            try {
                ArrayList<Submission> newSubmissions = new ArrayList<>();
                // A refresh, or the first load after clearState, builds a new paginator and resets
                // exhausted; otherwise the existing one continues from its last page.
                if (refreshing || getFetcher(MultiFeedLoader.this) == null) {
                    MultiFeedLoader.this.exhausted = false;
                    setFetcher(MultiFeedLoader.this, new MultiRedditPaginator(redditClient, galnoNia));
                    // Up to 25 submissions per page.
                    getFetcher(MultiFeedLoader.this).setLimit(25);
                    getFetcher(MultiFeedLoader.this).setTimePeriod(getListener(MultiFeedLoader.this));
                    getFetcher(MultiFeedLoader.this).setSorting(getSort(MultiFeedLoader.this));
                    getFetcher(MultiFeedLoader.this).setIncludeAll(true);
                    // Applied after sorting and time period are set, using the current allowNsfw
                    // value.
                    SubmissionFilter.updateHideState(getFetcher(MultiFeedLoader.this), isAllowNsfw(MultiFeedLoader.this));
                }

                // With no page left, an empty list is returned rather than null, so onPostExecute
                // adds nothing instead of reporting an error.
                if (!getFetcher(MultiFeedLoader.this).hasNext()) {
                    MultiFeedLoader.this.exhausted = true;
                    prefetchLinks(newSubmissions);
                    MultiFeedLoader.this.prefetchCrossposts(newSubmissions);
                    return newSubmissions;
                }


                newSubmissions.addAll(getFetcher(MultiFeedLoader.this).next());

                // Either an empty page or no further page ends the feed; the feed stays open only
                // when this page had items and more pages follow.
                if (newSubmissions.isEmpty()) {
                    MultiFeedLoader.this.exhausted = true;
                }
                if (!getFetcher(MultiFeedLoader.this).hasNext()) {
                    MultiFeedLoader.this.exhausted = true;
                }
                MultiFeedLoader.this.prefetchLinks(newSubmissions);
                MultiFeedLoader.this.prefetchCrossposts(newSubmissions);

                return newSubmissions;
            } catch (Exception e) {
                // Recording the error and returning null is how a failure reaches onPostExecute.
                this.error = ErrorClassifier.classify(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<Submission> submissions) {
            super.onPostExecute(submissions);

            if (submissions == null) {
                onError(null, error);
                return;
            }
            MultiFeedLoader.this.addSubmissions(submissions, refreshing, isAllowNsfw(MultiFeedLoader.this), true, false, false, null);
        }
    }

    /**
     * These static accessors read and write the given loader's fields with no checks; the inner
     * task uses them to reach user, multi name, sort, time period, the NSFW flag and the
     * paginator.
     */
    static String getUser(MultiFeedLoader multiFeedLoader) {
        return multiFeedLoader.user;

    }

    static boolean isAllowNsfw(MultiFeedLoader multiFeedLoader) {
        return multiFeedLoader.allowNsfw;
    }

    static MultiRedditPaginator getFetcher(MultiFeedLoader multiFeedLoader) {
        return multiFeedLoader.fetcher;
    }

    static TimePeriod getListener(MultiFeedLoader multiFeedLoader) {
        return multiFeedLoader.listener;
    }

    static Sorting getSort(MultiFeedLoader multiFeedLoader) {
        return multiFeedLoader.sort;
    }

    static String getMultiName(MultiFeedLoader multiFeedLoader) {
        return multiFeedLoader.multiName;
    }

    static void setFetcher(MultiFeedLoader multiFeedLoader, MultiRedditPaginator fetcher) {
        multiFeedLoader.fetcher = fetcher;
    }
}
