/*
 * Keeps the signed-in user's galnonia list in memory and answers lookups by display name through
 * ResultCallback. For the current username, a loaded list is searched at once; otherwise the
 * callback waits in pendingCallbacks until LoadAllMultiRedditsTask fetches the list with
 * GalnoNiaManager.mine(), then every waiting callback gets its match or the error. Galnonias of
 * other users are fetched one per request by FetchGalnoNiaTask, with no caching. Account or
 * subscription changes drop the list, cancel the load and discard waiting callbacks, so the next
 * request loads again.
 */
package app.galnonia;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dean.jraw.managers.GalnoNiaManager;
import net.dean.jraw.models.GalnoNia;

import app.accounts.AccountManager2;
import app.accounts.FeatureFlags;
import app.util5.ErrorClassifier;
import app.util5.ErrorClassifier.ErrorType;
import app.util5.RetryableAsyncTask;
import app.util5.UiHelper;
import api.ApiError;
import org.apache.commons.lang3.StringUtils;

public class GalnoNiaCache2 implements AccountManager2.AccountListener, FeatureFlags.SubscriptionListener {
    /**
     * Null means not loaded yet, or cleared by reset. An empty list means loaded with no entries.
     */
    private List<GalnoNia> multiReddits;
    LoadAllMultiRedditsTask loadTask;
    /*
        This is used to make a callback when the loading completes
     */
    Map<ResultCallback, String> pendingCallbacks = new HashMap<>();

    Handler handler;

    private GalnoNiaCache2() {

        // Bound to the main looper, so posted work, including changes to pendingCallbacks, runs on
        // the UI thread.
        handler = new Handler(Looper.getMainLooper());

        // Listener registration runs later on the main thread, not inside the constructor.
        handler.post(new Runnable() {
            @Override
            public void run() {
                AccountManager2.getInstance().addListener(GalnoNiaCache2.this);
                FeatureFlags.getInstance().addSubscriptionListener(GalnoNiaCache2.this);
            }
        });

    }

    private static GalnoNiaCache2 instance;

    /**
     * Built on the first call and returned on every later call.
     */
    public static GalnoNiaCache2 getInstance() {
        if (instance == null) {
            instance = new GalnoNiaCache2();
        }

        return instance;
    }

    /**
     * A null callback is skipped. Arguments are passed on with the error first.
     */
    private static void notifyCallback(ResultCallback callback, GalnoNia galnoNia, ErrorType error) {
        if (callback != null) {
            callback.onResult(error, galnoNia);
        }
    }


    public void loadGalnoNia(final ResultCallback callback, String userName, final String multiName) {

        // A blank name is answered at once with no galnonia and no error, and no request is made.
        if (StringUtils.isBlank(multiName)) {
            notifyCallback(callback, null, null);
            return;
        }

        if (StringUtils.equals(userName, AccountManager2.getInstance().getUsername())) {
            if (multiReddits != null) {
                notifyCallback(callback, findGalnoNia(multiName), null);
                return;
            }

            // The recheck inside is needed because the load may finish between posting and
            // running. In that case the callback is answered directly instead of waiting for a
            // load that has already ended.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (multiReddits != null) {
                        notifyCallback(callback, findGalnoNia(multiName), null);
                        return;
                    }

                    // Keyed by callback, so a callback that asks twice before the load ends keeps
                    // only its latest name and is called once.
                    pendingCallbacks.put(callback, multiName);

                    if (!UiHelper.isTaskRunning(loadTask)) {
                        loadTask = new LoadAllMultiRedditsTask();
                        loadTask.start();
                    }
                }
            });

            // The load can start here before the posted runnable runs. That runnable then finds
            // loadTask set and leaves it running if UiHelper.isTaskRunning reports it so.
            if (!UiHelper.isTaskRunning(loadTask)) {
                loadTask = new LoadAllMultiRedditsTask();
                loadTask.start();
            }
        } else {
            new FetchGalnoNiaTask(callback, userName, multiName).start();
        }
    }

    /**
     * Needs an exact, case-sensitive match on getDisplayName and returns the first hit. It returns
     * null when the list is not loaded or nothing matches.
     */
    public GalnoNia findGalnoNia(String multiName) {
        if (multiReddits != null) {
            for (GalnoNia m : multiReddits) {
                if (m.getDisplayName().equals(multiName)) {
                    return m;
                }
            }
        }

        return null;
    }

    public interface ResultCallback {
        /**
         * A null error means success, yet galnoNia can still be null, for a blank name or a name
         * not in the list.
         */
        void onResult(ErrorType error, GalnoNia galnoNia);
    }

    private class LoadAllMultiRedditsTask extends RetryableAsyncTask<Void, Void> {
        /**
         * Written on the background thread and published to multiReddits only in onPostExecute.
         */
        List<GalnoNia> loaded;

        public LoadAllMultiRedditsTask() {
        }

        @Override
        protected void onError(ApiError apiError, ErrorType error) {

            // Every waiting callback gets a null galnonia with the error, and the queue is emptied
            // so the next request starts a new load.
            for (ResultCallback c : pendingCallbacks.keySet()) {
                notifyCallback(c, null, error);
            }

            pendingCallbacks.clear();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                GalnoNiaManager manager = new GalnoNiaManager(redditClient);
                // A failure is not thrown but classified into errorType, which onPostExecute
                // checks.
                loaded = new ArrayList<>(manager.mine());
            } catch (Exception e) {
                errorType = ErrorClassifier.classify(e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (errorType != null) {
                onError(null, errorType);
                return;
            }

            // Stored before the callbacks run, so findGalnoNia searches the new list for each
            // callback's saved name.
            multiReddits = loaded;

            for (ResultCallback c : pendingCallbacks.keySet()) {
                notifyCallback(c, findGalnoNia(pendingCallbacks.get(c)), null);
            }

            pendingCallbacks.clear();
        }
    }

    private class FetchGalnoNiaTask extends RetryableAsyncTask<Void, Void> {
        String userName;
        String multiName;
        ResultCallback callback;

        GalnoNia result;

        public FetchGalnoNiaTask(ResultCallback callback, String userName, String multiName) {
            this.userName = userName;
            this.multiName = multiName;
            this.callback = callback;
        }

        @Override
        protected void onError(ApiError apiError, ErrorType error) {
            if (callback != null) {
                callback.onResult(errorType, result);
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                GalnoNiaManager manager = new GalnoNiaManager(redditClient);
                // Each call goes to the network, and the result is not added to multiReddits.
                result = manager.get(userName, multiName);
            } catch (Exception e) {
                errorType = ErrorClassifier.classify(e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (errorType != null) {
                onError(null, errorType);
                return;
            }

            if (callback != null) {
                callback.onResult(errorType, result);
            }
        }
    }

    /**
     * Waiting callbacks are dropped without being called. The next current-user request triggers a
     * fresh load.
     */
    private void reset() {
        multiReddits = null;
        UiHelper.cancelTask(loadTask);
        pendingCallbacks.clear();
    }

    @Override
    public void onSubscriptionsChanged() {
        reset();
    }

    @Override
    public void onAccountChanged(boolean accountsChanged) {
        reset();
    }

    @Override
    public void onAccountsUpdated() {

    }

    @Override
    public void onUpdateComplete() {
    }
}
