/*
 * Keeps each subreddit's key color and icon URL in memory, keyed by fullname, and starts
 * background fetches that fill SubredditInfoCache. Lookups add the "t5_" prefix before reading the
 * map, so bare and prefixed ids reach the same entry. fetchSubreddits loads names in batches of up
 * to 100, with one request per batch. fetchMissingSubreddits and fetchIfNotCached queue single
 * lookups on ThreadHelper.serialExecutor, and a lookup that fails for a bookmarked subreddit can
 * remove that bookmark.
 */
package app.accounts;

import android.view.View;

import androidx.core.util.Pair;

import com.google.android.material.snackbar.Snackbar;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.cache2.SubredditInfo;
import app.cache2.SubredditInfoCache;
import app.cache2.SubredditPrefsCache;
import api.ApiError;
import app.ui3.ClickListener;
import app.util5.AppUtils;
import app.util5.ErrorClassifier;
import app.util5.PostUtils;
import app.util5.RetryableAsyncTask;
import app.util5.ThreadHelper;
import app.util5.UiHelper;

import net.dean.jraw.models.Submission;
import net.dean.jraw.models.Subreddit;
import net.dean.jraw.models.Thing;

import o.o.joey.R;

import org.apache.commons.lang3.StringUtils;

public class SubredditCache {
    /**
     * Keyed by the "t5_"-prefixed id. The value holds subreddit.getKeyColor() and the icon
     * URL.
     */
    private Map<String, Pair<String, String>> cache = new ConcurrentHashMap<>();
    private static SubredditCache instance;

    private SubredditCache() {
    }

    private List<String> toFullnames(List<String> names) {
        List<String> fullnames = new ArrayList<>();
        if (names == null) {
            return fullnames;
        }

        // Names that start with "t5_" are kept as they are. Others get the prefix, e.g.
        // "abc" becomes "t5_abc". A null list gives an empty result.
        for (String name : names) {
            if (StringUtils.startsWith(name, "t5_")) {
                fullnames.add(name);
            } else {
                fullnames.add("t5_" + name);
            }
        }

        return fullnames;
    }

    /**
     * Applies the same prefix rule as toFullnames to a single name; a null name gives null.
     */
    private Pair<String, String> getCached(String name) {
        if (name == null) {
            return null;
        }
        return cache.get(StringUtils.startsWith(name, "t5_") ? name : "t5_" + name);
    }

    /**
     * Created on the first call and reused after that.
     */
    public static SubredditCache getInstance() {
        if (instance == null) {
            instance = new SubredditCache();
        }

        return instance;
    }

    /**
     * With 250 names, partition gives batches of 100, 100 and 50, so three load tasks start.
     */
    public void fetchSubreddits(List<String> names) {
        if (names == null) {
            return;
        }

        List<List<String>> splitUrls = Lists.partition(toFullnames(names), 100);
        for (List<String> split : splitUrls) {
            new SubredditLoadTask(split).start();
        }
    }

    /**
     * One task per non-blank name; each task waits 4 seconds before its request.
     */
    public void fetchMissingSubreddits(List<String> names) {
        if (names == null) {
            return;
        }

        for (String name : names) {
            if (!StringUtils.isBlank(name)) {
                new BookmarkCheckTask(name).startOn(ThreadHelper.serialExecutor);
            }
        }
    }

    /**
     * Only valid names are fetched, and only when SubredditInfoCache has no entry or the entry has
     * no icon URL.
     */
    public void fetchIfNotCached(String name) {
        if (name == null) {
            return;
        }

        if (FeatureFlags.isValidSubredditName(name)) {
            SubredditInfo info = SubredditInfoCache.getInstance().getCachedInfo(name);
            if (info == null || info.getIconUrl() == null) {
                new BookmarkCheckTask(name).startOn(ThreadHelper.serialExecutor);
            }
        }
    }

    /**
     * Ignores a null subreddit or id, adds the prefix when it is missing, and overwrites any
     * existing entry.
     */
    public void cacheSubreddit(Subreddit subreddit) {
        if (subreddit == null) {
            return;
        }
        String subredditId = PostUtils.getSubredditId(subreddit);
        if (subredditId == null) {
            return;
        }

        if (!StringUtils.startsWith(subredditId, "t5_")) {
            subredditId = "t5_" + subredditId;
        }
        cache.put(subredditId, Pair.create(subreddit.getKeyColor(), PostUtils.getIconUrl(subreddit)));
    }

    /**
     * Checks the cache first. On a miss it takes the subreddit from the submission's details and
     * caches it; if there are no details, the result stays null.
     */
    public Pair<String, String> getSubredditInfo(Submission submission) {
        if (submission == null) {
            return null;
        }

        Pair<String, String> info = getCached(submission.getSubredditId());
        if (info == null) {
            Subreddit subreddit = PostUtils.getSubredditDetail(submission);
            if (subreddit != null) {
                cacheSubreddit(subreddit);
                // The second lookup uses the same prefixed id key that cacheSubreddit stored.
                info = getCached(submission.getSubredditId());
            }
        }
        return info;
    }

    /**
     * Fetches one subreddit and stores it in both caches. On an IllegalArgumentException for a
     * bookmarked name, a message containing "exist" removes the bookmark at once. Any other
     * message shows an indefinite snackbar whose Remove action deletes it. All other errors are
     * ignored.
     */
    private static class BookmarkCheckTask extends RetryableAsyncTask<Void, Void> {
        String subredditName;

        public BookmarkCheckTask(String subredditName) {
            super();
            this.subredditName = subredditName;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The 4-second sleep delays every lookup queued through this task.
                Thread.sleep(4000);
                Subreddit subreddit = redditClient.getSubreddit(subredditName);
                SubredditPrefsCache.putWithOverride(subreddit);
                SubredditInfoCache.getInstance().saveSubreddit(subreddit);
            } catch (Throwable t) {
                if (t instanceof IllegalArgumentException) {
                    // Only the current user's bookmarks are checked.
                    if (FeatureFlags.contains(FeatureFlags.getInstance().getBookmarks(AccountManager2.getInstance().getUsername()), subredditName)) {
                        if (StringUtils.containsIgnoreCase(t.getMessage(), "exist")) {
                            FeatureFlags.getInstance().removeBookmark(AccountManager2.getInstance().getUsername(), subredditName);
                            UiHelper.showSnackbarThrottled(AppUtils.getFormattedString(R.string.invalid_bookmark_removed, subredditName) + "\n" + t.getMessage(), 0);
                        } else {
                            final Snackbar snackbar = UiHelper.makeSnackbarForCurrent(AppUtils.getFormattedString(R.string.invalid_bookmark_remove_confirm, subredditName) + "\n" + t.getMessage(), -2);
                            if (snackbar != null) {
                                snackbar.setAction(R.string.remove, new ClickListener() {
                                    @Override
                                    public void onClicked(View view) {
                                        FeatureFlags.getInstance().removeBookmark(AccountManager2.getInstance().getUsername(), subredditName);
                                    }

                                });
                                snackbar.show();
                            }
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onError(ApiError apiError, ErrorClassifier.ErrorType errorType) {

        }
    }

    /**
     * Requests every fullname in the batch at once and saves each returned Subreddit; other thing
     * types and any failure are ignored.
     */
    private static class SubredditLoadTask extends RetryableAsyncTask<Void, Void> {
        List<String> fullnames;

        public SubredditLoadTask(List<String> fullnames) {
            super();
            this.fullnames = fullnames;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                for (Thing t : redditClient.get(fullnames.toArray(new String[0])).getChildren()) {
                    if (t instanceof Subreddit) {
                        SubredditInfoCache.getInstance().saveSubreddit((Subreddit) t);
                    }
                }
            } catch (Throwable t) {
            }
            return null;
        }

        @Override
        protected void onError(ApiError apiError, ErrorClassifier.ErrorType errorType) {

        }
    }
}
