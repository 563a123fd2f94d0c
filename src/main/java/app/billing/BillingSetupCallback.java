/*
 * Adapts the billing library's acknowledge-purchase listener into a static call on
 * BillingDataSource. It passes along the data source and purchase captured at construction, so
 * each response arrives with the purchase it belongs to.
 */
package app.billing;

import com.android.billingclient.api.Purchase;

import app.joey.Billing.BillingDataSource;

public final class BillingSetupCallback implements com.android.billingclient.api.AcknowledgePurchaseResponseListener {
    public final BillingDataSource dataSource;
    public final Purchase productList;

    public BillingSetupCallback(BillingDataSource dataSource, Purchase productList) {
        this.dataSource = dataSource;
        this.productList = productList;
    }

    @Override
    public final void onAcknowledgePurchaseResponse(com.android.billingclient.api.BillingResult result) {
        BillingDataSource.forwardAcknowledged(dataSource, productList, result);
    }
}
