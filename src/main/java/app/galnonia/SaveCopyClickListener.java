/*
 * Opens the save-copy dialog with the multi's name prefilled and wires the helper classes to it.
 * NameInputCallback records each edit into newName, NameValidationWatcher gates the Save button,
 * ConfirmCopyCallback copies on Save and ImeDoneListener copies on the keyboard's Done.
 */
package app.galnonia;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import app.util5.AppUtils;
import app.util5.UiHelper;
import app.ui3.ClickListener;
import com.afollestad.materialdialogs.MaterialDialog;

import o.o.joey.R;

class SaveCopyClickListener extends ClickListener {
    final GalnoniaFragment fragment;
    String newName;

    SaveCopyClickListener(GalnoniaFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClicked(View v) {
        // alwaysCallInputCallback makes the input callback run on each change, so newName stays
        // current before Save; the false argument disallows empty input.
        MaterialDialog dialog = AppUtils.createStyledDialogBuilder(fragment.getContext()).alwaysCallInputCallback()
                .title(R.string.save_multi_copy)
                .input(AppUtils.getString2(R.string.save_multi_copy_hint),
                        fragment.multiFullName, false, new NameInputCallback(this))
                .positiveText(R.string.save)
                .onPositive(new ConfirmCopyCallback(this))
                .build();
        EditText nameInput = dialog.getInputEditText();
        nameInput.addTextChangedListener(new NameValidationWatcher(this, dialog, nameInput));
        nameInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        nameInput.setOnEditorActionListener(new ImeDoneListener(this, nameInput, dialog));
        UiHelper.showFullscreenDialog(dialog);
    }
}
