/*
 * Confirms the save-copy dialog by copying the fragment's loaded multi under the name that
 * NameInputCallback last stored on the shared click listener.
 */
package app.galnonia;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

class ConfirmCopyCallback implements MaterialDialog.SingleButtonCallback {
    final SaveCopyClickListener clickListener;
    ConfirmCopyCallback(SaveCopyClickListener clickListener) {
        this.clickListener = clickListener;
    }
    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        clickListener.fragment.copyMulti(clickListener.fragment.galnonia, clickListener.newName);
    }
}
