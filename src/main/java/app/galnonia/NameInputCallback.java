/*
 * Stores each input value on the shared click listener as newName, which ConfirmCopyCallback reads
 * when Save is pressed.
 */
package app.galnonia;

import com.afollestad.materialdialogs.MaterialDialog;

class NameInputCallback implements MaterialDialog.InputCallback {
    final SaveCopyClickListener clickListener;
    NameInputCallback(SaveCopyClickListener clickListener) {
        this.clickListener = clickListener;
    }
    @Override
    public void onInput(MaterialDialog dialog, CharSequence input) {
        clickListener.newName = input.toString();
    }
}
