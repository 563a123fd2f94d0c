package o.o.joey.SettingActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import o.o.joey.AppTestSupport;
import o.o.joey.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private static String opens(Activity screen, int row) {
        assertTrue(screen.findViewById(row).getHeight() > 0);
        screen.findViewById(row).performClick();
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void rowsOpenTheirScreensAndTheAccountAndPaidRowsStayShut() throws Exception {
        AppTestSupport.server();
        AppTestSupport.startProviders();
        SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        assertEquals(ThemeSettingsNew.class.getName(), opens(hub, R.id.setting_item_theme_clickable));
        assertEquals(FontSettings.class.getName(), opens(hub, R.id.setting_item_font_clickable));
        assertEquals(CysaTixSettings.class.getName(), opens(hub, R.id.setting_item_post_style_clickable));
        assertEquals(PostSettings.class.getName(), opens(hub, R.id.setting_item_post_options_clickable));
        assertEquals(GeneralSettings.class.getName(), opens(hub, R.id.setting_item_general_clickable));
        assertEquals(LinkSettings.class.getName(), opens(hub, R.id.setting_item_link_handling_clickable));
        assertEquals(DataSettings.class.getName(), opens(hub, R.id.settings_item_data_usage_clickable));
        assertEquals(PrivacySettings.class.getName(), opens(hub, R.id.setting_item_privacy_clickable));

        // Logged out: Reddit's web preferences open nothing and say why.
        assertNull(opens(hub, R.id.setting_item_reddit_pref_clickable));
        ShadowLooper.idleMainLooper();
        assertEquals(hub.getString(R.string.login_to_action), ShadowToast.getTextOfLatestToast());

        // Unpaid: the donate row is hidden and rating does nothing.
        assertEquals(View.GONE, hub.findViewById(R.id.setting_item_donate_clickable).getVisibility());
        assertNull(opens(hub, R.id.setting_item_rate_clickable));

        assertEquals(AboutSettings.class.getName(), opens(hub, R.id.setting_item_about_clickable));
        AboutSettings about = Robolectric.buildActivity(AboutSettings.class).setup().get();
        assertEquals(LicenseActivity.class.getName(), opens(about, R.id.license_clickable));
        LicenseActivity licences = Robolectric.buildActivity(LicenseActivity.class).setup().get();
        assertTrue(AppTestSupport.screenText(licences).contains("okhttp"));
    }
}
