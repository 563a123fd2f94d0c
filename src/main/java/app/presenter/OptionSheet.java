/*
 * Shows a bottom sheet built from a list of SheetOption entries given by the caller, one row per
 * entry in list order. A tap on an entry's row runs its action and then cancels the sheet. Its
 * optional end icon runs a separate action and leaves the sheet open. show creates the dialog
 * before building the view so each row's handler can cancel it.
 */
package app.presenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import theme.ThemeCache;

import java.util.List;

import o.o.joey.R;

import app.ui3.ClickListener;
import app.ui.dialog.SheetDialog;
import app.util5.ResourceUtils;
import app.util5.UiHelper;

public class OptionSheet {
    Context context;
    List<SheetOption> options;
    String title;

    public OptionSheet(Context context, String title, List<SheetOption> options) {
        this.context = context;
        this.title = title;
        this.options = options;
    }

    private View buildView(final SheetDialog sheet) {
        View view = LayoutInflater.from(context).inflate(R.layout.submission_bs, null);
        TextView title_tv = view.findViewById(R.id.titleTextView);
        title_tv.setText(title);

        final TableLayout tableLayout = view.findViewById(R.id.bottom_sheet_container_table_layout);

        // A row is requested for every entry, including null entries that addOption then skips.
        for (SheetOption option : options) {
            ViewGroup currentRow = SubmissionMenu.getRowForItem(tableLayout, context, spanCount());
            addOption(option, sheet, currentRow);
        }

        return view;
    }

    private void addOption(SheetOption option, SheetDialog sheet, ViewGroup currentRow) {
        // A null entry adds nothing to its row.
        if (option == null) return;

        View commentsLayout = SubmissionMenu.createSubItem(currentRow, option.isToggle(), option.getIconRes(), option.getTitle());
        ImageView iconIV = commentsLayout.findViewById(R.id.subscribeImageView);
        // An end icon resource of zero or less means no end icon, so the image is hidden and the
        // end action cannot be reached.
        if (option.getEndIconRes() <= 0){
            iconIV.setVisibility(View.GONE);
        } else {
            iconIV.setImageDrawable(ResourceUtils.getTintedDrawable(context, option.getEndIconRes(), ThemeCache.getThemeForView(iconIV).getMainTextColor()));
            iconIV.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    // A null end action makes the icon tap do nothing.
                    if (option.getEndAction() != null) option.getEndAction().run();
                }
            });
        }
        currentRow.addView(commentsLayout);
        commentsLayout.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                // The sheet is cancelled even when the option has no action.
                if (option.getAction() != null) option.getAction().run();
                UiHelper.cancelDialog(sheet);
            }
        });
    }

    private int spanCount() {
        return 1;
    }

    public void show() {
        final SheetDialog sheetDialog = new SheetDialog(context, R.style.sheetDialog);
        final View view = buildView(sheetDialog);
        sheetDialog.setContentView(view);
        UiHelper.showFullscreenDialog(sheetDialog);
    }
}
