/*
 * Enables the save-copy dialog's Save button only while the whole input matches
 * GalnoniaFragment.WORD_PATTERN, checking again after every edit.
 */
package app.galnonia;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

class NameValidationWatcher implements TextWatcher {
    final SaveCopyClickListener clickListener;
    final MaterialDialog dialog;
    final EditText nameInput;

    NameValidationWatcher(SaveCopyClickListener clickListener, MaterialDialog dialog, EditText nameInput) {
        this.clickListener = clickListener;
        this.dialog = dialog;
        this.nameInput = nameInput;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
    @Override
    public void afterTextChanged(Editable s) {
        // For example, typing "x" leaves Save disabled, a second character giving "xy" enables it,
        // and adding a space anywhere disables it again.
        final View posButton = dialog.getActionButton(DialogAction.POSITIVE);
        if (GalnoniaFragment.WORD_PATTERN.matcher(nameInput.getText()).matches()) {
            posButton.setEnabled(true);
        } else {
            posButton.setEnabled(false);
        }
    }
}
