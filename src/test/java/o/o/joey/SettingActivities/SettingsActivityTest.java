/*
 * Drives the settings hub under Robolectric and checks, row by row, which activity a tap starts.
 * The helper `opens` reads that from the application's shadow. The single test shares one hub
 * instance through every stage, so the order matters. The logged-out and unpaid checks run first,
 * and the About and licence screens come next. Sign-in happens last, because once
 * `LoginActivityTest.signIn` has run the Reddit preferences row behaves differently. The final
 * stage builds the web-preferences screen from the intent the hub started and checks its two
 * switches against the server in both directions.
 */
package o.o.joey.SettingActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.android.material.materialswitch.MaterialSwitch;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.accounts.AccountManager2;
import o.o.joey.Activities.LoginActivityTest;
import o.o.joey.AppTestSupport;
import o.o.joey.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * The height check fails the test for a row that was never laid out, instead of clicking a
     * view no user could reach. `getNextStartedActivity` removes the intent it returns, so each
     * call sees only what this click started. A row that starts nothing gives null.
     */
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
        // Runs any work the click posted to the main looper before the latest toast's text is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals(hub.getString(R.string.login_to_action), ShadowToast.getTextOfLatestToast());

        // Unpaid: the donate row is hidden and rating does nothing.
        assertEquals(View.GONE, hub.findViewById(R.id.setting_item_donate_clickable).getVisibility());
        // `opens` also asserts a height above zero, so the rate row must stay visible while the
        // donate row just above is GONE.
        assertNull(opens(hub, R.id.setting_item_rate_clickable));

        assertEquals(AboutSettings.class.getName(), opens(hub, R.id.setting_item_about_clickable));
        // The About screen is built separately because Robolectric does not launch the captured
        // intent; `opens` only checked its target class.
        AboutSettings about = Robolectric.buildActivity(AboutSettings.class).setup().get();
        assertEquals(LicenseActivity.class.getName(), opens(about, R.id.license_clickable));
        LicenseActivity licences = Robolectric.buildActivity(LicenseActivity.class).setup().get();
        // The word "okhttp" in the screen text shows that the licence list rendered its entries.
        assertTrue(AppTestSupport.screenText(licences).contains("okhttp"));

        // Signed in: Reddit's web preferences show the account's two switches as the server holds them,
        // and a tap changes the server's value.
        LoginActivityTest.signIn("alice");
        // Sets `over_18` on the server before the screen loads, so the first switch is expected
        // checked. `search_include_over_18` is not set here, so the second is expected unchecked.
        AccountManager2.getInstance().getRedditClient().postJson("/api/v1/me/prefs", Map.of("over_18", "true"));
        // The click is made directly rather than through `opens`, because the whole intent is
        // needed to build the next activity.
        hub.findViewById(R.id.setting_item_reddit_pref_clickable).performClick();
        Intent web = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        RedditWebSettings prefs = Robolectric.buildActivity(RedditWebSettings.class, web).setup().get();
        View root = prefs.getWindow().getDecorView();
        // Both rows use the same switch and progress-bar ids. Going from each label up to its row
        // scopes `findViewById` to that row's own switch.
        View over18 = (View) AppTestSupport.withText(root, "Show NSFW content (I am over 18)").getParent().getParent();
        View search = (View) AppTestSupport.withText(root, "Include NSFW in search results").getParent().getParent();
        MaterialSwitch over18Switch = over18.findViewById(R.id.remote_state_toggle_switch);
        MaterialSwitch searchSwitch = search.findViewById(R.id.remote_state_toggle_switch);
        // Both progress bars being GONE marks the point where the remote values have arrived and
        // the switches can be read.
        AppTestSupport.idleUntil(() -> over18.findViewById(R.id.remote_state_toggle_progressbar).getVisibility() == View.GONE
                && search.findViewById(R.id.remote_state_toggle_progressbar).getVisibility() == View.GONE);
        assertTrue(over18Switch.isChecked() && over18Switch.getHeight() > 0);
        // Passes only when the search switch is unchecked and has a laid-out height.
        assertFalse(searchSwitch.isChecked() || searchSwitch.getHeight() == 0);
        searchSwitch.performClick();
        // Asks the server afresh on every call, so the wait below ends only once the tap has been
        // written through.
        BooleanSupplier onServer = () -> AccountManager2.getInstance().getRedditClient()
                .getJson("/api/v1/me/prefs", new HashMap<>()).path("search_include_over_18").asBoolean();
        // Waiting for the switch to be VISIBLE as well lets the final check read the switch's
        // settled state.
        AppTestSupport.idleUntil(() -> onServer.getAsBoolean() && searchSwitch.getVisibility() == View.VISIBLE);
        assertTrue(onServer.getAsBoolean() && searchSwitch.isChecked());
    }
}
