/*
 * Bridges a cache callback into task execution. runTask only asks GalnoNiaCache2, and onResult
 * either starts the task with the received galnonia or hands the error to the subclass's onError.
 */
package app.galnonia;

import net.dean.jraw.models.GalnoNia;

import app.util5.ErrorClassifier.ErrorType;
import app.util5.RetryableAsyncTask;
import app.util5.UiHelper;
import api.ApiError;

/**
 * Gets the galnonia through GalnoNiaCache2 in runTask, then runs this task's own work once
 * the result arrives.
 */
public abstract class GalnoNiaLoadTask<PROGRESS, RESULT> extends RetryableAsyncTask<PROGRESS, RESULT> implements GalnoNiaCache2.ResultCallback {
    private String userName;

    String multiName;

    protected GalnoNia galnoNia;
    protected ErrorType error;

    public GalnoNiaLoadTask(String userName, String multiName) {
        this.userName = userName;
        this.multiName = multiName;
    }

    @Override
    protected abstract void onError(ApiError apiError, ErrorType error);

    @Override
    public void onResult(ErrorType error, GalnoNia galnoNia) {
        if (isCancelled()) {
            return;
        }

        if (error == null) {
            this.galnoNia = galnoNia;
            // With no executor set it runs on the shared thread pool; otherwise it runs on the
            // given executor.
            if (this.executor == null) {
                UiHelper.executeOnThreadPool(this);
            } else {
                executeOnExecutor(executor, (Void[]) null);
            }
        } else {
            onError(null, error);
        }

    }

    @Override
    protected void runTask() {
        GalnoNiaCache2.getInstance().loadGalnoNia(this, userName, multiName);
    }
}
