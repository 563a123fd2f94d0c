/*
 * Holds the views of one theme preview list item, found by id once when the holder is built so
 * that later binding can reuse them.
 */
package theme;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;

import o.o.joey.R;

public class ThemePreviewViewHolder extends RecyclerView.ViewHolder {
  /**
   * Package-private and final: assigned once in the constructor and readable by code in the theme
   * package.
   */
  final View pseudoToolbar;
  final TextView toolbarTitleView;
  final ImageView toolbarIconView;
  final TextView postTitleView;
  final TextView tintTextView;
  final FloatingActionButton fabButton;
  final View containerLayout;
  final CardView card1;
  final CardView card2;
  final CardView cardView;
  final View deleteThemeView;
  final TextView stickyTextView;

  /**
   * Each lookup runs on the given item view; an id absent from that layout leaves its field null,
   * and a view whose type differs from the cast throws ClassCastException here.
   */
  public ThemePreviewViewHolder(View itemView) {
    super(itemView);
    View view = itemView;
    pseudoToolbar = view.findViewById(R.id.pseudo_toolbar);
    toolbarTitleView = (TextView) view.findViewById(R.id.theme_preview_toolbar_title_textView);
    toolbarIconView = (ImageView) view.findViewById(R.id.theme_preview_toolbar_icon);
    postTitleView = (TextView) view.findViewById(R.id.theme_preview_post_title_textview);
    tintTextView = (TextView) view.findViewById(R.id.theme_preview_tint_textview);
    fabButton = (FloatingActionButton) view.findViewById(R.id.theme_preview_fab);
    containerLayout = view.findViewById(R.id.theme_preview_container_framelayout);
    card1 = (CardView) view.findViewById(R.id.theme_preview_card1);
    card2 = (CardView) view.findViewById(R.id.theme_preview_card2);
    cardView = (CardView) view.findViewById(R.id.cardview);
    deleteThemeView = view.findViewById(R.id.delete_theme);
    stickyTextView = (TextView) view.findViewById(R.id.theme_preview_sticky_textview);

  }
}
