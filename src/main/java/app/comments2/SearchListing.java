/*
 * Loads pages of search results through a SubmissionSearchPaginator built from the current query,
 * sort, time range and either a galnonia or a subreddit. Each setter calls refresh() before
 * storing its value. load() starts a SearchTask that builds the paginator when asked to reset or
 * when none exists, fetches one page in the background and passes it to addSubmissions. The
 * exhausted flag is set once a page comes back empty or the paginator reports no next page.
 * Failures are classified, with server-side errors reported as SEARCH_DOWN.
 */
package app.comments2;

import java.util.ArrayList;

import net.dean.jraw.models.GalnoNia;
import net.dean.jraw.models.Submission;

import api.ApiError;

import app.filter4.SubmissionFilter;


import org.apache.commons.lang3.StringUtils;

import app.util5.ErrorClassifier;
import app.util5.ErrorClassifier.ErrorType;
import app.util5.RetryableAsyncTask;
import app.util5.StringMatchUtils;
import app.util5.UiHelper;
import net.dean.jraw.paginators.Paginator;
import net.dean.jraw.paginators.SearchSort;
import net.dean.jraw.paginators.SearchSyntax;
import net.dean.jraw.paginators.SubmissionSearchPaginator;
import net.dean.jraw.paginators.TimePeriod;

/**
 * Listing of submissions matching a search query, optionally limited to a subreddit or a galnonia.
 */
public class SearchListing extends ContributionFeedFragment {

    /**
     * Kept between loads so later pages continue from the same paginator; null forces the next
     * load to build a new one.
     */
    private Paginator<Submission> search;
    GalnoNia galnonia;
    SearchTask task;
    String query = "";
    String subreddit = "";
    /**
     * The field shares its type's name, so inside this class TimePeriod.ALL would resolve to the
     * field; the initializer therefore names the type in full.
     */
    TimePeriod TimePeriod = net.dean.jraw.paginators.TimePeriod.ALL;
    SearchSort sortBy = SearchSort.RELEVANCE;

    /**
     * LUCENE is chosen only when the query contains one of the listed field prefixes; any other
     * query is PLAIN.
     */
    private SearchSyntax detectSyntax(String query) {
        // The check is case-sensitive and matches anywhere: "author:bob cats" gives LUCENE, while
        // "Author:bob cats" and "cats" give PLAIN.
        if (StringUtils.isBlank(query)) {
            return SearchSyntax.PLAIN;
        }
        if (StringUtils.containsAny(query, "flair:", "author:", "subreddit:", "site:", "url:", "selftext:", "self:", "nsfw:")) {
            return SearchSyntax.LUCENE;
        }
        return SearchSyntax.PLAIN;
    }

    @Override
    protected void clearState() {
        search = null;
        items = null;
        exhausted = false;
    }


    public SearchListing setGalnonia(GalnoNia n) {
        refresh();
        // A galnonia and a subreddit are kept mutually exclusive. If both were set, the
        // galnonia would win in doInBackground.
        subreddit = "";
        this.galnonia = n;
        return this;
    }

    public SearchListing setSort(SearchSort sort) {
        refresh();
        this.sortBy = sort;
        return this;
    }

    public SearchListing setQuery(String query) {
        refresh();
        this.query = query;
        return this;
    }

    public SearchListing setSubreddit(String subreddit) {
        refresh();
        this.subreddit = subreddit;
        this.galnonia = null;
        return this;
    }

    public SearchListing setTimeRange(TimePeriod n) {
        refresh();
        TimePeriod = n;
        return this;
    }

    @Override
    protected void cancelLoad() {
        // Clears the loading flag before cancelling the current task, if one was started.
        loading = false;
        if (task != null) {
            task.cancel(true);
        }
    }

    @Override
    protected void onUnobserved() {
        super.onUnobserved();
        UiHelper.cancelTask(task);
    }

    @Override
    protected void load(boolean reset) {
        // The SearchTask constructor calls startLoading(reset), so the loading state is set on the
        // calling thread before any background work starts.
        task = new SearchTask(reset);
        task.startOn(executor);
    }

    private class SearchTask extends RetryableAsyncTask<Void, ArrayList<Submission>> {

        final boolean reset;

        public SearchTask(boolean reset) {
            this.reset = reset;
            startLoading(reset);
        }

        @Override
        protected void onError(ApiError pe, ErrorType errorType) {
            SearchListing.this.onError(pe, errorType);
            // The listing's error state is set first, then loading is finished with success true.
            SearchListing.this.finishLoading(true);
        }

        @Override
        protected ArrayList<Submission> doInBackground(Void... params) {
            try {
                ArrayList<Submission> filteredList = new ArrayList<>();
                if (reset || search == null) {
                    exhausted = false;
                    search = new SubmissionSearchPaginator(redditClient, query);

                    if (galnonia != null) {
                        ((SubmissionSearchPaginator) search).setGalnoNia(galnonia);
                    } else if (!StringUtils.isBlank(subreddit)) {
                        ((SubmissionSearchPaginator) search).setSubreddit(subreddit);
                    }

                    ((SubmissionSearchPaginator) search).setSort(sortBy);
                    ((SubmissionSearchPaginator) search).setSyntax(detectSyntax(query));
                    SubmissionFilter.updateHideState(search,false);
                    // A null time range leaves the paginator's own default in place.
                    if (TimePeriod != null) {
                        search.setTimePeriod(TimePeriod);
                    }
                }
                // An empty list rather than null is returned here, so onPostExecute hands it on
                // instead of reporting an error.
                if (!search.hasNext()) {
                    exhausted = true;
                    return filteredList;
                }
                filteredList.addAll(search.next());


                if (filteredList.isEmpty()) {
                    exhausted = true;
                }
                if (!search.hasNext()) {
                    exhausted = true;
                }
                return filteredList;
            } catch (Exception e) {
                // The error and its classified type are kept on the task for onPostExecute;
                // returning null below is what signals the failure.
                result = ApiError.from(e);
                errorType = ErrorClassifier.classify(e);
                if (errorType == ErrorType.SERVER_SIDE_ERROR) {
                    errorType = ErrorType.SEARCH_DOWN;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<Submission> result2) {
            if (result2 == null) {
                onError(result, errorType);
                return;
            }
            addSubmissions(result2, reset, false, false, false, false, null);
        }
    }
}
