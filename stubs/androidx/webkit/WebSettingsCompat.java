// Stand-in for AndroidX WebKit's WebSettingsCompat (androidx.webkit is not on Maven Central).
package androidx.webkit;

import android.os.Build;
import android.webkit.WebSettings;

/**
 * Sets WebView settings through the platform API where the platform has it.
 */
public class WebSettingsCompat {

    /**
     * Mode 0 is off, 1 follows the page and 2 is on, as in the platform's WebSettings.
     */
    @SuppressWarnings("deprecation")
    public static void setForceDark(WebSettings settings, int mode) {
        if (Build.VERSION.SDK_INT >= 29) {
            settings.setForceDark(mode);
        }
    }
}
