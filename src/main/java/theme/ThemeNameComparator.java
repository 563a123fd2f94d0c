/*
 * Orders themes so that those ThemeUtils.isDefaultTheme accepts come first, followed by the rest
 * sorted by name without regard to case.
 */
package theme;

import java.util.Comparator;

class ThemeNameComparator implements Comparator<ThemeConfig> {
  @Override
  public int compare(ThemeConfig t1, ThemeConfig t2) {
    if (ThemeUtils.isDefaultTheme(t1) && ThemeUtils.isDefaultTheme(t2)) {
      // Two default themes tie, so a stable sort keeps their input order.
      return 0;
    }
    if (ThemeUtils.isDefaultTheme(t1)) {
      return -1;
    }
    if (ThemeUtils.isDefaultTheme(t2)) {
      return 1;
    }
    return t1.getName().compareToIgnoreCase(t2.getName());
  }
}
