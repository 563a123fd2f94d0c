/*
 * Loads subreddits for a page into the ContentListing base, running each load as a LoadTask on the
 * shared executor. doInBackground picks the source, returns either a full set or one page, and
 * sets exhausted. onPostExecute filters the result by login state, then either replaces items and
 * calls notifyReset, or appends the new ones and calls notifyItemMoved with the old size and the
 * count added. Subreddits named by the trending and recommendation calls are fetched through a
 * static cache shared by all instances; its loader reads the client that the latest task stored in
 * the static api field.
 */
package app.sidebar;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import api.ApiError;

import net.dean.jraw.models.Subreddit;


import app.comments2.ContentListing;
import app.comments2.ContributionFeedFragment;

import app.util5.AppUtils;
import app.util5.ErrorClassifier;
import app.util5.RetryableAsyncTask;
import app.util5.StringListUtils;
import net.dean.jraw.paginators.SubredditStream;

/**
 * Subreddits for pageName from one of three sources. Pages equal, ignoring case, to
 * "trending" and any page that is not special load a single full set. The special pages popular,
 * new, gold and employee are paged through SubredditStream.
 */
public class SubredditListLoader extends ContentListing<Subreddit> {
    private String pageName;
    /**
     * Holds the last full set for trending and recommendation pages, so a non-refresh load returns
     * it without a network call.
     */
    List<Subreddit> subreddits = new ArrayList<>();
    /**
     * Kept across loads for the special pages; null makes the next load start a new stream.
     */
    SubredditStream paginator;
    LoadTask loadTask;
    /**
     * Keyed by subreddit name, holding up to 1000 entries; a miss calls the static api, so it
     * depends on a task having assigned that field first.
     */
    private static LoadingCache<String, Subreddit> subredditCache = CacheBuilder.newBuilder()
            .maximumSize(1000)
            .build(new CacheLoader<String, Subreddit>() {
                @Override
                public Subreddit load(String name) throws Exception {
                    return api.getSubreddit(name);
                }
            });

    private static net.dean.jraw.RedditClient api;

    public SubredditListLoader(String pageName) {
        this.pageName = pageName;
    }

    // when not logged in, only subreddits whose flag is set are kept
    private List<Subreddit> filterVisible(List<Subreddit> subreddits) {
        // A null flag is not false, so such subreddits are dropped as well when logged out. When
        // logged in, a new list is returned, so onPostExecute can call removeAll on it without
        // changing the task's result.
        if (subreddits == null)
            return null;
        List<Subreddit> visibles = new ArrayList<>();
        if (!AppUtils.isLoggedIn()) {
            for (Subreddit subreddit : subreddits) {
                if (org.apache.commons.lang3.BooleanUtils.isFalse(subreddit.isNsfw()))
                    visibles.add(subreddit);
            }
        } else {
            visibles = new ArrayList<>(subreddits);
        }

        return visibles;
    }

    private boolean isSpecialSub(String pageName) {
        // Matched ignoring case against these four page names.
        List popular = Arrays.asList("popular", "new", "gold", "employee");
        if (StringListUtils.containsIgnoreCase(popular, pageName)) {
            return true;
        } else {
            return false;
        }

    }

    @Override
    protected void clearState() {
        // The next load starts a new stream; subreddits is kept, so trending and recommendation
        // pages reuse their set unless refresh is true.
        paginator = null;
        items = null;
        exhausted = false;
    }


    @Override
    protected void cancelLoad() {
        loading = false;
        if (loadTask != null)
            loadTask.cancel(true);
    }

    @Override
    protected void load(boolean refresh) {
        (loadTask = new LoadTask(refresh)).startOn(ContributionFeedFragment.executor);
    }

    private class LoadTask extends RetryableAsyncTask<Void, List<Subreddit>> {
        private final boolean refresh;

        public LoadTask(boolean refresh) {
            this.refresh = refresh;
            // startLoading runs at construction, before the task is started on the executor.
            startLoading(refresh);
        }

        @Override
        protected void onError(ApiError apiError, ErrorClassifier.ErrorType errorType) {
            SubredditListLoader.this.onError(null, errorType);
            finishLoading(true);
        }

        @Override
        protected List<Subreddit> doInBackground(Void... args) {
            // Stores the client in the static field read by the cache loader.
            api = redditClient;
            try {
                List<Subreddit> list;

                if (org.apache.commons.lang3.StringUtils.equalsIgnoreCase(pageName, "trending")) {
                    // Fetches again only on refresh or when no set is held; names already cached
                    // skip a network call.
                    if (refresh || subreddits.isEmpty()) {
                        List<String> names = redditClient.getTrendingSubreddits();
                        List<Subreddit> realsubs = new ArrayList<>();
                        for (String name : names) {
                            realsubs.add(subredditCache.get(name));
                        }
                        subreddits = realsubs;
                    }
                    // The whole set comes in one load, so the listing is marked exhausted straight
                    // away.
                    exhausted = true;
                    return subreddits;
                } else if (isSpecialSub(pageName)) {
                    list = new ArrayList<Subreddit>();
                    // A refresh or first load starts a new stream; otherwise the next page follows
                    // the previous one.
                    if (refresh || paginator == null) {
                        exhausted = false;
                        paginator = new SubredditStream(redditClient, pageName);
                    }
                    if (!paginator.hasNext()) {
                        exhausted = true;
                        return list;
                    }
                    list.addAll(paginator.next());
                    // An empty page, or a stream with no further page, ends paging.
                    if (list.isEmpty()) {
                        exhausted = true;
                    }
                    if (!paginator.hasNext()) {
                        exhausted = true;
                    }
                    return list;
                } else {
                    if (refresh || subreddits.isEmpty()) {
                        List<String> names = redditClient.getRecommendations(Arrays.asList(pageName), null);
                        List<Subreddit> realsubs = new ArrayList<>();
                        for (String name : names) {
                            realsubs.add(subredditCache.get(name));
                        }
                        subreddits = realsubs;
                    }
                    exhausted = true;
                    return subreddits;
                }
            } catch (Exception e) {
                // Any failure is classified, and returning null sends onPostExecute to onError.
                errorType = ErrorClassifier.classify(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<Subreddit> submissions) {
            super.onPostExecute(submissions);
            if (submissions == null) {
                onError(null, errorType);
                return;
            }

            if (!submissions.isEmpty()) {
                List<Subreddit> filtered = filterVisible(submissions);
                // A refresh or empty listing gives 0 and replaces the items. Otherwise the new
                // results lose any already present and are appended: with 25 items and a page of
                // 25 of which 3 are repeats, 22 are added and notifyItemMoved(25, 22) is sent.
                int previousSize = items == null || refresh ? 0 : items.size();
                if (previousSize == 0) {
                    items = new ArrayList<>();
                    items.addAll(filtered);
                    notifyReset();
                } else {
                    filtered.removeAll(items);
                    items.addAll(filtered);
                    notifyItemMoved(previousSize, filtered.size());
                }
            } else if (!exhausted) {
                SubredditListLoader.this.onError(null, ErrorClassifier.ErrorType.NO_EXCEPTION);
            }
            finishLoading(true);
        }
    }

}
