/*
 * Caches the current account's galnonias and answers lookups by display name, while other users'
 * galnonias are fetched one at a time. requestGalnoNia answers in one of three ways: from the
 * cache, by queueing the callback in pendingCallbacks behind a single FetchAllTask, or by starting
 * a FetchOneTask. When FetchAllTask finishes it fills the cache, answers each queued callback with
 * its match or with the error, and empties the queue. Account and subscription changes arrive
 * through listeners registered on the main looper, and each one calls reset, which empties the
 * cache, cancels the fetch and drops queued callbacks. A callback given a null galnonia with a
 * null error was asked for an empty name or a name with no match.
 */
package app.multi;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dean.jraw.models.GalnoNia;

import org.apache.commons.lang3.StringUtils;

import api.ApiError;
import app.core.DialogUtils;
import app.util5.ErrorClassifier;
import app.util5.RetryableAsyncTask;
import app.accounts.AccountManager2;
import app.accounts.FeatureFlags;

public class GalnoNiaManager implements AccountManager2.AccountListener, FeatureFlags.SubscriptionListener {
    /**
     * Cached list for the current account. It is null until FetchAllTask succeeds and again after
     * reset, and null is what routes requests to a fetch.
     */
    private List<GalnoNia> multiReddits;
    /**
     * Created by the first getInstance call and kept for the life of the process.
     */
    private static GalnoNiaManager instance;
    Handler handler;
    /**
     * Callbacks waiting on the running FetchAllTask, each mapped to the name it asked for. If the
     * same callback is queued twice, only its last name is kept.
     */
    Map<GalnoNiaCallback, String> pendingCallbacks = new HashMap<>();
    FetchAllTask fetchTask;

    private GalnoNiaManager() {
        // The listener registration is posted to the main looper, so it runs on the main thread
        // after the constructor has returned.
        handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                AccountManager2.getInstance().addListener(GalnoNiaManager.this);
                FeatureFlags.getInstance().addSubscriptionListener(GalnoNiaManager.this);
            }
        });
    }

    public static GalnoNiaManager getInstance() {
        if (instance == null) {
            instance = new GalnoNiaManager();
        }
        return instance;
    }

    /**
     * A null callback is skipped, so callers may fire and forget.
     */
    private static void deliverResult(final GalnoNiaCallback callback, final GalnoNia galnoNia, final ErrorClassifier.ErrorType error) {
        if (callback != null) {
            callback.onGalnoNiaResult(error, galnoNia);
        }
    }

    /**
     * Queued callbacks are dropped without being called. The next current-account request
     * therefore finds a null cache and starts a fresh fetch.
     */
    private void reset() {
        multiReddits = null;
        DialogUtils.cancelTask(fetchTask);
        pendingCallbacks.clear();
    }

    private class FetchAllTask extends RetryableAsyncTask<Void, Void> {
        List<GalnoNia> loaded;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Uses the library's own manager, built on the task's redditClient, to list the
                // account's galnonias. The result is copied into a new ArrayList.
                net.dean.jraw.managers.GalnoNiaManager pager = new net.dean.jraw.managers.GalnoNiaManager(redditClient);
                List<GalnoNia> mtrdts = new ArrayList<>(pager.mine());
                loaded = mtrdts;
            } catch (Exception e) {
                // Any exception is classified into errorType, and loaded stays null.
                errorType = ErrorClassifier.classify(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (errorType != null) {
                onError(null, errorType);
                return;
            }
            // The cache is set before the callbacks run, so findGalnoNia and any request made from
            // inside a callback see the new list.
            multiReddits = loaded;
            // otherwise we have data
            for (GalnoNiaCallback callback : pendingCallbacks.keySet()) {
                // Each waiting callback gets the lookup for its own name, or null if the account
                // has no galnonia by that name.
                GalnoNia galnoNia = findGalnoNia(pendingCallbacks.get(callback));
                deliverResult(callback, galnoNia, null);
            }
            // The queue is cleared after the loop, so each waiting callback is answered exactly
            // once per fetch.
            pendingCallbacks.clear();
        }

        @Override
        protected void onError(ApiError responseInfo, ErrorClassifier.ErrorType errorType) {
            // Every queued callback gets a null galnonia with the error. The cache stays null, so
            // the next request retries the fetch.
            for (GalnoNiaCallback callback : pendingCallbacks.keySet()) {
                deliverResult(callback, null, errorType);
            }
            pendingCallbacks.clear();
        }
    }

    public void requestGalnoNia(final GalnoNiaCallback callback, final String username, final String multiName) {
        // When StringUtils.isEmpty(multiName) holds, the callback gets a null galnonia with a null error and
        // nothing is fetched.
        if (StringUtils.isEmpty(multiName)) {
            deliverResult(callback, null, null);
            return;
        }
        // The current account's multireddits are fetched once and cached; other users' are fetched one by one
        if (StringUtils.equalsIgnoreCase(username, AccountManager2.getInstance().getUsername())) {
            // A cache hit is answered synchronously, on the caller's thread, before
            // requestGalnoNia returns.
            if (multiReddits != null) {
                GalnoNia galnoNia = findGalnoNia(multiName);
                deliverResult(callback, galnoNia, null);
            } else {
                // On a miss, the runnable checks the cache again on the main thread, because a
                // fetch may have finished between the post and the run. Only then does it queue
                // the callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (multiReddits != null) {
                            deliverResult(callback, findGalnoNia(multiName), null);
                            return;
                        }
                        pendingCallbacks.put(callback, multiName);
                        // A new fetch starts only when none is running, so concurrent requests
                        // share one FetchAllTask.
                        if (!DialogUtils.isRunning(fetchTask)) {
                            fetchTask = new FetchAllTask();
                            fetchTask.start();
                        }
                    }
                });
                // This check runs at once on the calling thread, so the posted runnable normally
                // finds this task running and only queues its callback.
                if (!DialogUtils.isRunning(fetchTask)) {
                    fetchTask = new FetchAllTask();
                    fetchTask.start();
                }
            }
        } else {
            // Other users' galnonias are neither cached nor queued; each request runs its own
            // FetchOneTask.
            new FetchOneTask(callback, username, multiName).start();
        }
    }

    /**
     * Linear scan with a case-sensitive equals on the display name, so "Pics" does not find
     * "pics". Returns null when the cache is not loaded.
     */
    public GalnoNia findGalnoNia(String multiName) {
        if (multiReddits != null) {
            for (GalnoNia galnoNia : multiReddits) {
                if (galnoNia.getDisplayName().equals(multiName)) {
                    return galnoNia;
                }
            }
        }
        return null;
    }


    @Override
    public void onSubscriptionsChanged() {
        reset();
    }

    @Override
    public void onAccountChanged(boolean success) {
        reset();
    }

    @Override
    public void onAccountsUpdated() {

    }

    @Override
    public void onUpdateComplete() {

    }

    /**
     * Fetches one named galnonia of a given user and reports it straight to its single callback.
     */
    private class FetchOneTask extends RetryableAsyncTask<Void, Void> {
        String username;
        String multiName;
        GalnoNia galnoNia;
        GalnoNiaCallback callback;

        public FetchOneTask(GalnoNiaCallback callback, String username, String multiName) {
            this.username = username;
            this.multiName = multiName;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // galnoNia is assigned only if get returns, so it stays null when an exception is
                // thrown.
                galnoNia = new net.dean.jraw.managers.GalnoNiaManager(redditClient).get(username, multiName);
            } catch (Exception e) {
                errorType = ErrorClassifier.classify(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (errorType != null) {
                onError(null, errorType);
                return;
            }
            // otherwise we have data
            if (callback != null) {
                // errorType is null on this path, so the callback receives the fetched galnonia
                // with no error.
                callback.onGalnoNiaResult(errorType, galnoNia);
            }
        }

        @Override
        protected void onError(ApiError responseInfo, ErrorClassifier.ErrorType errorType) {
            // Reports the task's own errorType field, with galnoNia still null because the fetch
            // threw.
            if (callback != null) {
                callback.onGalnoNiaResult(this.errorType, galnoNia);
            }
        }
    }

    /**
     * On success error is null, while galnoNia may still be null when no galnonia has the
     * asked-for name.
     */
    public interface GalnoNiaCallback {
        void onGalnoNiaResult(ErrorClassifier.ErrorType error, GalnoNia galnoNia);
    }
}
