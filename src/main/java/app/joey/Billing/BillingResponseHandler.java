/*
 * Forwards an acknowledge-purchase result to
 * BillingDataSource.PurchaseRestorer.handleBillingResult. It passes along the listener and SKU
 * list captured at construction, so the Play Billing callback keeps that context.
 */
package app.joey.Billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;

import java.util.List;

public final class BillingResponseHandler implements AcknowledgePurchaseResponseListener {

    public final BillingDataSource.PurchaseResultListener listener;
    /**
     * Raw List, so no element type is enforced when it is handed on.
     */
    public final List skus;

    public BillingResponseHandler(BillingDataSource.PurchaseResultListener listener, List list) {
        this.listener = listener;
        this.skus = list;
    }

    @Override
    public final void onAcknowledgePurchaseResponse(BillingResult result) {
        BillingDataSource.PurchaseRestorer.handleBillingResult(this.listener, this.skus, result);
    }
}
