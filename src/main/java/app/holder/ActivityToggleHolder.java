/*
 * Pairs an Activity with an enabled flag; the constructor copies both arguments into fields that
 * the two getters return.
 */
package app.holder;

import android.app.Activity;

public class ActivityToggleHolder {
    Activity activity;

    public Activity getActivity() {
        return activity;
    }

    boolean enabled;

    public boolean getEnabled() {
        return enabled;
    }

    public ActivityToggleHolder(Activity activity, boolean enabled) {
        this.activity = activity;
        this.enabled = enabled;
    }

}
