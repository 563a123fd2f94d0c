/*
 * Sends Firebase Analytics events only while the StatePrefs setting allows it, and adds a daily
 * install-age event whose name depends on an EphemeralPrefs flag.
 */
package app.util5;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.prefs.EphemeralPrefs;
import app.prefs.StatePrefs;
import o.o.joey.MyApplication;
import org.apache.commons.lang3.StringUtils;

public class AnalyticsHelper {
    public static void logEvent(String event, Bundle bundle) {
        // Any Throwable, including Firebase errors, is swallowed, so logging never fails the
        // caller.
        try {
            if (!StatePrefs.getInstance().isFirebaseAnalyticsEnabled()) {
                return;
            }
            
            // Empty event names and null bundles are dropped without logging.
            if (!StringUtils.isEmpty(event) && bundle != null) {
                FirebaseAnalytics.getInstance(MyApplication.getInstance()).logEvent(event, bundle);
            }
        } catch (Throwable e) {

        }
    }

    private static void logSubscriptionAge() {
        // Only installs older than seven days are logged: a day count of 7 logs nothing, and 8
        // logs age 8.
        if (UiHelper.getInstallDays(MyApplication.getInstance()) > 7L) {
            Bundle b = new Bundle();
            b.putLong("age", UiHelper.getInstallDays(MyApplication.getInstance()));
            if (EphemeralPrefs.getInstance().isShif()) {
                logEvent("sub_h_y", b);
            } else {
                logEvent("sub_h_n", b);
            }
        }
    }

    /*
     * Logs at most once for each new value of TimeUtils.daysSinceEpoch().
     */
    public static void maybeLogSubscription() {
        if (EphemeralPrefs.getInstance().getLdoa() < TimeUtils.daysSinceEpoch()) {
            logSubscriptionAge();
            // The day is stored even when logSubscriptionAge logged nothing because the install
            // was seven days old or younger.
            EphemeralPrefs.getInstance().setLdoa(TimeUtils.daysSinceEpoch());
        }
    }
}
