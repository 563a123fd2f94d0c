package theme;

/**
 * The theme of the media viewers: the user's alternative (dark) theme, whatever theme is active
 * elsewhere.
 */
public class ThemeDefaults {

    public static ThemeConfig get() {
        return ThemeManager.getInstance().getAltTheme().getTheme();
    }
}
