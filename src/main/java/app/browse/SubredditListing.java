/*
 * Loads subreddits for one query string into a LoadableList, in one of three ways. The query
 * "trending" fetches the trending subreddit names, the four names in isSpecialName page through a
 * SubredditStream, and any other query fetches recommendations seeded with that query. Each load
 * runs a LoadTask on the shared feed executor: the background step returns a page, then
 * onPostExecute filters NSFW entries, merges the page into items and notifies listeners. Lists of
 * names become Subreddit objects through a static cache shared by all instances, which loads
 * misses with the client last stored by a running task.
 */
package app.browse;

import android.os.AsyncTask;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.dean.jraw.models.Subreddit;

import app.api.ApiClient;
import app.core.AppContext;
import app.util5.ErrorClassifier;
import app.core.CollectionUtils;
import app.core.RetryableAsyncTask;
import api.ApiError;
import app.feed.FeedExecutors;
import app.feed.LoadableList;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import net.dean.jraw.paginators.SubredditStream;

public class SubredditListing extends LoadableList<Subreddit> {
    private static ApiClient redditClient;
    /**
     * Holds up to 1000 subreddits keyed by name. A miss calls fetchSubreddit on redditClient, so
     * that field must be set before the first get, as doInBackground does.
     */
    private static LoadingCache<String, Subreddit> subredditCache;
    LoadTask loadTask;
    /**
     * The last full result of a trending or recommendation fetch, reused by later non-refresh
     * loads instead of fetching again.
     */
    List<Subreddit> results;
    private String query;
    /**
     * The current page stream for the special names. onLoad resets it to null so the next load
     * starts a new stream.
     */
    SubredditStream subredditPaginator;

    static {
        LoadingCache<String, Subreddit> cache = CacheBuilder.newBuilder()
                .maximumSize(1000L)
                .build(new CacheLoader<String, Subreddit>() {
                    @Override
                    public Subreddit load(String key) throws Exception {
                        return redditClient.fetchSubreddit(key);
                    }
                });

        subredditCache = cache;
    }

    public SubredditListing(String query) {
        this.results = new ArrayList<>();
        this.query = query;
    }

    /**
     * Returns null for null input and otherwise a new list, so the later removeAll in
     * onPostExecute cannot change results. Unless everything is shown, entries flagged NSFW are
     * dropped; a null flag counts as not NSFW.
     */
    private List<Subreddit> filterNsfw(List<Subreddit> subreddits) {
        if (subreddits == null) {
            return null;
        }
        List<Subreddit> filtered = new ArrayList<>();
        if (!AppContext.isShowingAll()) {
            for (Subreddit subreddit : subreddits) {
                if (!BooleanUtils.isTrue(subreddit.isNsfw())) {
                    filtered.add(subreddit);
                }
            }
        } else {
            filtered = new ArrayList<>(subreddits);
        }
        return filtered;
    }

    private boolean isSpecialName(String name) {
        return CollectionUtils.contains(Arrays.asList("popular", "new", "gold", "employee"), name);
    }

    @Override
    protected void onLoad() {
        // Clears the paging state so the next load starts from the first page.
        this.subredditPaginator = null;
        this.items = null;
        this.exhausted = false;
    }

    @Override
    protected void onPreLoad() {
        this.loading = false;
        // Cancels a running task so its result does not arrive after the new load has begun.
        AsyncTask task = this.loadTask;
        if (task != null) {
            task.cancel(true);
        }

    }

    @Override
    protected void performLoad(boolean refresh) {
        this.loadTask = new SubredditListing.LoadTask(refresh);
        this.loadTask.startOn(FeedExecutors.feedExecutor);
    }

    private class LoadTask extends RetryableAsyncTask<Void, List<Subreddit>> {
        private final boolean refresh;

        public LoadTask(boolean refresh) {
            this.refresh = refresh;
            // The constructor already calls finishLoading with the refresh flag, on the calling
            // thread, before startOn queues the work.
            SubredditListing.this.finishLoading(refresh);
        }

        @Override
        protected void onError(ApiError error, ErrorClassifier.ErrorType errorType) {
            // Records the error type, then ends the load.
            SubredditListing.this.setError(null, errorType);
            SubredditListing.this.completeLoad(true);
        }

        @Override
        protected List<Subreddit> doInBackground(Void... params) {
            // Stores this task's client in the static field that the cache loader uses; this must
            // come before every subredditCache.get below.
            redditClient = this.requestData;
            try {
                if (StringUtils.equals(SubredditListing.this.query, "trending")) {
                    // Trending and recommendation lists are fetched once and reused unless
                    // refreshing. Both mark the listing exhausted, because neither has a next
                    // page.
                    if (this.refresh || SubredditListing.this.results.isEmpty()) {
                        List<String> names = this.requestData.getTrendingSubreddits();
                        List<Subreddit> fetched = new ArrayList<>();
                        for (String name : names) {
                            fetched.add(subredditCache.get(name));
                        }
                        SubredditListing.this.results = fetched;
                    }
                    SubredditListing.this.exhausted = true;
                    return SubredditListing.this.results;
                }

                if (SubredditListing.this.isSpecialName(SubredditListing.this.query)) {
                    List<Subreddit> page = new ArrayList<>();
                    // A refresh or the first load opens a new stream; otherwise the next page
                    // continues from the existing one.
                    if (this.refresh || SubredditListing.this.subredditPaginator == null) {
                        SubredditListing.this.exhausted = false;
                        SubredditListing.this.subredditPaginator = new SubredditStream(this.requestData, SubredditListing.this.query);
                    }

                    if (!SubredditListing.this.subredditPaginator.hasNext()) {
                        SubredditListing.this.exhausted = true;
                        return page;
                    }

                    page.addAll(SubredditListing.this.subredditPaginator.next());
                    // Either an empty page or a stream with no further page marks the listing
                    // exhausted.
                    if (page.isEmpty()) {
                        SubredditListing.this.exhausted = true;
                    }

                    if (!SubredditListing.this.subredditPaginator.hasNext()) {
                        SubredditListing.this.exhausted = true;
                    }
                    return page;
                }

                if (this.refresh || SubredditListing.this.results.isEmpty()) {
                    // The query is the only seed passed, with null as the second argument.
                    List<String> names = this.requestData.getRecommendations(Arrays.asList(SubredditListing.this.query), null);
                    List<Subreddit> fetched = new ArrayList<>();
                    for (String name : names) {
                        fetched.add(subredditCache.get(name));
                    }
                    SubredditListing.this.results = fetched;
                }
                SubredditListing.this.exhausted = true;
                return SubredditListing.this.results;
            } catch (Exception e) {
                // Any failure, including a failed cache load, is classified and signalled by
                // returning null.
                errorType = ErrorClassifier.classify(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<Subreddit> result) {
            super.onPostExecute(result);
            if (result == null) {
                this.handleError(null, this.errorType);
                return;
            }
            if (!result.isEmpty()) {
                result = SubredditListing.this.filterNsfw(result);

                // size stays 0 on a refresh or when nothing is loaded yet; that case replaces
                // items and calls notifyStart.
                int size = 0;
                if (SubredditListing.this.items != null && !this.refresh) {
                    size = SubredditListing.this.items.size();
                }

                if (size == 0) {
                    SubredditListing.this.items = new ArrayList<>();
                    SubredditListing.this.items.addAll(result);
                    SubredditListing.this.notifyStart();
                } else {
                    // Appending drops entries that are already in items. Example: with 25 shown, a
                    // page of 25 with 3 repeats appends 22 and reports notifyItemMoved(25, 22).
                    result.removeAll(SubredditListing.this.items);
                    SubredditListing.this.items.addAll(result);
                    SubredditListing listing = SubredditListing.this;
                    listing.notifyItemMoved(size, result.size());
                }
            } else if (!SubredditListing.this.exhausted) {
                SubredditListing.this.setError(null, ErrorClassifier.ErrorType.NO_EXCEPTION);
            }

            SubredditListing.this.completeLoad(true);

        }
    }
}
