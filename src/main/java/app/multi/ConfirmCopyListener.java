/*
 * Handles the Save button of the save-copy dialog. It copies the fragment's current multi under
 * the copyName that the shared SaveCopyClickListener holds at the moment of the click.
 */
package app.multi;

class ConfirmCopyListener implements com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback {
    final SaveCopyClickListener clickListener;

    ConfirmCopyListener(SaveCopyClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
        GalnoniaFragment.copyMulti(clickListener.fragment, clickListener.fragment.galnonia, clickListener.copyName);
    }
}
