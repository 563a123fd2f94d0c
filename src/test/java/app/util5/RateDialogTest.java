/*
 * Shows the rate prompt twice on an about-settings screen and checks what each button stores in
 * GeneralPrefs. The message is HTML, so the shown text has the bold tags rendered away. Later
 * records a timestamp and closes the dialog. Rate starts a view intent for the store page and sets
 * the never-again flag.
 */
package app.util5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.prefs.GeneralPrefs;
import o.o.joey.AppTestSupport;
import o.o.joey.R;
import o.o.joey.SettingActivities.AboutSettings;

@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {
    /**
     * The developer's appeal shows its text and action; "later" puts it off, and "rate" opens the
     * app's store page and stops the appeal for good.
     */
    @Test
    public void laterPutsTheAppealOffAndRateOpensTheStorePage() throws Exception {
        AppTestSupport.startProviders();
        AboutSettings host = Robolectric.buildActivity(AboutSettings.class).setup().get();

        RateDialog.showRatePrompt("Enjoying <b>the app</b>?", "Rate it", host);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View shown = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The tags are rendered rather than shown, so the search finds the plain text.
        assertNotNull(AppTestSupport.withText(shown, "Enjoying the app?"));
        assertNotNull(AppTestSupport.withText(shown, "Rate it"));
        shown.findViewById(R.id.later).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A timestamp taken today gives zero days since it.
        assertEquals(0, TimeUtils.daysSince(GeneralPrefs.getInstance().getDeveloperAppealRateLater()));
        // Later must not also set the never-again flag.
        assertFalse(GeneralPrefs.getInstance().isDeveloperAppealRateNever());

        RateDialog.showRatePrompt("Enjoying <b>the app</b>?", "Rate it", host);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The second showing is the one whose rate button is pressed, after later has already
        // stored its timestamp.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.rate).performClick();
        Intent store = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Only the end of the address is checked, so any store address that ends with the app's id
        // passes.
        assertTrue(store.getDataString(), store.getDataString().endsWith("details?id=o.o.joey"));
        assertTrue(GeneralPrefs.getInstance().isDeveloperAppealRateNever());
    }
}
