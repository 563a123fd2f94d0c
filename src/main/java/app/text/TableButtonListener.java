/*
 * Opens a dialog of two themed number pickers for choosing a table size. OK goes to
 * TableSizeConfirmListener, which finds the pickers again through the dialog by id and reads their
 * values at that moment. Cancel only dismisses. The fields are package-private so the confirm
 * listener can reach the mode, editor and views through its owner.
 */
package app.text;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.shawnlin.numberpicker.NumberPicker;

import app.ui3.ClickListener;
import app.util5.AppUtils;
import app.util5.UiHelper;

import o.o.joey.Activities.EditorActivity;
import o.o.joey.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import theme.ThemeCache;

/**
 * This class extends ClickListener, so it overrides onClicked instead of onClick.
 */
class TableButtonListener extends ClickListener {
    final EditorActivity activity;
    final EditText editText;
    final boolean markdownMode;
    final WebView webView;

    TableButtonListener(EditorActivity editorActivity, boolean markdownMode, EditText editText, WebView webView) {
        this.activity = editorActivity;
        this.markdownMode = markdownMode;
        this.editText = editText;
        this.webView = webView;
    }

    @Override
    public void onClicked(View v) {
        MaterialDialog.Builder builder = AppUtils.createStyledDialogBuilder(this.activity);
        View view = LayoutInflater.from(this.activity).inflate(R.layout.table_picker, null);
        // The picker values are not read here; only their colours are set before the dialog is
        // built.
        NumberPicker horizontalPicker = (NumberPicker) view.findViewById(R.id.horizontal_number_picker);
        NumberPicker verticalPicker = (NumberPicker) view.findViewById(R.id.vertical_number_picker);
        // Both pickers take their divider and text colours from the horizontal picker's theme.
        int dividerColor = ThemeCache.getThemeForView(horizontalPicker).getAccentColor();
        int textColor = ThemeCache.getThemeForView(horizontalPicker).getMainTextColor();
        horizontalPicker.setTextColor(textColor);
        horizontalPicker.setDividerColor(dividerColor);
        verticalPicker.setDividerColor(dividerColor);
        verticalPicker.setTextColor(textColor);
        // customView(view, true) wraps the picker layout in a scroll view inside the dialog.
        builder.customView(view, true).title(R.string.table_dialog_title).positiveText(R.string.ok).onPositive(new TableSizeConfirmListener(this)).negativeText(R.string.cancel).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
            }
        });
        MaterialDialog dialog = builder.build();
        // The dialog is created fresh on each click, so the pickers start from the layout's
        // defaults every time.
        UiHelper.showFullscreenDialog(dialog);
    }
}
