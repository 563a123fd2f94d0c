package app.multi;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Keeps the name typed into the save-a-copy dialog on its click listener, for the save step to
 * read.
 */
class CopyInputCallback implements MaterialDialog.InputCallback {
    final SaveCopyClickListener clickListener;

    CopyInputCallback(SaveCopyClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onInput(MaterialDialog dialog, CharSequence input) {
        clickListener.copyName = input.toString();
    }
}
