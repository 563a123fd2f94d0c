/*
 * Wraps a single Activity in a final field set once by the constructor.
 */
package app.holder;

import android.app.Activity;

public class ActivityHolder {
    private final Activity activity;

    public Activity getActivity() {
        return activity;
    }

    public ActivityHolder(Activity activity) {
        this.activity = activity;
    }
}
