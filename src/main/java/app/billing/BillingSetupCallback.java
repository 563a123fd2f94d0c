package app.billing;

import com.android.billingclient.api.l_2;

import o.o.joey.Billing.BillingDataSource;

/**
 * Carries dataSource and productList into the callback and forwards them with the result to
 * forwardAcknowledged.
 */
public final class BillingSetupCallback implements com.android.billingclient.api.b_2 {
    public final BillingDataSource dataSource;
    public final l_2 productList;

    public BillingSetupCallback(BillingDataSource dataSource, l_2 productList) {
        this.dataSource = dataSource;
        this.productList = productList;
    }

    @Override
    public final void a(com.android.billingclient.api.h_2 result) {
        BillingDataSource.forwardAcknowledged(dataSource, productList, result);
    }
}
