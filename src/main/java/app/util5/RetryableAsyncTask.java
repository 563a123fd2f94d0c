/*
 * Runs an AsyncTask only after account authentication. start or startOn records the executor and
 * calls AccountManager2.authenticate with the task as callback, and onLoginFinished then either
 * launches the task or reports the login error through onError. startOn must be called on the main
 * thread, and onPreExecute rejects a task executed directly.
 */
package app.util5;

import android.os.AsyncTask;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.Executor;

import app.accounts.AccountManager2;
import o.o.joey.MyApplication;
import api.ApiError;
import net.dean.jraw.RedditClient;

public abstract class RetryableAsyncTask<PROGRESS, RESULT> extends AsyncTask<Void, PROGRESS, RESULT>
        implements AccountManager2.LoginCallback {

    protected RedditClient redditClient;

    protected ApiError result;

    protected ErrorClassifier.ErrorType errorType;

    protected Executor executor;

    private boolean reauthAllowed;

    /**
     * Called once authentication has finished; runs the task unless a known error occurred
     */
    @Override
    public void onLoginFinished(final List<Exception> exceptions, final RedditClient redditClient) {
        // A task cancelled while login is pending never runs and never reaches onError.
        if (isCancelled()) {
            return;
        }
        ErrorClassifier.ErrorType errorType = ErrorClassifier.classifyAll(exceptions);
        // Unrecognized login errors still let the task run. Recognized ones go to onError with
        // a null ApiError.
        if (errorType == ErrorClassifier.ErrorType.NO_EXCEPTION
                || errorType == ErrorClassifier.ErrorType.UNKNOWN_EXCEPTION) {
            this.redditClient = redditClient;
            runTask();
        } else {
            onError(null, errorType);
        }
    }


    protected abstract void onError(ApiError apiError, ErrorClassifier.ErrorType errorType);


    protected void runTask() {
        if (executor == null) {
            // Without an executor, the task goes to the pool that UiHelper uses.
            UiHelper.executeOnThreadPool(this);

        } else {
            executeOnExecutor(executor, (Void[]) null);
        }
    }

    public boolean isReauthAllowed() {
        return reauthAllowed;
    }

    public void setReauthAllowed(boolean reauthAllowed) {
        this.reauthAllowed = reauthAllowed;
    }

    protected boolean shouldReauth(ErrorClassifier.ErrorType errorType) {
        // True only for UNAUTHORIZED_401 while reauthAllowed is false, which is its default.
        return errorType == ErrorClassifier.ErrorType.UNAUTHORIZED_401 && !isReauthAllowed();
    }








    /**
     * Set only by startOn and checked in onPreExecute.
     */
    boolean started;

    public RetryableAsyncTask<PROGRESS, RESULT> start() {
        return startOn(null);
    }

    /**
     * Important to note that this will happen before onPreExecute in the AsyncTask itself
     */
    public RetryableAsyncTask<PROGRESS, RESULT> startOn(final Executor executor) {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new IllegalStateException("Can only be called from Main Thread");
        }
        this.executor = executor;
        started = true;

        AccountManager2.getInstance().authenticate(MyApplication.getInstance(), false, this);
        return this;
    }



    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (!started) {
            throw new IllegalStateException("use start");
        }
    }
}
