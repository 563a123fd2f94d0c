// Stand-in for AndroidX WebKit's WebViewFeature (androidx.webkit is not on Maven Central).
package androidx.webkit;

import android.os.Build;

/**
 * Tells whether the platform WebView offers a feature. Only forced dark mode is known here; it
 * is offered from API 29.
 */
public class WebViewFeature {

    public static boolean isFeatureSupported(String feature) {
        if ("FORCE_DARK".equals(feature)) {
            return Build.VERSION.SDK_INT >= 29;
        }
        return false;
    }
}
