/*
 * Carries one sku into an asynchronous purchase query. On the response, it forwards the data
 * source, that sku, the result and the purchase list to BillingDataSource.forwardConsumeSku.
 */
package app.billing;

import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

import app.joey.Billing.BillingDataSource;

public final class PurchaseUpdateCallback implements PurchasesResponseListener {
    public final BillingDataSource dataSource;
    public final String sku;

    public PurchaseUpdateCallback(BillingDataSource dataSource, String sku) {
        this.dataSource = dataSource;
        this.sku = sku;
    }

    @Override
    public final void onQueryPurchasesResponse(com.android.billingclient.api.BillingResult result, List list) {
        BillingDataSource.forwardConsumeSku(dataSource, sku, result, list);
    }
}
