/*
 * Holds the data source, sku array, sku details and activity that an upgrade purchase flow needs.
 * When the billing library returns the purchase query result, it hands all of these, plus the
 * result and the purchase list, to BillingDataSource.forwardUpgradeFlow.
 */
package app.billing;

import android.app.Activity;

import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

import app.joey.Billing.BillingDataSource;

public final class PurchaseQueryCallback implements PurchasesResponseListener {
    public final BillingDataSource dataSource;
    public final String skus[];
    public final SkuDetails params;
    public final Activity activity;

    public PurchaseQueryCallback(BillingDataSource dataSource, String[] skus, SkuDetails params, Activity activity) {
        this.dataSource = dataSource;
        this.skus = skus;
        this.params = params;
        this.activity = activity;
    }

    @Override
    public final void onQueryPurchasesResponse(com.android.billingclient.api.BillingResult result, List list) {
        BillingDataSource.forwardUpgradeFlow(dataSource, skus, params, activity, result, list);
    }
}
