/*
 * Requests the user-chosen screen orientation for an activity on API level O_MR1 and above, and
 * does nothing below that, for a null activity, or when the call throws.
 */
package app.util4;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;

public class OrientationHelper {

    public static void setLandscapeOrientation(Activity a) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            return;
        }
        if (a == null) {
            return;
        }
        try {
            a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        } catch (Throwable e) {
        }
    }
}
