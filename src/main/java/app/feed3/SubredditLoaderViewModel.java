/*
 * Loads a Subreddit by name on a background executor and publishes it as LiveData.
 * resolveSubreddit is a synchronous, cache-only lookup that the other view models also use.
 * loadSubreddit keeps at most one SubredditFetchTask: a running task for the same name is left
 * alone, and otherwise the old task is cancelled and a new one started. The task reads the
 * override cache first, falls back to the client and stores the result in the cache. It then
 * publishes the result, or null on error, unless it was cancelled.
 */
package app.feed3;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import net.dean.jraw.models.Subreddit;

import app.cache2.SubredditPrefsCache;
import app.util5.ErrorClassifier;
import app.util5.RetryableAsyncTask;
import app.util5.UiHelper;
import app.util5.ThreadHelper;
import org.apache.commons.lang3.StringUtils;
import api.ApiError;

public class SubredditLoaderViewModel extends AndroidViewModel {
    private MutableLiveData<Subreddit> subredditData = new MutableLiveData<>();

    public SubredditLoaderViewModel(Application application) {
        super(application);
    }

    public LiveData<Subreddit> getSubreddit() {
        return subredditData;
    }

    /**
     * The most recent task, or null before the first load. It is cancelled on each new load and in
     * onCleared.
     */
    SubredditFetchTask fetchTask;

    /**
     * Tries the override entry first, then the plain entry, and returns null when neither exists.
     */
    public static Subreddit resolveSubreddit(String name) {
        Subreddit subreddit = SubredditPrefsCache.getWithOverride(name);
        if (subreddit == null) {
            subreddit = SubredditPrefsCache.getWithoutOverride(name);
        }
        return subreddit;
    }

    public void loadSubreddit(String subredditId) {
        // Only a RUNNING task counts. A pending or finished task with the same name is replaced,
        // so a repeat call after completion starts a new fetch.
        if (fetchTask != null && StringUtils.equals(subredditId, fetchTask.name) && fetchTask.getStatus() == AsyncTask.Status.RUNNING) {
            // subreddit are already loading with same name
            return;
        }
        UiHelper.cancelTask(fetchTask);
        fetchTask = new SubredditFetchTask(subredditId);
        fetchTask.startOn(ThreadHelper.backgroundExecutor);
    }

    /**
     * Cancels any outstanding fetch when the view model is destroyed, so its result is not
     * delivered afterwards.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        UiHelper.cancelTask(fetchTask);
    }

    private class SubredditFetchTask extends RetryableAsyncTask<Void, Void> {
        Subreddit subreddit;
        String name;

        public SubredditFetchTask(String name) {
            this.name = name;
        }


        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Only the override cache is checked here, unlike resolveSubreddit, so a subreddit
                // cached only without override still goes to the network.
                Subreddit subreddit = SubredditPrefsCache.getWithOverride(name);
                if (subreddit != null) {
                    // loaded from cache
                    this.subreddit = subreddit;
                    return null;
                }
                // redditClient and errorType come from RetryableAsyncTask. Any exception,
                // including one from putWithOverride after a successful fetch, sets errorType, and
                // the result then goes unpublished.
                this.subreddit = redditClient.getSubreddit(name);
                SubredditPrefsCache.putWithOverride(this.subreddit);
            } catch (Exception e) {
                errorType = ErrorClassifier.classify(e);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // On error onError publishes null, so observers stop showing the previous value.
            if (errorType != null) {
                onError(null, errorType);
                return;
            }
            // The isCancelled check keeps a superseded load from overwriting the newer value in
            // subredditData.
            if (!isCancelled()) {
                subredditData.setValue(subreddit);
            }

        }

        @Override
        protected void onError(ApiError apiError, ErrorClassifier.ErrorType errorType) {
            if (!isCancelled()) {
                subredditData.setValue(null);
            }
        }
    }
}
