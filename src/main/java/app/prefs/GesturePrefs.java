/*
 * Stores gesture settings (drawer swipe margins, double-tap timeout and gesture voting) in the
 * gesture_preferences file. Creating the single instance first deletes an older shared swipe
 * margin key. Margins not yet stored fall back to a default that depends on the Android version,
 * and the double-tap timeout falls back to the system value.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.ViewConfiguration;

import o.o.joey.MyApplication;
import app.joey.Tutorial.TutorialMaster;

public class GesturePrefs {

    private static GesturePrefs instance = null;
    private SharedPreferences prefs
            = MyApplication.getInstance().getSharedPreferences(
            "gesture_preferences",
            Context.MODE_PRIVATE
    );

    private GesturePrefs() {
        removeLegacySwipeMargin();
    }

    public static GesturePrefs getInstance() {
        if (instance == null) {
            instance = new GesturePrefs();
        }
        return instance;
    }

    /**
     * Removes the single swipe margin key that was shared by both drawers.
     */
    private void removeLegacySwipeMargin() {
        prefs.edit().remove("SWIPE_MARGIN_FOR_DRAWER").apply();
    }

    public int getDefaultSwipeMargin() {
        // On Android 10 (API 29) and later the default margin is 80. On older versions it is 20,
        // and the call also marks the SWIPE_MARGIN_FOR_DRAWER tutorial as shown if it is not
        // already.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return 80;
        }
        if (!TutorialMaster.getPrefs().allShown("SWIPE_MARGIN_FOR_DRAWER")) {
            TutorialMaster.getPrefs().markShown("SWIPE_MARGIN_FOR_DRAWER");
        }
        return 20;
    }

    public int getDoubleTapTimeout() {
        return prefs
                .getInt("PREF_DOUBLE_TAP_TIMEOUT", ViewConfiguration.getDoubleTapTimeout());
    }

    public int getLeftDrawerSwipeMargin() {
        return prefs.getInt("SWIPE_MARGIN_FOR_LEFT_DRAWER", getDefaultSwipeMargin());
    }

    public int getRightDrawerSwipeMargin() {
        return prefs.getInt("SWIPE_MARGIN_FOR_RIGHT_DRAWER", getDefaultSwipeMargin());
    }

    public boolean isGestureVote() {
        return prefs.getBoolean("PREF_GESTURE_VOTE", false);
    }

    public void setDoubleTapTimeout(int doubleTapTimeout) {
        // Clamps to 50..700 before storing: 30 is stored as 50 and 1000 as 700.
        doubleTapTimeout = Math.max(doubleTapTimeout, 50);
        doubleTapTimeout = Math.min(doubleTapTimeout, 700);
        prefs.edit().putInt("PREF_DOUBLE_TAP_TIMEOUT", doubleTapTimeout).apply();
    }

    public void setGestureVote(boolean value) {
        prefs.edit().putBoolean("PREF_GESTURE_VOTE", value).apply();
    }

    public void setLeftDrawerSwipeMargin(int dLeft) {
        prefs.edit().putInt("SWIPE_MARGIN_FOR_LEFT_DRAWER", dLeft).apply();
    }

    public void setRightDrawerSwipeMargin(int dRight) {
        prefs.edit().putInt("SWIPE_MARGIN_FOR_RIGHT_DRAWER", dRight).apply();
    }

    public boolean isDoubleTapTimeoutUnset() {
        // True only when no value is stored, which getDoubleTapTimeout cannot show because it
        // returns the system timeout in that case.
        return !prefs.contains("PREF_DOUBLE_TAP_TIMEOUT");
    }
}
