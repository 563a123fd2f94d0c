package app.multi;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Keeps the Save button enabled only while the typed copy name matches
 * GalnoniaFragment.validNamePattern.
 */
class CopyTextWatcher implements TextWatcher {
    final SaveCopyClickListener clickListener;
    final MaterialDialog dialog;
    final EditText input;

    CopyTextWatcher(SaveCopyClickListener clickListener, MaterialDialog dialog, EditText input) {
        this.clickListener = clickListener;
        this.dialog = dialog;
        this.input = input;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        dialog.getActionButton(DialogAction.POSITIVE)
                .setEnabled(GalnoniaFragment.validNamePattern.matcher(input.getText()).matches());
    }
}
