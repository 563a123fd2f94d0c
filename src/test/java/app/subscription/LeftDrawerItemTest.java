/*
 * Walks through the remove-ads dialog opened from the drawer of an about-settings screen, with
 * remote config seeded to offer the no-purchase option. The first pass picks a purchase option and
 * waits for the fetching dialog to close. The second pass sets ad consent, reopens the dialog
 * directly, picks the no-purchase option and follows its explainer to the next screen. clearConfig
 * clears the seeded config value and the consent status after each test, because both live in
 * shared singletons.
 */
package app.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.ads.consent.ConsentStatus;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.ads3.AdManager;
import app.drawer.NavigationDrawer;
import app.joey.Billing.BillingManager;
import o.o.joey.Activities.HomeActivityTest;
import o.o.joey.Activities.VAA;
import o.o.joey.AppTestSupport;
import o.o.joey.R;
import o.o.joey.SettingActivities.AboutSettings;

@RunWith(RobolectricTestRunner.class)
public class LeftDrawerItemTest {
    @After
    public void clearConfig() {
        FirebaseRemoteConfig.setTestValue("remove_ads_without_purchase_available", null);
        AdManager.getInstance().setConsentStatus(null);
    }


    /**
     * The drawer of a user without premium has the remove-ads row; its dialog lists the options
     * remote config offers. A purchase option finds its product in billing's catalogue and starts
     * the purchase, which the user leaves, so no error shows and the user stays unpaid. Once the
     * user has agreed to ads, the video option explains itself and opens the rewarded-video screen.
     */
    @Test
    public void removeAdsOptionsComeFromRemoteConfigAndAPurchaseStaysUnpaid() throws Exception {
        // Seeded before providers start and the dialog opens. The no-purchase option is then
        // asserted to be among the listed choices.
        FirebaseRemoteConfig.setTestValue("remove_ads_without_purchase_available", "true");
        AppTestSupport.startProviders();
        AboutSettings screen = Robolectric.buildActivity(AboutSettings.class).setup().get();

        HomeActivityTest.row(HomeActivityTest.drawer(screen), screen.getString(R.string.remove_ads)).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The one-second idle above lets the dialog show before the latest dialog is taken.
        MaterialDialog options = (MaterialDialog) ShadowDialog.getLatestDialog();
        View shown = options.getWindow().getDecorView();
        assertNotNull(AppTestSupport.withText(shown, screen.getString(R.string.remove_ad_title)));
        assertNotNull(AppTestSupport.withText(shown, screen.getString(R.string.remove_ad_option_without_purchase)));
        assertNotNull(AppTestSupport.withText(shown, screen.getString(R.string.remove_ad_option_2)));
        assertNotNull(AppTestSupport.withText(shown, screen.getString(R.string.remove_ad_option_4)));

        AppTestSupport.withText(shown, screen.getString(R.string.remove_ad_option_2)).performClick();
        // The option is selected before the positive button is pressed, since the button acts on
        // the current choice.
        options.getActionButton(DialogAction.POSITIVE).performClick();
        MaterialDialog fetching = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertNotNull(AppTestSupport.withText(fetching.getWindow().getDecorView(), screen.getString(R.string.fetching_remove_ads_details)));
        // Waits for the fetching dialog to close. The checks after it confirm that leaving the
        // purchase raised no toast and granted no entitlement.
        AppTestSupport.idleUntil(() -> !fetching.isShowing());
        assertFalse(fetching.isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
        // assertNotEquals against TRUE lets the entitlement be either FALSE or not yet set.
        assertNotEquals(Boolean.TRUE, BillingManager.getInstance().getEntitlement().getValue());

        // Consent is set before the dialog is reopened, so the no-purchase choice goes on to its
        // explainer.
        AdManager.getInstance().setConsentStatus(ConsentStatus.PERSONALIZED);
        // Opened directly instead of through the drawer, since only the dialog's flow is under
        // test now.
        NavigationDrawer.showRemoveAdsDialog();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        options = (MaterialDialog) ShadowDialog.getLatestDialog();
        AppTestSupport.withText(options.getWindow().getDecorView(), screen.getString(R.string.remove_ad_option_without_purchase)).performClick();
        options.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        MaterialDialog explainer = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The explainer is recognised by the label on its positive button.
        assertEquals(screen.getString(R.string.show_rewarded_video), explainer.getActionButton(DialogAction.POSITIVE).getText().toString());
        explainer.getActionButton(DialogAction.POSITIVE).performClick();
        Intent opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VAA.class.getName(), opened.getComponent().getClassName());
    }
}
