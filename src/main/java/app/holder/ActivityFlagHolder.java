/*
 * Holds an Activity together with a boolean enabled flag, both supplied to the constructor and
 * exposed through getters.
 */
package app.holder;

import android.app.Activity;

public class ActivityFlagHolder {
    boolean enabled;
    Activity activity;

    public Activity getActivity() {
        return activity;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public ActivityFlagHolder(Activity activity, boolean enabled) {
        this.enabled = enabled;
        this.activity = activity;
    }
}
