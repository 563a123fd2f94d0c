/*
 * Carries out the link dialog's confirm button. It reads the URL and description back from the
 * dialog and dismisses it, which is needed because auto-dismiss is off. In markdown mode it
 * replaces the recorded range with "[description](url)"; in rich mode it asks the editor to insert
 * the link. Any exception is sanitized and recorded with Crashlytics instead of being thrown.
 */
package app.text;

import android.widget.EditText;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import o.o.joey.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import richeditor.RichEditor;

import app.util5.ErrorMessageSanitizer;

class LinkConfirmListener implements MaterialDialog.SingleButtonCallback {
    /**
     * start and end are the offsets recorded when the dialog opened. Edits made to the field while
     * the dialog is open do not move them.
     */
    private final int end;
    private final LinkButtonListener owner;
    private final int start;

    LinkConfirmListener(LinkButtonListener linkButtonListener, int start, int end) {
        this.owner = linkButtonListener;
        this.start = start;
        this.end = end;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        try {
            EditText linkC = (EditText) dialog.findViewById(R.id.link_url);
            EditText descC = (EditText) dialog.findViewById(R.id.link_description);
            dialog.dismiss();
            if (this.owner.markdownMode) {
                // A blank description is kept, giving "[](url)". For example, with "docs" selected
                // at 10..14 and URL "u", the range 10..14 is deleted and "[docs](u)" is inserted
                // at 10.
                String linkMd = "[" + descC.getText().toString() + "](" + linkC.getText().toString() + ")";
                // The delete runs first, so the insert lands at start in the shortened text.
                this.owner.editText.getText().delete(this.start, this.end);
                this.owner.editText.getText().insert(this.start, linkMd);
                this.owner.editText.requestFocus();
                return;
            }
            RichEditor editor = this.owner.activity.getEditor();
            if (editor != null) {
                editor.insertLink(descC.getText().toString(), linkC.getText().toString());
                this.owner.webView.requestFocus();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(ErrorMessageSanitizer.sanitize(e));
        }
    }
}
