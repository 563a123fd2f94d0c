/*
 * Lists the themes from ThemeManager in a RecyclerView, and binds each row by creating a
 * ThemeItemController that paints the preview and handles delete and selection. The mode decides
 * whether starred themes are filtered out, and it is passed on to each controller. The dialog
 * hosting the list is set from outside so that controllers can close it after a choice.
 */
package theme;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.util5.UiHelper;
import o.o.joey.R;

public class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


  private final Context context;
  private Dialog dialog;
  ThemeAdapter.Mode mode;
  List<ThemeConfig> themes;


  public enum Mode {preview, main, alternate}

  public ThemeAdapter(Context context, ThemeAdapter.Mode mode) {
    this.context = context;
    this.mode = mode;

    loadThemes();
  }

  private void loadThemes() {
    // Copies the manager's list into a new ArrayList, so filtering and later reloads never change
    // ThemeManager's own list. Every mode except preview then goes through
    // ThemeUtils.withoutStarred.
    themes = new java.util.ArrayList<>(ThemeManager.getInstance().getThemeList().getThemes());

    if (mode != Mode.preview) {
      themes = ThemeUtils.withoutStarred(themes);
    }

  }

  public void dismissDialog() {
    UiHelper.dismissDialog(this.dialog);
  }

  public void setDialog(Dialog dialog) {
    this.dialog = dialog;
  }

  public void reloadThemes() {
    loadThemes();
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    if (themes != null) {
      return themes.size();
    }
    return 0;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    ResolvedTheme resolvedTheme = new ResolvedTheme(themes.get(position));

    // The controller is not kept here; the listeners it sets on the holder's views hold it. The
    // cast relies on onCreateViewHolder creating only ThemePreviewViewHolder.
    ThemeItemController controller = new ThemeItemController(resolvedTheme, (ThemePreviewViewHolder) holder, this, this.mode);
  }


  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(context).inflate(R.layout.theme_preview_wrapper_layout, parent, false);
    return new ThemePreviewViewHolder(view);
  }


}
