package app.core;

import app.codec.ApiKeyDecryptor;
import app.state.AppState;
import app.util5.ColorUtils;

public class ThemeStrings {
    private static String getThemeName() {
        if (ColorUtils.isLight(AppState.getInstance().getTheme().getBackgroundColor())) {
            return "light";
        } else {
            return "dark";
        }
    }

    public static String formatWithTheme(String string) {
        // The format takes "light" or "dark" first, then the given string.
        return String.format(ApiKeyDecryptor.getTwtKey(), getThemeName(), string);
    }
}
