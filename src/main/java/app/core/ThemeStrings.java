/*
 * Inserts "light" or "dark", chosen from the current theme's background color, followed by the
 * caller's string into the pattern from ApiKeyDecryptor.getTwtKey(), in that argument order.
 */
package app.core;

import app.codec.ApiKeyDecryptor;
import theme.ThemeManager;
import app.util5.ColorUtils;

public class ThemeStrings {
    private static String getThemeName() {
        if (ColorUtils.isLight(ThemeManager.getInstance().getTheme().getBackgroundColor())) {
            return "light";
        } else {
            return "dark";
        }
    }

    public static String formatWithTheme(String string) {
        return String.format(ApiKeyDecryptor.getTwtKey(), getThemeName(), string);
    }
}
