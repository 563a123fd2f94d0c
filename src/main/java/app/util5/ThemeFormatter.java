/*
 * Fills a format string obtained from ApiKeyDecryptor with a theme word and then a URL, in that
 * order.
 */
package app.util5;

import app.codec.ApiKeyDecryptor;
import theme.ThemeManager;

public class ThemeFormatter
{
    private static String getThemeName()
    {
        // A dark canvas gives "light" and a light canvas gives "dark", so the word is the opposite
        // of the canvas.
        return ColorUtils.isDark(ThemeManager.getInstance().getCurrentTheme().getCanvasColor()) ? "light" : "dark";
    }

    public static String formatWithTheme(String url)
    {
        return String.format(ApiKeyDecryptor.getTwtKey(), getThemeName(), url);
    }
}
