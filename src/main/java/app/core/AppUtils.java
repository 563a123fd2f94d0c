package app.core;

import android.os.Build;

import app.settings.AppSettings;

/**
 * What the system and the settings allow for immersive (fullscreen) display.
 */
public class AppUtils {

    /**
     * Sticky immersive mode needs Android 4.4 or later.
     */
    public static boolean isPlatformSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * True while immersive mode is switched on and the platform supports it.
     */
    public static boolean isFullscreenAllowed() {
        return AppSettings.immersiveMode && isPlatformSupported();
    }
}
