package app.callbacks;

import dialogs.AppDialog;

/**
 * Receives the dialog that a result came from.
 */
public interface ResultCallback {
    void onResult(AppDialog dialog);
}
