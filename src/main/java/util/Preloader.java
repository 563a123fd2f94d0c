package util;

import app.actions.MediaCache;
import app.prefs.StatePrefs;
import app.settings.AppSettings;

/**
 * Loads ahead of the first screen what it reads: the stored preferences early, the image loader
 * with its disk cache late.
 */
public class Preloader {

    public static void preloadEarly() {
        AppSettings.loadPreferences();
        StatePrefs.getInstance();
    }

    public static void preloadLate() {
        MediaCache.getImageLoader();
    }
}
