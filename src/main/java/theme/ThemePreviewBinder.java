/*
 * Paints a theme preview row from a ResolvedTheme: the toolbar, canvas and card colours, the
 * floating action button tint, and three sample texts. Each sample text is assembled from small
 * SpannableStringBuilder pieces. Each piece is a fixed word whose spans take a typeface and size
 * from FontPrefs and a colour from the theme. All the work happens in the constructor; the theme
 * field is kept only so the private builders can read its colours.
 */
package theme;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import app.ui3.ColorSpan;
import app.theme.FontPrefs;
import app.theme.ThemeTinter;
import app.util5.ContributionSpans;
import app.util5.DisplayUtils;

public class ThemePreviewBinder {

  private ResolvedTheme theme;

  public ThemePreviewBinder(ResolvedTheme resolvedTheme, final ThemePreviewViewHolder holder) {
    // Must be set before the build calls below, since each of them reads this field.
    this.theme = resolvedTheme;

    holder.pseudoToolbar.setBackgroundColor(resolvedTheme.getPrimaryColor());
    holder.toolbarTitleView.setText(resolvedTheme.getName());
    holder.toolbarTitleView.setTextColor(resolvedTheme.getToolbarItemColor());
    // SRC_ATOP tints only the icon's drawn pixels with the toolbar item colour, keeping its shape.
    holder.toolbarIconView.setColorFilter(resolvedTheme.getToolbarItemColor(), PorterDuff.Mode.SRC_ATOP);
    holder.containerLayout.setBackgroundColor(resolvedTheme.getCanvasColor());

    // Both sample cards share the subject background colour.
    holder.card1.setCardBackgroundColor(resolvedTheme.getSubjectBackground());
    holder.card2.setCardBackgroundColor(resolvedTheme.getSubjectBackground());

    // Each of the three blocks joins pieces whose spans stay attached to their own text when
    // appended.
    holder.postTitleView.setText(buildHeader());
    holder.stickyTextView.setText(buildTitleBlock());
    holder.tintTextView.setText(buildBodyBlock());

    ThemeTinter.tintFabColor(holder.fabButton, resolvedTheme.getAccentColor());

    // Queued with post so it runs on the UI thread after the current work. It lifts the toolbar 2
    // pixels above the card's elevation so the toolbar draws over the card.
    holder.pseudoToolbar.post(new Runnable() {
      @Override
      public void run() {
        holder.pseudoToolbar.setElevation(holder.cardView.getElevation() + 2);
      }
    });

  }

  private SpannableStringBuilder buildHighlight() {
    // Every span covers the whole word, from 0 to its length. SPAN_EXCLUSIVE_EXCLUSIVE keeps text
    // appended later, such as the separators in the block builders, from taking on these styles.
    SpannableStringBuilder stringBuilder = new SpannableStringBuilder("Highlight");
    stringBuilder.setSpan(new ColorSpan(FontPrefs.getInstance().getPostInfoTypeface().getTypeface()), 0, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    // The one-argument AbsoluteSizeSpan takes pixels, so the sp font size from FontPrefs is
    // converted first.
    stringBuilder.setSpan(new AbsoluteSizeSpan(DisplayUtils.spToPx(FontPrefs.getInstance().getPostInfoFontSize())), 0, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    stringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    stringBuilder.setSpan(new ForegroundColorSpan(theme.getHighlightColor()), 0, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    return stringBuilder;
  }

  private SpannableStringBuilder buildLink() {
    // Uses the question typeface and comment font size, like the main text, so the two sit on one
    // line at the same size; the underline and the link colour set it apart.
    SpannableStringBuilder stringBuilder = new SpannableStringBuilder("Link");
    stringBuilder.setSpan(new ColorSpan(FontPrefs.getInstance().getQuestionTypeface().getTypeface()), 0, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    stringBuilder.setSpan(new AbsoluteSizeSpan(DisplayUtils.spToPx(FontPrefs.getInstance().getCommentFontSize())), 0, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    stringBuilder.setSpan(new UnderlineSpan(), 0, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    stringBuilder.setSpan(new ForegroundColorSpan(theme.getLinkColor()), 0, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    return stringBuilder;
  }

  private SpannableStringBuilder buildMainText() {
    // Question typeface, comment size and the main text colour, with no bold or underline.
    SpannableStringBuilder stringBuilder = new SpannableStringBuilder("Main text");
    stringBuilder.setSpan(new ColorSpan(FontPrefs.getInstance().getQuestionTypeface().getTypeface()), 0, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    stringBuilder.setSpan(new AbsoluteSizeSpan(DisplayUtils.spToPx(FontPrefs.getInstance().getCommentFontSize())), 0, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    stringBuilder.setSpan(new ForegroundColorSpan(theme.getMainTextColor()), 0, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    return stringBuilder;
  }

  private SpannableStringBuilder buildHeader() {
    // Produces "Post title    Read": the title in the title colour, four unstyled spaces, then
    // Read in the read post colour, both at the title size.
    SpannableStringBuilder stringBuilder = new SpannableStringBuilder();

    stringBuilder.append(buildPostTitle());
    stringBuilder.append("    ");
    stringBuilder.append(buildReadLabel());

    return stringBuilder;
  }

  private SpannableStringBuilder buildReadLabel() {

    SpannableStringBuilder stringBuilder = new SpannableStringBuilder("Read");
    stringBuilder.setSpan(new ColorSpan(FontPrefs.getInstance().getTitleTypeface().getTypeface()), 0, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    stringBuilder.setSpan(new AbsoluteSizeSpan(DisplayUtils.spToPx(FontPrefs.getInstance().getTitleFontSize())), 0, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    stringBuilder.setSpan(new ForegroundColorSpan(theme.getReadPostColor()), 0, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    return stringBuilder;
  }

  private SpannableStringBuilder buildNameText() {

    // The stickied sample comes whole from ContributionSpans, coloured with the theme's sticky
    // colour.
    SpannableStringBuilder stringBuilder = ContributionSpans.stickiedText(theme.getStickyColor());

    return stringBuilder;
  }

  private SpannableStringBuilder buildTitleBlock() {

    // Produces the stickied sample, a line break, then Highlight in bold in the highlight colour.
    SpannableStringBuilder stringBuilder = new SpannableStringBuilder();

    stringBuilder.append(buildNameText());
    stringBuilder.append("\n");
    stringBuilder.append(buildHighlight());

    return stringBuilder;
  }

  private SpannableStringBuilder buildTintLabel() {
    // Uses the comment info typeface and size, in bold, in the theme's tint colour.
    SpannableStringBuilder stringBuilder = new SpannableStringBuilder("Tint");
    stringBuilder.setSpan(new ColorSpan(FontPrefs.getInstance().getCommentInfoTypeface().getTypeface()), 0, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    stringBuilder.setSpan(new AbsoluteSizeSpan(DisplayUtils.spToPx(FontPrefs.getInstance().getCommentInfoFontSize())), 0, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    stringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    stringBuilder.setSpan(new ForegroundColorSpan(theme.getTintColor()), 0, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    return stringBuilder;
  }

  private SpannableStringBuilder buildBodyBlock() {
    // Produces Tint on the first line, then Main text and Link on the second, separated by one
    // unstyled space.
    SpannableStringBuilder stringBuilder = new SpannableStringBuilder();

    stringBuilder.append(buildTintLabel());
    stringBuilder.append("\n");
    stringBuilder.append(buildMainText());
    stringBuilder.append(" ");
    stringBuilder.append(buildLink());

    return stringBuilder;
  }


  private SpannableStringBuilder buildPostTitle() {

    // Same typeface and size as the Read label, so in the header the two pieces differ only in
    // colour.
    SpannableStringBuilder stringBuilder = new SpannableStringBuilder("Post title");
    stringBuilder.setSpan(new ColorSpan(FontPrefs.getInstance().getTitleTypeface().getTypeface()), 0, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    stringBuilder.setSpan(new AbsoluteSizeSpan(DisplayUtils.spToPx(FontPrefs.getInstance().getTitleFontSize())), 0, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    stringBuilder.setSpan(new ForegroundColorSpan(theme.getTitleColor()), 0, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    return stringBuilder;
  }


}
