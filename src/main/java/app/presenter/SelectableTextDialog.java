/*
 * Shows text in a selectable, link-tinted view inside a dialog with three buttons: copy the
 * selected part, cancel, or copy everything. Auto-dismiss is off, so each button callback decides
 * whether the dialog closes. An empty selection keeps the dialog open and shows a toast.
 */
package app.presenter;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import o.o.joey.ConfigViews.CTextView;
import o.o.joey.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import theme.ThemeManager;

import org.apache.commons.lang3.StringUtils;

import app.theme.ThemeTinter;
import app.util5.AppUtils;
import app.util5.ClipUtils;
import app.util5.UiHelper;

public class SelectableTextDialog {

    public static void showCopyTextDialog(final Context context, final String text) {
        final TextView textView = new CTextView(context);
        textView.setText(text);
        // The text color comes from ThemeManager's current theme rather than from a view's theme.
        textView.setTextColor(ThemeManager.getInstance().getCurrentTheme().getMainTextColor().intValue());

        ThemeTinter.tintTextLinks(textView);
        textView.setTextIsSelectable(true);
        MaterialDialog.Builder builder = AppUtils.createStyledDialogBuilder(context);
        // The second argument of customView wraps the text in a scroll view, so long text can
        // still be reached.
        final MaterialDialog dialog = builder.autoDismiss(false).customView(textView, true)
                .title(R.string.select_and_copy_title)
                .positiveText(R.string.copy_selection)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(final MaterialDialog d, DialogAction which) {
                        String str = null;
                        try {
                            // A selection made backwards has start after end, so min and max put
                            // them in order; e.g. start 9 and end 4 copy characters 4 to 8. With
                            // no selection both are -1, substring throws, and str stays null.
                            int start = textView.getSelectionStart();
                            int end = textView.getSelectionEnd();
                            str = textView.getText().toString()
                                    .substring(Math.min(start, end), Math.max(start, end));
                        } catch (Exception e) {
                            // do nothing
                        }
                        // Null from a failed substring and empty from a collapsed cursor both end
                        // up here and keep the dialog open.
                        if (StringUtils.isEmpty(str)) {
                            UiHelper.showShortToastRes(R.string.no_selection_to_copy, 2);
                        } else {
                            ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipUtils.createClip("", str));
                            UiHelper.showToastRes(R.string.selection_copy_success);
                            d.dismiss();
                        }
                    }
                })
                .negativeText(R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog d, DialogAction which) {
                        d.dismiss();
                    }
                })
                .neutralText(R.string.copy_all)
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog d, DialogAction which) {
                        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipUtils.createClip("", text));
                        UiHelper.showToastRes(R.string.copy_all_success);
                        d.dismiss();
                    }
                })
                .build();
        UiHelper.showFullscreenDialog(dialog);
    }
}
