/*
 * Wraps one Activity reference, set by the constructor and returned by getActivity.
 */
package app.holder;

import android.app.Activity;

public class ActivityOwner {
    Activity activity;

    public Activity getActivity() {
        return activity;
    }

    public ActivityOwner(Activity activity) {
        this.activity = activity;
    }
}
