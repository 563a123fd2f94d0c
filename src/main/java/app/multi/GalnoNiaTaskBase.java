package app.multi;

import net.dean.jraw.models.GalnoNia;

import api.ApiError;
import app.core.DialogUtils;
import app.util5.ErrorClassifier;
import app.util5.RetryableAsyncTask;

/**
 * Obtains a galnonia through the manager first, then runs this task's own background work with
 * it stored in galnoNia.
 */
public abstract class GalnoNiaTaskBase<PROGRESS, RESULT> extends RetryableAsyncTask<PROGRESS, RESULT> implements GalnoNiaManager.GalnoNiaCallback {
    private String username;
    String multiName;
    protected GalnoNia galnoNia;
    protected ErrorClassifier.ErrorType error;

    public GalnoNiaTaskBase(String username, String multiName) {
        this.username = username;
        this.multiName = multiName;
    }

    @Override
    protected void runTask() {
        // This only requests the data. Execution starts in onGalnoNiaResult.
        GalnoNiaManager.getInstance().requestGalnoNia(this, username, multiName);
    }

    @Override
    public void onGalnoNiaResult(ErrorClassifier.ErrorType error, GalnoNia galnoNia) {
        if (isCancelled()) {
            return;
        }
        if (error == null) {
            this.galnoNia = galnoNia;
            // Uses the configured executor when one was set, otherwise DialogUtils.execute.
            if (executor == null) {
                DialogUtils.execute(this);
            } else {
                executeOnExecutor(executor, (Void[]) null);
            }
        } else {
            onError(null, error);
        }
    }

    @Override
    protected abstract void onError(ApiError responseInfo, ErrorClassifier.ErrorType errorType);
}
