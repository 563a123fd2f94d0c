/*
 * Checks the donation screen against one purchase seeded into `BillingClient`, and the After hook
 * clears that purchase so no other test sees it. The purchase JSON is signed with an RSA key made
 * fresh for the run. The test starts the screen and then polls `queryPurchasesAsync` until the
 * owned list comes back empty, which it takes as the purchase having been consumed. It then checks
 * the price text and that tapping donate starts no activity.
 */
package o.o.joey.SettingActivities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import o.o.joey.AppTestSupport;
import o.o.joey.R;

@RunWith(RobolectricTestRunner.class)
public class SupportDevelopementTest {
    @After
    public void clearPurchase() {
        BillingClient.setTestPurchase(BillingClient.SkuType.INAPP, null);
    }

    /**
     * The amounts are billing's products, the smallest picked first; donating starts the purchase,
     * which the user leaves. A donation owned on the store is listed and consumed, but its
     * signature is made with a key that is not the app's, so it is never acknowledged and no
     * thank-you picture opens.
     */
    @Test
    public void ownedDonationIsConsumedButItsSignatureIsRefused() throws Exception {
        String json = "{\"orderId\":\"GPA.1\",\"productIds\":[\"consumable_500\"],"
                + "\"purchaseToken\":\"token-1\",\"purchaseState\":1,\"acknowledged\":false}";
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Signature sig = Signature.getInstance("SHA1withRSA");
        sig.initSign(pair.getPrivate());
        sig.update(json.getBytes());
        BillingClient.setTestPurchase(BillingClient.SkuType.INAPP,
                new Purchase(json, Base64.encodeToString(sig.sign(), Base64.NO_WRAP)));

        AppTestSupport.startProviders();
        SupportDevelopement screen = Robolectric.buildActivity(SupportDevelopement.class).setup().get();
        // A one-element array lets the lambda store the listener's result. It becomes true only
        // once a query reports no owned purchases.
        boolean[] consumed = {false};
        AppTestSupport.idleUntil(() -> {
            // A new client and query are made on every poll. The value returned is whatever the
            // latest listener call wrote, so the wait may take several polls.
            BillingClient.newBuilder(screen).build().queryPurchasesAsync(BillingClient.SkuType.INAPP,
                    (result, owned) -> consumed[0] = owned.isEmpty());
            return consumed[0];
        });
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        String text = AppTestSupport.screenText(screen);
        System.out.println("== Screen\n" + text);
        // A line ending in "$ 1" and no invalid-price text mean the amounts came from the billing
        // products.
        assertTrue(text, text.contains("$ 1\n"));
        assertFalse(text, text.contains(screen.getString(R.string.invalid_price)));

        screen.findViewById(R.id.donate_button).performClick();
        // `consumed[0]` was already set during the wait above; this check just gives a readable
        // failure message.
        assertTrue("the donation was not consumed", consumed[0]);
        // `getNextStartedActivity` gives null when the tap started nothing.
        assertNull("a thank-you picture opened", Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
