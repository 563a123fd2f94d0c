package app.joey.Billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.b_2;

import java.util.List;

/**
 * Keeps the listener and SKU list so that the billing result callback can pass both to
 * handleBillingResult.
 */
public final class BillingResponseHandler implements b_2 {

    public final BillingDataSource.PurchaseResultListener listener;
    public final List skus;

    public BillingResponseHandler(BillingDataSource.PurchaseResultListener listener, List list) {
        this.listener = listener;
        this.skus = list;
    }

    @Override
    public final void a(BillingResult result) {
        BillingDataSource.PurchaseRestorer.handleBillingResult(this.listener, this.skus, result);
    }
}
