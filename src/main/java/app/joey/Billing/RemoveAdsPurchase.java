/*
 * Starts an in-app purchase for a given product id and celebrates a completed one with confetti.
 * launchPurchase shows a non-cancelable progress dialog, registers this object as a listener,
 * queries the product details and launches the purchase flow with the first result. When
 * onPurchaseChanged later reports a purchase matching pendingSku, the tutorials are reset,
 * purchases are refreshed and confetti is scheduled. The purchasing flag keeps repeated callbacks
 * for the same purchase from repeating this, and setPendingSku clears it on each launch.
 */
package app.joey.Billing;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.view.ViewParent;

import app.ads3.TutorialRegistry;
import app.billing.PurchaseHelper;
import app.util5.AppUtils;
import app.util5.UiHelper;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.SkuDetails;

import java.util.Arrays;
import java.util.List;

import nl.dionsegijn.konfetti.KonfettiView;

import o.o.joey.MyApplication;
import o.o.joey.R;

public class RemoveAdsPurchase implements BillingDataSource.PurchaseListener {
    private static RemoveAdsPurchase instance = new RemoveAdsPurchase();
    /**
     * The progress dialog of the current launch; isBusy blocks a second launch while it is
     * showing.
     */
    com.afollestad.materialdialogs.MaterialDialog dialog = null;
    String pendingSku = null;
    private boolean purchasing = false;

    private RemoveAdsPurchase() {
    }

    /**
     * Overlays a full-screen confetti view on the current activity's content root. It emits for 5
     * s from a strip above the top edge that is 50 px wider than the view on each side.
     */
    public static void showConfetti() {
        final Activity activity = MyApplication.getCurrentActivity();

        if (activity == null) {
            return;
        }

        final KonfettiView confetti = new KonfettiView(activity);

        final ViewGroup rootLayout = activity.findViewById(android.R.id.content);

        confetti.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        rootLayout.addView(confetti);

        // post defers building until the view is attached, so getWidth() gives the laid-out width
        // used for the emitter position.
        confetti.post(() -> confetti.build().addColors(Color.YELLOW, Color.BLUE,
                AppUtils.getColor2(R.color.md_deep_orange_600),
                Color.MAGENTA, Color.WHITE, AppUtils.getColor2(R.color.md_teal_300))
                .setDirection(0.0, 359.0)
                .setSpeed(1f, 12f)
                .setFadeOutEnabled(true)
                .setTimeToLive(5000)
                .addShapes(new nl.dionsegijn.konfetti.models.Shape[]{nl.dionsegijn.konfetti.models.Shape.RECT, nl.dionsegijn.konfetti.models.Shape.RECT})
                .addSizes(new nl.dionsegijn.konfetti.models.Size(8, 3f),
                        new nl.dionsegijn.konfetti.models.Size(12, 5f),
                        new nl.dionsegijn.konfetti.models.Size(12, 5f),
                        new nl.dionsegijn.konfetti.models.Size(16, 7f))
                .setPosition(-50f, confetti.getWidth() + 50f, -100f, -100f)
                .streamFor(100, 5000L));

        // Removal after 10 s lets the last particles, emitted at 5 s with a 5 s lifetime, finish
        // first.
        confetti.postDelayed(() -> {
            final ViewParent parent = confetti.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(confetti);
            }
        }, 10 * 1000);
    }

    public static RemoveAdsPurchase getInstance() {
        return instance;
    }

    private String getPendingSku() {
        return pendingSku;
    }

    private boolean isBusy() {

        if (isDialogShowing()
        ) {
            return true;
        }

        return false;
    }

    private boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Resetting purchasing lets the new product's confirmation trigger the celebration once.
     */
    private void setPendingSku(String skuId) {
        pendingSku = skuId;
        purchasing = false;
    }

    @Override
    public void onQueryFailed() {

    }


    /**
     * Acts only on a purchase matching the pending id. The hide-then-show pair redisplays the
     * inline tutorials, and confetti follows 800 ms later.
     */
    @Override
    public void onPurchaseChanged(Purchase purchase) {
        if (PurchaseHelper.matchesSku(purchase, getPendingSku(), false)) {

            if (!purchasing) {
                purchasing = true;

                TutorialRegistry.getInstance().hideInlineTutorials();
                TutorialRegistry.getInstance().showInlineTutorials();

                BillingDataSource.getDefaultInstance().refreshPurchases();

                UiHelper.postDelayed(RemoveAdsPurchase::showConfetti, 800);
            }
        }
    }

    @Override
    public void onPurchasesListed(List<Purchase> purchases) {
    }

    @Override
    public void onActivePurchases(List<Purchase> purchases) {
    }

    @Override
    public void onPurchaseHistory(List<PurchaseHistoryRecord> purchaseHistoryRecordList) {

    }


    /**
     * Returns without doing anything when the id is blank, a launch dialog is already showing, or
     * no activity is current.
     */
    public void launchPurchase(final String skuId) {

        if (org.apache.commons.lang3.StringUtils.isBlank(skuId) || isBusy()) {
            return;
        }

        Activity a = MyApplication.getCurrentActivity();

        if (a == null) {
            return;
        }

        setPendingSku(skuId);

        final com.afollestad.materialdialogs.MaterialDialog progress = AppUtils.createStyledDialogBuilder(a)
                .progress(true, 0)
                .cancelable(false)
                .positiveText(R.string.cancel)
                .content(R.string.fetching_remove_ads_details)
                .build();
        dialog = progress;
        UiHelper.showFullscreenDialog(progress);

        progress.setOnCancelListener(dialog -> {

        });

        List<String> skuList = Arrays.asList(skuId);

        // The callback acts only if the dialog is still showing. Response code 0 is the billing
        // library's success code, and only the first detail is used. The dialog is dismissed in
        // every case.
        BillingDataSource.getDefaultInstance().addListener(this).querySkuDetails("inapp", skuList, (billingResult, skuDetailsList) -> {

            if (progress.isShowing()) {
                if (billingResult.getResponseCode() == 0 && skuDetailsList != null && skuDetailsList.size() > 0 && skuDetailsList.get(0) != null) {

                    SkuDetails sd = skuDetailsList.get(0);


                    BillingDataSource.getDefaultInstance().launchPurchaseFlow(a, sd);

                } else {
                    UiHelper.showShortToastRes(R.string.error_generic_no_retry, 3);
                }
            }

            UiHelper.dismissDialog(progress);
        });
    }


    @Override
    public void onBillingError(int result) {
    }
}
