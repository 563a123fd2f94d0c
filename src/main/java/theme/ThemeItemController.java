/*
 * Wires one theme row: it paints the preview through ThemePreviewBinder, then sets up the delete
 * button and the row click. Deleting asks for confirmation, removes the theme from ThemeManager
 * and reloads the adapter. Clicking applies the theme according to the adapter's mode and then
 * closes the adapter's dialog.
 */
package theme;

import android.content.Context;
import android.view.View;

import app.errors.CodedException;
import app.holder.BodyHolder;
import app.ui3.ClickListener;
import app.util5.AppUtils;
import app.util5.UiHelper;

import o.o.joey.R;
import app.joey.Tutorial.TutorialMaster;

public class ThemeItemController {

  Context context;
  ResolvedTheme theme;
  ThemePreviewViewHolder holder;
  ThemeAdapter.Mode mode;
  ThemeAdapter adapter;

  public ThemeItemController(ResolvedTheme theme, ThemePreviewViewHolder holder, ThemeAdapter adapter, ThemeAdapter.Mode mode) {
    this.mode = mode;
    this.adapter = adapter;
    this.context = holder.itemView.getContext();
    this.theme = theme;
    this.holder = holder;
    // The binder does all its work in its constructor, so the object is not kept.
    new ThemePreviewBinder(theme, holder);

    setupDeleteButton();
    setupClickHandler();
  }

  private void setupDeleteButton() {
    View view = holder.deleteThemeView;
    // The theme named default, in any letter case, gets no delete button; INVISIBLE rather than
    // GONE keeps its space so the rows line up. The else branch sets VISIBLE again because a
    // recycled holder may have been hidden for the default row.
    if (org.apache.commons.lang3.StringUtils.equalsIgnoreCase(theme.getName(), "default")) {
      view.setVisibility(View.INVISIBLE);
    } else {
      view.setVisibility(View.VISIBLE);
      view.setOnClickListener(new ClickListener() {
        @Override
        public void onClicked(View view) {
          com.afollestad.materialdialogs.MaterialDialog.Builder builder = AppUtils.createStyledDialogBuilder(context);
          builder.content(AppUtils.getFormattedString(R.string.confirm_theme_delete, theme.getName()))
            .negativeText(R.string.cancel)
            .onNegative(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
              @Override
              public void onClick(com.afollestad.materialdialogs.MaterialDialog materialDialog, com.afollestad.materialdialogs.DialogAction dialogAction) {
                materialDialog.dismiss();
              }
            })
            .positiveText(R.string.remove)
            .onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
              @Override
              public void onClick(com.afollestad.materialdialogs.MaterialDialog materialDialog, com.afollestad.materialdialogs.DialogAction dialogAction) {
                // A failed delete shows the CodedException description as a toast and leaves the
                // list unchanged; only a successful delete reloads it.
                try {
                  ThemeManager.getInstance().deleteTheme(theme.getName());
                  adapter.reloadThemes();
                } catch (CodedException e) {
                  UiHelper.showShortToast(e.getDescription(), 3);
                }
              }
            });

          UiHelper.showFullscreenDialog(builder.build());
        }
      });
    }
  }

  private void setupClickHandler() {
    // Setting the listener again replaces the one left from the holder's previous row.
    holder.itemView.setOnClickListener(new ClickListener() {
      @Override
      public void onClicked(View view) {
        // Alternate mode stores the alternate theme, main mode stores the main theme, and any
        // other mode posts the theme name on the default EventBus.
        if (mode == ThemeAdapter.Mode.alternate) {
          ThemeManager.getInstance().setAltTheme(theme.getName());
        } else if (mode == ThemeAdapter.Mode.main) {
          ThemeManager.getInstance().setTheme(theme.getName());

          // When the alternate theme is currently active, a snackbar with the auto theme mode's
          // label follows after a one-second delay.
          if (ThemeManager.getInstance().isAltThemeActive()) {
            UiHelper.postDelayed(new Runnable() {
              @Override
              public void run() {
                TutorialMaster.showTextSnackbar(0L, null, AppUtils.getFormattedString(R.string.selecting_main_when_time_for_alt_theme, ThemeManager.getInstance().getAutoThemeMode().getLabel()), false);
              }
            }, 1000L);
          }
        } else {
          org.greenrobot.eventbus.EventBus.getDefault().post(new BodyHolder(theme.getName()));
        }

        // Runs for every mode, after the choice has been stored or posted.
        adapter.dismissDialog();
      }

    });
  }
}
