/*
 * Builds widget colours from the ResolvedTheme that ThemeCache gives for a View or Context, which
 * is the current theme when nothing is stored.
 */
package theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;

import app.util5.ColorUtils;

public class ThemeColorUtils {


  public static ColorStateList createColorStateList(final int focused) {
    final int[][] states = new int[2][];

    // The negative attribute matches "not selected", and ColorStateList uses the first spec that
    // matches, so every state gets one of the two colours.
    states[0] = new int[]{android.R.attr.state_selected};
    states[1] = new int[]{-android.R.attr.state_selected};

    int notFocused = ColorUtils.adjustForContrast(focused);

    final int[] colors = new int[]{focused, notFocused};

    return new ColorStateList(states, colors);
  }


  public static int blendWithSubjectBackground(View v, int color) {
    ResolvedTheme theme = ThemeCache.getThemeForView(v);
    return ColorUtils.withValueFrom(color, theme.getSubjectBackground());
  }

  public static int blendWithToolbarColor(Context c, int color) {
    ResolvedTheme theme = ThemeCache.getThemeForContext(c);
    // The tint colour is converted to grayscale before ColorUtils.withValueFrom combines it with
    // the given colour; the View variant below does the same.
    return ColorUtils.withValueFrom(color, ColorUtils.toGrayscale(theme.getTintColor()));
  }

  public static int blendWithViewToolbarColor(View v, int color) {
    ResolvedTheme theme = ThemeCache.getThemeForView(v);
    return ColorUtils.withValueFrom(color, ColorUtils.toGrayscale(theme.getTintColor()));
  }

  public static boolean isSubjectBackgroundDark(ResolvedTheme holder) {
    return ColorUtils.isDark(holder.getSubjectBackground());
  }
}
