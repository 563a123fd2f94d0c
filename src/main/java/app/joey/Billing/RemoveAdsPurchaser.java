/*
 * Runs a remove-ads purchase for one SKU. startSkuPurchase records the SKU, shows a blocking
 * progress dialog, queries the SKU's details as an in-app product and launches the purchase flow
 * when details arrive. BillingDataSource later reports purchase changes to this singleton, which
 * registers itself during the query. A change matching the recorded SKU refreshes inline tutorials
 * and purchases, then shows confetti over the current activity after a short delay. Each new start
 * resets celebrationShown, so the celebration runs at most once per start; the other listener
 * callbacks are ignored.
 */
package app.joey.Billing;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.billingclient.api.PurchaseHistoryRecord;

import java.util.Arrays;
import java.util.List;

import nl.dionsegijn.konfetti.KonfettiView;

import o.o.joey.MyApplication;
import o.o.joey.R;

import com.afollestad.materialdialogs.MaterialDialog;

import app.ads2.InlineTutorialRegistry;

import app.core.DialogUtils;
import app.core.DialogUtils2;

import app.billing.PurchaseHelper;

import org.apache.commons.lang3.StringUtils;

public class RemoveAdsPurchaser implements BillingDataSource.PurchaseListener {
    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static RemoveAdsPurchaser instance = new RemoveAdsPurchaser();
    /**
     * Dialog from the latest start; isBusy reads it to reject a new start while it is still
     * visible.
     */
    MaterialDialog progressDialog = null;
    /**
     * SKU of the latest start; purchase changes for any other SKU are ignored.
     */
    String pendingSku = null;
    private boolean celebrationShown = false;

    private RemoveAdsPurchaser() {}

    public static RemoveAdsPurchaser getInstance() {
        return instance;
    }

    private String getPendingSku() {
        return pendingSku;
    }

    @Override
    public void onPurchasesListed(List<Purchase> purchaseList) {

    }

    @Override
    public void onActivePurchases(List<Purchase> purchaseList) {

    }

    @Override
    public void onPurchaseHistory(List<PurchaseHistoryRecord> list) {

    }

    @Override
    public void onPurchaseChanged(Purchase purchase) {
        // Filters out purchases for SKUs other than the one from the latest startSkuPurchase.
        if (!PurchaseHelper.matchesSku(purchase, getPendingSku(), false)) {
            return;
        }
        // Keeps repeated change callbacks for the same purchase from celebrating twice.
        if (!celebrationShown) {
            celebrationShown = true;
            InlineTutorialRegistry.getInstance().refreshInlineTutorials();
            InlineTutorialRegistry.getInstance().showInlineTutorials();
            BillingDataSource.getDefaultInstance().refreshPurchases();
            // Waits 800 ms, so showConfetti draws over whichever activity is current at that
            // moment.
            DialogUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showConfetti();
                }
            }, 800);
        }
    }

    @Override
    public void onBillingError(int responseCode) {

    }

    @Override
    public void onQueryFailed() {

    }

    public void startSkuPurchase(final String sku) {
        // Does nothing when StringUtils.isBlank(sku) holds, or while a fetch dialog is already showing, which
        // blocks double taps.
        if (StringUtils.isBlank(sku) || isBusy()) {
            return;
        }
        final Activity activity = MyApplication.getCurrentActivity();
        // With no current activity, no SKU is recorded and no dialog is shown.
        if (activity == null) {
            return;
        }
        // The SKU is recorded before the query so later purchase changes can match it, and this
        // resets the celebration for the new attempt.
        beginPurchase(sku);
        // cancelable(false) keeps back presses and outside taps from closing the dialog while
        // details load.
        final MaterialDialog d = DialogUtils2.builder(activity).progress(true, 0).cancelable(false)
                .positiveText(R.string.cancel)
                .content(R.string.fetching_remove_ads_details).build();
        progressDialog = d;
        DialogUtils.showDialog(d);
        d.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        List<String> skus = Arrays.asList(sku);
        // Registering here is what routes later purchase changes to onPurchaseChanged.
        BillingDataSource.getDefaultInstance().addListener(RemoveAdsPurchaser.this).querySkuDetails("inapp", skus, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<com.android.billingclient.api.SkuDetails> detailsList) {
                // If the dialog was already closed, the result is dropped without launching a
                // purchase; the dialog is dismissed in every case.
                if (d.isShowing()) {
                    // Response code 0 is the billing library's OK code; only the first details
                    // entry is used.
                    if (result.getResponseCode() == 0 && detailsList != null && detailsList.size() > 0 && detailsList.get(0) != null) {
                        com.android.billingclient.api.SkuDetails skuDetails = detailsList.get(0);
                        BillingDataSource.getDefaultInstance().launchPurchaseFlow(activity, skuDetails);
                    } else {
                        DialogUtils.showToast(R.string.error_generic_no_retry, 3);
                    }
                }
                DialogUtils.dismissDialog(d);
            }
        });
    }

    private void beginPurchase(String sku) {
        pendingSku = sku;
        celebrationShown = false;
    }

    private boolean isBusy() {
        if (isProgressDialogShowing()) {
            return true;
        }
        return false;
    }

    private boolean isProgressDialogShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    /**
     * Lays a full-size KonfettiView over the activity's content view, streams particles for 5000
     * ms and removes the view after 10 s, so particles living 5 s can finish.
     */
    public static void showConfetti() {
        Activity activity = MyApplication.getCurrentActivity();
        if (activity == null) {
            return;
        }
        final KonfettiView konfettiView = new KonfettiView(activity);
        ViewGroup contentView = activity.findViewById(android.R.id.content);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        konfettiView.setLayoutParams(layoutParams);
        contentView.addView(konfettiView);

        // Posting defers the build until after layout, so getWidth() returns the measured width
        // used to reach 50 px past each side.
        konfettiView.post(new Runnable() {
            @Override
            public void run() {
                konfettiView.build().addColors(
                                -0x100, // Yellow
                                0xFF0000FF,

                                DialogUtils2.getColor(R.color.md_deep_orange_600),
                                0xFFFF00FF, // Magenta
                                0xFFFFFFFF, // White
                        DialogUtils2.getColor(R.color.md_teal_300)
                        )
                        .setDirection(0.0d, 359.0d) // Full 360-degree spread
                        .setSpeed(1.0f, 12.0f) // Particle speed range
                        .setFadeOutEnabled(true) // Fade out confetti
                        .setTimeToLive(5000L) // Particle lifespan
                        .addShapes(nl.dionsegijn.konfetti.models.Shape.RECT, nl.dionsegijn.konfetti.models.Shape.RECT)
                        .addSizes(
                                new nl.dionsegijn.konfetti.models.Size(8, 3.0f), // Small size
                                new nl.dionsegijn.konfetti.models.Size(12, 5.0f),
                                new nl.dionsegijn.konfetti.models.Size(12, 5.0f),
                                new nl.dionsegijn.konfetti.models.Size(16, 7.0f) // Large size
                        )
                        .setPosition(-50f, konfettiView.getWidth() + 50f, -100f, -100f)
                        .streamFor(100, 5000L); // Emit particles
            }
        });

        // Remove KonfettiView after animation
        konfettiView.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewParent parent = konfettiView.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(konfettiView);
                }
            }
        }, 10000L); // Total animation time
    }

}
