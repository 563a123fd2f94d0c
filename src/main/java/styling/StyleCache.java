/*
 * Creates one synchronized instance lazily. Its load calls each colour getter of the current theme
 * and discards the values, so any work those getters do happens at startup and not during the
 * first draw.
 */
package styling;

import theme.ResolvedTheme;
import theme.ThemeManager;

/**
 * Resolves the current theme's colours once at startup, so the first screens do not parse them
 * while drawing.
 */
public class StyleCache {
    private static StyleCache instance;

    private StyleCache() {
    }

    public static synchronized StyleCache getInstance() {
        if (instance == null) {
            instance = new StyleCache();
        }
        return instance;
    }

    public void load() {
        ResolvedTheme theme = ThemeManager.getInstance().getCurrentTheme();
        // When there is no current theme, nothing is resolved and load simply returns.
        if (theme == null) {
            return;
        }
        // The return values are ignored; only the calls matter.
        theme.getPrimaryColor();
        theme.getAccentColor();
        theme.getToolbarItemColor();
        theme.getTitleColor();
        theme.getReadPostColor();
        theme.getStickyColor();
        theme.getHighlightColor();
        theme.getTintColor();
        theme.getMainTextColor();
        theme.getLinkColor();
        theme.getCanvasColor();
        theme.getSubjectBackground();
    }
}
