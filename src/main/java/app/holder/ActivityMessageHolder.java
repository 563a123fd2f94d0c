/*
 * Carries an Activity and a message string together; the getters return both constructor arguments
 * unchanged.
 */
package app.holder;

import android.app.Activity;

public class ActivityMessageHolder {
    Activity activity;

    public Activity getActivity() {
        return activity;
    }

    public String getMessage() {
        return message;
    }

    String message;

    public ActivityMessageHolder(Activity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

}
