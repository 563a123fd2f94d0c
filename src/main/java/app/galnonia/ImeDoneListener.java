/*
 * Lets the keyboard's Done action, or an Enter key event, submit the save-copy dialog: it copies
 * the multi under the field's current text and then dismisses the dialog.
 */
package app.galnonia;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import app.util5.UiHelper;
import com.afollestad.materialdialogs.MaterialDialog;

class ImeDoneListener implements TextView.OnEditorActionListener {
    final SaveCopyClickListener clickListener;
    final EditText nameInput;
    final MaterialDialog dialog;

    ImeDoneListener(SaveCopyClickListener clickListener, EditText nameInput, MaterialDialog dialog) {
        this.clickListener = clickListener;
        this.nameInput = nameInput;
        this.dialog = dialog;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Other actions, and key events other than Enter, return false so the text view handles
        // them.
        if (EditorInfo.IME_ACTION_DONE != actionId && (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER)) {
            return false;
        }
        clickListener.fragment.copyMulti(clickListener.fragment.galnonia, nameInput.getText().toString());
        UiHelper.dismissDialog(dialog);
        return true;
    }
}
