/*
 * Stores a ResolvedTheme per Activity and falls back to ThemeManager's current theme when the
 * argument is null or nothing is stored. Each lookup or store first walks the context's wrapper
 * chain up to its Activity.
 */
package theme;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import java.util.WeakHashMap;

public class ThemeCache {
  /**
   * Weak keys, so an entry does not keep its Context reachable.
   */
  private static WeakHashMap<Context, ResolvedTheme> themeByContext = new WeakHashMap<>();
  private static WeakHashMap<View, ResolvedTheme> themeByView = new WeakHashMap<>();

  public static Activity findActivity(Context context) {
    // An Activity is itself a ContextWrapper, so it is caught inside the loop; a chain that ends
    // at a non-wrapper context yields null.
    while (context instanceof ContextWrapper) {
      if (context instanceof Activity) {
        return (Activity) context;
      }
      context = ((ContextWrapper) context).getBaseContext();
    }
    return null;
  }

  public static Activity findActivityForView(View v) {
    if (v == null) {
      return null;
    }
    return findActivity(v.getContext());
  }

  public static ResolvedTheme getThemeForView(View v) {
    if (v == null) {
      return ThemeManager.getInstance().getCurrentTheme();
    }
    return getThemeForContext(v.getContext());
  }

  public static ResolvedTheme getThemeForContext(Context c) {
    if (c == null) {
      return ThemeManager.getInstance().getCurrentTheme();
    }
    // A context with no Activity looks up the null key, finds nothing, and gets the current theme.
    ResolvedTheme t = themeByContext.get(findActivity(c));
    return t == null ? ThemeManager.getInstance().getCurrentTheme() : t;
  }

  public static void putTheme(Context c, ResolvedTheme theme) {
    if (c == null || theme == null) {
      return;
    }
    Activity a = findActivity(c);
    themeByContext.put(a != null ? a : c, theme);
  }

}
