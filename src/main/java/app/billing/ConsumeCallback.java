/*
 * Bridges the billing library's consume response to BillingDataSource.forwardConsumed. It passes
 * the data source and purchase held since construction, together with the result and the purchase
 * token string the library returns.
 */
package app.billing;

import com.android.billingclient.api.Purchase;

import app.joey.Billing.BillingDataSource;

public final class ConsumeCallback implements com.android.billingclient.api.ConsumeResponseListener {
    public final BillingDataSource dataSource;
    public final Purchase productList;

    public ConsumeCallback(BillingDataSource dataSource, Purchase productList) {
        this.dataSource = dataSource;
        this.productList = productList;
    }

    @Override
    public final void onConsumeResponse(com.android.billingclient.api.BillingResult result, String s) {
        BillingDataSource.forwardConsumed(dataSource, productList, result, s);
    }
}
