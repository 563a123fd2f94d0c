/*
 * Opens the save-copy dialog when the save button is tapped, with the field prefilled with the
 * fragment's multi name. The dialog's helper listeners all receive this object, so they share its
 * fragment and copyName. Both the Save button and the keyboard Done action lead to
 * GalnoniaFragment.copyMulti.
 */
package app.multi;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import app.core.DialogUtils;
import app.core.DialogUtils2;

import o.o.joey.R;

import app.ui3.ClickListener;

class SaveCopyClickListener extends ClickListener {
    final GalnoniaFragment fragment;
    String copyName;

    SaveCopyClickListener(GalnoniaFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onClicked(View v) {

        com.afollestad.materialdialogs.MaterialDialog dialog = DialogUtils2.builder(fragment.getContext()).alwaysCallInputCallback().title(R.string.save_multi_copy)
                .input(DialogUtils2.getString(R.string.save_multi_copy_hint), GalnoniaFragment.getMultiFullName(fragment), false, new CopyInputCallback(this))
                .positiveText(R.string.save)
                .onPositive(new ConfirmCopyListener(this)).build();

        final EditText input = dialog.getInputEditText();
        input.addTextChangedListener(new CopyTextWatcher(this, dialog, input));
        // IME_ACTION_DONE is the action id that CopyEditorActionListener treats as submit.
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        input.setOnEditorActionListener(new CopyEditorActionListener(this, input, dialog));
        DialogUtils.showDialog(dialog);
    }

}
