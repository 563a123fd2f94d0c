/*
 * Lets the keyboard submit the save-copy dialog. A Done action copies the fragment's multi under
 * the text typed so far, then dismisses the dialog.
 */
package app.multi;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import app.core.DialogUtils;

class CopyEditorActionListener implements TextView.OnEditorActionListener {
    final SaveCopyClickListener clickListener;
    final EditText input;
    final com.afollestad.materialdialogs.MaterialDialog dialog;

    CopyEditorActionListener(SaveCopyClickListener listener, EditText editText, com.afollestad.materialdialogs.MaterialDialog dialog) {
        this.clickListener = listener;
        this.input = editText;
        this.dialog = dialog;
    }

    @Override
    public boolean onEditorAction(TextView view, int index, KeyEvent keyEvent) {
        boolean valid;
        if (EditorInfo.IME_ACTION_DONE == index) {
            valid = true;
        } else valid = false;

        if (!valid) {
            // keyEvent is null for plain IME actions, so it is checked first. A key event whose
            // code is 66 also counts as submit, whatever the action id.
            if ((keyEvent != null && (keyEvent.getKeyCode() == 66))) {
                valid = true;
            }
        }
        if (valid) {
            GalnoniaFragment.copyMulti(clickListener.fragment, clickListener.fragment.galnonia, input.getText().toString());
            DialogUtils.dismissDialog(dialog);
            // Returning true consumes the action. Returning false lets the editor's default
            // handling run.
            return true;
        } else {
            return false;
        }
    }
}
