/*
 * Keeps tutorial state in the private SharedPreferences file "spotlight_view_preferences". It
 * stores one boolean per tutorial id, keyed by the id itself, plus the last tutorial time under a
 * fixed key. Writes use apply(), which updates the in-memory values at once and saves them to disk
 * in the background.
 */
package app.joey.Tutorial;

import android.content.Context;
import android.content.SharedPreferences;

import org.apache.commons.lang3.StringUtils;

public class TutorialPrefs {
    private SharedPreferences preferences;


    public TutorialPrefs(Context context) {
        preferences = context.getSharedPreferences("spotlight_view_preferences", Context.MODE_PRIVATE);
    }

    public long getLastTutorialTime() {
        // Returns 0 when no time was ever stored, which lets any positive interval check pass.
        return preferences.getLong("PREF_LAST_TUTORIAL_TIME", 0);
    }

    /**
     * A blank id reads as not shown.
     */
    public boolean hasBeenShown(final String tutorialId) {
        if (StringUtils.isBlank(tutorialId)) {
            return false;
        }
        return preferences.getBoolean(tutorialId, false);
    }

    /**
     * True when every given id has been marked shown.
     */
    public boolean allShown(final String... tutorialIds) {
        for (String tutorialId : tutorialIds) {
            if (!hasBeenShown(tutorialId)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Removes the flag so the tutorial may show again; the last tutorial time is left unchanged.
     */
    public void resetShown(final String tutorialId) {
        preferences.edit().remove(tutorialId).apply();
    }

    /**
     * Blank ids are ignored; marking an id also restarts the shared interval.
     */
    public void markShown(final String tutorialId) {
        if (StringUtils.isBlank(tutorialId)) {
            return;
        }
        preferences.edit().putBoolean(tutorialId, true).apply();
        setLastTutorialTime(System.currentTimeMillis());
    }

    public void setLastTutorialTime(long millis) {
        preferences.edit().putLong("PREF_LAST_TUTORIAL_TIME", millis).apply();
    }
}
