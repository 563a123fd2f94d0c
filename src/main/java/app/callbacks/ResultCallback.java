/*
 * Single-method callback that is handed a MaterialDialog through onResult.
 */
package app.callbacks;

import com.afollestad.materialdialogs.MaterialDialog;

public interface ResultCallback {
    void onResult(MaterialDialog dialog);
}
