/*
 * Turns the billing library's acknowledgement callback into a BillingListener call by passing the
 * listener, the sku list and the BillingResult to ConsumeTask.dispatchConsumeResult, which picks
 * the listener method from the response code.
 */
package app.joey.Billing;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

import app.billing.BillingListener;

import java.util.List;

public final class AcknowledgeListener implements AcknowledgePurchaseResponseListener {
    public final BillingListener listener;
    /**
     * Raw list, handed unchanged to onProductsLoaded when the acknowledgement succeeds or the item
     * is already owned.
     */
    public final List skus;

    public AcknowledgeListener(BillingListener listener, List skus) {
        this.listener = listener;
        this.skus = skus;
    }

    @Override
    public final void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        // Reports the acknowledgement result to the listener.
        ConsumeTask.dispatchConsumeResult(listener, skus, billingResult);
    }
}
