/*
 * Builds and shows the insert-link dialog. It records the markdown field's selection range,
 * prefills the description with the selected text and themes the field icons. It then passes the
 * range to LinkConfirmListener for the confirm button. The builder turns off auto-dismiss, so a
 * button closes the dialog only if its callback calls dismiss. Cancel and confirm do, while the
 * neutral button leaves the dialog open and calls the activity's showCustomHostDialog.
 */
package app.text;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util5.AppUtils;
import app.util5.ResourceUtils;
import app.util5.UiHelper;

import o.o.joey.Activities.EditorActivity;
import o.o.joey.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import theme.ThemeCache;

class LinkButtonListener implements View.OnClickListener {
    /**
     * These fields are package-private so LinkConfirmListener can read them through its owner.
     */
    final EditorActivity activity;
    final EditText editText;
    final boolean markdownMode;
    final WebView webView;

    LinkButtonListener(EditorActivity editorActivity, EditText editText, boolean markdownMode, WebView webView) {
        this.activity = editorActivity;
        this.editText = editText;
        this.markdownMode = markdownMode;
        this.webView = webView;
    }

    @Override
    public void onClick(View v) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this.activity).inflate(R.layout.insert_link_dialog, null);
        // The range always comes from the markdown field, even in rich mode. getSelectionMin and
        // getSelectionMax clamp -1 to 0 and order the ends, so a backwards selection 7..3 gives
        // start 3 and end 7, and substring gets a valid range.
        int start = EditorToolbar.getSelectionMin(this.editText);
        int end = EditorToolbar.getSelectionMax(this.editText);
        String selectedText = this.editText.getText().toString().substring(start, end);
        // With autoDismiss(false), a button closes the dialog only if its own callback calls
        // dismiss.
        MaterialDialog.Builder dialogBuilder = AppUtils.createStyledDialogBuilder(this.activity).title(R.string.insert_link_title).customView(layout, false).autoDismiss(false).negativeText(R.string.cancel).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
            }
        }).positiveText(R.string.insert_link_positive_action).onPositive(new LinkConfirmListener(this, start, end));
        dialogBuilder.neutralText(R.string.upload_media_editor).onNeutral(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                LinkButtonListener.this.activity.showCustomHostDialog();
            }
        });
        MaterialDialog dialog = dialogBuilder.build();
        // The fields are looked up through the built dialog, which hosts the inflated layout.
        EditText link = (EditText) dialog.findViewById(R.id.link_url);
        TextView linkDescription = (EditText) dialog.findViewById(R.id.link_description);
        // With a selection, the selected text becomes the description and focus moves to the URL
        // field. Otherwise both fields keep the layout's defaults.
        if (!selectedText.isEmpty()) {
            linkDescription.setText(selectedText);
            link.requestFocus();
        }
        Drawable textDrawable = ResourceUtils.getTintedDrawable(this.activity, R.drawable.text, ThemeCache.getThemeForView(this.editText).getMainTextColor());
        link.setCompoundDrawablesWithIntrinsicBounds(ResourceUtils.getTintedDrawable(this.activity, R.drawable.link, ThemeCache.getThemeForView(this.editText).getMainTextColor().intValue()), null, null, null);
        linkDescription.setCompoundDrawablesWithIntrinsicBounds(textDrawable, null, null, null);
        int padding = (int) ResourceUtils.getDimension(this.activity, R.dimen.editTextDrawablePadding);
        link.setCompoundDrawablePadding(padding);
        linkDescription.setCompoundDrawablePadding(padding);
        // 4 is WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE, which asks for the keyboard
        // when the dialog window appears. It is set before the dialog is shown.
        dialog.getWindow().setSoftInputMode(4);
        this.activity.setDialog(dialog);
        UiHelper.showFullscreenDialog(dialog);
    }
}
