/*
 * Holds one user's profile state (account, user subreddit and trophy list) and loads it in the
 * background for ProfileAdapter. reload cancels any running load and clears the account, trophies
 * and error, so the list falls back to its loading row, then starts a fresh ProfileLoadTask. That
 * task fetches on a worker thread and publishes its results in onPostExecute, notifying the
 * adapter and the optional loading listener. The adapter must be set before reload, because reset
 * and the task call it directly.
 */
package app.sidebar;

import android.app.Activity;

import java.util.List;

import api.ApiError;
import app.util5.ErrorClassifier;
import app.util5.RetryableAsyncTask;
import app.comments2.ContentListing;
import app.comments2.ErrorHandler;
import app.reddit.session.SessionFactory;

import net.dean.jraw.models.Account;
import net.dean.jraw.models.Subreddit;
import net.dean.jraw.models.Trophy;

public class ProfileData implements ErrorHandler
{
    String username;
    private Account account;
    private Subreddit subreddit;
    private List<Trophy> trophies;
    Activity activity;
    ProfileAdapter adapter;

    /**
     * Starts as NO_EXCEPTION rather than null and is set back to it on each reload; getErrorType
     * returns it to the error display.
     */
    ErrorClassifier.ErrorType loadError = ErrorClassifier.ErrorType.NO_EXCEPTION;

    ContentListing.LoadingListener loadListener;
    ProfileLoadTask loadTask;

    ProfileData(String username, Activity activity)
    {
        this.username = username;
        this.activity = activity;
    }

    @Override
    public ErrorClassifier.ErrorType getErrorType()
    {
        return loadError;
    }

    /**
     * Static setters through which the load task publishes its results into the outer instance.
     */
    static void setAccount(ProfileData d, Account a)
    {
        d.account = a;
    }

    static void setSubreddit(ProfileData d, Subreddit s)
    {
        d.subreddit = s;
    }

    static void setTrophies(ProfileData d, List<Trophy> t)
    {
        d.trophies = t;
    }

    private void reset()
    {
        // Clears the adapter's error and this object's error, account and trophies, then refreshes
        // the list so that row 1 shows the spinner again.
        adapter.clearLoadError();
        loadError = ErrorClassifier.ErrorType.NO_EXCEPTION;
        account = null;
        trophies = null;
        adapter.notifyDataSetChanged();
    }

    public void setLoadListener(ContentListing.LoadingListener listener)
    {
        this.loadListener = listener;
    }

    public Account getAccount()
    {
        return account;
    }

    public Trophy getTrophy(int position)
    {
        // Returns null for a missing list or an index at or past its end, e.g. index 3 of a
        // 3-trophy list; callers pass a non-negative index.
        if (trophies == null || position >= trophies.size()) { return null; }
        return trophies.get(position);
    }

    public int getTrophyCount()
    {
        return trophies == null ? 0 : trophies.size();
    }

    @Override
    public void reload(boolean scrollToTopAfterRefresh)
    {
        if (loadTask != null)
        {
            // Any running task is asked to cancel before the state is cleared and a new one
            // begins.
            loadTask.cancel(true);
        }
        reset();
        loadTask = new ProfileLoadTask();
        loadTask.start();
    }

    public Subreddit getSubreddit()
    {
        return subreddit;
    }

    public String getUsername()
    {
        return username;
    }

    public void setAdapter(ProfileAdapter adapter)
    {
        this.adapter = adapter;
    }

    /**
     * Keeps results in its own fields during the background fetch and copies them into ProfileData
     * only in onPostExecute.
     */
    private class ProfileLoadTask extends RetryableAsyncTask<Void, Void>
    {
        ErrorClassifier.ErrorType error;
        Account loadedAccount;
        List<Trophy> loadedTrophies;
        Subreddit loadedSubreddit;
        boolean subredditLoaded;

        @Override
        protected void onError(ApiError error, ErrorClassifier.ErrorType type)
        {
            loadError = type;
            adapter.setLoadError(type);
            if (loadListener != null)
            {
                loadListener.onLoadFinished();
            }
        }

        @Override
        public RetryableAsyncTask<Void, Void> start()
        {
            // Clears the adapter's error and tells the listener that loading began, before the
            // background work is scheduled.
            adapter.clearLoadError();
            if (loadListener != null)
            {
                loadListener.onLoadStarted();
            }
            return super.start();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                loadedAccount = redditClient.getUser(
                        username);
                loadedTrophies = new SessionFactory(redditClient).forUser(username).getTrophies()
                       ;
                try
                {
                    // The user subreddit is named u_ plus the username. An
                    // IllegalArgumentException here leaves subredditLoaded false without failing
                    // the load, while any other exception from any of the three fetches fails it.
                    loadedSubreddit = redditClient.getSubreddit("u_" + username);
                    subredditLoaded = true;
                }
                catch (IllegalArgumentException e)
                {
                    // Subreddit stays unset
                }
            }
            catch (Exception e)
            {
                error = ErrorClassifier.classify(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            // On failure all three values are cleared; onError records the type, passes it to the
            // adapter so row 1 shows the error view, and ends the listener's load.
            if (error != null)
            {
                ProfileData.setAccount(ProfileData.this, null);
                ProfileData.setSubreddit(ProfileData.this, null);
                ProfileData.setTrophies(ProfileData.this, null);
                onError(null, error);
            }
            else
            {
                ProfileData.setAccount(ProfileData.this, loadedAccount);
                ProfileData.setTrophies(ProfileData.this, loadedTrophies);
                // Without a loaded subreddit the subreddit field keeps whatever it held before,
                // since reset does not clear it.
                if (subredditLoaded)
                {
                    ProfileData.setSubreddit(ProfileData.this, loadedSubreddit);
                }
                adapter.notifyDataSetChanged();
                if (loadListener != null)
                {
                    loadListener.onLoadFinished();
                }
            }
        }
    }
}
