/*
 * Keeps an in-memory map from "t5_"-prefixed subreddit ids to a pair of key color and icon URL,
 * filled from the Subreddit objects that submissions carry. getSubredditInfo reads that map and,
 * on a miss, fills it through cacheSubreddit. Separately, prefetchSubreddits batches ids into bulk
 * requests, while fetchMissingSubreddits and ensureSubredditLoaded start one delayed request per
 * name. Fetched subreddits are saved to SubredditInfoCache, and single fetches also go to
 * SubredditPrefsCache. A single fetch can drop a bookmarked name when it fails with
 * IllegalArgumentException, and other failures of both task types are swallowed.
 */
package app.subreddits;

import android.view.View;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import androidx.core.util.Pair;

import net.dean.jraw.models.Submission;
import net.dean.jraw.models.Subreddit;
import net.dean.jraw.models.Thing;

import o.o.joey.R;

import api.ApiError;
import app.accounts.AccountManager2;
import app.accounts.FeatureFlags;
import app.util5.ThreadHelper;
import app.core.DialogUtils;
import app.core.DialogUtils2;
import app.util5.ErrorClassifier.ErrorType;
import app.core.MediaUtils;
import app.util5.RetryableAsyncTask;
import app.cache2.SubredditInfo;
import app.cache2.SubredditPrefsCache;
import app.cache2.SubredditInfoCache;
import app.ui3.ClickListener;
import org.apache.commons.lang3.StringUtils;

/**
 * Maps "t5_"-prefixed subreddit ids to a pair holding getKeyColor() and the icon URL, and starts background
 * fetches that fill SubredditStore.
 */
public class SubredditCache {

    /**
     * Created lazily by getInstance; every caller of that instance shares one map.
     */
    private static SubredditCache instance;
    /**
     * ConcurrentHashMap rejects null keys, which is why getCachedInfo returns early on null; a
     * repeated id overwrites the earlier pair.
     */
    private Map<String, Pair<String, String>> subredditInfo;

    private SubredditCache() {
        subredditInfo = new ConcurrentHashMap<>();
    }

    /**
     * Adds the "t5_" prefix to every id that does not have it yet
     * @param subreddits ids to normalize
     * @return the prefixed ids
     */
    private List<String> prefixIds(List<String> subreddits) {
        // Example: ["abc", "t5_def"] becomes ["t5_abc", "t5_def"] with order kept; a null list
        // yields an empty list.
        List<String> retList = new ArrayList<>();
        if (subreddits == null) {
            return retList;
        }

        for (String s : subreddits) {
            if (StringUtils.startsWith(s, "t5_")) {
                retList.add(s);
            } else {
                retList.add("t5_" + s);
            }
        }
        return retList;
    }

    private Pair<String, String> getCachedInfo(String subredditName) {
        if (subredditName == null) {
            return null;
        }
        return subredditInfo.get(subredditName);
    }

    private String getPrefixedSubredditId(Submission submission) {
        // A null id stays null, and getCachedInfo then returns null without touching the map.
        String subredditId = submission.getSubredditId();
        if (subredditId != null && !StringUtils.startsWith(subredditId, "t5_")) {
            subredditId = "t5_" + subredditId;
        }
        return subredditId;
    }

    public static SubredditCache getInstance() {
        if (instance == null) {
            instance = new SubredditCache();
        }
        return instance;
    }

    /**
     * Fetches subreddit info in batches of 100 ids
     * @param subredditIds to fetch
     */
    public void prefetchSubreddits(List<String> subredditIds) {
        if (subredditIds == null) {
            return;
        }

        // Example: 250 ids give groups of 100, 100 and 50, so three BulkFetchTasks start; an empty
        // list starts none.
        List<String> normsalizedIds = prefixIds(subredditIds);
        for (List<String> group : Lists.partition(normsalizedIds, 100)) {
            new BulkFetchTask(group).start();
        }
    }

    /**
     * Fetches every non-empty subreddit name one by one in the background
     *
     * @param subredditIds to fetch
     */
    public void fetchMissingSubreddits(List<String> subredditIds) {
        if (subredditIds == null) {
            return;
        }

        // Null and empty strings are skipped; there is no deduplication, so a repeated name starts
        // one task per occurrence.
        for (String id : subredditIds) {
            if (!StringUtils.isEmpty(id)) {
                new FetchSubredditTask(id).startOn(ThreadHelper.backgroundExecutor);
            }
        }
    }

    /**
     * Fetches a single subreddit if the store does not hold it yet
     * @param subredditName the name of the subreddit
     */
    public void ensureSubredditLoaded(String subredditName) {
        if (subredditName == null) {
            return;
        }

        // Names that fail FeatureFlags.isValidSubredditName never trigger a request.
        if (!FeatureFlags.isValidSubredditName(subredditName)) {
            return;
        }

        SubredditInfo subredditPublic = SubredditInfoCache.getInstance().getCachedInfo(subredditName);
        // A fetch starts when there is no entry or the entry has no icon URL.
        if (subredditPublic == null || subredditPublic.getIconUrl() == null) {
            new FetchSubredditTask(subredditName).startOn(ThreadHelper.backgroundExecutor);
        }
    }

    /**
     * Caches the values of the given subreddit under its prefixed id
     * @param subreddit the subreddit object
     */
    public void cacheSubreddit(Subreddit subreddit) {
        if (subreddit == null) {
            return;
        }

        // Subreddits without a derivable id are dropped, so nothing is stored under a null key.
        String subredditId = MediaUtils.getSubredditId(subreddit);
        if (subredditId == null) {
            return;
        }

        if (!StringUtils.startsWith(subredditId, "t5_")) {
            subredditId = "t5_" + subredditId;
        }

        // The pair holds the key color first and the icon URL second, and getSubredditInfo returns
        // it in that shape.
        subredditInfo.put(subredditId, Pair.create(subreddit.getKeyColor(), MediaUtils.getIconUrl(subreddit)));
    }

    public Pair<String, String> getSubredditInfo(Submission submission) {
        if (submission == null) {
            return null;
        }

        // On a miss, the submission's own subreddit is cached and the lookup is repeated. Both
        // lookups use the submission's prefixed subreddit id, the same key that cacheSubreddit writes.
        Pair<String, String> cachedReference = getCachedInfo(getPrefixedSubredditId(submission));
        if (cachedReference == null) {
            // The result stays null when the submission carries no subreddit or MediaUtils derives
            // no id for it.
            Subreddit reference = MediaUtils.getSubreddit(submission);
            if (reference != null) {
                cacheSubreddit(reference);
                cachedReference = getCachedInfo(getPrefixedSubredditId(submission));
            }
        }

        return cachedReference;
    }

    private static class FetchSubredditTask extends RetryableAsyncTask<Void, Void> {

        String subredditName;

        public FetchSubredditTask(String subredditName) {
            this.subredditName = subredditName;
        }

        /**
         * Left empty: a failed single fetch reports nothing here, because doInBackground handles
         * its own failures.
         */
        @Override
        protected void onError(ApiError apiError, ErrorType errorType) {
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Each request first waits four seconds, holding its executor thread for that
                // time.
                Thread.sleep(4000);
                Subreddit subreddit = redditClient.getSubreddit(subredditName);
                // A successful fetch is stored twice, with override in SubredditPrefsCache and in
                // SubredditInfoCache.
                SubredditPrefsCache.putWithOverride(subreddit);
                SubredditInfoCache.getInstance().saveSubreddit(subreddit);
            } catch (Throwable t) {
                // Only an IllegalArgumentException for a name in the current user's bookmarks is
                // acted on; every other failure is ignored.
                if (t instanceof IllegalArgumentException
                        && FeatureFlags.contains(
                        FeatureFlags.getInstance().getBookmarks(AccountManager2.getInstance().getUsername()),
                        subredditName)) {

                    // A message containing "exist" removes the bookmark at once and reports it in
                    // a toast; any other message only asks, through a snackbar whose Remove action
                    // deletes the bookmark.
                    if (StringUtils.contains(t.getMessage(), "exist")) {
                        FeatureFlags.getInstance()
                                .removeBookmark(
                                        AccountManager2.getInstance().getUsername(),
                                        subredditName);

                        DialogUtils.showToast(
                                DialogUtils2.formatString(R.string.invalid_bookmark_removed, subredditName)
                                        + "\n" + t.getMessage(), Toast.LENGTH_SHORT);
                    } else {
                        Snackbar snackbar = DialogUtils.makeSnackbar(DialogUtils2.formatString(R.string.invalid_bookmark_remove_confirm, subredditName)
                                + "\n" + t.getMessage(), Snackbar.LENGTH_INDEFINITE);
                        // When no snackbar can be made, the bookmark is left in place.
                        if (snackbar != null) {
                            ClickListener ClickListener = new ClickListener() {
                                @Override
                                public void onClicked(View view) {
                                    FeatureFlags.getInstance()
                                            .removeBookmark(
                                                    AccountManager2.getInstance().getUsername(),
                                                    FetchSubredditTask.this.subredditName);
                                }
                            };
                            snackbar.setAction(R.string.remove, ClickListener);
                            snackbar.show();
                        }
                    }
                }
            }
            return null;
        }
    }

    private static class BulkFetchTask extends RetryableAsyncTask<Void, Void> {

        /**
         * Holds at most 100 prefixed ids per task, as split by prefetchSubreddits.
         */
        List<String> subredditNames;

        public BulkFetchTask(List<String> subredditNames) {
            this.subredditNames = subredditNames;
        }

        @Override
        protected void onError(ApiError apiError, ErrorType errorType) {
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // One request covers the whole batch; children that are not Subreddit objects are
                // ignored, results go only to SubredditInfoCache and not to this class's map, and
                // any failure is swallowed.
                for (Thing contribution : redditClient.get(subredditNames
                        .toArray(new String[subredditNames.size()])).getChildren()) {
                    if (contribution instanceof Subreddit) {
                        SubredditInfoCache.getInstance().saveSubreddit((Subreddit) contribution);
                    }
                }
            } catch (Throwable t) {
            }

            return null;
        }
    }
}
