/*
 * Checks the analytics and crash-report switches on the privacy screen. Both must show unchecked,
 * both stored values must still be false after clicking them, and a restart notice must appear as
 * a toast.
 */
package o.o.joey.SettingActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.prefs.StatePrefs;
import o.o.joey.AppTestSupport;
import o.o.joey.R;

@RunWith(RobolectricTestRunner.class)
public class PrivacySettingsTest {
    /** The build keeps analytics and crash reports off: the switches show off and store off. */
    @Test
    public void analyticsAndCrashReportSwitchesStayOff() throws Exception {
        AppTestSupport.server();
        AppTestSupport.startProviders();
        PrivacySettings screen = Robolectric.buildActivity(PrivacySettings.class).setup().get();
        CompoundButton analytics = screen.findViewById(R.id.analytics_switch);
        CompoundButton crashReports = screen.findViewById(R.id.crashlytics_switch);
        assertFalse(analytics.isChecked());
        assertFalse(crashReports.isChecked());

        analytics.performClick();
        crashReports.performClick();
        // Runs any main-looper work posted by the clicks before the stored values and the toast
        // are read.
        ShadowLooper.idleMainLooper();
        assertFalse(StatePrefs.getInstance().isFirebaseAnalyticsEnabled());
        assertFalse(StatePrefs.getInstance().isCrashlyticsEnabled());
        // Only the most recent toast is checked, so this is the text shown after the last click.
        assertEquals(screen.getString(R.string.changes_apply_after_app_restart), ShadowToast.getTextOfLatestToast());
    }
}
