package tracking;

import android.os.SystemClock;

/**
 * Remembers when a banner slot last showed its loading placeholder.
 */
public class AdActivityTracker {
    static long loadingShownAt;

    public static void markLoadingShown() {
        loadingShownAt = SystemClock.elapsedRealtime();
    }
}
