package app.core;

import android.os.AsyncTask;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.Executor;

import o.o.joey.MyApplication;

import app.accounts.AccountManager2;
import api.ApiError;
import app.util5.ErrorClassifier;
import net.dean.jraw.RedditClient;

//Intended to be used from the main thread. Use just like AsyncTask
public abstract class RetryableAsyncTask<PROGRESS, RESULT> extends AsyncTask<Void, PROGRESS, RESULT> implements AccountManager2.LoginCallback
{
    //executor to run on; null uses the default queue
    protected Executor executor;

    boolean started;
    private boolean authRetryAllowed;

    protected RedditClient requestData;
    protected ErrorClassifier.ErrorType errorType;
    //response info
    protected ApiError responseInfo;


    /**
     * Called when the account refresh started by startOn finishes. Specific errors go to
     * onError without running the task, while unknown errors or none run it with the refreshed
     * request data.
     */
    @Override
    public void onLoginFinished(List<Exception> exceptions, RedditClient requestData)
    {
        if (isCancelled())
            return;

        ErrorClassifier.ErrorType errorType = ErrorClassifier.classifyAll(exceptions);

        if (errorType != ErrorClassifier.ErrorType.NO_EXCEPTION && errorType != ErrorClassifier.ErrorType.UNKNOWN_EXCEPTION)
            onError(null, errorType);
        else
        {
            this.requestData = requestData;
            runTask();
        }
    }

    protected abstract void onError(ApiError response, ErrorClassifier.ErrorType error);

    /**
     * A null executor goes through DialogUtils.execute; otherwise the task runs on the given
     * executor.
     */
    protected void runTask()
    {
        if (executor == null)
            DialogUtils.execute(this);
        else
            executeOnExecutor(executor, (Void[]) null);
    }

    public boolean getAuthRetryAllowed() {
        return authRetryAllowed;
    }

    public void setAuthRetryAllowed(boolean authRetryAllowed)
    {
        this.authRetryAllowed = authRetryAllowed;
    }

    //true for a 401 while no auth retry has been allowed yet
    protected boolean shouldRetryAuth(ErrorClassifier.ErrorType error)
    {
        return error == ErrorClassifier.ErrorType.UNAUTHORIZED_401 && !getAuthRetryAllowed();
    }


    /**
     * Same as startOn(null), so the task uses the default queue.
     */
    public RetryableAsyncTask<PROGRESS, RESULT> start() {
        return startOn(null);
    }

    /**
     * Main thread only. It refreshes the account first, and the task runs later from the refresh
     * callback, not inside this call.
     */
    public RetryableAsyncTask<PROGRESS, RESULT> startOn(Executor executor) {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new IllegalStateException("Can only be called from Main Thread");
        }

        this.executor = executor;
        // Set before the refresh so onPreExecute accepts the run. Calling execute directly trips
        // that check.
        started = true;
        AccountManager2.getInstance().authenticate(MyApplication.getInstance(), false, this);
        return this;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (!started) throw new IllegalStateException("use start");
    }
}
