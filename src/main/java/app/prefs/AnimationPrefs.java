/*
 * Stores two on/off animation switches, one for comments and one for posts, in a private
 * preference file named animation_prefs. A lazily created single instance holds the file handle;
 * each setter writes asynchronously with apply(), and each getter reads straight from the file.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import o.o.joey.MyApplication;

public class AnimationPrefs {

    private static AnimationPrefs instance = null;
    private final SharedPreferences prefs
            = MyApplication.getInstance().getSharedPreferences(
            "animation_prefs",
            Context.MODE_PRIVATE
    );

    private AnimationPrefs() {}

    public static AnimationPrefs getInstance() {
        if (instance == null) {
            instance = new AnimationPrefs();
        }
        return instance;
    }

    public void setCommentAnimation(boolean value) {
        prefs.edit().putBoolean("PREF_COMMENT_ANIMATION", value).apply();
    }

    public void setPostAnimation(boolean value) {
        prefs.edit().putBoolean("PREF_POST_ANIMATION", value).apply();
    }

    public boolean isCommentAnimation() {
        // Both switches read as true until a value has been written.
        return prefs.getBoolean("PREF_COMMENT_ANIMATION", true);
    }

    public boolean isPostAnimation() {
        return prefs.getBoolean("PREF_POST_ANIMATION", true);
    }
}
