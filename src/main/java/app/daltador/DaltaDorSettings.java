package app.daltador;

import app.settings.AppSettings;

public class DaltaDorSettings {
    private static DaltaDorSettings instance;

    private DaltaDorSettings() {
    }

    public static DaltaDorSettings getInstance() {
        if (instance == null) {
            instance = new DaltaDorSettings();
        }

        return instance;
    }

    /**
     * Seconds, as stored in AppSettings.daltaDorInterval.
     */
    public int getIntervalSeconds() {
        return AppSettings.daltaDorInterval;
    }

    public long getIntervalMillis() {
        // The long literal makes the multiplication long; e.g. 30 s gives 30000 ms.
        return AppSettings.daltaDorInterval * 1000L;
    }

    // Keeps the interval between 2 and 120 seconds.
    public void setInterval(int secs) {
        // E.g. 1 becomes 2, 300 becomes 120, 30 stays 30.
        int interval = Math.max(Math.min(secs, 120), 2);
        // Writes only the preference; nothing here updates AppSettings.daltaDorInterval
        // directly.
        AppSettings.prefs
                .edit()
                .putInt("PREF_COMMENT_STREAM_INTERVAL", interval)
                .apply();
    }
}
