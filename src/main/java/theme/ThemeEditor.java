/*
 * Changes one colour of a theme by copying the given ThemeConfig, setting that colour on the copy
 * and handing the copy to ThemeManager to save. Each colour has two entry points: one takes a
 * colour int and stores it as lowercase "#rrggbb", and the other takes a colour name and strips
 * system resource prefixes before storing it. The config passed in is not changed here. The same
 * helpers build the "@android:color/system_" names that ResolvedTheme resolves on API 31 and
 * above.
 */
package theme;

import android.os.Build;

import app.errors.CodedException;

public class ThemeEditor {
  /**
   * Set to true by every save made here and never cleared in this class.
   */
  public static boolean themeChanged = false;

  public static void applySubjectBackground(String colorName, ThemeConfig theme) throws CodedException {
    ThemeConfig newTheme = copyTheme(theme);
    newTheme.setSubjectBackground(normalizeColorName(colorName));
    saveTheme(newTheme);
  }

  /**
   * Example: 0xFF3F51B5 is stored as "#3f51b5"; the alpha byte is dropped.
   */
  public static void applyTintColorInt(int c, ThemeConfig theme) throws CodedException {
    ThemeConfig newTheme = copyTheme(theme);
    newTheme.setTintColor(toHexColor(c));
    saveTheme(newTheme);
  }

  public static void applyTintColor(String colorName, ThemeConfig theme) throws CodedException {
    ThemeConfig newTheme = copyTheme(theme);
    newTheme.setTintColor(normalizeColorName(colorName));
    saveTheme(newTheme);
  }

  public static void applyToolbarItemColorInt(int c, ThemeConfig theme) throws CodedException {
    ThemeConfig newTheme = copyTheme(theme);
    newTheme.setToolbarItemColor(toHexColor(c));
    saveTheme(newTheme);
  }

  public static void applyToolbarItemColor(String colorName, ThemeConfig theme) throws CodedException {
    ThemeConfig newTheme = copyTheme(theme);
    newTheme.setToolbarItemColor(normalizeColorName(colorName));
    saveTheme(newTheme);
  }

  public static String toHexColor(int c) {
    // Masking with 0xFFFFFF keeps only the RGB bytes, and %06x zero-pads to six lowercase digits,
    // e.g. 0x80000A0B gives "#000a0b".
    return "#" + String.format("%06x", (0xFFFFFF & c));
  }

  /**
   * Builds the system colour resource name for the given colour name.
   */
  public static String toColorResourceName(String name) {
    // Normalizing first keeps an already prefixed name from being prefixed twice:
    // "@android:color/system_neutral1_10" and "neutral1_10" both give
    // "@android:color/system_neutral1_10".
    return toSystemColorResource(normalizeColorName(name));
  }


  public static String normalizeColorName(String s) {
    if (s == null) {
      return "";
    }
    // null gives "", and a name with neither pattern passes through unchanged. The regex is
    // greedy, so everything up to the last "id/text_" is removed, e.g. "@android:id/text_xyz"
    // becomes "xyz".
    return s.replace("@android:color/system_", "").replaceAll(".*id/text_", "");
  }

  /**
   * A fresh instance for each edit, so the caller's config is not modified.
   */
  private static ThemeConfig copyTheme(ThemeConfig theme) {
    return new ThemeConfig(theme);
  }

  public static boolean isDynamicColorSupported() {
    // Build.VERSION_CODES.S is API level 31.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
  }

  public static String toSystemColorResource(final String name) {
    return "@android:color/system_" + name;
  }

  private static void saveTheme(ThemeConfig theme) throws CodedException {
    themeChanged = true;
    // The flag is set before saving, so it is already true if ThemeManager.saveTheme throws; the
    // name passed is the theme's name run through ThemeUtils.prefixWithStar.
    ThemeManager.getInstance().saveTheme(theme, ThemeUtils.prefixWithStar(theme.getName()), true, true, false);
  }

  public static void applyAccentColorInt(int c, ThemeConfig theme) throws CodedException {
    ThemeConfig newTheme = copyTheme(theme);
    newTheme.setAccentColor(toHexColor(c));
    saveTheme(newTheme);
  }

  public static void applyAccentColor(String colorName, ThemeConfig theme) throws CodedException {
    ThemeConfig newTheme = copyTheme(theme);
    newTheme.setAccentColor(normalizeColorName(colorName));
    saveTheme(newTheme);
  }

  public static void applyCanvasColorInt(int c, ThemeConfig theme) throws CodedException {
    ThemeConfig newTheme = copyTheme(theme);
    newTheme.setCanvasColor(toHexColor(c));
    saveTheme(newTheme);
  }

  public static void applyCanvasColor(String colorName, ThemeConfig theme) throws CodedException {
    ThemeConfig newTheme = copyTheme(theme);
    newTheme.setCanvasColor(normalizeColorName(colorName));
    saveTheme(newTheme);
  }

  public static void applyHighlightColorInt(int c, ThemeConfig theme) throws CodedException {
    ThemeConfig newTheme = copyTheme(theme);
    newTheme.setHighlightColor(toHexColor(c));
    saveTheme(newTheme);
  }

  public static void applyHighlightColor(String colorName, ThemeConfig theme) throws CodedException {
    ThemeConfig newTheme = copyTheme(theme);
    newTheme.setHighlightColor(normalizeColorName(colorName));
    saveTheme(newTheme);
  }

  public static void applyLinkColorInt(int c, ThemeConfig theme) throws CodedException {
    ThemeConfig newTheme = copyTheme(theme);
    newTheme.setLinkColor(toHexColor(c));
    saveTheme(newTheme);
  }

  public static void applyLinkColor(String colorName, ThemeConfig theme) throws CodedException {
    ThemeConfig newTheme = copyTheme(theme);
    newTheme.setLinkColor(normalizeColorName(colorName));
    saveTheme(newTheme);
  }

  public static void applyMainTextColorInt(int c, ThemeConfig theme) throws CodedException {
    ThemeConfig newTheme = copyTheme(theme);
    newTheme.setMainTextColor(toHexColor(c));
    saveTheme(newTheme);
  }

  public static void applyMainTextColor(String colorName, ThemeConfig theme) throws CodedException {
    ThemeConfig newTheme = copyTheme(theme);
    newTheme.setMainTextColor(normalizeColorName(colorName));
    saveTheme(newTheme);
  }

  public static void applyTitleColorInt(int c, ThemeConfig theme) throws CodedException {
    ThemeConfig newTheme = copyTheme(theme);
    newTheme.setTitleColor(toHexColor(c));
    saveTheme(newTheme);
  }

  public static void applyTitleColor(String colorName, ThemeConfig theme) throws CodedException {
    ThemeConfig newTheme = copyTheme(theme);
    newTheme.setTitleColor(normalizeColorName(colorName));
    saveTheme(newTheme);
  }

  public static void applyPrimaryColorInt(int c, ThemeConfig theme) throws CodedException {
    ThemeConfig newTheme = copyTheme(theme);
    newTheme.setPrimaryColor(toHexColor(c));
    saveTheme(newTheme);
  }

  public static void applyPrimaryColor(String colorName, ThemeConfig theme) throws CodedException {
    ThemeConfig newTheme = copyTheme(theme);
    newTheme.setPrimaryColor(normalizeColorName(colorName));
    saveTheme(newTheme);
  }

  public static void applyReadPostColorInt(int c, ThemeConfig theme) throws CodedException {
    ThemeConfig newTheme = copyTheme(theme);
    newTheme.setReadPostColor(toHexColor(c));
    saveTheme(newTheme);
  }

  public static void applyReadPostColor(String colorName, ThemeConfig theme) throws CodedException {
    ThemeConfig newTheme = copyTheme(theme);
    newTheme.setReadPostColor(normalizeColorName(colorName));
    saveTheme(newTheme);
  }

  public static void applyStickyColorInt(int c, ThemeConfig theme) throws CodedException {
    ThemeConfig newTheme = copyTheme(theme);
    newTheme.setStickyColor(toHexColor(c));
    saveTheme(newTheme);
  }

  public static void applyStickyColor(String colorName, ThemeConfig theme) throws CodedException {
    ThemeConfig newTheme = copyTheme(theme);
    newTheme.setStickyColor(normalizeColorName(colorName));
    saveTheme(newTheme);
  }

  public static void applySubjectBackgroundInt(int c, ThemeConfig theme) throws CodedException {
    ThemeConfig newTheme = copyTheme(theme);
    newTheme.setSubjectBackground(toHexColor(c));
    saveTheme(newTheme);
  }
}
