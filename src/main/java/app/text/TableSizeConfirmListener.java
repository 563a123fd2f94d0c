package app.text;

import com.shawnlin.numberpicker.NumberPicker;

import o.o.joey.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import richeditor.RichEditor;

class TableSizeConfirmListener implements MaterialDialog.SingleButtonCallback {
    private final TableButtonListener owner;

    TableSizeConfirmListener(TableButtonListener tableButtonListener) {
        this.owner = tableButtonListener;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        NumberPicker horizontalPicker = (NumberPicker) dialog.findViewById(R.id.horizontal_number_picker);
        NumberPicker verticalPicker = (NumberPicker) dialog.findViewById(R.id.vertical_number_picker);
        // The vertical picker gives the column count and the horizontal picker the row count.
        int columns = verticalPicker.getValue();
        int rows = horizontalPicker.getValue();
        if (this.owner.markdownMode) {
            // TableBuilder.buildTable takes (rows, columns), and insertTable below takes (rows,
            // columns). Keep each call's argument order.
            String tablePlain = "\n\n" + TableBuilder.buildTable(rows, columns) + "\n";
            EditorToolbar.insertAtCursor(this.owner.editText, tablePlain);
        } else {
            RichEditor editor = this.owner.activity.getEditor();
            if (editor != null) {
                editor.insertTable(rows, columns);
                this.owner.webView.requestFocus();
            }
        }
        // The dialog closes in both branches, even when no editor exists.
        dialog.dismiss();
    }
}
