/*
 * Loads one user's account, trophy list and profile subreddit in a background task and hands them
 * to UserProfileAdapter, which reads them through the getters. reload cancels any running task,
 * clears the data and the adapter's error, then starts a new task. Results are copied into the
 * fields together, and only when the whole load succeeded. On failure, the classified error is
 * stored here for getErrorType and pushed to the adapter, which then shows its error row.
 * setAdapter must be called before reload, since both clearing and the task's callbacks use the
 * adapter.
 */
package app.profile;

import android.app.Activity;

import java.util.List;

import net.dean.jraw.models.Account;
import net.dean.jraw.models.Subreddit;
import net.dean.jraw.models.Trophy;

import app.comments2.ContentListing;
import app.comments2.ErrorHandler;

import app.reddit.session.SessionFactory;

import api.ApiError;

import app.util5.ErrorClassifier;
import app.util5.RetryableAsyncTask;

public class UserProfileLoader implements ErrorHandler {
    Activity activity;
    ContentListing.LoadingListener listener;
    String username;
    private List<Trophy> trophies;
    private Account account;
    private Subreddit subreddit;
    ProfileLoadTask loadTask;
    UserProfileAdapter adapter;
    /**
     * Starts as NO_EXCEPTION, is reset on reload and is overwritten when a load fails.
     */
    ErrorClassifier.ErrorType error = ErrorClassifier.ErrorType.NO_EXCEPTION;

    UserProfileLoader(String username, Activity activity){
        this.username = username;
        this.activity = activity;
    }

    /**
     * Resets both the loader's data and the adapter's error, then redraws, so the adapter falls
     * back to its two-row state.
     */
    private void clearData(){
        adapter.clearError();
        this.account = null;
        this.trophies = null;
        this.subreddit = null;
        this.error = ErrorClassifier.ErrorType.NO_EXCEPTION;
        adapter.notifyDataSetChanged();
    }

    @Override
    public ErrorClassifier.ErrorType getErrorType() {
        return error;
    }

    public void setListener(ContentListing.LoadingListener listener) {
        this.listener = listener;
    }

    public Account getAccount() {
        return account;
    }

    @Override
    public void reload(boolean reset) {
        if(loadTask!=null){
            loadTask.cancel(true);
        }
        clearData();
        loadTask = new ProfileLoadTask();
        loadTask.start();
    }

    /**
     * Returns null for any position at or past the end and while trophies are unloaded; for
     * example, position 4 with 4 trophies gives null.
     */
    public Trophy getTrophy(int position) {
        if (trophies == null || position >= trophies.size()) {
            return null;
        }
        return trophies.get(position);
    }

    public int getTrophyCount() {
        if (trophies == null) {
            return 0;
        }
        return trophies.size();
    }

    public Subreddit getSubreddit() {
        return subreddit;
    }

    public String getUsername() {
        return username;
    }

    public void setAdapter(UserProfileAdapter adapter) {
        this.adapter= adapter;
    }

    private class ProfileLoadTask extends RetryableAsyncTask<Void,  Void> {

        ErrorClassifier.ErrorType error;
        /**
         * Results stay on the task until onPostExecute, so a failed load leaves the loader's
         * fields unchanged.
         */
        Account loadedAccount;
        List<Trophy> loadedTrophies;
        Subreddit loadedSubreddit;

        @Override
        protected void onError(ApiError apiError, ErrorClassifier.ErrorType errorType) {
            // Stored on the loader for getErrorType and on the adapter, which redraws with the
            // error row.
            UserProfileLoader.this.error = errorType;
            adapter.setError(errorType);
        }

        @Override
        public RetryableAsyncTask<Void, Void> start() {
            adapter.clearError();
            if(UserProfileLoader.this.listener != null) {
                UserProfileLoader.this.listener.onLoadFinished();
            }
            return super.start();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Account and trophies must both load; an exception from either fails the whole
                // task.
                loadedAccount = redditClient.getUser(username);

                SessionFactory sessionFactory = new SessionFactory(redditClient);
                loadedTrophies = sessionFactory.forUser(username).getTrophies();

                try {
                    // The profile subreddit is named u_ plus the username; an
                    // IllegalArgumentException here only leaves it null.
                    loadedSubreddit = redditClient.getSubreddit("u_" + username);
                } catch (IllegalArgumentException t) {
                    // the profile subreddit stays unset
                }
            } catch (Exception e) {
                error = ErrorClassifier.classify(e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if(error != null){
                onError(null, error);
                return;
            }
            account = loadedAccount;
            trophies = loadedTrophies;
            subreddit = loadedSubreddit;
            adapter.notifyDataSetChanged();
            if(UserProfileLoader.this.listener != null) {
                UserProfileLoader.this.listener.onLoadFinished();
            }
        }
    }
}
